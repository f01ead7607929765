/*
 * Shows the patient being booked, taken from the active user of the activity-scoped
 * UserDataViewModel. When isNavigateBack is true, buttons let the user open the patient picker
 * through SelectUserViewModel or go to adding a profile; otherwise the patient is shown read-only.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.models.SelectUserViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/**
 * Пациент, которого записывают. Пока можно вернуться назад (isNavigateBack), его можно сменить
 * или добавить новый профиль.
 */
@Composable
fun RecordHeader(
    isNavigateBack: Boolean,
    navigateToAddProfile: () -> Unit
) {
    val activity = LocalContext.current as ComponentActivity
    val userModel = viewModel<UserDataViewModel>(activity)
    val selectUserModel = viewModel<SelectUserViewModel>(activity)
    val user by userModel.activeUser.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding), vertical = 8.dp)
    ) {
        Text(text = "Пациент", fontSize = 14.sp, color = Color.Gray)
        // Falls back to a placeholder when no active user is set.
        Text(text = user?.FIO() ?: "Пациент не выбран", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        if (isNavigateBack) Row {
            // Only asks SelectUserViewModel to show its picker; the name above changes when the
            // collected activeUser flow emits a new user.
            TextButton(onClick = { selectUserModel.showSelectUser() }) { Text("Сменить пациента") }
            TextButton(onClick = navigateToAddProfile) { Text("Добавить профиль") }
        }
    }
}
