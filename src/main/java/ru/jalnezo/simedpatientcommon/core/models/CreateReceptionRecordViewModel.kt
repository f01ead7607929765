/*
 * Books an appointment for a patient from the choices held in a ReceptionRecordViewModel and
 * publishes the outcome as a StateFlow. create checks the patient's clinic barcode and the chosen
 * slot, time and worker. It then builds a CreateRecordRequest and calls the server in
 * viewModelScope. The state goes from Idle to Loading and then to Created or Error; reset returns
 * it to Idle before the next attempt.
 */
package ru.jalnezo.simedpatientcommon.core.models

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.core.api.requests.CreateRecordRequest

class CreateReceptionRecordViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created holds the record GUID returned by the server together with the barcode that was
     * sent.
     */
    sealed class State {
        object Idle : State()
        object Loading : State()
        class Created(val recordGUID: String, val barcode: String) : State()
        class Error(val message: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    fun reset() {
        _state.value = State.Idle
    }

    /** Запись пациента patientId на выбранное в record время; ошибку сервера (например, время уже занято) показывает его текстом. */
    fun create(record: ReceptionRecordViewModel, patientId: Int) {
        val barcode = barcodeOf(patientId)
        val slot = record.selectedSlot
        // The barcode is checked first, so a patient not attached to the clinic gets that message
        // even when no time has been chosen.
        if (barcode.isNullOrEmpty()) {
            _state.value = State.Error("Пациент не прикреплён к клинике")
            return
        }
        if (slot == null || record.selectedTime == null || record.selectedWorker == null) {
            _state.value = State.Error("Не выбрано время приёма")
            return
        }
        // A missing doctor is sent as id 0 and missing services as an empty list; worker and time
        // were checked above.
        val request = CreateRecordRequest(
            medorgId,
            slot.branchId,
            record.selectedWorker!!.id,
            record.selectedDoctor?.id ?: 0,
            slot.date,
            record.selectedTime!!,
            record.selectedServices.orEmpty().map { it.id },
            barcode
        )
        // Loading is set synchronously, before the coroutine starts the network call.
        _state.value = State.Loading
        viewModelScope.launch {
            _state.value = try {
                State.Created(service.createRecord(request).recordGUID, barcode)
            } catch (e: HttpException) {
                // HttpException is caught before Exception so that the server's body text, such as
                // a message that the time is taken, is shown as is. An absent or blank body falls
                // back to the generic message.
                State.Error(e.response()?.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: "Не удалось записаться на приём")
            } catch (e: Exception) {
                // Any other failure, such as no connection, gets the message with the connection
                // hint.
                State.Error("Не удалось записаться на приём. Проверьте подключение к интернету")
            }
        }
    }
}
