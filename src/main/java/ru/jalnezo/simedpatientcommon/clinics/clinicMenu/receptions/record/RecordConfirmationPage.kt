/*
 * Final booking step: shows a summary of the selection, creates the record through
 * CreateReceptionRecordViewModel, and then finishes or starts payment. The Record button first
 * checks contract signing and asks identityDocsModel for the sign-docs dialog when needed;
 * otherwise it calls create. A LaunchedEffect keyed on the creation state reacts to State.Created
 * by reloading the patient's records and, for a prepaid worker, calling payOrder. The payment
 * callbacks drive the loading flag, the payment error and finish, which resets the booking and
 * creation models before moving on.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.OrderPaymentInteractor
import ru.jalnezo.simedpatientcommon.core.ILoadingView
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.CreateReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.core.models.CreateReceptionRecordViewModel.State
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository
import ru.jalnezo.simedpatientcommon.profile.dialogs.SignDocsDialog
import ru.jalnezo.simedpatientcommon.utils.DateUtils

/**
 * Сводка записи и её создание на сервере. Без подписанного договора (если клиника требует его)
 * сначала запрашивается подписание. Приём у специалиста с предоплатой оплачивается сразу после
 * создания записи: договор, код подтверждения и страница оплаты.
 */
@Composable
fun RecordConfirmationPage(
    navigateToPreviousPage: () -> Unit,
    onNext: () -> Unit,
    startUrl: (Intent) -> Unit,
    identityDocsModel: SignDocsViewModel
) {
    val activity = LocalContext.current as FragmentActivity
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    val createModel = viewModel<CreateReceptionRecordViewModel>(activity)
    val userModel = viewModel<UserDataViewModel>(activity)
    val recordsModel = viewModel<ReceptionRecordsViewModel>(activity)
    val user by userModel.activeUser.collectAsState()
    val state by createModel.state.collectAsState()
    val showSignDocsDialog by identityDocsModel.showSignDocsDialog.collectAsState()
    // Branches come from the shared ClinicRepository instance, and remember keeps the same flow
    // across recompositions.
    val branches by remember { ClinicRepository.getInstance(activity).branches }.collectAsState()
    // Changed only by the payment loading-view callbacks.
    var isPaymentLoading by remember { mutableStateOf(false) }
    var paymentError by remember { mutableStateOf<String?>(null) }
    // Read from the current selection on every recomposition rather than remembered.
    val prepaid = recordModel.selectedWorker?.onlyPrepaid == true

    // Resets both models, so the next booking starts from an empty selection and a state that is
    // no longer Created.
    val finish = {
        Toast.makeText(activity, "Вы записаны на приём", Toast.LENGTH_LONG).show()
        recordModel.init()
        createModel.reset()
        onNext()
    }
    // Clears any earlier payment error before each attempt; user!! expects the active user to be
    // non-null at this point.
    val pay = { created: State.Created ->
        paymentError = null
        payOrder(activity, user!!, userModel.mainUser.value?.Phone, created, object : OrderPaymentInteractor.IPaymentView {
            // The payment page is started through startUrl.
            override fun getViewContext(): Context = object : ContextWrapper(activity) {
                // Only startActivity(Intent) is redirected; every other call goes to the wrapped
                // activity.
                override fun startActivity(intent: Intent) = startUrl(intent)
            }
            override fun getViewFragmentManager() = activity.supportFragmentManager
            override fun getloadingView() = object : ILoadingView {
                override fun showLoading() { isPaymentLoading = true }
                override fun hideLoading() { isPaymentLoading = false }
            }
            // Starting the payment counts as finishing: the booking is reset and the next page is
            // shown.
            override fun onPaymentStart() = finish()
            override fun onPaymentError(error: String?) {
                // A null error falls back to a generic service-unavailable message.
                paymentError = error ?: "Сервис оплаты временно недоступен. Попробуйте позднее"
            }
        })
    }
    // Keyed on state, so it runs again for each new state and returns at once for anything but
    // Created.
    LaunchedEffect(state) {
        val created = state as? State.Created ?: return@LaunchedEffect
        // Records are reloaded so that the patient's record list includes the new entry.
        user?.let { recordsModel.load(it.PatientId) }
        if (prepaid) pay(created) else finish()
    }
    if (showSignDocsDialog) SignDocsDialog(identityDocsModel)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        RecordPageHeader(
            pageNumber = 5,
            pageTitle = "Подтверждение записи",
            onBackClick = navigateToPreviousPage
        )
        Column(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val slot = recordModel.selectedSlot
            SummaryLine("Пациент", user?.FIO())
            SummaryLine("Врач", recordModel.selectedDoctor?.name)
            SummaryLine("Специалист", recordModel.selectedWorker?.name)
            // The branch comes from the chosen slot; if that branch is not loaded, SummaryLine
            // shows a dash.
            SummaryLine("Филиал", branches.firstOrNull { it.id == slot?.branchId }?.name)
            SummaryLine("Дата и время", slot?.let { DateUtils.reformatDate(it.date) + " в " + recordModel.selectedTime })
            // A null or empty service list both show the no-services label.
            SummaryLine(
                "Услуги",
                recordModel.selectedServices?.takeIf { it.isNotEmpty() }?.joinToString { it.name } ?: "Без выбора услуг"
            )
            if (prepaid) Text(text = "Приём у этого специалиста оплачивается заранее", color = Color.Gray)
            ((state as? State.Error)?.message ?: paymentError)?.let {
                // Shows the creation error when the state is Error, otherwise the last payment
                // error, if any.
                Text(text = it, color = colorResource(R.color.colorWarning))
            }
            val current = state
            when {
                // A spinner replaces the buttons while creating or paying, so the buttons cannot
                // be pressed again during either.
                current is State.Loading || isPaymentLoading ->
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                // Once a prepaid record is created, this button retries payment for the same
                // record instead of creating another.
                current is State.Created -> Button(modifier = Modifier.fillMaxWidth(), onClick = { pay(current) }) {
                    Text("Оплатить")
                }
                else -> Button(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = user != null,
                    onClick = {
                        if (userModel.isContractSigningEnabled() && userModel.activeUserIsContractSigned.value != true)
                            identityDocsModel.requestSignDocs()
                        else
                            createModel.create(recordModel, user!!.PatientId)
                    }) { Text("Записаться") }
            }
        }
    }
}

/**
 * Shows a gray title above the value; a null value appears as a dash.
 */
@Composable
private fun SummaryLine(title: String, text: String?) {
    Column {
        Text(text = title, fontSize = 14.sp, color = Color.Gray)
        Text(text = text ?: "—", fontSize = 17.sp)
    }
}

/**
 * Заказ на оплату созданной записи; телефон члена семьи без своего телефона - телефон основного пользователя.
 */
private fun payOrder(
    activity: FragmentActivity,
    user: UserDataModel,
    mainUserPhone: String?,
    created: State.Created,
    view: OrderPaymentInteractor.IPaymentView
) {
    // Builds the order from the patient's profile. The phone falls back to the main user's when
    // the patient has none, and the clinic id comes from clinicIdLoadFromXml.
    val request = OrderPaymentInteractor.CreateOrderRequest().apply {
        medorgId = DataPathDefault.clinicIdLoadFromXml(activity)
        name = user.Name
        surname = user.Surname
        patronimic = user.Patronymic
        bornDate = user.Birthdate
        sex = user.Gender
        phone = user.Phone ?: mainUserPhone
        recordGUID = created.recordGUID
        barcode = created.barcode
    }
    // A new interactor is made for each call, and results come back through the view callbacks.
    OrderPaymentInteractor().payOrder(view, request)
}
