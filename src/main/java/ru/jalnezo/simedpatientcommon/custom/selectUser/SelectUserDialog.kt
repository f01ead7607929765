/*
 * Shows a patient picker driven by a request held in the activity-scoped SelectUserViewModel. It
 * takes the saved users and the active user from UserDataViewModel. Nothing is shown while no
 * request is pending. Choosing a patient makes that patient active, clears the request and then
 * runs the request's callback. A request can limit the list to patients that have a clinic
 * barcode, and it can pick the only candidate without showing the dialog.
 */
package ru.jalnezo.simedpatientcommon.custom.selectUser

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.core.models.SelectUserViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/**
 * Выбор пациента из сохранённых на устройстве: выбранный становится активным, затем вызывается
 * onSelected запроса.
 */
@Composable
fun SelectUserDialog() {
    // Both view models are scoped to the activity, so this dialog shares their state with the
    // screens that raise requests.
    val activity = LocalActivity.current as ComponentActivity
    val selectUserModel = viewModel<SelectUserViewModel>(activity)
    val userModel = viewModel<UserDataViewModel>(activity)
    val request by selectUserModel.request.collectAsState()
    val allUsers by userModel.users.collectAsState()
    val activeUser by userModel.activeUser.collectAsState()
    val current = request ?: return
    // Unless the request asks for all users, patients for whom barcodeOf returns null are left
    // out.
    val users = allUsers.filter { current.allUsers || userModel.barcodeOf(it.PatientId) != null }

    // The request was captured in current before dismiss clears it, so onSelected still runs after
    // the dismissal.
    val select = { patientId: Int ->
        userModel.setActiveUser(patientId)
        selectUserModel.dismiss()
        current.onSelected?.invoke()
    }
    if (current.skipIfSingle && users.size == 1) {
        // Keyed on the request, so the automatic choice runs once per request and not on every
        // recomposition.
        LaunchedEffect(current) { select(users[0].PatientId) }
        return
    }

    AlertDialog(
        onDismissRequest = { selectUserModel.dismiss() },
        title = { Text(text = "Выберите пациента") },
        text = {
            Column {
                if (users.isEmpty()) Text(text = "Нет пациентов с картой клиники")
                users.forEach { user ->
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { select(user.PatientId) }
                            .padding(vertical = 12.dp),
                        text = user.FIO(),
                        fontWeight = if (user == activeUser) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = { selectUserModel.dismiss() }) { Text(text = "Отмена") } }
    )
}
