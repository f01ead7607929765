/*
 * Turns a clinic's workers into a filtered list of doctors for the UI. load requests the workers,
 * and result hands them to doctSet, which rebuilds the shared doctors set, attaches services and
 * emits to doctorsFlow. A collector started at construction re-emits that set whenever filter
 * changes.
 */
package ru.jalnezo.simedpatientcommon.clinics.service

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository

class DoctorViewModel(application: Application) : BaseViewModel(application) {

    private val doctorRepository = DoctorRepository(application)
    private val serviceRepository = ServiceRepository(application)
    /**
     * Starts empty and keeps its last list when a load yields no doctors.
     */
    val doctorsFlow = MutableStateFlow<List<DoctorModel>>(mutableListOf())
    val filter = MutableStateFlow("")
    var doctors = hashSetOf<DoctorModel>()

    init {
        setObserverFiler()
    }

    private fun setObserverFiler() {
        // Runs for the ViewModel's lifetime. The StateFlow replays its current value, so an empty
        // list is emitted at once, before any doctors are loaded.
        viewModelScope.launch(Dispatchers.IO) {
            // Re-emit the doctors matching the current filter text
            filter.collect { text ->
                if (text.isEmpty()) doctorsFlow.emit(doctors.toList())
                else doctorsFlow.emit(doctors.filter { doc ->
                    doc.toString().contains(text, ignoreCase = true)
                })
            }
        }
    }

    fun result(workersList: List<WorkerDataModel>){

        // An empty workers list keeps the doctors already shown.
        if (workersList.isEmpty()) return

        viewModelScope.launch(Dispatchers.IO) {
            doctSet(workersList)
        }
    }

    private suspend fun doctSet(workersList: List<WorkerDataModel>) {

        val newDoctors = hashSetOf<DoctorModel>()

        // A doctor listed under several workers is kept once, by DoctorModel equality; for
        // example, workers holding [d1, d2] and [d2, d3] give three doctors.
        workersList.forEach { worker ->
            worker.doctors.forEach { doc ->
                newDoctors.add(doc)
            }
        }
        doctors = newDoctors

        // Only services already in the repository when the workers arrive are attached, matched by
        // doct_id against the doctor's id.
        doctors.forEach { doc ->
            doc.service = serviceRepository.service.value.filter { ser ->
                ser?.doct_id==doc.id
            }
        }

        // If filter text is already typed, the new set is shown filtered by it.
        if (doctors.isNotEmpty()) doctorsFlow.emit(doctors.filter { doc ->
            doc.toString().contains(filter.value, ignoreCase = true)
        })

    }

    fun load(branchId:Int) {

        doctorRepository.httpLoader()
        serviceRepository.startHttpLoader()

        viewModelScope.launch(Dispatchers.IO) {
            // Any exception ends the load silently, so doctorsFlow keeps its last list.
            try {
                val req = MedorgInfoRequest(medorgId, branchId)
                val response = service.getWorkers(req)
                result(response.workers)
            } catch (e: Exception) {
            }
        }
    }
}
