/*
 * Renders the first booking page, which lists the doctors (specialties) that the clinic's workers
 * offer. The worker and record view models are scoped to the host activity, so the worker page and
 * later booking pages see the same instances. Doctors are derived from the loaded workers rather
 * than fetched on their own. The list is cut down to the record model's predefined worker doctors
 * when there are any, then sorted by name. A tap stores the doctor in the record model and moves
 * on.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordLoadFailed
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordPageHeader
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionViewModel
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

/**
 * Врачи (специальности), к которым есть специалисты клиники clinicId (0 - клиники приложения).
 * Если специалист уже выбран, предлагаются только его врачи.
 */
@Composable
fun DoctorSelectionPage(
    clinicId: Int,
    onNext: () -> Unit
) {
    // The cast throws if the composition is not hosted by a ComponentActivity. Passing the
    // activity as the view model owner is what makes these models shared with the other booking
    // pages.
    val activity = LocalContext.current as ComponentActivity
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val workerModel = viewModel<WorkerSelectionViewModel>(activity)
    val workers by workerModel.workers.collectAsState()
    val isLoadFailed by workerModel.isLoadFailed.collectAsState()
    // Keyed on clinicId, so the effect runs on first composition and again whenever clinicId
    // changes. Unlike the worker page, it reloads every time the page is entered.
    LaunchedEffect(clinicId) {
        workerModel.load(clinicId)
    }

    // An empty set means no restriction; any other set keeps only doctors whose id is in it.
    val workerDoctors = recordModel.predefinedValues.workerDoctors
    // For example, workers with doctors {1,2} and {2,3} and predefined {2,3} flatten to [1,2,2,3],
    // dedupe to [1,2,3] using the doctor type's equality, then filter to [2,3]. A null workers
    // list keeps doctors null, which selects the spinner below.
    val doctors = workers?.flatMap { it.doctors.orEmpty() }?.distinct()
        ?.filter { workerDoctors.isEmpty() || it.id in workerDoctors }
        ?.sortedBy { it.name }

    Column(modifier = Modifier.fillMaxSize()) {
        RecordPageHeader(
            pageNumber = 1,
            pageTitle = "Выбор врача",
            onBackClick = { activity.onBackPressedDispatcher.onBackPressed() }
        )
        // Failure is checked first, so the retry screen wins even when an earlier list is still
        // held.
        when {
            // Retrying calls load again with the same clinicId, and load clears the failure flag
            // before fetching.
            isLoadFailed -> RecordLoadFailed("Не удалось загрузить список врачей") { workerModel.load(clinicId) }
            doctors == null -> FullScreenLoadingIndicator()
            else -> LazyColumn {
                items(doctors) { doctor ->
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The doctor is stored before onNext so that the next page can
                                // read it from the shared record model.
                                recordModel.selectDoctor(doctor)
                                onNext()
                            }
                            .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding), vertical = 14.dp),
                        text = doctor.name,
                        fontSize = 17.sp
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
