/*
 * Shows a branch's workers as a list and a detail screen inside a nested NavHost, and passes a
 * chosen worker on to the reception-record flow. All view models are scoped to the hosting
 * activity, so their state is shared with other screens of the same activity. On first composition
 * the doctor filter is applied and the branch's workers are loaded, and a failed load shows a
 * toast and clears the failure flag. Recording from either screen goes through onWorkerSelected,
 * which fills the record model and defers navigation to a callback given to showSelectUser.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerMapper
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.SelectUserViewModel
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

@Composable
fun WorkersPage(
    clinicId: Int,
    branchId: Int,
    doctorId: Int,
    onNavigateToRecord: () -> Unit
) {
    // The cast throws unless the context is a ComponentActivity, and because the activity owns
    // these view models they outlive this page.
    val activity = LocalContext.current as ComponentActivity
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val selectUserModel = viewModel<SelectUserViewModel>(activity)
    val workersModel = viewModel<WorkersViewModel>(activity)
    val controller = rememberNavController()
    val selectedWorker = workersModel.selectedWorker.collectAsState()
    val selectedDoctor = workersModel.selectedDoctor.collectAsState()
    val isUpdateFailed = workersModel.isUpdateFailed().collectAsState()

    var firstRender by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    // Runs once when the page enters composition. A doctorId of 0 or below leaves the model's
    // earlier selectedDoctorId in place, and firstRender turns false right after the update
    // starts.
    DisposableEffect(Unit) {
        if (doctorId > 0)
            workersModel.selectedDoctorId = doctorId
        workersModel.update(branchId)
        firstRender = false
        onDispose {}
    }
    // Keyed on the flag, so it runs again on every change. Resetting inside the toast block
    // returns the flag to false, which reruns the effect without showing a second toast.
    LaunchedEffect(isUpdateFailed.value) {
        if (isUpdateFailed.value) {
            activity.runOnUiThread {
                Toast.makeText(activity, "Не удалось обновить данные", Toast.LENGTH_LONG).show()
                workersModel.resetUpdateFailed()
            }
        }
    }
    // The list state is hoisted out of the NavHost, so without this it would keep the scroll
    // offset from the previous doctor's list.
    LaunchedEffect(selectedDoctor.value) { listState.scrollToItem(0, 0) }


    // Remembered with no keys, so it keeps the branchId and doctorId from the first composition.
    // It reads selectedDoctor through the State object, so the current doctor is still used at
    // click time.
    val onRecord = remember<((WorkerDataModel) -> Unit)> {
        {
            onWorkerSelected(
                branchId,
                doctorId,
                recordModel,
                selectUserModel,
                selectedDoctor,
                controller,
                onNavigateToRecord,
                it
            )
        }
    }
    NavHost(controller, "list", Modifier.background(Color.White)) {
        composable("list") {
            // The worker is stored before navigating because the info route reads it only from
            // selectedWorker.
            val onWorkerClick: (WorkerDataModel) -> Unit = {
                workersModel.setSelectedWorker(it)
                controller.navigate("info")
            }
            WorkersListPage(
                clinicId,
                branchId,
                doctorId,
                firstRender,
                onRecord,
                onWorkerClick,
                {
                    selectUserModel.showSelectUser()
                },
                listState
            )
        }
        composable(
            route = "info",
            enterTransition = {
                slideInHorizontally(initialOffsetX = { it / 2 }) + fadeIn()
            },
            exitTransition = {
                slideOutHorizontally() + fadeOut()
            },
            popEnterTransition = {
                slideInHorizontally() + fadeIn()
            },
            popExitTransition = {
                slideOutHorizontally(targetOffsetX = { it / 2 }) + fadeOut()
            }
        ) {
            // Until selectedWorker holds a non-null worker, the info route shows a loading
            // indicator instead.
            selectedWorker.value?.let {
                WorkerInfo(
                    it,
                    false,
                    onRecord,
                    {
                        controller.popBackStack()
                    })
            } ?: FullScreenLoadingIndicator()
        }
    }
}

/**
 * Builds the record flow's predefined values from the clicked worker and the current doctor,
 * copies them into the record model, then leaves navigation to the user-selection callback.
 */
private fun onWorkerSelected(
    branchId: Int,
    doctorId: Int,
    recordModel: ReceptionRecordViewModel,
    selectUserModel: SelectUserViewModel,
    selectedDoctor: State<DoctorModel>,
    controller: NavHostController,
    onNavigateToRecord: () -> Unit,
    worker: WorkerDataModel,
) {
    val predefined = ReceptionRecordViewModel.PredefinedValues().apply {
        workerDoctors.clear()
        medorgId = worker.medorgId
        workerId = worker.workerId
        this.branchId = branchId
        // A selected doctor with id 7 wins over a route doctorId of 3, while a selected doctor
        // with id 0 falls back to 3.
        this.doctorId =
            if (selectedDoctor.value.id > 0) selectedDoctor.value.id
            else doctorId
        // A null doctors list leaves workerDoctors empty.
        worker.doctors?.forEach { workerDoctors.add(it.id) }
    }
    // init() is called before any field is assigned, so each hand-off starts from init's state
    // plus this worker's values.
    recordModel.init()
    recordModel.predefinedValues = predefined
    recordModel.branchId.value = branchId
    recordModel.selectedDoctor = selectedDoctor.value
    recordModel.selectedWorker = WorkerMapper.modelToHtpp(worker)
    // The callback runs later. It pops the nested stack back to "list", keeping "list" itself, so
    // that returning shows the list rather than the info screen, and then leaves through
    // onNavigateToRecord.
    selectUserModel.showSelectUser {
        controller.popBackStack("list", false)
        onNavigateToRecord()
    }
}
