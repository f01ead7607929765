/*
 * Defines the two phone-confirmation failure cases and a composable that shows the matching
 * message, with the phone number when one is known, and a dismiss button.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

enum class PhoneConfirmDialogMode {
    Invalid,

    NotSent
}

@Composable
fun PhoneConfirmDialog(onDismiss: () -> Unit, mode: PhoneConfirmDialogMode, phone: String?) {
    // For example, "1234567890" becomes " +71234567890" with its leading space, while a null or
    // empty phone leaves the number out of the sentence.
    val number = if (phone.isNullOrEmpty()) "" else " +7$phone"
    val text = when (mode) {
        PhoneConfirmDialogMode.Invalid -> "Номер телефона$number указан неверно. Введите 10 цифр номера."
        PhoneConfirmDialogMode.NotSent -> "Не удалось отправить код на номер$number. Проверьте подключение к интернету и повторите попытку."
    }
    Column(modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
        Text(text = text)
        // The button only calls onDismiss; hiding the dialog is up to the caller.
        TextButton(modifier = Modifier.align(Alignment.End), onClick = onDismiss) {
            Text(text = "Понятно")
        }
    }
}
