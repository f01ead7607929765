/*
 * Shows the active user's tax-deduction certificates, newest year first, plus an order button for
 * each of the last three years that has no certificate yet. The user view model comes from the
 * activity's store, while TaxationViewModel uses the default owner. Loading follows the active
 * user, and ordering sends that user's patient id with the chosen year. The model's message, set
 * when a call fails, appears above the list. TaxCertificateCard renders each certificate according
 * to its status.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Calendar
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.entities.TaxCertificate
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/** Справки для налогового вычета активного пользователя и заказ справки за прошедший год. */
@Composable
fun TaxationPage() {
    // The cast throws if there is no activity or it is not a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    val userDataVM: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val model: TaxationViewModel = viewModel()
    val user by userDataVM.activeUser.collectAsState()
    val certificates by model.certificates.collectAsState()
    val message by model.message.collectAsState()

    // Reloads whenever the active user changes. Nothing is loaded while there is no user.
    LaunchedEffect(user) { user?.let { model.load(it.PatientId) } }

    // Справку можно заказать за три прошедших года, если за этот год её ещё нет.
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    // The year comes from the device clock on each recomposition. If the current year is Y, the
    // candidates are Y-1, Y-2 and Y-3. If a certificate exists for Y-2, buttons appear only for
    // Y-1 and Y-3.
    val years = (currentYear - 1 downTo currentYear - 3).filter { year -> certificates.none { it.year == year } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(colorResource(R.color.colorMainPageBackground))
            .padding(dimensionResource(R.dimen.page_horizontal_padding)),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = "Справки для налогового вычета", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        // Without an active user, an empty line is shown instead of the name.
        Text(text = user?.FIO() ?: "")
        // A message is present only after a failed call. Each new call clears it first.
        message?.let { Text(text = it, color = colorResource(R.color.colorWarning)) }
        if (certificates.isEmpty())
            Text(text = "Справок пока нет", color = colorResource(R.color.placeholderText))
        // sortedByDescending is stable, so certificates of the same year keep the model's order.
        certificates.sortedByDescending { it.year }.forEach { TaxCertificateCard(it) }
        years.forEach { year ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(modifier = Modifier.weight(1f), text = "За $year год")
                // Does nothing while there is no active user. Once the model appends the returned
                // certificate with this year, the year drops out of the buttons.
                Button(onClick = { user?.let { model.request(it.PatientId, year) } }) {
                    Text("Заказать справку")
                }
            }
        }
    }
}

/**
 * Maps a certificate's status to one line: a sum when successful, the refusal reason on error, and
 * "processing" for any other status.
 */
@Composable
private fun TaxCertificateCard(certificate: TaxCertificate) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(15.dp)) {
            Text(text = "Справка за ${certificate.year} год", fontWeight = FontWeight.Bold)
            Text(text = "Плательщик: ${certificate.payerFIO}")
            when (certificate.status) {
                ActionStatus.Success -> Text(text = "Готова, сумма ${certificate.sum} ₽")
                // A null error reason leaves only the prefix.
                ActionStatus.Error ->
                    Text(text = "Отказ: ${certificate.error ?: ""}", color = colorResource(R.color.colorWarning))
                else -> Text(text = "В обработке", color = colorResource(R.color.placeholderText))
            }
        }
    }
}
