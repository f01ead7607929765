/*
 * Robolectric tests for contract signing: a minor with no adult in the family is refused, booking
 * goes through the identity document form and back to signing, a signed contract is kept only when
 * its content matches its hash, and every document in a signed answer is saved. Each test resets
 * the ClinicServer stub and the app state, then builds a bare ComponentActivity. Patients are
 * written both to the local DBHelper and to the stub's patient list, so both sides know them. The
 * sign helper pauses ActionsService polling, presses the enabled sign button, waits for the queued
 * action, and can replace the clinic's answer or corrupt its transferred data. It then restarts
 * polling and waits until the queue is empty. stopPolling runs after every test so the shared
 * ActionsService singleton stops between tests.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.app.Application
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import clinicstub.ProfileRoutes
import clinicstub.ActionRoutes
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.putSetting
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.bookTherapistTomorrow
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.click
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.launchSignedIn
import ru.jalnezo.simedpatientcommon.authorization.waitUntil
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.dialogs.SignDocsDialog
import java.io.File
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ContractSigningTest {
    /**
     * The rule is empty, so tests call setContent on the activity themselves and use the rule only
     * to find nodes and to wait.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The stub starts when the test instance is built; setUp resets it before each test.
     */
    private val server = ClinicServer.start()
    private lateinit var activity: ComponentActivity
    /**
     * Lazy because activity is assigned only in setUp; reading db before then would touch the
     * uninitialized lateinit property and throw.
     */
    private val db by lazy { DBHelper(activity) }
    /**
     * Built directly, not through ViewModelProvider, and handed to every composable a test sets,
     * so the assertions read the same instance the UI changes.
     */
    private val signDocs = SignDocsViewModel()

    @Before
    fun setUp() {
        // The stub and the app state are reset before the activity is built, so the activity
        // starts on clean data.
        server.reset()
        freshState(ApplicationProvider.getApplicationContext())
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun stopPolling() = ActionsService.getInstance().stop()

    private fun patient(name: String, age: Long, barcode: String): UserDataModel {
        // Going back age years plus one day puts the last birthday at yesterday, so the patient
        // has exactly age full years; for age 16 the birthday is yesterday, 16 years ago.
        val birthdate = LocalDate.now().minusYears(age).minusDays(1).toString()
        val user = db.AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = name; Birthdate = birthdate; Phone = "9001234567"; Gender = "М"
        })!!
        // Links the patient to clinic 1 with the given barcode, and the stub record below carries
        // the same barcode and birthdate.
        db.AddPatientInClinic(user.PatientId, 1, barcode, false)
        server.patients().add(JsonObject().apply {
            // The stub's PatientId is the local id plus 40, and IdentityDocument starts as an
            // empty object.
            addProperty("PatientId", 40 + user.PatientId); addProperty("Barcode", barcode)
            addProperty("Phone", "9001234567"); addProperty("Surname", "Петров"); addProperty("Name", name)
            addProperty("Birthdate", birthdate); add("IdentityDocument", JsonObject())
        })
        return user
    }

    /**
     * Repeat calls return the same activity-scoped instance, and each call runs init() again.
     */
    private fun userModel() = ViewModelProvider(activity)[UserDataViewModel::class.java].apply { init() }

    @Test
    fun minorWithoutLegalAdultIsRefusedSigning() {
        // Both patients are under 18, so selecting the 10-year-old leaves the active user in a
        // family with no adult.
        patient("Иван", 16, "2000001")
        val child = patient("Пётр", 10, "2000002")
        db.SelectUser(child.PatientId)
        userModel()
        activity.setContent { SetIdentityDocumentContext({}, {}, signDocs) {} }
        compose.waitForIdle()

        // The request must end at the toast that asks for a legal person and leave the dialog
        // hidden.
        signDocs.requestSignDocs()
        assertEquals(activity.getString(R.string.sign_contract_need_legal_person), ShadowToast.getTextOfLatestToast())
        assertFalse(signDocs.showSignDocsDialog.value)
    }

    /** [answer], when given, replaces the clinic's answer to the signing. */
    private fun sign(tamper: Boolean, answer: JsonObject? = null) {
        val actions = ActionsDBHelper(activity)
        // Polling is stopped first so the queued action stays in the database long enough to be
        // seen and, when asked, to have its answer replaced before it is collected.
        ActionsService.getInstance().stop()
        // Waits up to 10 seconds for an enabled sign button, because the button may show before it
        // can be pressed.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Подписать") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Подписать").performClick()
        waitUntil { actions.readAllActions().isNotEmpty() }
        // single() requires exactly one queued action; its GUID keys the replacement answer in the
        // stub.
        answer?.let { ActionRoutes.finish(actions.readAllActions().single().actionGUID, it) }
        // Every transferred-data entry is replaced by Base64 of other text, so the content the app
        // downloads no longer matches the hash in the answer.
        if (tamper) ProfileRoutes.transferData(server).entrySet().forEach {
            it.setValue(com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString("подделка".toByteArray())))
        }
        // Restarting polling lets the queued action's result be collected, and the queue is empty
        // once the action has been handled, whether or not the document was kept.
        ActionsService.getInstance().start(activity)
        waitUntil { actions.readAllActions().isEmpty() }
    }

    @Test
    fun bookingAsksForTheIdentityDocumentAndReturnsToSigningOnceItIsAccepted() {
        // The setup block runs inside launchSignedIn: contract signing is switched on for clinic
        // 1, and the stub gets the identity number that the form below then enters as series 4510
        // and number 654321.
        val context: Application = ApplicationProvider.getApplicationContext()
        val scenario = launchSignedIn(context, server) {
            putSetting(context, 1, "ContractSigningEnabled", "true")
            server.patientByBarcode("2000001").addProperty("IdentityNumber", "4510654321")
        }
        compose.bookTherapistTomorrow("09:30")
        compose.click("Приём терапевта первичный")
        compose.click("Далее")
        compose.click("Записаться")
        compose.click("Да")
        // Returns the EditText with that id, or null while the identity form is not on screen.
        val field = { id: Int -> var view: EditText? = null; scenario.onActivity { view = it.findViewById(id) }; view }
        compose.waitUntil(10_000) { field(R.id.et_series) != null }
        scenario.onActivity { a ->
            mapOf(R.id.et_series to "4510", R.id.et_number to "654321", R.id.et_data_of_issue to "01.02.2010",
                R.id.et_who_issue to "ОВД").forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }
            a.findViewById<View>(R.id.btn_save_profile_document).performClick()
        }
        val actions = ActionsDBHelper(context)
        waitUntil { actions.readAllActions().isNotEmpty() }
        // Restarting the service after the action is queued makes it poll for the result.
        ActionsService.getInstance().stop()
        ActionsService.getInstance().start(context)
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Подписать") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        // Once the sign button is enabled again, the identity form must be gone.
        assertNull(field(R.id.et_series))
    }

    @Test
    fun signedContractIsSavedOnlyWhenItsHashMatches() {
        val user = patient("Иван", 30, "2000001")
        val model = userModel()
        activity.setContent { SignDocsDialog(signDocs) }
        // Saved documents are looked up by the patient id as a string, in the reception-record
        // GUID column.
        val saved = { SignDocumentDBHelper(activity).readSavedDocumentsAtReceptionRecordGUID("" + user.PatientId) }

        // The corrupted run must save nothing and leave the contract unsigned; the next run, with
        // the data as sent, must save one file with the patient's surname and name.
        sign(tamper = true)
        assertTrue(saved().isEmpty())
        assertFalse(model.activeUserIsContractSigned.value!!)

        sign(tamper = false)
        val document = saved().single()
        val content = String(File(document.path).readBytes())
        assertTrue(content.contains("Петров Иван"))
        assertTrue(model.activeUserIsContractSigned.value!!)
    }

    /** A signed document the server keeps, with the hash of its content. */
    private fun signedDocument(name: String) = JsonObject().apply {
        // The GUID keys the content in the stub's transferred data, and the answer's data field
        // stays empty.
        val guid = UUID.randomUUID().toString()
        val content = "<p>$name</p>".toByteArray()
        ProfileRoutes.transferData(server).addProperty(guid, Base64.getEncoder().encodeToString(content))
        addProperty("guid", guid); addProperty("name", name); addProperty("fileName", "$guid.html"); addProperty("data", "")
        // The hash is Base64 of the MD5 of the same bytes stored above, so the check passes; for
        // "Договор" the content is "<p>Договор</p>".
        addProperty("hash", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content)))
    }

    @Test
    fun everyDocumentOfTheSignedAnswerIsSaved() {
        val user = patient("Иван", 30, "2000001")
        userModel()
        activity.setContent { SignDocsDialog(signDocs) }
        // The replacement answer reports success with two documents, and both titles and contents
        // must come back in that order.
        sign(tamper = false, JsonObject().apply {
            addProperty("success", true); addProperty("error", "")
            add("signedEDocuments", JsonArray().apply { add(signedDocument("Договор")); add(signedDocument("Согласие на обработку")) })
        })
        val saved = SignDocumentDBHelper(activity).readSavedDocumentsAtReceptionRecordGUID("" + user.PatientId)
        assertEquals(listOf("Договор", "Согласие на обработку"), saved.map { it.title })
        assertEquals(listOf("<p>Договор</p>", "<p>Согласие на обработку</p>"), saved.map { String(File(it.path).readBytes()) })
    }
}
