/*
 * Renders the second booking page, which lists workers who can take the booking. When page one
 * chose a doctor, a worker qualifies by having that doctor. When no doctor was chosen, a worker
 * qualifies by having any doctor of the selected services. The list is further limited to one
 * branch. It shares the activity-scoped worker and record view models with the other pages. With
 * chooseBranch, a chip row edits the view model's selected branch, and that branch is written to
 * the record model only when a worker is tapped.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkerRow
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordLoadFailed
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordPageHeader
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

/**
 * Специалисты выбранного врача (без врача - врачей выбранных услуг) в филиале записи; с chooseBranch
 * филиал выбирается здесь же.
 */
@Composable
fun WorkerSelectionPage(
    chooseBranch: Boolean = false,
    navigateToPreviousPage: () -> Unit,
    onNext: () -> Unit
) {
    val activity = LocalContext.current as ComponentActivity
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val model = viewModel<WorkerSelectionViewModel>(activity)
    val workers by model.workers.collectAsState()
    val isLoadFailed by model.isLoadFailed.collectAsState()
    val branches by model.branches.collectAsState()
    val selectedBranchId by model.selectedBranchId.collectAsState()
    // The effect runs once per entry into composition. It loads only when no list is held yet, so
    // a list already loaded by the doctor page is reused, and reset() is what forces a fresh load.
    // This page loads with the default clinicId.
    LaunchedEffect(Unit) {
        if (model.workers.value == null) model.load()
    }

    // Zero means no doctor was chosen, which switches the filter to the services' doctors.
    val doctorId = recordModel.selectedDoctor?.id ?: 0
    // With no services, this list is empty. If no doctor was chosen either, any() matches nothing
    // and the "no specialists" text is shown.
    val serviceDoctors = recordModel.selectedServices.orEmpty().map { it.doct_id }
    // The elvis operator binds only to the else branch. A branch id of 0 or less means every
    // branch is allowed.
    val branchId = if (chooseBranch) selectedBranchId else recordModel.branchId.value ?: 0
    // For example, with doctorId 5, a worker with doctors [3,5] and branchIDs [1,2] is kept for
    // branch 2 and dropped for branch 4. A worker whose branchIDs are null passes only when
    // branchId is 0 or less.
    val suitable = workers?.filter { worker ->
        val doctors = worker.doctors.orEmpty().map { it.id }
        (if (doctorId > 0) doctorId in doctors else doctors.any { it in serviceDoctors }) &&
                (branchId <= 0 || worker.branchIDs?.contains(branchId) == true)
    }
    val padding = dimensionResource(R.dimen.page_horizontal_padding)

    Column(modifier = Modifier.fillMaxSize()) {
        RecordPageHeader(
            pageNumber = 2,
            pageTitle = if (chooseBranch) "Выбор филиала и специалиста" else "Выбор специалиста",
            onBackClick = navigateToPreviousPage
        )
        // The chip row needs branches loaded; load() fetches them after the workers.
        if (chooseBranch && branches.isNotEmpty()) LazyRow(
            contentPadding = PaddingValues(horizontal = padding),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The "all branches" chip stores 0 and shows as selected for any value of 0 or less.
            item {
                FilterChip(
                    selected = selectedBranchId <= 0,
                    onClick = { model.selectBranch(0) },
                    label = { Text("Все филиалы") })
            }
            items(branches) { branch ->
                FilterChip(
                    selected = selectedBranchId == branch.id,
                    onClick = { model.selectBranch(branch.id) },
                    label = { Text(branch.name) })
            }
        }
        when {
            // Failure is checked before null, so the retry screen replaces the spinner.
            isLoadFailed -> RecordLoadFailed("Не удалось загрузить специалистов") { model.load() }
            suitable == null -> FullScreenLoadingIndicator()
            suitable.isEmpty() -> Text(modifier = Modifier.padding(padding), text = "Нет специалистов для записи")
            else -> LazyColumn(
                contentPadding = PaddingValues(padding),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // On tap, the branch is copied only in chooseBranch mode, so the filter that
                // produced the list is recorded, with 0 when every branch was allowed. Then the
                // worker is stored, and then the page moves on.
                items(suitable) { worker ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (chooseBranch) recordModel.branchId.value = branchId
                            recordModel.selectWorker(worker)
                            onNext()
                        }) {
                        WorkerRow(worker, Modifier.padding(12.dp))
                    }
                }
            }
        }
    }
}
