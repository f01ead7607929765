/*
 * Reports to one listener when the identity document of the patient open in the profile is
 * accepted or rejected. A receiver registered at construction reacts to the identity-document
 * broadcast. It reads the document from DocumentRepository and maps it with documentStatus.
 * Success or Error is passed to the listener, and Success also removes the listener so it fires
 * only once. onCleared unregisters the receiver.
 */
package ru.jalnezo.simedpatientcommon.core.models

import android.app.Application
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentRepository
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument
import ru.jalnezo.simedpatientcommon.profile.ui.ProfileDocumentFragment

class IdentityDocumentViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts at the marker value ProfileDocumentFragment.mainUser, which reportStatus turns into
     * the main patient's real id when a broadcast arrives.
     */
    private val _patientId = MutableStateFlow(ProfileDocumentFragment.mainUser)
    val patientId: StateFlow<Int> = _patientId.asStateFlow()

    private val _identityDocumentCallback = MutableStateFlow<((ActionStatus) -> Unit)?>(null)
    val identityDocumentCallback: StateFlow<((ActionStatus) -> Unit)?> = _identityDocumentCallback.asStateFlow()

    /**
     * The status is read again from the repository on each broadcast, not taken from the intent.
     */
    private val receiver = UpdateIdentityDocument().apply { updateListener = { reportStatus() } }

    init {
        // Registered on the application context and not exported; it must be unregistered in
        // onCleared, or it outlives the view model.
        ContextCompat.registerReceiver(
            application, receiver,
            IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun setCurrentUser(patientId: Int) {
        _patientId.value = patientId
    }

    fun setIdentityDocumentResultListener(listener: (ActionStatus) -> Unit) {
        _identityDocumentCallback.value = listener
    }

    private fun reportStatus() {
        // With no listener set, broadcasts are ignored.
        val listener = _identityDocumentCallback.value ?: return
        val patientId = if (_patientId.value == ProfileDocumentFragment.mainUser)
            UserDataManager.getInstance(getApplication()).mainUser.PatientId
        else _patientId.value
        val status = documentStatus(DocumentRepository.getDocument(patientId, getApplication()))
        // On Success the listener is removed before it is called, so later broadcasts stay silent.
        // On Error it is kept, so a later acceptance is still reported. Waiting and None are never
        // reported.
        if (status == ActionStatus.Success) _identityDocumentCallback.value = null
        if (status == ActionStatus.Success || status == ActionStatus.Error) listener(status)
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(receiver)
    }

    companion object {
        /**
         * Документ принят клиникой (loading), отклонён (error) или ждёт проверки
         */
        @JvmStatic
        fun documentStatus(document: IdentityDocument?): ActionStatus = when {
            // A document with loading set counts as Success even when error text is present; only
            // an empty error string leads to Waiting.
            document == null -> ActionStatus.None
            document.loading -> ActionStatus.Success
            document.error != "" -> ActionStatus.Error
            else -> ActionStatus.Waiting
        }
    }
}
