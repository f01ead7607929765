/*
 * Launches the splash screen, takes the activity it started from the application shadow and
 * launches that in its own scenario. It then prints the texts that screen's compose content shows.
 * With the signed-in property set, it also types a PIN and prints the screen again.
 */
package ru.jalnezo.simplex

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.google.gson.JsonObject
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.start.SplashActivity

/**
 * The README's start command: the app from its launcher, through the real Application, with the
 * server stand-in running; prints what each screen shows. -Dstart.signedIn=true starts with a
 * signed-in user, who first sets the app's PIN.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Resets the server once for the class, before any activity starts.
            ClinicServer.start().reset()
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun start() {
        if (System.getProperty("start.signedIn") == "true") signIn()
        ActivityScenario.launch(SplashActivity::class.java)
        // Under Robolectric the started activity is only recorded, so it has to be launched by
        // hand to reach the next screen.
        val next: Intent = shadowOf(app).nextStartedActivity
        ActivityScenario.launch<Activity>(next)
        show(next.component!!.shortClassName)
        if (System.getProperty("start.signedIn") == "true") {
            // Enters 1111 twice by clicking, for each digit, the node that shows that digit and
            // accepts clicks.
            repeat(2) { "1111".forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() } }
            show("после ввода PIN-кода 1111 дважды")
        }
    }

    private fun signIn() {
        val db = DBHelper(app)
        val user = db.AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = "Иван"; Patronymic = "Иванович"; Birthdate = "1990-05-17"
            Phone = "9001234567"; Gender = "M"
        })!!
        db.AddPatientInClinic(user.PatientId, 1, "2000001", false)
        ClinicServer.start().patients().add(JsonObject().apply {
            // The server patient gets the local PatientId and the same barcode and phone as the
            // local card.
            addProperty("PatientId", user.PatientId); addProperty("Barcode", "2000001"); addProperty("Phone", "9001234567")
        })
    }

    private fun show(title: String) {
        compose.waitForIdle()
        println("===== $title")
        // Matches each Text, EditableText or ContentDescription line of the unmerged tree and
        // prints what is inside the brackets. For example, a line Text = '[X]' prints X.
        // Int.MAX_VALUE prints the tree at full depth.
        Regex("(Text|EditableText|ContentDescription) = '\\[(.*)]'")
            .findAll(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
            .forEach { println(it.groupValues[2]) }
    }
}
