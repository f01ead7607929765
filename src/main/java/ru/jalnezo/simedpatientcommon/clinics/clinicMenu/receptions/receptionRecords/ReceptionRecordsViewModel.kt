/*
 * Loads a patient's reception records from the server and exposes them together with loading and
 * failure flags. It also holds the id of the record the receptions page should show first. load
 * resolves the patient's barcode before requesting records, and a missing barcode ends the same
 * way as any other failure.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.entities.UserRecords
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel

class ReceptionRecordsViewModel(application: Application) : BaseViewModel(application) {
    private val _records = MutableStateFlow<UserRecords?>(null)
    val records: StateFlow<UserRecords?> = _records.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isLoadFailed = MutableStateFlow(false)
    val isLoadFailed: StateFlow<Boolean> = _isLoadFailed.asStateFlow()

    /** Запись, которую страница приёмов покажет первой; openItem — сразу раскрыть её. */
    private val _initialItemId = MutableStateFlow<String?>(null)
    val initialItemId: StateFlow<String?> = _initialItemId.asStateFlow()
    var openItem = false
        private set

    /**
     * openItem is written before the id flow, so a collector reacting to the new id already reads
     * the matching openItem.
     */
    fun setInitialItemId(id: String?, openItem: Boolean) {
        this.openItem = openItem
        _initialItemId.value = id
    }

    fun load(patientId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // A missing card throws into the catch below, so it ends as a failed load with
                // records cleared.
                val barcode = barcodeOf(patientId) ?: throw IllegalStateException("Нет карты пациента")
                _records.value = service.getRecords(PatientBarcodeRequest(medorgId, barcode))
                _isLoadFailed.value = false
            } catch (e: Exception) {
                // A failure clears the records instead of keeping the previous ones.
                _records.value = null
                _isLoadFailed.value = true
            }
            _isLoading.value = false
        }
    }
}
