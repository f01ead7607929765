/*
 * Third booking step: shows the chosen worker's free slots grouped by date, with each date's times
 * laid out four to a row. Picking a time stores the slot and time in the activity-scoped
 * ReceptionRecordViewModel and moves on. Slots come from that view model, and the branch names
 * shown next to dates come from ClinicRepository.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator
import ru.jalnezo.simedpatientcommon.utils.DateUtils

@Composable
fun DateTimeSelectionPage(
    navigateToPreviousPage: () -> Unit,
    onNext: () -> Unit
) {
    val activity = LocalContext.current as ComponentActivity
    // Scoped to the activity, so all booking pages share the same selection.
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val slots by recordModel.freeSlots.collectAsState()
    val isLoadFailed by recordModel.isSlotsLoadFailed.collectAsState()
    val clinicRepository = remember { ClinicRepository.getInstance(activity) }
    val branches by clinicRepository.branches.collectAsState()
    // Runs once on entry; loadFreeSlots returns without a request when no worker is selected,
    // leaving slots as they were.
    LaunchedEffect(Unit) {
        recordModel.loadFreeSlots()
        // Branches are loaded only if none are present yet; they supply the names shown next to
        // dates.
        if (branches.isEmpty()) clinicRepository.load()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        RecordPageHeader(
            pageNumber = 3,
            pageTitle = "Выбор даты и времени",
            onBackClick = navigateToPreviousPage
        )
        // A local copy lets the null check in the when branches smart-cast the list.
        val list = slots
        when {
            // Failure is checked first; null means loading is under way, because loadFreeSlots
            // resets the slots to null before each request.
            isLoadFailed -> RecordLoadFailed("Не удалось загрузить расписание") { recordModel.loadFreeSlots() }
            list == null -> FullScreenLoadingIndicator()
            list.isEmpty() -> Text(
                modifier = Modifier.padding(dimensionResource(R.dimen.page_horizontal_padding)),
                text = "Нет свободного времени для записи"
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(dimensionResource(R.dimen.page_horizontal_padding)),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(list) { slot ->
                    val branch = branches.firstOrNull { it.id == slot.branchId }?.name
                    // The branch name is appended only when the slot's branch is among the loaded
                    // branches; otherwise only the date is shown.
                    Text(
                        text = DateUtils.reformatDate(slot.date) + (branch?.let { ", $it" } ?: ""),
                        fontWeight = FontWeight.Bold
                    )
                    // Times are split into rows of four, e.g. ten times give rows of 4, 4 and 2.
                    slot.times.chunked(4).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A tap saves the slot and time and advances immediately, with no
                            // separate confirmation on this page.
                            row.forEach { time ->
                                OutlinedButton(onClick = {
                                    recordModel.selectTime(slot, time)
                                    onNext()
                                }) { Text(time) }
                            }
                        }
                    }
                }
            }
        }
    }
}
