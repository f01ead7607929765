/*
 * Holds the choices made while booking an appointment and decides which booking page still needs
 * input. Each selection method resets the choices that depend on it: a new doctor may drop the
 * worker, slot and time and always drops the services, and a new worker drops the slot and time.
 * nextPage checks these fields in a fixed order. loadFreeSlots fetches slots for the selected
 * worker and branch into a state flow, and init clears the selection for a fresh booking.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.WorkerReceptionRecordModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerMapper
import ru.jalnezo.simedpatientcommon.core.api.requests.FreeSlotsRequest
import ru.jalnezo.simedpatientcommon.core.api.responses.FreeSlot
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel

/**
 * Выбор, сделанный при записи на приём: врач, специалист, время и услуги.
 */
class ReceptionRecordViewModel(application: Application) : BaseViewModel(application) {

    /** Значения, заданные до начала записи (запись со страницы специалистов). */
    class PredefinedValues {
        /**
         * Doctor ids the predefined worker takes appointments for.
         */
        val workerDoctors: MutableList<Int> = mutableListOf()
        var medorgId: Int = 0
        var workerId: Int = 0
        var branchId: Int = 0
        var doctorId: Int = 0
    }

    var predefinedValues = PredefinedValues()
    /** Филиал, в котором ищется время; 0 - любой. */
    val branchId = MutableLiveData(0)
    var selectedDoctor: DoctorModel? = null
    var selectedWorker: WorkerReceptionRecordModel? = null
    var selectedSlot: FreeSlot? = null
    var selectedTime: String? = null
    /** null - услуги ещё не выбирались. */
    var selectedServices: List<ServiceModel>? = null
    /**
     * Lets an empty service list count as finished in nextPage.
     */
    var noServices = false

    private val _freeSlots = MutableStateFlow<List<FreeSlot>?>(null)
    val freeSlots: StateFlow<List<FreeSlot>?> = _freeSlots.asStateFlow()
    private val _isSlotsLoadFailed = MutableStateFlow(false)
    val isSlotsLoadFailed: StateFlow<Boolean> = _isSlotsLoadFailed.asStateFlow()

    /**
     * Первая страница, на которой ещё нечего выбрать. Без врача, но с выбранными услугами
     * запись начинается с выбора филиала и специалиста.
     */
    val nextPage: RecordPage
        get() = when {
            (selectedDoctor?.id ?: 0) <= 0 ->
                if (selectedServices != null) RecordPage.SelectWorkerAndBranch else RecordPage.SelectDoctor
            // Example: with doctor 5 chosen and no worker this gives SelectWorker; once a worker
            // is set but no time, it gives SelectDate.
            selectedWorker == null -> RecordPage.SelectWorker
            selectedTime == null -> RecordPage.SelectDate
            // An empty list alone is not enough; only selectWithoutServices, which also sets
            // noServices, reaches ConfirmRecord without services.
            selectedServices.isNullOrEmpty() && !noServices -> RecordPage.SelectServices
            else -> RecordPage.ConfirmRecord
        }

    /**
     * The free-slot flow is not reset here, so the previous slots remain until the next
     * loadFreeSlots.
     */
    fun init() {
        predefinedValues = PredefinedValues()
        branchId.value = 0
        selectedDoctor = null
        selectedWorker = null
        selectedSlot = null
        selectedTime = null
        selectedServices = null
        noServices = false
    }

    /** Специалист остаётся, только если он ведёт приём как этот врач; услуги выбираются заново. */
    fun selectDoctor(doctor: DoctorModel) {
        selectedDoctor = doctor
        // A worker with no DOCT_IDs, or without this doctor among them, is dropped along with the
        // slot and time; e.g. a worker with [3, 5] stays for doctor 5 but not for doctor 7.
        if (selectedWorker?.DOCT_IDs?.contains(doctor.id) != true) {
            selectedWorker = null
            selectedSlot = null
            selectedTime = null
        }
        // Services belong to a doctor, so they are cleared on every doctor change, even when the
        // worker stays.
        selectedServices = null
        noServices = false
    }

    /** Без врача (запись на услуги) врачом становится тот, к которому относятся выбранные услуги. */
    fun selectWorker(worker: WorkerDataModel) {
        if ((selectedDoctor?.id ?: 0) <= 0) {
            // Example: services with doct_id 4 and a worker with doctors 2 and 4 make doctor 4
            // selected; if none match, selectedDoctor becomes null.
            val serviceDoctors = selectedServices.orEmpty().map { it.doct_id }
            selectedDoctor = worker.doctors?.firstOrNull { it.id in serviceDoctors }
        }
        // Converted to the model whose id loadFreeSlots sends and whose name and onlyPrepaid the
        // confirmation page reads.
        selectedWorker = WorkerMapper.modelToHtpp(worker)
        selectedSlot = null
        // The slot and time belong to one worker's schedule, so they are cleared.
        selectedTime = null
    }

    fun selectTime(slot: FreeSlot, time: String) {
        selectedSlot = slot
        selectedTime = time
    }

    fun selectServices(services: List<ServiceModel>) {
        selectedServices = services
        noServices = false
    }

    fun selectWithoutServices() {
        selectedServices = emptyList()
        noServices = true
    }

    fun loadFreeSlots() {
        val worker = selectedWorker ?: return
        // Null tells the date page that loading is under way, and clearing the failure flag lets a
        // retry show the spinner again.
        _freeSlots.value = null
        _isSlotsLoadFailed.value = false
        viewModelScope.launch {
            try {
                // Branch 0 is sent when branchId holds no value.
                _freeSlots.value = service.getFreeSlots(FreeSlotsRequest(medorgId, branchId.value ?: 0, worker.id))
            } catch (e: Exception) {
                _isSlotsLoadFailed.value = true
            }
        }
    }
}
