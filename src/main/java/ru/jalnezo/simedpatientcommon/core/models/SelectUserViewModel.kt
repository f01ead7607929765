package ru.jalnezo.simedpatientcommon.core.models

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Запрос выбора пациента; пока он есть, оболочка показывает SelectUserDialog.
 */
class SelectUserViewModel : ViewModel() {

    /**
     * allUsers - и пациенты без карты клиники; skipIfSingle - единственный подходящий пациент
     * выбирается сразу, без окна.
     */
    class Request(val allUsers: Boolean, val skipIfSingle: Boolean, val onSelected: (() -> Unit)?)

    private val _request = MutableStateFlow<Request?>(null)
    val request: StateFlow<Request?> = _request.asStateFlow()

    fun showSelectUser(allUsers: Boolean = false, skipIfSingle: Boolean = false, onSelected: (() -> Unit)? = null) {
        _request.value = Request(allUsers, skipIfSingle, onSelected)
    }

    fun dismiss() {
        _request.value = null
    }
}
