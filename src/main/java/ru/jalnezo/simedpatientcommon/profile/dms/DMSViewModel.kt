/*
 * Keeps a patient's DMS policy list, the policy being edited and the state of a send as StateFlows
 * for the UI. update records the patient id and loads the list; send validates a policy, submits
 * it under the barcode of the patientId last stored by update, saves the server's reply as the
 * current policy and broadcasts SEND_DMS_DATA_RESULT inside the app's own package.
 */
package ru.jalnezo.simedpatientcommon.profile.dms

import android.app.Application
import android.content.Intent
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel
import java.text.SimpleDateFormat

class DMSViewModel(application: Application) : BaseViewModel(application) {
    private var patientId = 0

    private val _policies = MutableStateFlow<List<DMSPolicy>>(emptyList())
    val policies: StateFlow<List<DMSPolicy>> = _policies.asStateFlow()

    private val _currentPolicy = MutableStateFlow(DMSPolicy())
    val currentPolicy: StateFlow<DMSPolicy> = _currentPolicy.asStateFlow()

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()

    private val _sent = MutableStateFlow(false)
    val sent: StateFlow<Boolean> = _sent.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun getUserDMSPolicies(user: UserDataModel) = update(user.PatientId)

    fun update(userId: Int) {
        if (userId == 0) return
        // Changing patient empties the old list at once so it is not shown while the new one
        // loads; a zero id has already returned and kept everything.
        if (userId != patientId) _policies.value = emptyList()
        patientId = userId
        // With no barcode nothing loads, though patientId already points to the new user.
        val barcode = barcodeOf(userId) ?: return
        viewModelScope.launch {
            try {
                val list = service.getDMSPolicies(PatientBarcodeRequest(medorgId, barcode))
                _policies.value = list
                // Only a saved policy (nonzero id) found in the new list replaces the current one,
                // so a new draft with id 0 is never overwritten.
                list.firstOrNull { it.id != 0 && it.id == _currentPolicy.value.id }?.let { _currentPolicy.value = it }
            } catch (ex: Exception) {
                _error.value = "Не удалось загрузить полисы ДМС"
            }
        }
    }

    fun setCurrentPolicy(policy: DMSPolicy) {
        _currentPolicy.value = policy
        _sent.value = false
        _error.value = null
    }

    fun send(policy: DMSPolicy) {
        // A valid policy sets error to null, which also clears an earlier failure's message.
        _error.value = validate(policy)
        if (_error.value != null) return
        val barcode = barcodeOf(patientId)
        if (barcode == null) {
            _error.value = "Пациент не авторизован в клинике"
            return
        }
        _sending.value = true
        viewModelScope.launch {
            try {
                _currentPolicy.value = service.sendDMSData(SendDMSDataRequest(medorgId, barcode, policy))
                _sent.value = true
                val app = getApplication<Application>()
                // setPackage confines delivery to receivers in this app.
                app.sendBroadcast(Intent(SEND_DMS_DATA_RESULT).setPackage(app.packageName))
            } catch (ex: HttpException) {
                _error.value = ex.response()?.errorBody()?.string() ?: "Не удалось отправить полис"
            } catch (ex: Exception) {
                _error.value = "Не удалось отправить полис"
            } finally {
                // Runs after success and after either failure, re-enabling the send button.
                _sending.value = false
            }
        }
    }

    private fun validate(policy: DMSPolicy): String? {
        if (policy.company.isBlank()) return "Укажите страховую компанию"
        if (policy.number.isBlank()) return "Укажите номер полиса"
        // Non-lenient parsing rejects dates that do not exist, e.g. 31.02.2025, instead of rolling
        // them into March; runCatching turns the ParseException for such input or a blank field
        // into null.
        val format = SimpleDateFormat("dd.MM.yyyy").apply { isLenient = false }
        if (runCatching { format.parse(policy.dateEnd) }.getOrNull() == null)
            return "Дата окончания должна быть в формате дд.мм.гггг"
        return null
    }

    companion object {
        const val SEND_DMS_DATA_RESULT = "ru.jalnezo.simedpatientcommon.SEND_DMS_DATA_RESULT"
    }
}
