/*
 * Robolectric tests of phone sign-in against the ClinicServer stub. The login screen is driven
 * through its Compose phone field and the code sheet, pendingCode fetches the server's code, and
 * results are checked in DBHelper, the account, stored tokens, started activities and services,
 * and the notifications table. AuthorizationCheckerService is run by hand through Robolectric's
 * service controller, because Robolectric only records a started service.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.authorization.PHONE
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.pendingCode
import ru.jalnezo.simedpatientcommon.authorization.waitUntil
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.waitFor
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService
import ru.jalnezo.simedpatientcommon.core.database.DBContract.NOTIFICATIONS
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a test instance for each method, so the stub is started for every test and
     * setUp then resets its data.
     */
    private val server = ClinicServer.start()
    /**
     * A getter, so each read opens a new DBHelper.
     */
    private val db get() = DBHelper(context)
    /**
     * nextStartedActivity removes entries from Robolectric's queue, so names already drained are
     * kept here for later checks.
     */
    private val started = mutableListOf<String?>()

    /** Classes of the activities started so far. */
    private fun started() = started.apply { generateSequence { shadowOf(context).nextStartedActivity }.mapTo(this) { it.component?.className } }

    @Before
    fun setUp() {
        server.reset()
        freshState(context)
    }

    @After
    fun stopPolling() = ActionsService.getInstance().stop()

    /** Enters the phone, asks for the code, types [code] of the server's code into the sheet. */
    private fun signIn(code: (String) -> String = { it }): ActivityScenario<PhoneLoginActivity> {
        val scenario = ActivityScenario.launch(PhoneLoginActivity::class.java)
        compose.onNode(hasSetTextAction()).performTextInput(PHONE)
        compose.onNodeWithText("Получить код").performClick()
        // The code sheet is a fragment shown after the code request; it is found only once its
        // view exists.
        waitUntil { field(scenario) != null }
        // The default passes the server's code through; wrongCodeShowsErrorAndStoresNothing maps
        // it to a different one.
        val typed = code(pendingCode(context))
        // No button is pressed afterwards: in these tests, filling the field is what submits the
        // code.
        field(scenario)!!.setText(typed)
        return scenario
    }

    /** The code field of the sheet, once it is shown. */
    private fun field(scenario: ActivityScenario<PhoneLoginActivity>): PinEntryEditText? {
        var field: PinEntryEditText? = null
        // onActivity runs the block on the main thread before returning, so the local var holds
        // the result; it stays null until the fragment and its view exist.
        scenario.onActivity {
            field = it.supportFragmentManager.findFragmentByTag("CommonPhoneGetMessageFragment")
                ?.view?.findViewById(R.id.andromeda_authorization_et_code)
        }
        return field
    }

    /**
     * Sign-in leaves one pending clinic request; running the checker service turns it into a
     * barcode, a full name and one notification.
     */
    @Test
    fun codeSignsInAndClinicAuthorizationGivesBarcode() {
        val login = signIn()
        waitUntil { MainIntentAndListener::class.java.name in started() }
        // Robolectric only records this service start, which is why the service is built and run
        // below.
        assertEquals(AuthorizationCheckerService::class.java.name, shadowOf(context).nextStartedService.component!!.className)

        val user = db.mainUser
        assertEquals(PHONE, user.Phone)
        assertEquals(PHONE, AccountAuthenticator(context).getAccountPhone())
        assertTrue(AuthPreferences(context).getToken() != null && TokenModel.load(context) != null)
        assertEquals(user.PatientId, db.waitingAuthentications.single().patientId)

        // The main page is open while the clinic answers.
        PinLockManager.getInstance(context).setPin("1234")
        val main = ActivityScenario.launch(MainIntentAndListener::class.java)
        compose.waitFor("Записаться на приём")
        // No card number is shown while the clinic has not answered.
        compose.onNodeWithText("Карта №", substring = true).assertDoesNotExist()
        // startCommand with startId 1 runs the service's work, and the test waits for it to stop
        // itself.
        val service = Robolectric.buildService(AuthorizationCheckerService::class.java).create().startCommand(0, 1)
        try {
            waitUntil(20_000) { shadowOf(service.get()).isStoppedBySelf }
        } finally {
            // destroy runs even if the wait times out, so the service does not carry into the next
            // test.
            service.destroy()
        }
        // The stub assigned the barcode, and the local DB and the main screen must show the same
        // one.
        val barcode = server.patients().single().get("Barcode").asString
        assertEquals(barcode, db.getUserBarcode(1, user.PatientId))
        compose.waitFor("Карта № $barcode")
        compose.waitFor("Петров Иван Сергеевич")
        assertEquals("Петров Иван Сергеевич", db.mainUser.FIO())
        assertTrue(db.waitingAuthentications.isEmpty())
        assertEquals(listOf("Петров Иван Сергеевич авторизовался в Клиника «Здоровье»"), messages())
        main.close()
        login.close()
    }

    /** The notification texts stored so far. */
    private fun messages() = db.readableDatabase.query(NOTIFICATIONS.TABLE, arrayOf(NOTIFICATIONS.MESSAGE), null, null, null, null, null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * The first pass must not repeat within 1.5 s even after a second start command, and an
     * unreadable answer ends polling and clears the request.
     */
    @Test
    fun waitingRequestIsCheckedOnceATickAndAFailedPassEndsIt() {
        val login = signIn()
        waitUntil { MainIntentAndListener::class.java.name in started() }
        val checks = AtomicInteger()
        // processed false keeps the request waiting after the first check.
        val answer = JsonObject().apply {
            addProperty("success", true); addProperty("processed", false); addProperty("message", "Заявка рассматривается клиникой")
            add("clinic", JsonObject().apply { addProperty("ClinicId", 1); addProperty("Barcode", "2000000000001") })
            add("patient", JsonObject().apply { addProperty("Surname", "Петров"); addProperty("Name", "Иван") })
        }
        // The second pass gets a reply the app cannot read.
        server.post("api/check_authorization") {
            // From the second check on, clinic is a string instead of an object.
            if (checks.incrementAndGet() > 1) answer.deepCopy().apply { addProperty("clinic", "нет") } else answer
        }
        // Started again, as the splash screen does while the request waits.
        val service = Robolectric.buildService(AuthorizationCheckerService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        try {
            waitUntil { checks.get() > 0 }
            // Real time passes here; one check after 1.5 s shows the second start began no
            // parallel pass.
            Thread.sleep(1500)
            assertEquals(1, checks.get())
            waitUntil(20_000) { shadowOf(service.get()).isStoppedBySelf }
        } finally {
            service.destroy()
        }
        assertTrue(db.waitingAuthentications.isEmpty())
        assertEquals(listOf("Не удалось выполнить запрос авторизации. Пожалуйста, повторите попытку позже."), messages())
        login.close()
    }

    @Test
    fun wrongCodeShowsErrorAndStoresNothing() {
        // Types 1111 only when the server's code is 0000, so the typed code never matches.
        val scenario = signIn { if (it == "0000") "1111" else "0000" }
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Введён неверный код", ShadowToast.getTextOfLatestToast())
        assertEquals("", field(scenario)!!.text.toString())
        assertTrue(MainIntentAndListener::class.java.name !in started())
        // Nothing is stored locally: no user and no account.
        assertTrue(db.users.isEmpty() && AccountAuthenticator(context).getAccountPhone() == null)
        scenario.close()
    }
}
