/*
 * Shared helpers for Compose UI tests, and Robolectric tests of appointment booking against the
 * ClinicServer stub. launchSignedIn seeds one patient known both locally and to the stub under the
 * same barcode, then opens the unlocked main screen. click and waitFor poll the semantics tree for
 * up to 10 s, and bookTherapistTomorrow walks the booking steps up to the choice of services. The
 * tests check the stub's record list, the setting for booking without services, a slot taken
 * meanwhile, and the prepaid path to payment.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.BookingRoutes
import clinicstub.ClinicServer
import clinicstub.MainRoutes
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.time.Duration
import java.time.LocalDate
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
import ru.jalnezo.simedpatientcommon.authorization.putSetting
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.OrderPaymentActivity
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener

/** A signed-in patient (barcode 2000001, the clinic's PatientId 40) and the main activity unlocked. */
fun launchSignedIn(context: Context, server: ClinicServer, prepare: () -> Unit = {}): ActivityScenario<MainIntentAndListener> {
    // The default view model factory keeps the first test's Application; later tests need their own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    // The reset clears stub patients and records left by another test.
    server.reset()
    UserDataManager.getInstance(context).removeAccount()
    val db = DBHelper(context)
    // AddPatient returns the stored model with its PatientId; null fails the test here.
    val user = db.AddPatient(UserDataModel().apply {
        Surname = "Петров"; Name = "Иван"; Patronymic = "Иванович"; Birthdate = "1990-05-17"
        Phone = "9001234567"; Gender = "М"
    })!!
    db.AddPatientInClinic(user.PatientId, 1, "2000001", false)
    putSetting(context, 1, "ContractSigningEnabled", "false")
    // The stub knows the same barcode as PatientId 40, which is why booked records carry PatientId
    // 40.
    server.patients().add(JsonObject().apply {
        addProperty("PatientId", 40); addProperty("Barcode", "2000001"); addProperty("Phone", "9001234567")
    })
    // prepare runs after seeding and before launch, so its changes are seen on first load.
    prepare()
    PinLockManager.getInstance(context).setPin("1234")
    return ActivityScenario.launch(MainIntentAndListener::class.java)
}

