/*
 * Filters, as the user types, the doctors, services and workers that their repositories already
 * hold; it never requests them itself. Each match becomes a clickable row that calls the
 * navigation lambda for its kind. Matching is a case-insensitive substring test against the
 * trimmed query. On each focus change, the field reports whether it is focused together with its
 * vertical position in the root layout.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository

/** Поиск по загруженным врачам (специальностям), услугам и специалистам клиники. */
@Composable
fun SearchBar(
    navigateToDoctorServices: (DoctorModel) -> Unit,
    navigateToService: (deptId: Int, serviceId: Int) -> Unit,
    navigateToWorker: (branchId: Int, workerId: Int) -> Unit,
    onTextFieldFocused: (Boolean, Float) -> Unit
) {
    val context = LocalContext.current
    // Each repository is created once and only its shared flow is collected. Nothing here starts a
    // load, so each list stays empty until its repository is loaded.
    val doctors by remember { DoctorRepository(context).doctors }.collectAsState()
    val services by remember { ServiceRepository(context).service }.collectAsState()
    // WorkerRepository takes an Application, so the application context is cast.
    val workers by remember { WorkerRepository(context.applicationContext as Application).workers }.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes.
    var text by rememberSaveable { mutableStateOf("") }
    // Stored at every layout pass and read on focus change, so the reported value is the field's
    // latest top edge in root coordinates, in pixels.
    var positionInRoot by remember { mutableFloatStateOf(0f) }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding))
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { positionInRoot = it.positionInRoot().y }
                .onFocusChanged { onTextFieldFocused(it.isFocused, positionInRoot) },
            placeholder = { Text("Врач, услуга или специалист") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
        )
        val query = text.trim()
        // Empty or whitespace-only input shows no results and no "nothing found" line.
        if (query.isEmpty()) return@Column

        // Doctors match on their toString text, which is also the text their result row shows.
        val foundDoctors = doctors.filter { it.toString().contains(query, ignoreCase = true) }
        // Null entries in the service list are skipped before matching.
        val foundServices = services.filterNotNull().filter { it.name.contains(query, ignoreCase = true) }
        val foundWorkers = workers.filter { it.GetFIO().contains(query, ignoreCase = true) }
        if (foundDoctors.isEmpty() && foundServices.isEmpty() && foundWorkers.isEmpty())
            Text(modifier = Modifier.padding(10.dp), text = "Ничего не найдено", color = colorResource(R.color.placeholderText))
        foundDoctors.forEach { SearchResult(it.toString(), "Специальность") { navigateToDoctorServices(it) } }
        // A service opens with its doct_id together with its own id.
        foundServices.forEach { SearchResult(it.name, "Услуга") { navigateToService(it.doct_id, it.id) } }
        foundWorkers.forEach { worker ->
            SearchResult(worker.GetFIO(), worker.specialization ?: "Специалист") {
                // A worker opens in the first of its branchIDs; when that list is null or empty,
                // the configured branch id is used instead.
                navigateToWorker(worker.branchIDs?.firstOrNull() ?: DataPathDefault.branchIdLoadFromXml(context), worker.workerId)
            }
        }
    }
}

@Composable
private fun SearchResult(title: String, kind: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row responds to taps.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(10.dp)
    ) {
        Text(text = title)
        Text(text = kind, color = colorResource(R.color.placeholderText))
    }
}
