/*
 * Shows a titled pager of client cards, one for each saved user for whom barcodeOf returns a
 * barcode, and opens on the active user's card. Each page fetches its own card's points from the
 * server and shows them when they arrive. Clicking a page passes that page's user to onClick.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.PatientBarcodeRequest
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/** Карты клиента сохранённых пользователей, у которых клиника выдала штрихкод. */
@Composable
fun ClientCardPager(
    onClick: (UserDataModel) -> Unit,
    modifier: Modifier
) {
    val activity = LocalActivity.current as ComponentActivity
    val userDataVM: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val activeUser by userDataVM.activeUser.collectAsState()
    val users by userDataVM.users.collectAsState()
    // Read once and remembered, because it comes from stored configuration and not from state.
    val clinicId = remember { DataPathDefault.clinicIdLoadFromXml(activity) }
    // Recomputed only when the users list changes.
    val cards = remember(users) { users.mapNotNull { user -> userDataVM.barcodeOf(user.PatientId)?.let { user to it } } }
    if (cards.isEmpty()) return

    // indexOfFirst gives -1 when no card belongs to the active user, and TitledPager turns that
    // into the first page.
    TitledPager("Карты клиента", cards.size, cards.indexOfFirst { it.first == activeUser }, modifier,
        colorResource(R.color.colorPrimary), { onClick(cards[it].first) }) { page ->
        val (user, barcode) = cards[page]
        // Points start as null, which shows an empty line, and stay null if the request fails, so
        // a failure looks the same as loading.
        var points by remember { mutableStateOf<Int?>(null) }
        // Keyed on the barcode, so the request restarts when the page's card changes and is
        // cancelled when the page leaves composition.
        LaunchedEffect(barcode) {
            points = try {
                ApiClient.getService(activity).getClientCardInfo(PatientBarcodeRequest(clinicId, barcode)).points
            } catch (e: Exception) {
                null
            }
        }
        Text(text = user.FIO(), color = Color.White, fontWeight = FontWeight.Bold)
        Text(text = "Карта № $barcode", color = Color.White)
        Text(text = points?.let { "Баллы: $it" } ?: "", color = Color.White)
    }
}
