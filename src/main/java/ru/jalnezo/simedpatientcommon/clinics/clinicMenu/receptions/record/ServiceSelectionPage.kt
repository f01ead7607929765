/*
 * Fourth booking step: lists the selected doctor's services with checkboxes and stores the chosen
 * ones in the shared ReceptionRecordViewModel. Services come from a ServiceRepository created for
 * this page and are loaded over HTTP only if its flow is empty. The selection lives in a local
 * state list seeded from earlier choices, so coming back shows the previous ticks; it reaches the
 * view model only when Next is pressed. A second button, shown when booking without services is
 * allowed, records that choice instead.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.DecimalFormat
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManagerV2
import ru.jalnezo.simedpatientcommon.core.constants.SettingType

/**
 * Услуги выбранного врача. Записаться без услуг можно, если это разрешает isShowApointmentBtn,
 * а без него - настройка клиники AllowRecordWithoutServices.
 */
@Composable
fun ServiceSelectionPage(
    isShowApointmentBtn: Boolean? = null,
    navigateToPreviousPage: () -> Unit,
    onNext: () -> Unit
) {
    val activity = LocalContext.current as ComponentActivity
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val repository = remember { ServiceRepository(activity) }
    val services by repository.service.collectAsState()
    // Recomputed only when isShowApointmentBtn changes; an explicit value wins, otherwise the
    // clinic setting is read, with true as its default.
    val allowWithoutServices = remember(isShowApointmentBtn) {
        isShowApointmentBtn ?: SettingsManagerV2.getBooleanOption(
            activity,
            DataPathDefault.clinicIdLoadFromXml(activity),
            SettingType.AllowRecordWithoutServices,
            true
        )
    }
    LaunchedEffect(Unit) {
        // Runs once, and skips loading when the repository already holds services.
        if (services.isEmpty()) repository.startHttpLoader()
    }
    // Without a selected doctor the id is 0, so only services with doct_id 0 match.
    val doctorId = recordModel.selectedDoctor?.id ?: 0
    // Null entries are dropped before matching by doctor.
    val doctorServices = services.filterNotNull().filter { it.doct_id == doctorId }
    // Remembered without keys, so later changes to selectedServices are not picked up while this
    // page stays in composition.
    val selected = remember { mutableStateListOf<ServiceModel>().apply { addAll(recordModel.selectedServices.orEmpty()) } }
    val padding = dimensionResource(R.dimen.page_horizontal_padding)

    Column(modifier = Modifier.fillMaxSize()) {
        RecordPageHeader(
            pageNumber = 4,
            pageTitle = "Выбор услуг",
            onBackClick = navigateToPreviousPage
        )
        // The message is shown above the list, which stays empty in this case.
        if (doctorServices.isEmpty())
            Text(modifier = Modifier.padding(padding), text = "Услуги врача не найдены")
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(doctorServices) { service ->
                val toggle = { if (!selected.remove(service)) selected.add(service) }
                // The row and the checkbox share one toggle that removes the service if present
                // and adds it otherwise, relying on ServiceModel equality.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { toggle() }
                        .padding(horizontal = padding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = service in selected, onCheckedChange = { toggle() })
                    Column {
                        Text(text = service.name)
                        // Up to two decimals with trailing zeros dropped, e.g. 1200.0 shows as
                        // 1200, followed by the ruble sign.
                        Text(text = DecimalFormat("0.##").format(service.price) + " ₽", fontSize = 14.sp, color = Color.Gray)
                    }
                }
            }
        }
        Column(modifier = Modifier.padding(padding)) {
            // Disabled until at least one service is ticked.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = selected.isNotEmpty(),
                onClick = {
                    recordModel.selectServices(selected.toList())
                    onNext()
                }) { Text("Далее") }
            // selectWithoutServices stores an empty list and sets noServices, which nextPage
            // treats as done.
            if (allowWithoutServices) TextButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    recordModel.selectWithoutServices()
                    onNext()
                }) { Text("Записаться без выбора услуг") }
        }
    }
}
