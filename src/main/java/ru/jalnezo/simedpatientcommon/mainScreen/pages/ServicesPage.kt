/*
 * Lists clinic doctors sorted by their string form under a search field, each card showing the
 * doctor's services with prices. The field writes the model's filter, and the page renders only
 * what doctorsFlow emits, so how the filter narrows the list is decided by the model. When opened
 * for a doctor, the list scrolls to that doctor once it appears. The service matching serviceId is
 * tinted with the primary colour.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceModel
import ru.jalnezo.simedpatientcommon.clinics.service.DoctorViewModel

/** Врачи (специальности) клиники с их услугами; doctorId и serviceId - то, что показать первым. */
@Composable
fun ServicesPage(doctorId: Int?, serviceId: Int?) {
    // Without an explicit owner, this resolves against the nearest LocalViewModelStoreOwner, not
    // the activity.
    val model: DoctorViewModel = viewModel()
    val doctors by model.doctorsFlow.collectAsState()
    val filter by model.filter.collectAsState()
    val listState = rememberLazyListState()
    // Starts as true when no doctor was requested, so the scroll effect never fires. Being
    // saveable, it stops the scroll from repeating after a configuration change.
    var shownInitial by rememberSaveable { mutableStateOf(doctorId == null) }
    // Recomputed on every recomposition. LaunchedEffect compares keys with equals, so an equal
    // re-sorted list does not restart the effect below.
    val sorted = doctors.sortedBy { it.toString() }

    // Услуги всех филиалов: поиск главной страницы тоже ищет по всей клинике.
    LaunchedEffect(Unit) { model.load(0) }
    // While the doctor is missing (still loading or filtered out), the index is -1 and the effect
    // waits for the next list. The first time the doctor is found, the list scrolls there and the
    // flag is set.
    LaunchedEffect(sorted) {
        val index = sorted.indexOfFirst { it.id == doctorId }
        if (shownInitial || index < 0) return@LaunchedEffect
        shownInitial = true
        listState.scrollToItem(index)
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(colorResource(R.color.colorMainPageBackground))
    ) {
        // Each keystroke is written straight into the model's filter flow. The collected filter
        // value is fed back as the field's text.
        OutlinedTextField(
            value = filter,
            onValueChange = { model.filter.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.page_horizontal_padding)),
            placeholder = { Text("Поиск врача") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
        )
        // sorted is the only content, so a doctor's index in sorted equals its item index, which
        // scrollToItem above depends on.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(horizontal = dimensionResource(R.dimen.page_horizontal_padding))
        ) {
            items(sorted) { doctor ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(15.dp)) {
                        Text(text = doctor.toString(), fontWeight = FontWeight.Bold)
                        (doctor.service ?: emptyList<Any>()).filterIsInstance<ServiceModel>().forEach { service ->
                            // Услуга, с которой открыта страница, выделена.
                            val color = if (service.id == serviceId) colorResource(R.color.colorPrimary) else Color.Unspecified
                            Row(Modifier.padding(top = 8.dp)) {
                                Text(modifier = Modifier.weight(1f), text = service.name, color = color)
                                // %.0f rounds the price to whole units with the default locale.
                                // For example, 1499.6 is shown as "1500 ₽".
                                Text(text = "%.0f ₽".format(service.price), color = color)
                            }
                        }
                    }
                }
            }
        }
    }
}
