/*
 * A single Robolectric test of logout from the main screen. It signs in on the ClinicServer stub
 * and fills every store logout must empty: a patient with a clinic barcode, a waiting
 * authentication request, the account, the saved token and a Firebase token request. It then runs
 * logOutAndReturnToLogin on a bare ComponentActivity. Afterwards the database, account,
 * preferences and TokenModel must all be empty, PhoneLoginActivity must be the next started
 * activity, and the activity must be finishing.
 */
package ru.jalnezo.simedpatientcommon.start

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.authorization.PHONE
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.signInOnServer
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService

@RunWith(RobolectricTestRunner::class)
class MainScreenLogoutTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun logoutLeavesEmptyDatabaseAndOpensSignIn() {
        ClinicServer.start().reset()
        freshState(context)
        val token = signInOnServer(context)
        val db = DBHelper(context)
        val user = db.AddPatient(UserDataModel().apply { Phone = PHONE })
        // The barcode for clinic 1 is checked after logout through getUserBarcode, which must then
        // return null.
        db.AddPatientInClinic(user.PatientId, 1, "2000000000001", true)
        db.AddAuthenticationRequest(1, user.PatientId, "guid")
        AccountAuthenticator(context).addAccount(PHONE)
        AuthPreferences(context).setToken(token)
        FirebaseMessageService.getFirebaseToken(context)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val userModel = ViewModelProvider(activity)[UserDataViewModel::class.java]
        // runBlocking waits for the logout to finish before the assertions read state.
        runBlocking { logOutAndReturnToLogin(userModel, activity) }

        assertTrue(db.users.isEmpty() && db.waitingAuthentications.isEmpty() && db.getUserBarcode(1, user.PatientId) == null)
        // The account phone, the saved preference token and TokenModel must all be gone, not just
        // one of them.
        assertTrue(AccountAuthenticator(context).getAccountPhone() == null && AuthPreferences(context).getToken() == null
                && TokenModel.load(context) == null)
        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
