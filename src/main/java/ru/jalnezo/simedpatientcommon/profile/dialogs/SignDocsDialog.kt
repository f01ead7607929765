/*
 * Fetches and signs the contract of the active patient inside an AlertDialog, driven by
 * SignDocsViewModel. An effect keyed on the patient id sends a PersonContractRequest with clinic
 * id, barcode, phone and person data that includes the stored identity document. Its callback
 * fills either the contract or an error. The dialog shows the error, a loading text, or the
 * contract HTML in a WebView. Sign sends the signing request and closes the dialog.
 */
package ru.jalnezo.simedpatientcommon.profile.dialogs

import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.DocumentData
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.PersonContractRequest
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.logic.data.ContractRequestResponse
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentRepository
import ru.jalnezo.simedpatientcommon.profile.logic.data.SignPersonDogovorRequest
import ru.jalnezo.simedpatientcommon.profile.logic.http.GetPersonContractHTTP
import ru.jalnezo.simedpatientcommon.profile.logic.http.SignPersonDogovorHttp
import ru.jalnezo.simedpatientcommon.profile.mapper.UserDataModelMapper

/**
 * Договор активного пациента: загружается с сервера и подписывается. За несовершеннолетнего
 * договор подписывает основной пользователь как законный представитель.
 */
@Composable
fun SignDocsDialog(signDocsModel: SignDocsViewModel) {
    val context = LocalContext.current as ComponentActivity
    val userModel: UserDataViewModel = viewModel(context)
    val user by userModel.activeUser.collectAsState()
    var contract by remember { mutableStateOf<DocumentData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Nothing is shown while activeUser is null.
    val patient = user ?: return
    val db = remember { DBHelper(context) }
    // The clinic id is read through DataPathDefault on every recomposition.
    val medorgId = DataPathDefault.clinicIdLoadFromXml(context)
    // With legalAge 18, a 15-year-old patient gets the main user as representative, and an
    // 18-year-old gets none. mainUser is read from the flow's current value, not collected.
    val legalPerson = if (patient.age < userModel.legalAge) userModel.mainUser.value else null
    val close = { signDocsModel.setShowSignDocsDialog(false) }

    // The fetch reruns only when the active patient changes, not on every recomposition.
    LaunchedEffect(patient.PatientId) {
        fun personInfo(person: UserDataModel) = UserDataModelMapper().map(person).apply {
            identityDocument = DocumentRepository.getDocument(person.PatientId, context)
        }
        val request = PersonContractRequest(
            medorgId, db.getUserBarcode(medorgId, patient.PatientId) ?: "", patient.Phone,
            personInfo(patient), legalPerson?.let { personInfo(it) }
        )
        GetPersonContractHTTP().get(context, request, object : OnAsynchronousProcessingChangesListener<ContractRequestResponse> {
            override fun onPostExecute(result: ContractRequestResponse?) {
                // A null result leaves contract null with no error, so the loading text stays.
                contract = result?.document
            }
            override fun onError(ex: Exception?) {
                // The exception's message is shown when there is one; otherwise a fixed message is
                // shown.
                error = ex?.message ?: "Не удалось загрузить договор"
            }
        })
    }

    AlertDialog(
        onDismissRequest = close,
        title = { Text(contract?.title ?: "Договор на оказание медицинских услуг") },
        text = {
            when {
                // An error takes precedence over any loaded contract.
                error != null -> Text(error!!)
                contract == null -> Text("Загрузка договора...")
                else -> AndroidView(
                    factory = { WebView(it) },
                    update = { it.loadDataWithBaseURL(null, contract!!.content, "text/html", "utf-8", null) },
                    modifier = Modifier.heightIn(max = 400.dp)
                )
            }
        },
        confirmButton = {
            TextButton(enabled = contract != null, onClick = {
                val request = SignPersonDogovorRequest(
                    medorgId, db.getUserBarcode(medorgId, patient.PatientId) ?: "", patient.Phone, 0, "",
                    legalPerson?.let { db.getUserBarcode(medorgId, it.PatientId) } ?: ""
                )
                SignPersonDogovorHttp()(context, request, patient.PatientId)
                close()
            }) { Text("Подписать") }
        },
        dismissButton = { TextButton(onClick = close) { Text("Отмена") } }
    )
}
