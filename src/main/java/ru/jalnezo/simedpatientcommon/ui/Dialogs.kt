/*
 * Shared Compose dialog pieces: a yes/cancel confirmation where an outside tap, a back press and
 * the cancel button all call the same onClose, and a back handler that finishes the hosting
 * activity.
 */
package ru.jalnezo.simedpatientcommon.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun ConfirmationDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onClose: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(text = title) },
        text = { Text(text = text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(text = "Да") } },
        dismissButton = { TextButton(onClick = onClose) { Text(text = "Отмена") } }
    )
}

/**
 * «Назад» на этом экране закрывает приложение, а не возвращает на предыдущий экран.
 */
@Composable
fun ExitAppBackHandler() {
    // LocalActivity can be null outside an activity host; the back press is then consumed and
    // nothing happens.
    val activity = LocalActivity.current
    BackHandler { activity?.finish() }
}
