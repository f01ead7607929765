/*
 * Keeps StateFlows of the device's patients, their contract status and their identity document
 * status in step with the database. init registers one receiver for document and authorization
 * broadcasts, loads everything through refresh and starts action polling. setActiveUser,
 * setCurrentUser and removeCurrentFamilyMember change or pick patients and then call refresh, the
 * one method that recomputes every flow. Server calls go through ApiClient with the clinic id and
 * the patient's barcode. clear wipes state and the PIN, and onCleared unregisters the receiver and
 * closes the database.
 */
package ru.jalnezo.simedpatientcommon.core.models

import android.app.Application
import android.content.IntentFilter
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.RegisterDeviceRequest
import ru.jalnezo.simedpatientcommon.core.api.responses.GetClientCardInfoResponse
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManagerV2
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.constants.SettingType
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument

/**
 * Пациенты устройства. Активный - тот, чьи карта и записи показываются (он же текущий в БД);
 * текущий - открытый в профиле (сначала основной). Пациенты, статусы документа и договора читаются из БД и
 * обновляются по рассылкам об изменении документов и об ответе клиники на авторизацию.
 */
class UserDataViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One DBHelper per view model, closed in onCleared; every patient read below goes through it.
     */
    private val db = DBHelper(application)
    /**
     * The clinic id is loaded once at construction; it scopes barcodes, settings and every server
     * request.
     */
    private val medorgId = DataPathDefault.clinicIdLoadFromXml(application)

    private val _users = MutableStateFlow<List<UserDataModel>>(emptyList())
    val users: StateFlow<List<UserDataModel>> = _users.asStateFlow()
    private val _activeUser = MutableStateFlow<UserDataModel?>(null)
    val activeUser: StateFlow<UserDataModel?> = _activeUser.asStateFlow()
    /**
     * LiveData copy of activeUser. It is updated with postValue, so observers may see a change
     * after the StateFlow does.
     */
    private val activeUserLD = MutableLiveData<UserDataModel?>()
    private val _currentUser = MutableStateFlow<UserDataModel?>(null)
    val currentUser: StateFlow<UserDataModel?> = _currentUser.asStateFlow()
    private val _mainUser = MutableStateFlow<UserDataModel?>(null)
    val mainUser: StateFlow<UserDataModel?> = _mainUser.asStateFlow()

    /**
     * Null means no matching patient or not yet computed; false means no saved signed documents
     * were found.
     */
    private val _activeUserIsContractSigned = MutableStateFlow<Boolean?>(null)
    val activeUserIsContractSigned: StateFlow<Boolean?> = _activeUserIsContractSigned.asStateFlow()
    private val _isCurrentUserContractSigned = MutableStateFlow<Boolean?>(null)
    val isCurrentUserContractSigned: StateFlow<Boolean?> = _isCurrentUserContractSigned.asStateFlow()
    private val _activeUserIdentityDocumentStatus = MutableStateFlow<ActionStatus?>(null)
    val activeUserIdentityDocumentStatus: StateFlow<ActionStatus?> = _activeUserIdentityDocumentStatus.asStateFlow()
    private val _currentUserIdentityDocStatus = MutableStateFlow<ActionStatus?>(null)
    val currentUserIdentityDocStatus: StateFlow<ActionStatus?> = _currentUserIdentityDocStatus.asStateFlow()
    private val _mainUserIdentityDocStatus = MutableStateFlow<ActionStatus?>(null)
    val mainUserIdentityDocStatus: StateFlow<ActionStatus?> = _mainUserIdentityDocStatus.asStateFlow()

    /** Совершеннолетие: младший пациент подписывает договор через законного представителя. */
    val legalAge: Int = 18

    /**
     * One receiver serves both actions added in init; each broadcast runs a full refresh.
     */
    private val documentsReceiver = UpdateIdentityDocument().apply { updateListener = { refresh() } }
    /**
     * Prevents a second registration when init runs again, and tells onCleared whether there is
     * anything to unregister.
     */
    private var receiverRegistered = false

    fun getActiveUserLD(): LiveData<UserDataModel?> = activeUserLD

    /**
     * true is passed as the default value for this clinic's setting.
     */
    fun isContractSigningEnabled(): Boolean =
        SettingsManagerV2.getBooleanOption(getApplication(), medorgId, SettingType.ContractSigningEnabled, true)

    /**
     * Загружает пациентов, следит за изменением документов и ответами клиники и запускает опрос результатов действий.
     */
    fun init() {
        if (!receiverRegistered) {
            // The filter holds both actions, so a single not-exported registration covers document
            // changes and authorization answers.
            ContextCompat.registerReceiver(
                getApplication(), documentsReceiver,
                IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST)
                    .apply { addAction(AuthorizationCheckerService.UPDATE_UI_BROADCAST) },
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true
        }
        // refresh runs on every init call, even when the receiver was already registered.
        refresh()
        // A new ActionsViewModel is made each time; it only hands the application context to the
        // shared service.
        ActionsViewModel(getApplication()).start()
    }

    fun setActiveUser(patientId: Int) {
        // Order matters: the database marks the patient as current, UserDataManager reloads from
        // it, and only then does refresh read the new active patient.
        db.SelectUser(patientId)
        UserDataManager.getInstance(getApplication()).LoadFromDB()
        refresh()
    }

    fun setCurrentUser(patientId: Int) {
        // refresh re-reads this patient by id; if the patient cannot be read, current falls back
        // to the main patient.
        _currentUser.value = db.ReadPatient(patientId)
        refresh()
    }

    /** Штрихкод пациента в клинике; null, если клиника его не выдала. */
    fun barcodeOf(patientId: Int): String? = db.getUserBarcode(medorgId, patientId)

    suspend fun getActiveUserClientCardInfo(): GetClientCardInfoResponse? {
        // With no active patient or no barcode, the result is null and no request is made.
        val barcode = _activeUser.value?.let { barcodeOf(it.PatientId) } ?: return null
        // Any failure is logged and returned as null, the same result as for a patient without a
        // card.
        return try {
            ApiClient.getService(getApplication()).getClientCardInfo(PatientBarcodeRequest(medorgId, barcode))
        } catch (e: Exception) {
            Log.e(TAG, "client card info: $e")
            null
        }
    }

    /**
     * Исключает открытого в профиле члена семьи (не основного пациента): сначала в клинике, затем на
     * устройстве. Если клиника не ответила, пациент остаётся.
     */
    fun removeCurrentFamilyMember() {
        val member = _currentUser.value ?: return
        // The main patient cannot be removed; the check uses UserDataModel equality.
        if (member == _mainUser.value) return
        viewModelScope.launch {
            val barcode = barcodeOf(member.PatientId)
            try {
                // Without a barcode the clinic is not contacted and the patient is deleted only on
                // the device.
                if (barcode != null)
                    ApiClient.getService(getApplication()).removeFamilyMember(PatientBarcodeRequest(medorgId, barcode))
            } catch (e: Exception) {
                Log.e(TAG, "remove family member: $e")
                Toast.makeText(getApplication(), "Не удалось исключить пациента. Попробуйте позже.", Toast.LENGTH_LONG).show()
                // Returning here skips the local delete, so after a failed server call the patient
                // stays on the device.
                return@launch
            }
            db.DeletePatientData(member.PatientId)
            UserDataManager.getInstance(getApplication()).LoadFromDB()
            // currentUser is cleared before refresh so that it falls back to the main patient
            // instead of re-reading the deleted one.
            _currentUser.value = null
            refresh()
        }
    }

    /** Отменяет push-уведомления этого устройства для каждого пациента с картой клиники. */
    suspend fun unregisterAllFirebaseTokens() {
        val app = getApplication<Application>()
        // With no push token there is nothing to unregister.
        val token = FirebaseMessageService.getFirebaseToken(app) ?: return
        for (user in db.getUsers()) {
            // Patients without a barcode are skipped. Requests run one after another, and a failed
            // one is logged without stopping the loop.
            val barcode = barcodeOf(user.PatientId) ?: continue
            try {
                ApiClient.getService(app)
                    .unregisterDevice(RegisterDeviceRequest(medorgId, barcode, user.Phone, token, app.packageName))
            } catch (e: Exception) {
                Log.w(TAG, "unregister device: $e")
            }
        }
    }

    /** После выхода из учётной записи: данные пациентов забыты, PIN-код сброшен. */
    fun clear() {
        // The database is not touched here; only the flows, the LiveData and the PIN are reset.
        _users.value = emptyList()
        _activeUser.value = null
        activeUserLD.postValue(null)
        _currentUser.value = null
        _mainUser.value = null
        _activeUserIsContractSigned.value = null
        _isCurrentUserContractSigned.value = null
        _activeUserIdentityDocumentStatus.value = null
        _currentUserIdentityDocStatus.value = null
        _mainUserIdentityDocStatus.value = null
        PinLockManager.getInstance(getApplication()).resetPin()
    }

    /** Перечитывает пациентов и их статусы из БД (после изменения пациентов на другом экране). */
    fun refresh() {
        // main and active come straight from the database. current keeps the patient chosen in the
        // profile while that patient can still be read; otherwise it becomes main, for example
        // after a removal.
        val main = db.getMainUser()
        val active = db.getCurrentUser()
        val current = _currentUser.value?.let { db.ReadPatient(it.PatientId) } ?: main
        _users.value = db.getUsers()
        _mainUser.value = main
        _activeUser.value = active
        activeUserLD.postValue(active)
        _currentUser.value = current
        // Each status is computed for its own patient; a missing patient leaves the status null
        // rather than false or None.
        _activeUserIsContractSigned.value = active?.let { isContractSigned(it.PatientId) }
        _isCurrentUserContractSigned.value = current?.let { isContractSigned(it.PatientId) }
        _activeUserIdentityDocumentStatus.value = active?.let { documentStatus(it.PatientId) }
        _currentUserIdentityDocStatus.value = current?.let { documentStatus(it.PatientId) }
        _mainUserIdentityDocStatus.value = main?.let { documentStatus(it.PatientId) }
    }

    /**
     * Uses the patient id as the record GUID key; any saved row counts as a signed contract.
     */
    private fun isContractSigned(patientId: Int): Boolean =
        SignDocumentDBHelper(db).readSavedDocumentsAtReceptionRecordGUID(patientId.toString()).isNotEmpty()

    /**
     * Only the patient's first stored document is rated, with the same rules as in
     * IdentityDocumentViewModel; no document gives None.
     */
    private fun documentStatus(patientId: Int): ActionStatus =
        IdentityDocumentViewModel.documentStatus(db.getDocument(patientId).firstOrNull())

    override fun onCleared() {
        // Unregistering a receiver that was never registered throws, hence the flag; the database
        // is closed last.
        if (receiverRegistered) getApplication<Application>().unregisterReceiver(documentsReceiver)
        db.close()
    }

    private companion object {
        const val TAG = "UserDataViewModel"
    }
}
