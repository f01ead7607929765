/*
 * Shows the active user's expiring bonus points in a dialog. It loads the client card info
 * whenever the active user changes and passes the loading flag and point list through to
 * BonusExpireDialog.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.clinics.clientCard.BonusExpireDialog
import ru.jalnezo.simedpatientcommon.core.api.responses.GetClientCardInfoResponse
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

@Composable
fun BonusHistory(
    onDismiss: () -> Unit
) {
    // The view model is obtained from the current activity's store, so other composables in that
    // activity get the same instance; the cast fails if the activity is not a ComponentActivity.
    val model = viewModel<UserDataViewModel>(LocalActivity.current as ComponentActivity)
    val user by model.activeUser.collectAsState()

    var isLoading by remember { mutableStateOf(false) }
    var cardInfo by remember { mutableStateOf<GetClientCardInfoResponse?>(null) }

    // Reload the client card info whenever the active user changes
    LaunchedEffect(user) {
        // With no active user, nothing is loaded, and any previously loaded card info and loading
        // flag stay as they were.
        if (user == null) return@LaunchedEffect
        isLoading = true
        cardInfo = model.getActiveUserClientCardInfo()
        isLoading = false
    }

    // Until card info arrives, the dialog gets an empty list rather than null.
    BonusExpireDialog(cardInfo?.expireBonusPoints ?: emptyList(), onDismiss, isLoading)
}
