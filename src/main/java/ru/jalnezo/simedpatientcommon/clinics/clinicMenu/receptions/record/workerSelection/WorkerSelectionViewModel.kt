/*
 * Holds the booking flow's worker list for every branch, along with a load-failure flag, the
 * branch chosen on the worker page, and the repository's branch list. Null workers mean nothing is
 * loaded yet, and the pages show a spinner then. load() clears the failure flag and fetches
 * workers, then fetches branches if none are held. reset() returns the selection and list to that
 * initial state.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.Branch
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.BaseViewModel
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository

/**
 * Специалисты клиники всех филиалов и выбранный на странице филиал.
 */
class WorkerSelectionViewModel(application: Application) : BaseViewModel(application) {
    private val clinicRepository = ClinicRepository.getInstance(application)
    /** null - список ещё не загружен. */
    private val _workers = MutableStateFlow<List<WorkerDataModel>?>(null)
    val workers: StateFlow<List<WorkerDataModel>?> = _workers.asStateFlow()
    private val _isLoadFailed = MutableStateFlow(false)
    val isLoadFailed: StateFlow<Boolean> = _isLoadFailed.asStateFlow()
    private val _selectedBranchId = MutableStateFlow(0)
    val selectedBranchId: StateFlow<Int> = _selectedBranchId.asStateFlow()
    val branches: StateFlow<List<Branch>> = clinicRepository.branches

    /** Специалисты клиники clinicId (0 - клиники приложения) и её филиалы. */
    fun load(clinicId: Int = 0) {
        // The flag is cleared before the request so the UI leaves the retry screen; an old list,
        // if any, stays visible until replaced.
        _isLoadFailed.value = false
        viewModelScope.launch {
            try {
                // A clinicId of 0 or less falls back to medorgId.
                _workers.value = service.getWorkers(MedorgInfoRequest(if (clinicId > 0) clinicId else medorgId, 0)).workers
            } catch (e: Exception) {
                // The workers value is left unchanged, so on a first failure it stays null while
                // the flag drives the UI.
                _isLoadFailed.value = true
            }
            // Branches are requested after the worker request whether or not it succeeded, but
            // only while none are held, so repeated loads do not refetch them.
            if (branches.value.isEmpty()) clinicRepository.load()
        }
    }

    fun selectBranch(branchId: Int) {
        _selectedBranchId.value = branchId
    }

    /** Забывает филиал и список: страница специалистов загрузит его заново. */
    fun reset() {
        _selectedBranchId.value = 0
        // Setting null is what makes the worker page's effect call load() again.
        _workers.value = null
    }
}
