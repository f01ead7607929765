/*
 * Robolectric tests of where the splash screen sends the user. With nothing stored, it starts the
 * phone sign-in activity. With a patient and an authentication request in the local database, it
 * starts the authorization check service and then the main activity with the welcome flag false.
 * Both tests also expect the splash to finish itself.
 */
package ru.jalnezo.simedpatientcommon.start

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.authorization.PHONE
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        // This runs before each test, and the new-install test depends on it leaving no signed-in
        // user behind.
        freshState(ApplicationProvider.getApplicationContext())
    }

    /**
     * setup() takes the activity through create, start and resume, so anything onCreate starts is
     * already recorded by the shadow when launch returns.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun newInstallOpensSignIn() {
        val splash = launch()
        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInUserOpensMainPage() {
        val db = DBHelper(ApplicationProvider.getApplicationContext())
        // A patient with the PHONE number plus an authentication request for that patient is the
        // stored state these tests count as signed in.
        db.AddAuthenticationRequest(1, db.AddPatient(UserDataModel().apply { Phone = PHONE }).PatientId, "guid")
        val splash = launch()
        assertEquals(AuthorizationCheckerService::class.java.name, shadowOf(splash).nextStartedService.component!!.className)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainIntentAndListener::class.java.name, next.component!!.className)
        // The default is true, so the assertion fails both when the extra is true and when it is
        // missing.
        assertFalse(next.getBooleanExtra("isWelcomeShown", true))
        assertTrue(splash.isFinishing)
    }
}
