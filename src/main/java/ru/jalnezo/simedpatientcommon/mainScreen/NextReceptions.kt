/*
 * Lists the active user's upcoming receptions. When the active user changes, it asks the
 * activity-scoped ReceptionRecordsViewModel to load that patient's records. It then merges the
 * waiting and approved lists, sorts them by date and draws one card for each. Shared helpers build
 * the date and status text both here and in ReceptionRecordBottomSheet, which shows one record's
 * details in a modal sheet with a button that calls onOpen.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Locale
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.utils.DateUtils

/** Ближайшие приёмы активного пользователя: ожидающие подтверждения и подтверждённые. */
@Composable
fun NextReceptions(
    onReceptionRecordClick: (ReceptionRecord) -> Unit,
    modifier: Modifier
) {
    val activity = LocalActivity.current as ComponentActivity
    val userDataVM: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val model: ReceptionRecordsViewModel = viewModel(viewModelStoreOwner = activity)
    val user by userDataVM.activeUser.collectAsState()
    val records by model.records.collectAsState()

    // Keyed on the user, so switching patients reloads. With no active user nothing is requested
    // and the previous records stay.
    LaunchedEffect(user) { user?.let { model.load(it.PatientId) } }

    // records is null until a load finishes, which gives an empty list and the placeholder text.
    // Sorting parses each dateTime, so of a waiting record at 10:00 and an approved one at 09:00
    // on the same day, the approved one comes first.
    val next = records?.let { (it.waiting + it.approved).sortedBy { r -> DateUtils.fromString(r.dateTime) } }
        ?: emptyList()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = "Ближайшие приёмы", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        if (next.isEmpty())
            Text(text = "Нет предстоящих приёмов", color = colorResource(R.color.placeholderText))
        next.forEach { record ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onReceptionRecordClick(record) },
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(Modifier.padding(15.dp)) {
                    Text(text = recordDateText(record), fontWeight = FontWeight.Bold)
                    // Missing names show as empty lines; the lines are not removed.
                    Text(text = record.doctorName ?: "")
                    Text(text = record.workerName ?: "")
                    Text(text = recordStatusText(record), color = colorResource(R.color.placeholderText))
                }
            }
        }
    }
}

/**
 * ModalBottomSheet is an experimental Material 3 API, hence the opt-in. Swiping the sheet away or
 * tapping outside it calls onDismiss. The button only calls onOpen and leaves closing the sheet to
 * the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceptionRecordBottomSheet(
    record: ReceptionRecord,
    onDismiss: () -> Unit,
    onOpen: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Color.White,
        contentColor = colorResource(R.color.colorBlackText),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = recordDateText(record), fontWeight = FontWeight.Bold, fontSize = 18.sp)
            ReceptionRecordDetails(record)
            Button(modifier = Modifier.fillMaxWidth(), onClick = onOpen) { Text("Перейти к записи") }
        }
    }
}

@Composable
internal fun ReceptionRecordDetails(record: ReceptionRecord) {
    // The comma is always written, so a record with no doctor name shows only the comma and the
    // worker's name.
    Text(text = "${record.doctorName ?: ""}, ${record.workerName ?: ""}")
    Text(text = record.branchName ?: "")
    // No services list means no bullet lines.
    record.services?.forEach { Text(text = "• $it") }
    Text(text = recordStatusText(record), color = colorResource(R.color.placeholderText))
}

/**
 * Parses the stored dateTime with DateUtils and formats it in the device locale as two-digit day
 * and month, four-digit year and 24-hour time.
 */
internal fun recordDateText(record: ReceptionRecord): String =
    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(DateUtils.fromString(record.dateTime))

/**
 * The checks run in order. A cancelled record stays cancelled even when past. Any other record
 * whose time is before DateUtils.currentDate counts as finished, whatever its status. Only future
 * records are split into approved and waiting, and any other status string counts as waiting.
 */
internal fun recordStatusText(record: ReceptionRecord): String = when {
    record.status == "cancelled" -> "Отменена"
    DateUtils.fromString(record.dateTime) < DateUtils.currentDate -> "Завершена"
    record.status == "approved" -> "Подтверждена"
    else -> "Ожидает подтверждения клиники"
}
