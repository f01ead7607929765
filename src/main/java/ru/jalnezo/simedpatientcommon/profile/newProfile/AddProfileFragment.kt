/*
 * Shows a Compose form for a new family member and registers that person with the clinic on the
 * main user's card. The fields are mutableStateOf properties of the fragment, read by Form and
 * written by its callbacks and by addMember. addMember validates the input, finds the main user's
 * barcode for the current clinic, sends AddFamilyMemberRequest and, on success, saves the patient
 * and its clinic card locally, reloads UserDataManager, refreshes UserDataViewModel and goes back.
 * sending keeps the button disabled for the duration of the request, and any failure is shown
 * through error.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.RolePatientAdapter
import ru.jalnezo.simedpatientcommon.profile.mapper.DateMapper
import ru.jalnezo.simedpatientcommon.profile.mapper.UserDataModelMapper

class AddProfileFragment : Fragment() {
    private var surname by mutableStateOf("")
    private var name by mutableStateOf("")
    private var patronymic by mutableStateOf("")
    private var birthdate by mutableStateOf("")
    private var gender by mutableStateOf("М")
    /**
     * Index into RolePatientAdapter.ROLES; the form never offers index 0, so the role stays at 1
     * or above.
     */
    private var role by mutableStateOf(1)
    private var error by mutableStateOf<String?>(null)
    private var sending by mutableStateOf(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { Form() } }

    @androidx.compose.runtime.Composable
    private fun Form() {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Новый член семьи")
            OutlinedTextField(surname, { surname = it }, Modifier.fillMaxWidth(), label = { Text("Фамилия") })
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Имя") })
            OutlinedTextField(patronymic, { patronymic = it }, Modifier.fillMaxWidth(), label = { Text("Отчество") })
            OutlinedTextField(birthdate, { birthdate = it }, Modifier.fillMaxWidth(), label = { Text("Дата рождения") },
                placeholder = { Text("дд.мм.гггг") })
            // Gender is stored as the letter shown on the chosen button.
            Row { listOf("М", "Ж").forEach { Choice(it, gender == it) { gender = it } } }
            RolePatientAdapter.ROLES.forEachIndexed { index, text ->
                if (index > 0) Choice(text, role == index) { role = index }
            }
            error?.let { Text(it, color = colorResource(R.color.colorWarning)) }
            Button(onClick = ::addMember, enabled = !sending, modifier = Modifier.fillMaxWidth()) { Text("Добавить") }
        }
    }

    @androidx.compose.runtime.Composable
    private fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
        // selectable covers the whole row, so tapping the label selects the option too; the radio
        // button shares the same onClick.
        Row(Modifier.selectable(selected, onClick = onClick).padding(end = 16.dp)) {
            RadioButton(selected, onClick)
            Text(text, Modifier.padding(top = 12.dp))
        }
    }

    private fun addMember() {
        val context = requireContext().applicationContext
        val member = UserDataModel().apply {
            Surname = surname.trim()
            Name = name.trim()
            Patronymic = patronymic.trim()
            Gender = gender
            Role = role
        }
        // Any exception from the conversion leaves Birthdate null, which the check below reports
        // as a format error.
        member.Birthdate = runCatching { DateMapper.datePointToUsaFormat(birthdate) }.getOrNull()
        error = when {
            member.Surname.isEmpty() || member.Name.isEmpty() -> "Укажите фамилию и имя"
            // Also rejects dates for which getAge() is negative.
            member.Birthdate == null || member.getAge() < 0 -> "Дата рождения должна быть в формате дд.мм.гггг"
            else -> null
        }
        if (error != null) return

        val db = DBHelper(context)
        val medorgId = DataPathDefault.clinicIdLoadFromXml(context)
        val mainUser = db.mainUser
        // The member joins the main user's card, so without a barcode for the main user in this
        // clinic nothing is sent and the form shows why.
        val barcode = db.getUserBarcode(medorgId, mainUser.PatientId)
        if (barcode == null) {
            error = "Основной пользователь не авторизован в клинике"
            return
        }
        member.Phone = mainUser.Phone
        sending = true
        lifecycleScope.launch {
            try {
                // The request goes out before anything is written locally, so a failed call leaves
                // the database unchanged.
                val card = ApiClient.getService(context)
                    .addFamilyMember(AddFamilyMemberRequest(medorgId, barcode, mainUser.Phone, UserDataModelMapper().map(member)))
                // AddPatient returns the saved record, whose PatientId links the new patient to
                // the clinic with the card's barcode and IsInetReception flag.
                val saved = db.AddPatient(member)
                db.AddPatientInClinic(saved.PatientId, medorgId, card.Barcode, card.IsInetReception)
                // The manager reloads from the database before the shared view model is refreshed,
                // and only then does the form close, so the previous screen sees the new member.
                UserDataManager.getInstance(context).LoadFromDB()
                ViewModelProvider(requireActivity())[UserDataViewModel::class.java].refresh()
                requireActivity().onBackPressedDispatcher.onBackPressed()
            } catch (ex: HttpException) {
                // An HTTP error shows the server's response body when there is one.
                error = ex.response()?.errorBody()?.string() ?: "Не удалось добавить пациента"
            } catch (ex: Exception) {
                error = "Не удалось добавить пациента"
            } finally {
                // Re-enables the button after success or failure.
                sending = false
            }
        }
    }
}
