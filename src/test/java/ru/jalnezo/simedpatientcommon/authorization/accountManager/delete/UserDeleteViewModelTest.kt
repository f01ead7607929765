/*
 * Robolectric test of profile deletion. The patient is signed in on the ClinicServer stub and
 * seeded locally without the login screen. The test then goes through the menu to the deletion
 * confirmation and the code sheet. A wrong code must leave the stub's patient in place; the right
 * code must remove it and start PhoneLoginActivity.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.alimuzaffar.lib.pin.PinEntryEditText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.PHONE
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.authorization.signInOnServer
import ru.jalnezo.simedpatientcommon.authorization.waitUntil
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.click
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.DeleteUserRequest
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener

@RunWith(RobolectricTestRunner::class)
class UserDeleteViewModelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()

    @After
    fun stopPolling() = ActionsService.getInstance().stop()

    /**
     * Counts stub patients with the test phone; records without a Phone are not counted.
     */
    private fun registered() = server.patients().count { it.get("Phone")?.asString == PHONE }

    @Test
    fun profileDeletionClearsAWrongCodeAndExitsWithTheRightOne() {
        server.reset()
        freshState(context)
        // signInOnServer confirms the phone and has the clinic approve it; the account, token and
        // local patient below are set up directly instead of through the login screen.
        val token = signInOnServer(context)
        AccountAuthenticator(context).addAccount(PHONE)
        AuthPreferences(context).setToken(token)
        DBHelper(context).AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = "Иван"; Birthdate = "1990-05-17"; Phone = PHONE; Gender = "М"
        })
        assertEquals(1, registered())

        PinLockManager.getInstance(context).setPin("1234")
        val scenario = ActivityScenario.launch(MainIntentAndListener::class.java)
        compose.onNodeWithContentDescription("Меню").performClick()
        // Several clickable nodes carry this text, so the last one is clicked.
        compose.onAllNodes(hasText("Профиль") and hasClickAction()).onLast().performClick()
        compose.click("Удалить профиль")
        compose.click("Да")
        var sheet: DialogFragment? = null
        // The sheet is looked up again on each pass because it is added only after the
        // confirmation, and its view appears later.
        waitUntil {
            scenario.onActivity { sheet = it.supportFragmentManager.findFragmentByTag("commonPhoneGetMessageFragment") as DialogFragment? }
            sheet?.view != null
        }
        // Sending the debug deletion request again returns the code the server holds, as
        // pendingCode does for sign-in.
        val code = runBlocking {
            ApiClient.getService(context).deleteUserRequest(DeleteUserRequest(1, PHONE, token, true)).code!!
        }
        val field: PinEntryEditText = sheet!!.requireView().findViewById(R.id.andromeda_authorization_et_code)

        // Picks a code that differs from the server's.
        field.setText(if (code == "0000") "1111" else "0000")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // This message is spelled with е and the sign-in screen's with ё; each assertion matches
        // its own screen exactly.
        assertEquals("Введен неверный код", ShadowToast.getTextOfLatestToast())
        assertEquals("", field.text.toString())
        assertEquals(1, registered())

        field.setText(code)
        waitUntil { registered() == 0 }
        // Drains the started activities until PhoneLoginActivity appears, after the stub's patient
        // is gone.
        waitUntil { generateSequence { shadowOf(context).nextStartedActivity }
            .any { it.component?.className == PhoneLoginActivity::class.java.name } }
    }
}