fun ComposeTestRule.click(text: String) {
    // hasText matches the whole text here; waitFor below matches a substring.
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    // The click action is invoked directly on the first match, without a touch, so the node does
    // not need to be under a pointer.
    onAllNodes(hasText(text)).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

fun ComposeTestRule.waitFor(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** From the main page's record button to the services page of Ivanova at [time] tomorrow. */
fun ComposeTestRule.bookTherapistTomorrow(time: String) {
    click("Записаться на приём")
    click("Терапевт")
    click("Иванова Мария Петровна")
    // Formats tomorrow as dd.MM.yyyy, for example day 5 of month 3 gives 05.03 followed by the
    // year, and waits for that text before the time is picked.
    waitFor(LocalDate.now().plusDays(1).let { "%02d.%02d.%d".format(it.dayOfMonth, it.monthValue, it.year) })
    click(time)
    waitFor("Шаг 4. Выбор услуг")
}

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()
    private lateinit var scenario: ActivityScenario<MainIntentAndListener>
    /**
     * A getter on the stub's live record array: each read sees the current contents, and add puts
     * a record straight into the stub.
     */
    private val records get() = MainRoutes.records(server)

    @Before
    fun setUp() {
        scenario = launchSignedIn(context, server)
    }

    /**
     * The record reaches the stub once, with the patient's server id, worker 1, tomorrow's slot
     * and the chosen service, and appears among waiting receptions.
     */
    @Test
    fun fullBookingEndsWithRecordOnServerAndInReceptions() {
        compose.bookTherapistTomorrow("09:30")
        compose.click("Приём терапевта первичный")
        compose.click("Далее")
        compose.waitFor("Шаг 5. Подтверждение записи")
        compose.onNodeWithText("Филиал на Ленина").assertExists()
        compose.click("Записаться")

        compose.waitFor("Ожидают подтверждения")
        compose.waitFor("Терапевт")
        assertEquals(1, records.size())
        val record = records[0].asJsonObject
        assertEquals(40, record["PatientId"].asInt)
        assertEquals(1, record["workerId"].asInt)
        // Tomorrow's ISO date, then T, then the slot with seconds: 09:30 becomes 09:30:00.
        assertEquals("${LocalDate.now().plusDays(1)}T09:30:00", record["dateTime"].asString)
        assertEquals("Приём терапевта первичный", record["services"].asJsonArray[0].asString)
    }

    @Test
    fun slotTakenMeanwhileIsRefused() {
        compose.bookTherapistTomorrow("09:00")
        compose.click("Записаться без выбора услуг")
        compose.waitFor("Без выбора услуг")
        // Another patient's waiting record for the same worker and slot, added after the summary
        // is shown and before confirming.
        records.add(JsonObject().apply {
            addProperty("internetEntryGUID", "other"); addProperty("PatientId", 41); addProperty("Barcode", "2000002")
            addProperty("dateTime", "${LocalDate.now().plusDays(1)}T09:00:00"); addProperty("branchId", 1)
            addProperty("workerId", 1); addProperty("status", "waiting"); add("services", JsonArray())
        })
        compose.click("Записаться")

        compose.waitFor("Это время уже занято. Выберите другое время")
        assertEquals(1, records.size())
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.onNodeWithContentDescription("Назад").performClick()
        // Two Back presses return to the time slots; the taken slot must disappear while a free
        // one stays, so the slots are reloaded.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("09:00")).fetchSemanticsNodes().isEmpty()
                    && compose.onAllNodes(hasText("09:30")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun bookingWithoutServicesFollowsTheSetting() {
        putSetting(context, 1, "AllowRecordWithoutServices", "false")
        compose.bookTherapistTomorrow("10:00")
        compose.onNodeWithText("Записаться без выбора услуг").assertDoesNotExist()
        // With the setting false and no service chosen, the next step is blocked.
        compose.onNodeWithText("Далее").assertIsNotEnabled()

        // The setting is changed while the services page is open; it takes effect after going back
        // and choosing the time again.
        putSetting(context, 1, "AllowRecordWithoutServices", "true")
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.click("10:00")
        compose.click("Записаться без выбора услуг")
        compose.click("Записаться")
        compose.waitFor("Ожидают подтверждения")
        // The record is sent with an empty services array.
        assertEquals(0, records[0].asJsonObject["services"].asJsonArray.size())
    }

    /**
     * A failed order shows an error and allows a retry. The contract dialog is then accepted, the
     * booking is made once, the payment page opens, and a success redirect finishes it.
     */
    @Test
    fun prepaidWorkerLeadsThroughConsentDocumentToPaymentPage() {
        compose.click("Записаться на приём")
        compose.click("Кардиолог")
        compose.click("Кузнецова Ольга Сергеевна")
        compose.click("12:00")
        compose.click("Консультация кардиолога")
        compose.click("Далее")
        compose.waitFor("Приём у этого специалиста оплачивается заранее")
        // An order answer without a contract shows the error and leaves the payment to retry.
        server.post("api/create_order_at_guid") { JsonObject() }
        compose.click("Записаться")
        compose.waitFor("Сервис оплаты временно недоступен")
        // Registers the stub's booking routes, which replace the empty-order handler before the
        // retry.
        BookingRoutes().register(server)
        compose.click("Оплатить")

        var consent: UserConsentDialog? = null
        val findConsent = { scenario.onActivity { consent = it.supportFragmentManager.findFragmentByTag("OrderPaymentDocument") as UserConsentDialog? } }
        // The consent dialog is a fragment tagged OrderPaymentDocument, polled because it appears
        // only after the order answer.
        compose.waitUntil(10_000) { findConsent(); consent != null }
        // The contract HTML is read from doc.html in the app's files directory and must name the
        // doctor.
        val contract = File(context.filesDir, "doc.html").readText()
        assertTrue(contract.contains("Договор на оказание платных медицинских услуг"))
        assertTrue(contract.contains("Кузнецова Ольга Сергеевна"))
        consent!!.requireDialog().findViewById<Button>(R.id.btn_ok).performClick()
        // Runs the main looper for 2 s so the dismissal and the follow-up work finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        findConsent()
        assertEquals(null, consent)
        assertEquals("Вы записаны на приём", ShadowToast.getTextOfLatestToast())

        // first throws if no OrderPaymentActivity start was recorded.
        val started = generateSequence { shadowOf(context).nextStartedActivity }
            .first { it.component?.className == OrderPaymentActivity::class.java.name }
        val url = started.getStringExtra("payment_url")!!
        assertEquals("http://127.0.0.1:18080/pay/1", url)
        // Still a single record, even though the first order attempt failed.
        assertEquals(1, records.size())

        val payment = Robolectric.buildActivity(OrderPaymentActivity::class.java, started).setup().get()
        // The payment page's WebView is the first child of the content view.
        val webView = payment.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Feeding the success redirect to the page's WebViewClient must finish the activity.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/sberredirect/success?orderId=1")
        assertTrue(payment.isFinishing)
    }
}
