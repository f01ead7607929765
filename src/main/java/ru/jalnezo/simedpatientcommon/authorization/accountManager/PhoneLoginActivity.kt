/*
 * Signs the user in by phone number. The Compose screen collects up to 10 digits and passes them
 * to getCode, which checks the length and asks ConfirmationViewModel to send an SMS code. When the
 * code is sent, a bottom sheet collects it and hands it to confirmCode through codeListener; a
 * failure opens an error dialog. Once the phone is confirmed, the authorization checking service
 * starts and the main screen opens. Both dialogs are looked up by tag, so after recreation the
 * restored ones are reused rather than duplicated.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel
import ru.jalnezo.simedpatientcommon.confirmationPhone.PhoneConfirmDialogFragment
import ru.jalnezo.simedpatientcommon.confirmationPhone.PhoneConfirmDialogMode
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener
import ru.jalnezo.simedpatientcommon.start.startNewActivity
import ru.jalnezo.simedpatientcommon.ui.TextH3

class PhoneLoginActivity : FragmentActivity() {
    /**
     * The activity-scoped view model survives recreation, so its LiveData keep the last result.
     */
    private val viewModel: ConfirmationViewModel by lazy {
        ViewModelProvider(this)[ConfirmationViewModel::class.java]
    }
    /**
     * One listener instance serves both newly shown and restored sheets.
     */
    private val codeListener = PhoneGetMessageListener { viewModel.confirmCode(it) }
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PhoneLoginScreen(onGetCode = ::getCode) }
        // A sheet restored after recreation has lost its listener.
        codeSheet()?.setPhoneGetMessageListener(codeListener)
        // LiveData hands its last value to a new observer, so after recreation this fires again;
        // showCodeSheet and showError ignore repeats.
        viewModel.isCodeSent.observe(this) { sent ->
            if (sent) showCodeSheet() else showError(PhoneConfirmDialogMode.NotSent)
        }
        // Only true acts; false leaves the user on this screen.
        viewModel.isPhoneConfirmed.observe(this) { confirmed ->
            if (confirmed) {
                startService(Intent(this, AuthorizationCheckerService::class.java))
                startNewActivity(this, MainIntentAndListener::class.java)
            }
        }
    }

    private fun getCode(number: String) {
        // Only digits are kept, e.g. "(912) 345-67-89" becomes "9123456789"; the +7 shown in the
        // field is not part of the number.
        phone = number.filter { it.isDigit() }
        // Exactly 10 digits are required, so 9 digits, or 11 such as "79123456789", show the
        // Invalid dialog and send nothing.
        if (phone.length != 10) {
            showError(PhoneConfirmDialogMode.Invalid)
            return
        }
        viewModel.sendCode(phone)
    }

    /**
     * The safe-typed nullable cast yields null when no fragment carries CODE_TAG.
     */
    private fun codeSheet() = supportFragmentManager.findFragmentByTag(CODE_TAG) as CommonPhoneGetMessageFragment?

    private fun showCodeSheet() {
        // Prevents a second sheet when isCodeSent re-delivers true.
        if (codeSheet() != null) return
        val sheet = CommonPhoneGetMessageFragment.newInstanceConformPhone()
        sheet.setPhoneGetMessageListener(codeListener)
        sheet.show(supportFragmentManager, CODE_TAG)
    }

    private fun showError(mode: PhoneConfirmDialogMode) {
        if (supportFragmentManager.findFragmentByTag(ERROR_TAG) != null) return
        val dialog = PhoneConfirmDialogFragment.newInstance(mode)
        // The dialog receives the number as last normalised by getCode.
        dialog.setPhone(phone)
        dialog.show(supportFragmentManager, ERROR_TAG)
    }

    companion object {
        private const val CODE_TAG = "CommonPhoneGetMessageFragment"
        private const val ERROR_TAG = "PhoneConfirmDialogFragment"
    }
}

@Composable
private fun PhoneLoginScreen(onGetCode: (String) -> Unit) {
    // rememberSaveable keeps the typed number across recreation.
    var phone by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        TextH3(text = "Вход в приложение")
        Text(text = "Укажите номер телефона: на него придёт код подтверждения")
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = phone,
            onValueChange = { value -> phone = value.filter { it.isDigit() }.take(10) },
            label = { Text(text = "Номер телефона") },
            prefix = { Text(text = "+7") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )
        Button(modifier = Modifier.fillMaxWidth(), onClick = { onGetCode(phone) }) {
            Text(text = "Получить код")
        }
    }
}
