/*
 * Lists a clinic's specialists with the active patient and an optional filter by doctor.
 * WorkersListPage reads workers, doctors, selection and loading state from the activity-scoped
 * WorkersViewModel and the patient from UserDataViewModel. A card click opens the specialist
 * through onWorkerClick, and its button records through onRecord. A specialist the model marks to
 * open is handed to onWorkerClick once loading ends. WorkerRow draws the photo, name,
 * specialization and experience used in each card.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

/**
 * Список специалистов. Открытый для одного врача (doctorId > 0) список не даёт сменить врача.
 * На первом кадре (firstRender) показывается загрузка: в модели ещё прежний список.
 */
@Composable
fun WorkersListPage(
    clinicId: Int,
    branchId: Int,
    doctorId: Int,
    firstRender: Boolean,
    onRecord: (WorkerDataModel) -> Unit,
    onWorkerClick: (WorkerDataModel) -> Unit,
    onSelectUser: () -> Unit,
    listState: LazyListState
) {
    val activity = LocalContext.current as ComponentActivity
    // Both view models are scoped to the activity, so the selection and list survive leaving and
    // reopening this page.
    val workersModel = viewModel<WorkersViewModel>(activity)
    val userModel = viewModel<UserDataViewModel>(activity)
    val user by userModel.activeUser.collectAsState()
    val workers by workersModel.workers.collectAsState()
    val doctors by workersModel.doctors.collectAsState()
    val selectedDoctor by workersModel.selectedDoctor.collectAsState()
    val isLoading by workersModel.isLoading.collectAsState()
    val openWorkerId by workersModel.openWorkerId.collectAsState()
    // Keyed by both values, so a worker queued while loading opens once loading finishes.
    LaunchedEffect(openWorkerId, isLoading) {
        // takeWorkerToOpen may return null, in which case nothing opens.
        if (openWorkerId > 0 && !isLoading) workersModel.takeWorkerToOpen()?.let(onWorkerClick)
    }
    val padding = dimensionResource(R.dimen.page_horizontal_padding)

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(horizontal = padding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(modifier = Modifier.weight(1f), text = "Пациент: ${user?.FIO() ?: "не выбран"}")
            TextButton(onClick = onSelectUser) { Text("Сменить") }
        }
        // Chips show only for a general list with doctors loaded; a list opened for one doctor
        // (doctorId > 0) has none.
        if (doctorId <= 0 && doctors.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = padding),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    // "All" counts as selected for any id of 0 or below, and choosing it sets the
                    // id back to 0.
                    FilterChip(
                        selected = selectedDoctor.id <= 0,
                        onClick = { workersModel.selectedDoctorId = 0 },
                        label = { Text("Все специалисты") })
                }
                items(doctors) { doctor: DoctorModel ->
                    FilterChip(
                        selected = selectedDoctor.id == doctor.id,
                        onClick = { workersModel.selectDoctor(doctor) },
                        label = { Text(doctor.name) })
                }
            }
        }
        when {
            // Order matters: the first frame always shows the loader, then a load with no workers
            // yet, and only then the empty text.
            firstRender || (isLoading && workers.isEmpty()) -> FullScreenLoadingIndicator()
            workers.isEmpty() -> Text(modifier = Modifier.padding(padding), text = "Специалисты не найдены")
            else -> LazyColumn(
                state = listState,
                contentPadding = PaddingValues(padding),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The card click and the button are separate: the card opens details, the button
                // records directly.
                items(workers) { worker ->
                    Card(modifier = Modifier.fillMaxWidth(), onClick = { onWorkerClick(worker) }) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            WorkerRow(worker)
                            if (worker.recordPrepaidOnly)
                                Text(text = "Запись только по предоплате", color = Color.Gray, fontSize = 14.sp)
                            Button(modifier = Modifier.align(Alignment.End), onClick = { onRecord(worker) }) {
                                Text("Записаться")
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun WorkerRow(worker: WorkerDataModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The small photo is decoded once per worker; the false flag differs from the detail card.
    val photo = remember(worker) { worker.GetLogo(context, false)?.asImageBitmap() }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (photo != null) Image(
            bitmap = photo,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
        )
        // The spacer stays even without a photo, so names keep a 12 dp indent.
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(text = worker.GetFIO(), fontWeight = FontWeight.Bold, fontSize = 16.sp)
            worker.specialization?.let { Text(text = it, fontSize = 14.sp) }
            worker.experience?.let { Text(text = "Стаж: $it", fontSize = 14.sp, color = Color.Gray) }
        }
    }
}
