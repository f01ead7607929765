/*
 * Shows the active user's reception records as one lazy list of section headers and cards; tapping
 * a card expands it. Both view models are obtained from the activity's ViewModelStore, so they
 * outlive this composable and are the same instances any composable of that activity receives. A
 * change of active user reloads records by patient id. A requested record id is handed to the
 * reception view model, and a separate effect waits until that id appears among the loaded rows,
 * optionally expands it, clears the pending id and scrolls to its row.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.mainScreen.ReceptionRecordDetails
import ru.jalnezo.simedpatientcommon.mainScreen.recordDateText
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

/** Приёмы активного пользователя; initialItemId — запись, которую надо открыть. */
@Composable
fun ReceptionsPage(initialItemId: String?) {
    // The cast throws if the page is shown without an activity or inside one that is not a
    // ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    val userDataVM: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val model: ReceptionRecordsViewModel = viewModel(viewModelStoreOwner = activity)
    val user by userDataVM.activeUser.collectAsState()
    val records by model.records.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isLoadFailed by model.isLoadFailed.collectAsState()
    val initialId by model.initialItemId.collectAsState()
    // Holds a single id, so at most one card is expanded at a time. rememberSaveable keeps it
    // across configuration changes.
    var openedId by rememberSaveable { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()

    // Keyed on the argument, so it runs only when the argument changes. A null argument leaves any
    // id already pending in the model untouched.
    LaunchedEffect(initialItemId) {
        if (initialItemId != null) model.setInitialItemId(initialItemId, true)
    }
    // Reloads whenever the active user changes. While there is no active user, nothing is
    // requested.
    LaunchedEffect(user) { user?.let { model.load(it.PatientId) } }

    // Заголовки разделов и записи идут одним списком, чтобы индекс записи был индексом строки.
    val rows: List<Any> = records?.let {
        // Sections with no records are dropped, so no header appears without records under it.
        // Example: waiting empty, approved [r1, r2], history [r3] gives ["Подтверждённые", r1, r2,
        // "История", r3], and r3 sits at row 4. Null records give an empty list.
        listOf("Ожидают подтверждения" to it.waiting, "Подтверждённые" to it.approved, "История" to it.history)
            .filter { section -> section.second.isNotEmpty() }
            .flatMap { section -> listOf(section.first) + section.second }
    } ?: emptyList()

    // Начальная запись открывается, как только она есть в загруженном списке.
    LaunchedEffect(rows, initialId) {
        // Nothing to do when no record is pending.
        val id = initialId ?: return@LaunchedEffect
        val index = rows.indexOfFirst { it is ReceptionRecord && it.internetEntryGUID == id }
        // The record is not loaded yet. The pending id is kept, and the effect runs again when
        // rows change.
        if (index < 0) return@LaunchedEffect
        // Without openItem the record is only scrolled to, not expanded.
        if (model.openItem) openedId = id
        // Clearing the pending id makes later runs return at the first step, so expansion and
        // scrolling happen once per request.
        model.setInitialItemId(null, false)
        listState.scrollToItem(index)
    }

    // The spinner replaces the page only on the first load. A reload while records exist keeps the
    // old list visible.
    if (isLoading && records == null) {
        FullScreenLoadingIndicator()
        return
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.colorMainPageBackground)),
        state = listState,
        contentPadding = PaddingValues(dimensionResource(R.dimen.page_horizontal_padding))
    ) {
        // Shown both after a failed load and when loading succeeded but every section is empty.
        // isLoadFailed picks the text.
        if (rows.isEmpty())
            item {
                Text(
                    text = if (isLoadFailed) "Не удалось загрузить записи" else "У вас нет записей на приём",
                    color = colorResource(R.color.placeholderText)
                )
            }
        // Each row is either a ReceptionRecord or a section title String. The else branch relies
        // on that and casts to String.
        items(rows) { row ->
            if (row is ReceptionRecord) {
                // Tapping the expanded card collapses it. Tapping another card moves the expansion
                // there.
                val opened = row.internetEntryGUID == openedId
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp)
                        .clickable { openedId = if (opened) null else row.internetEntryGUID },
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(15.dp)) {
                        Text(text = recordDateText(row), fontWeight = FontWeight.Bold)
                        // An expanded card shows the full details instead of the doctor name. A
                        // null doctor name leaves a blank line.
                        if (opened) ReceptionRecordDetails(row)
                        else Text(text = row.doctorName ?: "")
                    }
                }
            } else {
                Text(
                    modifier = Modifier.padding(top = 10.dp, bottom = 5.dp),
                    text = row as String,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            }
        }
    }
}
