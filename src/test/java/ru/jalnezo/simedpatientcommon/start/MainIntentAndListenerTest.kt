/*
 * Robolectric tests of the PIN lock flow and the navigation drawer of MainIntentAndListener. setUp
 * removes any account and stores one patient both locally and in the ClinicServer stub; each test
 * then launches the activity itself. PINs are typed by tapping clickable digit nodes.
 * lockActivitiesStarted drains Robolectric's queue of started activities, so each call counts only
 * the lock screens started since the one before. The drawer tests open each top-level destination,
 * then lock the menu through AppStateViewModel and check that the selection stays put.
 */
package ru.jalnezo.simedpatientcommon.start

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.jalnezo.simedpatientcommon.CustomPinActivity
import ru.jalnezo.simedpatientcommon.core.AppStateViewModel
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.navigation.TopLevelDestination
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import senatorov.roman.simedpatient_security.managers.LockManager

@RunWith(RobolectricTestRunner::class)
class MainIntentAndListenerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()
    /**
     * A getter, so each use asks PinLockManager.getInstance for the instance.
     */
    private val pins get() = PinLockManager.getInstance(context)

    @Before
    fun setUp() {
        server.reset()
        UserDataManager.getInstance(context).removeAccount()
        // The helper is closed once the patient is written.
        DBHelper(context).use { db ->
            val user = db.AddPatient(UserDataModel().apply {
                Surname = "Петров"; Name = "Иван"; Patronymic = "Иванович"; Birthdate = "1990-05-17"
                Phone = "9001234567"; Gender = "M"
            })!!
            db.AddPatientInClinic(user.PatientId, 1, "2000001", false)
        }
        server.patients().add(JsonObject().apply {
            addProperty("PatientId", 40); addProperty("Barcode", "2000001"); addProperty("Phone", "9001234567")
        })
    }

    private fun launch() = ActivityScenario.launch(MainIntentAndListener::class.java)

    private fun text(text: String) = compose.onNodeWithText(text)

    /**
     * Each character is tapped as the clickable node showing that digit, so "1234" makes four
     * taps.
     */
    private fun enter(pin: String) = pin.forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() }

    /** The drawer's item: the drawer is composed after the page and the bottom bar. */
    private fun menuItem(title: String) = compose.onAllNodes(hasText(title) and hasClickAction()).onLast()

    /**
     * generateSequence ends at the first null, so the count takes every queued start and leaves
     * the queue empty; after launch the count is 1, and 1 again after resume means exactly one
     * more lock screen.
     */
    private fun lockActivitiesStarted(): Int =
        generateSequence { shadowOf(context).nextStartedActivity }
            .count { it.component?.className == CustomPinActivity::class.java.name }

    @Test
    fun firstLaunchCreatesPinAndMismatchStartsOver() {
        launch()
        text("Придумайте PIN-код").assertExists()
        enter("1234")
        text("Повторите PIN-код").assertExists()
        enter("4321")
        text("PIN-коды не совпадают, придумайте PIN-код заново").assertExists()
        text("Придумайте PIN-код").assertExists()
        // A mismatch must not store a PIN; the second matching pair does.
        assertFalse(pins.isPinExists())

        enter("2580")
        enter("2580")
        compose.waitForIdle()
        text("Повторите PIN-код").assertDoesNotExist()
        text("Введите PIN-код").assertDoesNotExist()
        assertTrue(pins.verifyPin("2580"))
    }

    @Test
    fun wrongPinKeepsLockTimeoutLocksAgainAndOneEntryUnlocks() {
        pins.setPin("1234")
        // 300 ms timeout and 400 ms sleeps: each sleep outlasts the timeout, so the next resume or
        // touch must lock.
        LockManager.getInstance().appLock.timeout = 300L
        Thread.sleep(400)
        val scenario = launch()
        text("Введите PIN-код").assertExists()
        // Launching after the timeout opens exactly one lock screen.
        assertEquals(1, lockActivitiesStarted())

        enter("1111")
        text("Неверный PIN-код").assertExists()
        text("Введите PIN-код").assertExists()
        enter("1234")
        text("Введите PIN-код").assertDoesNotExist()

        // Going to CREATED and back after the timeout locks again.
        scenario.moveToState(Lifecycle.State.CREATED)
        Thread.sleep(400)
        scenario.moveToState(Lifecycle.State.RESUMED)
        text("Введите PIN-код").assertExists()
        assertEquals(1, lockActivitiesStarted())
        enter("1234")
        text("Введите PIN-код").assertDoesNotExist()

        // A touch after sitting idle longer than the timeout locks the screen.
        Thread.sleep(400)
        scenario.onActivity { it.onUserInteraction() }
        text("Введите PIN-код").assertExists()
        enter("1234")
        text("Введите PIN-код").assertDoesNotExist()

        // One entry unlocks the app: the lock screen the app lock opened closes at once.
        assertTrue(Robolectric.buildActivity(CustomPinActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun menuOpensEachDestinationUnlessLocked() {
        pins.setPin("1234")
        val scenario = launch()
        // Each destination, picked from the drawer, must end up selected in it.
        for (destination in TopLevelDestination.entries) {
            compose.onNodeWithContentDescription("Меню").performClick()
            menuItem(destination.title).performClick()
            menuItem(destination.title).assertIsSelected()
        }

        scenario.onActivity {
            // Locks the menu with a message; opening the menu must then show only that message as
            // a toast.
            ViewModelProvider(it as ComponentActivity)[AppStateViewModel::class.java].lockNavMenu(true, "Завершите запись")
        }
        compose.onNodeWithContentDescription("Меню").performClick()
        assertEquals("Завершите запись", ShadowToast.getTextOfLatestToast())
        // A tap on the first clickable "Профиль" node must not move the selection, which stays on
        // the last destination opened by the loop.
        compose.onAllNodes(hasText("Профиль") and hasClickAction()).onFirst().performClick()
        menuItem(TopLevelDestination.entries.last().title).assertIsSelected()
    }
}
