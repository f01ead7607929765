/*
 * Detail page of the current patient, built from the activity-scoped user and DMS models. It shows
 * a card with the patient's role, the identity-document status, saved signed contracts, DMS
 * policies, and a removal button for profiles other than the main one. Nothing is drawn until the
 * current user is set. Every action is handed to the callbacks.
 */
package ru.jalnezo.simedpatientcommon.profile

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.dms.DMSPolicy
import ru.jalnezo.simedpatientcommon.profile.dms.DMSViewModel

@Composable
fun ProfileInfoPage(
    onContractClick: (MedicalDataItem) -> Unit,
    onRemoveProfile: () -> Unit,
    onGoBack: () -> Unit,
    onIdentityDocumentClick: (patientId: Int) -> Unit,
    onDMSClick: (DMSPolicy) -> Unit
) {
    val activity = LocalContext.current as ComponentActivity
    val userModel: UserDataViewModel = viewModel(activity)
    val dmsModel: DMSViewModel = viewModel(activity)
    val user by userModel.currentUser.collectAsState()
    val mainUser by userModel.mainUser.collectAsState()
    val documentStatus by userModel.currentUserIdentityDocStatus.collectAsState()
    val contractSigned by userModel.isCurrentUserContractSigned.collectAsState()
    val policies by dmsModel.policies.collectAsState()
    val patient = user ?: return
    // Contracts are read from the signed-document database during composition and cached until the
    // patient id or the signed flag changes, so a new signature triggers a reread. The id becomes
    // the lookup key as a string: patient 42 reads records stored under "42".
    val contracts = remember(patient.PatientId, contractSigned) {
        SignDocumentDBHelper(activity).readSavedDocumentsAtReceptionRecordGUID("" + patient.PatientId)
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        TextButton(onClick = onGoBack) { Text("< Назад") }
        // While mainUser is still null this comparison is false, so the page treats the patient as
        // a family member.
        val isMain = patient.PatientId == mainUser?.PatientId
        UserCard(patient, if (isMain) "Основной профиль" else RolePatientAdapter(activity).getRole(patient.Role)) {}
        TextButton(onClick = { onIdentityDocumentClick(patient.PatientId) }) {
            Text("Документ, удостоверяющий личность: " + identityDocumentStatusText(documentStatus))
        }
        Text("Договор", fontWeight = FontWeight.Bold)
        if (contracts.isEmpty()) Text("Договор не подписан")
        contracts.forEach { contract ->
            Text(contract.title, Modifier.fillMaxWidth().clickable { onContractClick(contract) }.padding(vertical = 8.dp))
        }
        Text("Полисы ДМС", fontWeight = FontWeight.Bold)
        // Each line reads "company № number до dateEnd". " — status" is appended only when status
        // is non-null.
        policies.forEach { policy ->
            Text(
                "${policy.company} № ${policy.number} до ${policy.dateEnd}" + (policy.status?.let { " — $it" } ?: ""),
                Modifier.fillMaxWidth().clickable { onDMSClick(policy) }.padding(vertical = 8.dp)
            )
        }
        // Adding a policy goes through onDMSClick too, with a default-constructed DMSPolicy.
        TextButton(onClick = { onDMSClick(DMSPolicy()) }) { Text("Добавить полис ДМС") }
        if (!isMain) OutlinedButton(onClick = onRemoveProfile, modifier = Modifier.fillMaxWidth()) {
            Text("Исключить из профиля")
        }
    }
}
