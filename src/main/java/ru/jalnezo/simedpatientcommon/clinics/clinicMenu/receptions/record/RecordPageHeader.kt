/*
 * Shared pieces for booking pages: a header row with a back button and a numbered step title, and
 * a failure message with a retry button.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RecordPageHeader(
    pageNumber: Int,
    pageTitle: String,
    onBackClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
        }
        // Example: pageNumber 4 gives "Шаг 4. " followed by the title.
        Text(text = "Шаг $pageNumber. $pageTitle", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun RecordLoadFailed(text: String, onRetry: () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = text)
        // The button only calls onRetry; the caller decides what to reload.
        TextButton(onClick = onRetry) { Text("Повторить") }
    }
}
