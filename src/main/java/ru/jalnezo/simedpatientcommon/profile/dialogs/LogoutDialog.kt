/*
 * Logout confirmation built on the shared ConfirmationDialog. It warns that the app stops working
 * until registration is repeated, then passes confirm to onLogout and close to onDismissRequest.
 */
package ru.jalnezo.simedpatientcommon.profile.dialogs

import androidx.compose.runtime.Composable
import ru.jalnezo.simedpatientcommon.ui.ConfirmationDialog

@Composable
fun LogoutDialog(onLogout: () -> Unit, onDismissRequest: () -> Unit) {
    ConfirmationDialog(
        title = "Выход из профиля",
        text = "После выхода из профиля работа в приложении будет невозможна.\n" +
                "Потребуется снова пройти процедуру регистрации.\n" +
                "Вы уверены, что хотите выйти из профиля?",
        onConfirm = onLogout,
        onClose = onDismissRequest
    )
}
