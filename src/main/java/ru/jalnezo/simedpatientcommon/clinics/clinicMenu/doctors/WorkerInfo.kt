/*
 * Renders a specialist's card: photo, name, post and specialization, then titled lines for the
 * fields that are set. patients turns the adult and child flags and age bounds into one "accepts"
 * line, falling back to workWith. The record button calls onRecord unless hidden, and the back
 * arrow calls onBack.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

/**
 * Карточка специалиста; кнопка записи скрыта при hideRecordButton.
 */
@Composable
fun WorkerInfo(
    worker: WorkerDataModel,
    hideRecordButton: Boolean,
    onRecord: (WorkerDataModel) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The photo is decoded once per worker instead of on each recomposition; a null logo hides the
    // image.
    val photo = remember(worker) { worker.GetLogo(context, true)?.asImageBitmap() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
            Text(text = "Специалист", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (photo != null) Image(
                bitmap = photo,
                contentDescription = null,
                modifier = Modifier
                    .size(160.dp)
                    .align(Alignment.CenterHorizontally)
            )
            Text(text = worker.GetFIO(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Post and specialization each get their own line; null ones are skipped.
            listOfNotNull(worker.postName, worker.specialization).forEach { Text(text = it) }
            // Names are joined with the default ", " separator; no doctors gives an empty string
            // and no line.
            val doctors = worker.doctors.orEmpty().joinToString { it.name }
            if (doctors.isNotEmpty()) InfoLine("Специальности", doctors)
            worker.experience?.let { InfoLine("Стаж", it) }
            worker.qualification?.let { InfoLine("Квалификация", it) }
            // Unlike the lines around it, this one is always shown, even when patients returns "".
            InfoLine("Принимает", patients(worker))
            worker.services?.let { InfoLine("Услуги", it) }
            worker.description?.let { Text(text = it) }
            if (worker.recordPrepaidOnly)
                Text(text = "Запись только по предоплате", color = Color.Gray)
            if (!hideRecordButton) Button(modifier = Modifier.fillMaxWidth(), onClick = { onRecord(worker) }) {
                Text("Записаться")
            }
        }
    }
}

@Composable
private fun InfoLine(title: String, text: String) {
    Column {
        Text(text = title, fontSize = 14.sp, color = Color.Gray)
        Text(text = text)
    }
}

/**
 * Builds the text of the "accepts" line. E.g. adults and children from 3 to 17 give "взрослых и
 * детей от 3 до 17 лет"; children with no bounds give "детей".
 */
private fun patients(worker: WorkerDataModel): String {
    val ages = listOfNotNull(
        worker.workWithPediatricianFrom?.let { "от $it" },
        worker.workWithPediatricianTo?.let { "до $it" }
    ).joinToString(" ")
    // Children appear only when workWithPediatrician is set; the age bounds alone add nothing.
    val children = if (!worker.workWithPediatrician) null else if (ages.isEmpty()) "детей" else "детей $ages лет"
    return listOfNotNull(if (worker.workWithAdult) "взрослых" else null, children).joinToString(" и ")
        .ifEmpty { worker.workWith ?: "" }
}
