/*
 * Drives phone confirmation through LiveData fields observed by the UI. sendCode stores the phone
 * and requests a code, then publishes the returned code and whether sending worked. confirmCode
 * must come after it, because it reuses the stored phone; called first, it sends an empty phone.
 * confirmCode exchanges the code for a token, creates an authorization for the configured clinic,
 * and saves the user locally. It then sets isPhoneConfirmed, and any failure along the way goes to
 * error.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.ConfirmPhoneRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.CreateAuthorizationRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.PhoneCodeRequest
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService

class ConfirmationViewModel(application: Application) : AndroidViewModel(application) {
    /** В режиме отладки сервер возвращает код, и поле заполняется само. */
    val isDebug = MutableLiveData(DataPathDefault.getIsDebug(application) != 0)
    val code = MutableLiveData<String?>()
    val error = MutableLiveData<CharSequence?>()
    val isPhoneConfirmed = MutableLiveData(false)

    /** true - код отправлен, false - отправить не удалось. */
    val isCodeSent = MutableLiveData<Boolean>()

    private val forgotPasswordCode = MutableLiveData<String?>()
    private val forgotPasswordState = MutableLiveData<ForgotPasswordState>()
    private var phone = ""

    fun getForgotPasswordCode(): LiveData<String?> = forgotPasswordCode

    fun getForgotPasswordState(): LiveData<ForgotPasswordState> = forgotPasswordState

    enum class ForgotPasswordState { SUCCESS, FAILURE }

    fun sendCode(phone: String) {
        // The phone is stored before the request, so confirmCode uses the number of the last
        // sendCode call even if that send failed.
        this.phone = phone
        viewModelScope.launch {
            try {
                val response = ApiClient.getService(getApplication())
                    .sendPhoneCode(PhoneCodeRequest(phone, isDebug.value == true))
                // The code is set before the sent flag so that observers reacting to the flag
                // already see it; viewModelScope runs both writes on the main thread.
                code.value = response.code
                isCodeSent.value = true
            } catch (ex: Exception) {
                // The code field keeps whatever value it had before.
                isCodeSent.value = false
            }
        }
    }

    fun confirmCode(code: String) {
        // A stale error is cleared so the UI stops showing it while the new attempt runs.
        error.value = null
        viewModelScope.launch {
            try {
                val service = ApiClient.getService(getApplication())
                // The calls are chained, so a failure at any step jumps to the catch block, and
                // nothing is saved unless both server calls succeed.
                val token = service.confirmPhoneCode(ConfirmPhoneRequest(phone, code)).token
                val clinicId = DataPathDefault.clinicIdLoadFromXml(getApplication())
                val guid = service.createAuthorization(CreateAuthorizationRequest(clinicId, phone, token)).guid
                // Saving is moved to the IO dispatcher because it writes to the database and
                // account storage synchronously.
                withContext(Dispatchers.IO) { saveMainUser(clinicId, token, guid) }
                isPhoneConfirmed.value = true
            } catch (ex: Exception) {
                // The error message falls back to toString, so a failure always sets a non-null
                // error.
                error.value = ex.message ?: ex.toString()
            }
        }
    }

    private fun saveMainUser(clinicId: Int, token: String, guid: String) {
        val app = getApplication<Application>()
        val db = ApplicationDataManager.getInstance(app).database
        // The patient must be added first, because selecting the user and storing the
        // authorization guid both use its PatientId.
        val user = db.AddPatient(UserDataModel().apply { Phone = phone })
        db.SelectUser(user.PatientId)
        db.AddAuthenticationRequest(clinicId, user.PatientId, guid)
        AccountAuthenticator(app).addAccount(phone)
        AuthPreferences(app).setToken(token)
        FirebaseMessageService.getFirebaseToken(app)
    }
}
