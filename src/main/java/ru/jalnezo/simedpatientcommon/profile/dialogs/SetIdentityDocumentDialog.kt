/*
 * Asks for an identity document before a contract can be signed. When legalPersonMode is set, the
 * text asks for the legal representative's document instead. The dialog only shows the prompt;
 * confirm and dismiss go back to the caller.
 */
package ru.jalnezo.simedpatientcommon.profile.dialogs

import androidx.compose.runtime.Composable
import ru.jalnezo.simedpatientcommon.ui.ConfirmationDialog

/**
 * Предлагает заполнить документ, удостоверяющий личность, пациента или (legalPersonMode)
 * его законного представителя
 */
@Composable
fun SetIdentityDocumentDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, legalPersonMode: Boolean) {
    ConfirmationDialog(
        title = "Документ, удостоверяющий личность",
        text = if (legalPersonMode)
            "Для подписания договора за несовершеннолетнего заполните документ, удостоверяющий личность, законного представителя"
        else
            "Для подписания договора заполните документ, удостоверяющий личность",
        onConfirm = onConfirm,
        onClose = onDismiss
    )
}
