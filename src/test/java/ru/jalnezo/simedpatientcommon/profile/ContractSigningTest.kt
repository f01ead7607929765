package ru.jalnezo.simedpatientcommon.profile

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
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.LocalDate
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ContractSigningTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = ClinicServer.start()
    private lateinit var activity: ComponentActivity
    private val db by lazy { DBHelper(activity) }
    private val signDocs = SignDocsViewModel()

    @Before
    fun setUp() {
        server.reset()
        freshState(ApplicationProvider.getApplicationContext())
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun stopPolling() = ActionsService.getInstance().stop()

    private fun patient(name: String, age: Long, barcode: String): UserDataModel {
        val birthdate = LocalDate.now().minusYears(age).minusDays(1).toString()
        val user = db.AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = name; Birthdate = birthdate; Phone = "9001234567"; Gender = "М"
        })!!
        db.AddPatientInClinic(user.PatientId, 1, barcode, false)
        server.patients().add(JsonObject().apply {
            addProperty("PatientId", 40 + user.PatientId); addProperty("Barcode", barcode)
            addProperty("Phone", "9001234567"); addProperty("Surname", "Петров"); addProperty("Name", name)
            addProperty("Birthdate", birthdate); add("IdentityDocument", JsonObject())
        })
        return user
    }

    private fun userModel() = ViewModelProvider(activity)[UserDataViewModel::class.java].apply { init() }

    @Test
    fun minorWithoutLegalAdultIsRefusedSigning() {
        patient("Иван", 16, "2000001")
        val child = patient("Пётр", 10, "2000002")
        db.SelectUser(child.PatientId)
        userModel()
        activity.setContent { SetIdentityDocumentContext({}, {}, signDocs) {} }
        compose.waitForIdle()

        signDocs.requestSignDocs()
        assertEquals(activity.getString(R.string.sign_contract_need_legal_person), ShadowToast.getTextOfLatestToast())
        assertFalse(signDocs.showSignDocsDialog.value)
    }

    private fun sign(tamper: Boolean) {
        val actions = ActionsDBHelper(activity)
        ActionsService.getInstance().stop()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Подписать") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Подписать").performClick()
        waitUntil { actions.readAllActions().isNotEmpty() }
        if (tamper) ProfileRoutes.transferData(server).entrySet().forEach {
            it.setValue(com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString("подделка".toByteArray())))
        }
        ActionsService.getInstance().start(activity)
        waitUntil { actions.readAllActions().isEmpty() }
    }

    @Test
    fun signedContractIsSavedOnlyWhenItsHashMatches() {
        val user = patient("Иван", 30, "2000001")
        val model = userModel()
        activity.setContent { SignDocsDialog(signDocs) }
        val saved = { SignDocumentDBHelper(activity).readSavedDocumentsAtReceptionRecordGUID("" + user.PatientId) }

        sign(tamper = true)
        assertTrue(saved().isEmpty())
        assertFalse(model.activeUserIsContractSigned.value!!)

        sign(tamper = false)
        val document = saved().single()
        val content = String(File(document.path).readBytes())
        assertTrue(content.contains("Петров Иван"))
        assertTrue(model.activeUserIsContractSigned.value!!)
    }
}
