/*
 * Account page: the main user's card and identity-document status, the family members taken from
 * the same user list, and buttons to add a profile, log out or delete the account. Deletion passes
 * through a confirmation dialog and then a phone-code bottom sheet, whose own UserDeleteViewModel
 * checks the code. A SUCCESS state calls the latest onExit, and a wrong code shows a toast.
 * UserCard and identityDocumentStatusText are also used by the detail page.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment
import ru.jalnezo.simedpatientcommon.authorization.accountManager.delete.UserDeleteViewModel
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.ui.ConfirmationDialog
import ru.jalnezo.simedpatientcommon.utils.DateUtils

@Composable
fun ProfilePage(
    onFamilyMemberClick: (memberId: Int) -> Unit,
    onAddProfileClick: () -> Unit,
    onIdentityDocumentClick: () -> Unit,
    onLogout: () -> Unit,
    onExit: () -> Unit
) {
    // The context must be a FragmentActivity, because the delete sheet is shown through its
    // supportFragmentManager.
    val activity = LocalContext.current as FragmentActivity
    val userModel: UserDataViewModel = viewModel(activity)
    val mainUser by userModel.mainUser.collectAsState()
    val users by userModel.users.collectAsState()
    val documentStatus by userModel.mainUserIdentityDocStatus.collectAsState()
    val roles = RolePatientAdapter(activity)
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The observers registered on the sheet outlive this composition. Reading onExit through
    // rememberUpdatedState lets them call the callback from the latest composition.
    val exit by rememberUpdatedState(onExit)

    if (showDeleteDialog) ConfirmationDialog(
        title = "Удаление профиля",
        text = "Для подтверждения удаления профиля на телефон +7${mainUser?.Phone} будет отправлен код.\n" +
                "После удаления профиля работа в приложении на всех ваших устройствах будет невозможна.\n" +
                "Вы уверены, что хотите удалить профиль?",
        onConfirm = {
            showDeleteDialog = false
            val sheet = CommonPhoneGetMessageFragment.newInstanceDeleteAccount()
            // The code is confirmed on the sheet's own model, which clears the field or closes the sheet.
            val deleteModel by lazy {
                // Created lazily on the first code the sheet reports, when the sheet is attached;
                // a Fragment's ViewModelStore cannot be reached before that. The sheet is the
                // lifecycle owner, so both observers stop when it goes away.
                ViewModelProvider(sheet)[UserDeleteViewModel::class.java].apply {
                    state.observe(sheet) { if (it == UserDeleteViewModel.State.SUCCESS) exit() }
                    errorConf.observe(sheet) {
                        Toast.makeText(activity, "Введен неверный код", Toast.LENGTH_SHORT).show()
                        setException(null)
                    }
                }
            }
            sheet.setPhoneGetMessageListener { deleteModel.startConfirmDeleteUser(it) }
            sheet.show(activity.supportFragmentManager, "commonPhoneGetMessageFragment")
        },
        onClose = { showDeleteDialog = false }
    )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Профиль", fontWeight = FontWeight.Bold)
        // The card and the document button are hidden while mainUser is null. The main user's card
        // opens the same detail page as a member's card, using its own PatientId.
        mainUser?.let { user ->
            UserCard(user, "Телефон: +7" + user.Phone) { onFamilyMemberClick(user.PatientId) }
            TextButton(onClick = onIdentityDocumentClick) {
                Text("Документ, удостоверяющий личность: " + identityDocumentStatusText(documentStatus))
            }
        }
        Text("Члены семьи", fontWeight = FontWeight.Bold)
        // While mainUser is null no id matches, so every user is listed as a member.
        val members = users.filter { it.PatientId != mainUser?.PatientId }
        if (members.isEmpty()) Text("Члены семьи не добавлены")
        members.forEach { member ->
            UserCard(member, roles.getRole(member.Role)) { onFamilyMemberClick(member.PatientId) }
        }
        Button(onClick = onAddProfileClick, modifier = Modifier.fillMaxWidth()) { Text("Добавить профиль") }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Выйти из профиля") }
        TextButton(onClick = { showDeleteDialog = true }, modifier = Modifier.fillMaxWidth()) { Text("Удалить профиль") }
    }
}

/**
 * Card with the bold full name, the birth date reformatted by DateUtils, and the caller's info
 * line, such as a phone or a role. The whole card is clickable.
 */
@Composable
internal fun UserCard(user: UserDataModel, info: String, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(user.FIO(), fontWeight = FontWeight.Bold)
            Text("Дата рождения: " + DateUtils.reformatDate(user.Birthdate))
            Text(info)
        }
    }
}

/**
 * null and any status not listed here read "не заполнен".
 */
internal fun identityDocumentStatusText(status: ActionStatus?) = when (status) {
    ActionStatus.Success -> "принят клиникой"
    ActionStatus.Error -> "отклонён клиникой"
    ActionStatus.Waiting -> "на проверке"
    else -> "не заполнен"
}
