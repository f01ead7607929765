/*
 * Robolectric tests of the profile screen in the main activity: checking the identity document and
 * sending it to the clinic, adding and removing a family member, and sending a policy with a
 * photo. setUp resets the stub, stores one patient both locally and in the stub, sets a PIN,
 * launches MainIntentAndListener and opens the profile from the menu. fill types into the
 * View-based identity form and returns the toast it caused. awaitActions drives the queued actions
 * through ActionsService. The other checks go through Compose nodes found by text.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import clinicstub.ProfileRoutes
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.waitUntil
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener

/**
 * The qualifiers give every test in the class a 360 by 1400 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class ProfileScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()
    /**
     * Assigned in setUp; the view-based helpers reach the activity through it.
     */
    private lateinit var scenario: ActivityScenario<MainIntentAndListener>

    @Before
    fun setUp() {
        server.reset()
        freshState(context)
        val db = DBHelper(context)
        val user = db.AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = "Иван"; Patronymic = "Иванович"; Birthdate = "1990-05-17"
            Phone = "9001234567"; Gender = "М"
        })!!
        db.AddPatientInClinic(user.PatientId, 1, "2000001", false)
        server.patients().add(JsonObject().apply {
            addProperty("PatientId", 40); addProperty("Barcode", "2000001"); addProperty("Phone", "9001234567")
            addProperty("Surname", "Петров"); addProperty("Name", "Иван"); addProperty("Birthdate", "1990-05-17")
            addProperty("ClinicId", 1)
        })
        // A PIN is set before launch; when no PIN exists, the first launch asks to create one.
        PinLockManager.getInstance(context).setPin("1234")
        scenario = ActivityScenario.launch(MainIntentAndListener::class.java)
        compose.onNodeWithContentDescription("Меню").performClick()
        // Several clickable nodes read "Профиль"; onLast takes the last of them.
        compose.onAllNodes(hasText("Профиль") and hasClickAction()).onLast().performClick()
    }

    @After
    fun stopPolling() = ActionsService.getInstance().stop()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Matches substrings and waits up to 10 seconds, so a fragment of a longer line is enough.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun fill(series: String, number: String, date: String, snils: String): String? {
        // The toast is reset before the click, so the result is only this save's toast, or null
        // when none is shown.
        var toast: String? = null
        scenario.onActivity { a ->
            a.findViewById<EditText>(R.id.et_series).setText(series)
            a.findViewById<EditText>(R.id.et_number).setText(number)
            a.findViewById<EditText>(R.id.et_data_of_issue).setText(date)
            a.findViewById<EditText>(R.id.et_who_issue).setText("ОВД")
            a.findViewById<EditText>(R.id.et_snils).setText(snils)
            ShadowToast.reset()
            a.findViewById<View>(R.id.btn_save_profile_document).performClick()
            toast = ShadowToast.getTextOfLatestToast()
        }
        return toast
    }

    /** Polls the action results at once and waits until every sent action is handled. */
    private fun awaitActions() {
        // Both loops share one 10-second deadline and never fail by themselves; they only stop
        // waiting, and the assertions that follow decide.
        val actions = ActionsDBHelper(context)
        val deadline = System.currentTimeMillis() + 10_000
        while (actions.readAllActions().isEmpty() && System.currentTimeMillis() < deadline) {
            // The main looper is idled so work posted by the save can run and queue its action.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        ActionsService.getInstance().stop()
        ActionsService.getInstance().start(context)
        // An empty queue means every action has been answered; the last idles let the UI show the
        // result.
        while (actions.readAllActions().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun viewText(id: Int): String {
        var text = ""
        // Read on the activity's thread through the scenario, then returned to the test.
        scenario.onActivity { text = it.findViewById<TextView>(id).text.toString() }
        return text
    }

    @Test
    fun identityDocumentIsValidatedSentAndCheckedByTheClinic() {
        // The stub knows 4510654321, so only series 4510 with number 654321 is accepted by the
        // clinic below.
        server.patientByBarcode("2000001").addProperty("IdentityNumber", "4510654321")
        click("Документ, удостоверяющий личность: не заполнен")
        compose.waitForIdle()

        // Each case breaks one field: day 32, an empty series, an empty number and a 3-digit
        // SNILS; the 11-digit SNILS further on passes.
        assertEquals("Некорректно введён день", fill("4510", "123456", "32.01.2010", ""))
        assertEquals("Некорректно указана серия", fill("", "123456", "01.02.2010", ""))
        assertEquals("Некорректно указан номер", fill("4510", "", "01.02.2010", ""))
        assertEquals("Некорректно указан снилс", fill("4510", "123456", "01.02.2010", "123"))

        // A failed request with an empty reply shows the request's error
        server.post("api/send_identity_data") { throw ClinicServer.HttpError(502, "") }
        // The save fails at the stub, so it shows no clinic message, and the request's error text
        // appears in tv_error.
        fill("4510", "123456", "01.02.2010", "12345678901")
        waitUntil { viewText(R.id.tv_error) == "HTTP 502" }
        // The profile routes are registered again so that later sends reach the stub's handlers
        // and not the failing one.
        ProfileRoutes().register(server)

        // A valid form shows no toast and shows the sp_load spinner while the send is pending.
        assertEquals(null, fill("4510", "123456", "01.02.2010", "12345678901"))
        scenario.onActivity { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.sp_load).visibility) }
        awaitActions()
        // Number 123456 differs from the stub's 654321, so the clinic's mismatch message lands in
        // tv_error.
        assertEquals("Номер документа не совпадает с данными медицинского центра", viewText(R.id.tv_error))

        fill("4510", "654321", "01.02.2010", "12345678901")
        awaitActions()
        waitFor("Документ, удостоверяющий личность: принят клиникой")
        // The stub's stored series and number, with spaces removed, must equal what the form sent.
        assertEquals("4510654321", server.patientByBarcode("2000001").getAsJsonObject("IdentityDocument")
            .let { it.get("serial").asString + it.get("number").asString }.replace(" ", ""))
    }

    @Test
    fun familyMemberIsAddedAndRemoved() {
        waitFor("Члены семьи не добавлены")
        click("Добавить профиль")
        compose.onNodeWithText("Фамилия").performTextInput("Петрова")
        compose.onNodeWithText("Имя").performTextInput("Анна")
        compose.onNodeWithText("Дата рождения").performTextInput("01.02.2015")
        click("Добавить")
        waitFor("Петрова Анна")
        // The new member is stored in the stub with the account's phone.
        val member = server.patients().first { it.get("Surname").asString == "Петрова" }
        assertEquals("9001234567", member.get("Phone").asString)

        click("Петрова Анна")
        click("Исключить из профиля")
        click("Да")
        waitFor("Члены семьи не добавлены")
        // Removal clears the phone on the stub's record and leaves only the account's own user in
        // the local database.
        assertFalse(member.has("Phone"))
        assertEquals(1, DBHelper(context).users.size)
    }

    @Test
    fun dmsPolicyIsSentAndItsResultShown() {
        click("Петров Иван Иванович")
        click("Добавить полис ДМС")
        compose.onNodeWithText("Страховая компания").performTextInput("РЕСО")
        compose.onNodeWithText("Номер полиса").performTextInput("123-456")
        // A validity date in the past, which gets the expired message once the form is sent.
        compose.onNodeWithText("Действует до").performTextInput("01.01.2020")
        // A 40 by 80 PNG in the cache dir serves as the picked photo.
        val photo = File(context.cacheDir, "policy.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click("Добавить фото")
        scenario.onActivity {
            // Answers the intent the activity started for a result with RESULT_OK and the file's
            // URI, as a picker would.
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(photo)))
        }
        compose.waitForIdle()
        // The hint is gone once a photo is attached.
        compose.onNodeWithText("Вы можете добавить фото полиса ДМС (необязательно)").assertDoesNotExist()
        click("Отправить")
        waitFor("Срок действия полиса истёк")

        // With a future date the policy is accepted, and the profile list shows insurer, number,
        // date and status on one line.
        compose.onNodeWithText("Действует до").performTextReplacement("01.01.2099")
        click("Отправить")
        waitFor("Статус: Принят")
        waitFor("Информация о полисе ДМС передана в медицинский центр")
        click("< Назад")
        waitFor("РЕСО № 123-456 до 01.01.2099 — Принят")
        click("< Назад")
        waitFor("Члены семьи не добавлены")

        // The main page's banner opens a new policy, not the one opened last.
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onAllNodes(hasText("Главная") and hasClickAction()).onLast().performClick()
        click("Полис ДМС")
        waitFor("Добавить фото")
        compose.onNodeWithText("РЕСО").assertDoesNotExist()
    }
}
