/*
 * Holds the tax certificates and an error message for the taxation page and runs both server calls
 * through one helper. Each call runs in viewModelScope, clears the message, resolves the patient's
 * barcode and reports failure as text. An HTTP error shows the server's response body, and
 * anything else shows a fixed text. load replaces the whole list, while request appends the single
 * certificate returned.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.TaxCertificateRequest
import ru.jalnezo.simedpatientcommon.core.entities.TaxCertificate
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel

class TaxationViewModel(application: Application) : BaseViewModel(application) {
    private val _certificates = MutableStateFlow<List<TaxCertificate>>(emptyList())
    val certificates: StateFlow<List<TaxCertificate>> = _certificates.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun load(patientId: Int) = call(patientId) { barcode ->
        _certificates.value = service.getTaxCertificates(PatientBarcodeRequest(medorgId, barcode))
    }

    fun request(patientId: Int, year: Int) = call(patientId) { barcode ->
        val certificate = service.requestTaxCertificate(TaxCertificateRequest(medorgId, barcode, year))
        // The new certificate is appended locally rather than reloading the list.
        _certificates.value = _certificates.value + certificate
    }

    private fun call(patientId: Int, block: suspend (String) -> Unit) {
        viewModelScope.launch {
            _message.value = null
            try {
                // A missing barcode throws an IllegalStateException, which the generic handler
                // catches, so the user sees the connection message rather than the card text.
                block(barcodeOf(patientId) ?: throw IllegalStateException("Нет карты пациента"))
            } catch (e: HttpException) {
                // Сервер объясняет отказ текстом ответа.
                _message.value = e.response()?.errorBody()?.string() ?: "Ошибка сервера"
            } catch (e: Exception) {
                _message.value = "Не удалось связаться с клиникой"
            }
        }
    }
}
