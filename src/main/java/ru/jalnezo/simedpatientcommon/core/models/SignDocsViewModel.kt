package ru.jalnezo.simedpatientcommon.core.models

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Состояние подписания документов: диалог ввода документа, удостоверяющего личность, переход к его
 * редактированию и диалог подписания.
 */
class SignDocsViewModel : ViewModel() {
    private val _showSetIdDialog = MutableStateFlow(false)
    val showSetIdDialog: StateFlow<Boolean> = _showSetIdDialog.asStateFlow()
    private val _legalPersonMode = MutableStateFlow(false)
    val legalPersonMode: StateFlow<Boolean> = _legalPersonMode.asStateFlow()
    private val _onSetIdentityDoc = MutableStateFlow<(() -> Unit)?>(null)
    val onSetIdentityDoc: StateFlow<(() -> Unit)?> = _onSetIdentityDoc.asStateFlow()
    private val _continueSignDocs = MutableStateFlow(false)
    val continueSignDocs: StateFlow<Boolean> = _continueSignDocs.asStateFlow()
    /** Пациент, чей документ редактируется; 0 - закрыть редактирование, null - ничего не делать. */
    private val _editUserId = MutableStateFlow<Int?>(null)
    val editUserId: StateFlow<Int?> = _editUserId.asStateFlow()
    private val _showSignDocsDialog = MutableStateFlow(false)
    val showSignDocsDialog: StateFlow<Boolean> = _showSignDocsDialog.asStateFlow()

    private var onSignRequest: (() -> Unit)? = null

    fun setOnSignRequestListener(listener: () -> Unit) {
        onSignRequest = listener
    }

    /** Запрос подписания: проверки выполняет слушатель, заданный setOnSignRequestListener. */
    fun requestSignDocs() {
        onSignRequest?.invoke()
    }

    /** При закрытии диалога (show = false) режим и действие остаются прежними: диалог вызывает действие после закрытия. */
    fun setShowSetIdDialog(show: Boolean, legalPersonMode: Boolean = false, onSet: (() -> Unit)? = null) {
        if (show) {
            _legalPersonMode.value = legalPersonMode
            _onSetIdentityDoc.value = onSet
        }
        _showSetIdDialog.value = show
    }

    fun setEditUserIdentityDoc(patientId: Int?) {
        _editUserId.value = patientId
    }

    fun unsetEditUserIdentityDoc() {
        _editUserId.value = 0
    }

    fun setContinueSignDocs(value: Boolean) {
        _continueSignDocs.value = value
    }

    fun setShowSignDocsDialog(show: Boolean) {
        _showSignDocsDialog.value = show
    }
}
