/*
 * Holds a clinic's specialists (workers) loaded for one branch and narrows them to those linked to
 * a chosen doctor. update fetches the workers, builds a distinct doctor list sorted by name from
 * them and stores both. workers is recomputed through combine whenever the loaded list or the
 * selected doctor changes. selectedDoctorId is the single path for choosing a doctor: selectDoctor
 * and update both go through its setter, which resolves the id against the loaded doctors.
 * openWorker stores a pending worker id that takeWorkerToOpen consumes once that worker appears in
 * the loaded list.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel

/**
 * Специалисты клиники с отбором по врачу (специальности).
 */
class WorkersViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Marker with id 0 meaning no filter; the workers filter treats any id <= 0 as all
     * specialists.
     */
    private val allDoctors = DoctorModel(0, "Все специалисты")

    private val _allWorkers = MutableStateFlow<List<WorkerDataModel>>(emptyList())
    private val _doctors = MutableStateFlow<List<DoctorModel>>(emptyList())
    val doctors: StateFlow<List<DoctorModel>> = _doctors.asStateFlow()
    private val _selectedDoctor = MutableStateFlow(allDoctors)
    val selectedDoctor: StateFlow<DoctorModel> = _selectedDoctor.asStateFlow()
    private val _selectedWorker = MutableStateFlow<WorkerDataModel?>(null)
    val selectedWorker: StateFlow<WorkerDataModel?> = _selectedWorker.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isUpdateFailed = MutableStateFlow(false)
    private val _openWorkerId = MutableStateFlow(0)
    val openWorkerId: StateFlow<Int> = _openWorkerId.asStateFlow()

    /** Специалисты выбранного врача; при враче с id 0 - все. */
    val workers: StateFlow<List<WorkerDataModel>> =
        combine(_allWorkers, _selectedDoctor) { workers, doctor ->
            if (doctor.id <= 0) workers
            else workers.filter { worker -> worker.doctors?.any { it.id == doctor.id } == true }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 0 - все врачи. До загрузки врач известен только по id. */
    var selectedDoctorId: Int = 0
        set(value) {
            field = value
            // An id set before update has loaded doctors gets a placeholder with an empty name, so
            // filtering by id works at once; e.g. id 7 with no doctors yet gives DoctorModel(7,
            // "").
            _selectedDoctor.value = if (value <= 0) allDoctors
            else _doctors.value.firstOrNull { it.id == value } ?: DoctorModel(value, "")
        }

    fun isUpdateFailed(): StateFlow<Boolean> = _isUpdateFailed

    fun resetUpdateFailed() {
        _isUpdateFailed.value = false
    }

    fun setSelectedWorker(worker: WorkerDataModel) {
        _selectedWorker.value = worker
    }

    /** Специалист, карточка которого откроется, как только он окажется в загруженном списке. */
    fun openWorker(workerId: Int) {
        _openWorkerId.value = workerId
    }

    /** Специалист, которого пора открыть (его ожидание снимается), или null. */
    fun takeWorkerToOpen(): WorkerDataModel? {
        // Returns null while the list is not loaded or has no match, and the pending id stays, so
        // a call after update can still succeed.
        val worker = _allWorkers.value.firstOrNull { it.workerId == _openWorkerId.value } ?: return null
        // Clearing the pending id makes each open happen only once.
        _openWorkerId.value = 0
        return worker
    }

    fun selectDoctor(doctor: DoctorModel) {
        selectedDoctorId = doctor.id
    }

    /** Загружает специалистов филиала (0 - всех филиалов); врач, которого среди них нет, сбрасывается на всех. */
    fun update(branchId: Int) {
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val workers = service.getWorkers(MedorgInfoRequest(medorgId, branchId)).workers
                // Doctors are gathered from every worker; distinct drops duplicates according to
                // DoctorModel's equals.
                _doctors.value = workers.flatMap { it.doctors.orEmpty() }.distinct().sortedBy { it.name }
                // Doctors are published before workers, so the check below runs against the new
                // doctor list.
                _allWorkers.value = workers
                // Keeps the selected doctor if it is still present, otherwise falls back to 0
                // (all); reassigning also swaps a placeholder for the loaded model with its name.
                selectedDoctorId = if (_doctors.value.any { it.id == selectedDoctorId }) selectedDoctorId else 0
            } catch (e: Exception) {
                // The flag stays set until resetUpdateFailed is called, and the previously loaded
                // lists are left in place.
                _isUpdateFailed.value = true
            }
            // Loading is cleared after both success and failure.
            _isLoading.value = false
        }
    }
}
