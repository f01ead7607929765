/*
 * Drives the main screen under Robolectric with a Compose rule. The clinic stub is seeded with
 * patient 2000001 (150 points, 5% discount, three expiring bonus batches) and two upcoming
 * reception records. The helpers wait for text before acting, click through semantics actions,
 * read and click legacy Views through the activity, and read text colour from layout results. The
 * tests follow links from each section to its page, open the receptions page from a record sheet,
 * start from a points-expiry notification through the splash screen, and filter the services
 * search.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import android.app.Application
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.content.ContextCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import clinicstub.MainRoutes
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.StartAction
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.launchSignedIn
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.waitFor
import ru.jalnezo.simedpatientcommon.core.constants.ApplicationNotificationType
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener
import ru.jalnezo.simedpatientcommon.start.SplashActivity

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    /**
     * An empty rule is used because the activity is launched by ActivityScenario from
     * launchSignedIn, not by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()
    private lateinit var scenario: ActivityScenario<MainIntentAndListener>

    /**
     * Now plus the given days at 86,400,000 ms each, in local time; for example date(2) is two
     * days ahead and date(-5) five days ago.
     */
    private fun date(days: Int): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        .format(Date(System.currentTimeMillis() + days * 86_400_000L))

    /**
     * One approved reception for patient 40 with barcode 2000001 and a single service.
     */
    private fun record(guid: String, days: Int, worker: String, service: String) = JsonObject().apply {
        addProperty("internetEntryGUID", guid); addProperty("PatientId", 40); addProperty("Barcode", "2000001")
        addProperty("dateTime", date(days)); addProperty("branchId", 1); addProperty("branchName", "Филиал на Ленина")
        addProperty("workerId", 1); addProperty("workerName", worker); addProperty("doctorId", 1)
        addProperty("doctorName", "Терапевт"); addProperty("status", "approved")
        add("services", JsonArray().apply { add(service) })
    }

    @Before
    fun setUp() {
        // Seeds the stub inside the launchSignedIn block with the patient, their bonus batches and
        // two records, then starts the repository loader.
        scenario = launchSignedIn(context, server) {
            server.patientByBarcode("2000001").apply {
                addProperty("Surname", "Петров"); addProperty("Name", "Иван"); addProperty("Birthdate", "1990-05-17")
                addProperty("Points", 150); addProperty("Discount", 5)
                add("ExpireBonusPoints", JsonArray().apply {
                    // Batches of 50 points expiring in 40 days, 30 in 10 days and 20 expired 5
                    // days ago; the notification test expects 30 in the warning colour, 20 greyed
                    // out and 50 in black.
                    for ((days, points) in listOf(40 to 50, 10 to 30, -5 to 20))
                        add(JsonObject().apply { addProperty("expireDateTime", date(days)); addProperty("points", points) })
                })
            }
            MainRoutes.records(server).add(record("rec-1", 2, "Иванова Мария Петровна", "Приём терапевта первичный"))
            MainRoutes.records(server).add(record("rec-2", 3, "Смирнов Алексей Игоревич", "Приём терапевта повторный"))
            StartAction(context).startRepositoryLoader()
        }
    }

    @After
    fun close() = scenario.close()

    private fun waitFor(text: String) = compose.waitFor(text)

    /**
     * Waits for the text, then takes the first match, since the same text can appear in more than
     * one node.
     */
    private fun node(text: String): SemanticsNodeInteraction {
        waitFor(text)
        return compose.onAllNodes(hasText(text)).onFirst()
    }

    /**
     * Invokes the OnClick action directly, with no touch input, so a node scrolled out of view can
     * still be clicked.
     */
    private fun click(text: String) = node(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun home() {
        compose.onNodeWithContentDescription("Меню").performClick()
        // Takes the last clickable "Главная" node among possibly several.
        compose.onAllNodes(hasText("Главная") and hasClickAction()).onLast().performClick()
    }

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Polls the View's text for up to 10 s; a missing view reads as "null", which never equals the
     * expected text.
     */
    private fun viewText(id: Int, expected: String) = compose.waitUntil(10_000) {
        var text = ""
        scenario.onActivity { text = it.findViewById<TextView>(id)?.text.toString() }
        text == expected
    }

    /**
     * Waits until the view exists, then clicks it on the activity.
     */
    private fun clickView(id: Int) {
        compose.waitUntil(10_000) {
            var found = false
            scenario.onActivity { found = it.findViewById<View>(id) != null }
            found
        }
        scenario.onActivity { it.findViewById<View>(id).performClick() }
    }

    /**
     * Reads the colour from the text layout style of the first node with that text.
     */
    private fun colorOf(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        node(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
        return results[0].layoutInput.style.color
    }

    @Test
    fun sectionsShowServerDataAndLinksOpenTheirPages() {
        waitFor("Карта № 2000001")
        waitFor("Баллы: 150")
        waitFor("Иванова Мария Петровна")
        waitFor("Филиал на Мира")

        click("Скидка 10% на первый приём")
        waitFor("Для новых пациентов при записи через приложение.")
        back()

        click("Карта № 2000001")
        // The card page shows the seeded points and discount.
        viewText(R.id.tv_points, "150")
        viewText(R.id.tv_discount, "5%")
        home()

        click("Филиал на Мира")
        viewText(ru.jalnezo.andromeda.R.id.andromeda_branch_tv_address, "г. Пермь, ул. Мира, 45")
        clickView(ru.jalnezo.andromeda.R.id.andromeda_branch_btn_workers)
        waitFor("Кузнецова Ольга Сергеевна")
        // The branch's worker list is filtered to that branch, so the record's doctor is absent.
        compose.onNodeWithText("Иванова Мария Петровна").assertDoesNotExist()
        back()
        clickView(ru.jalnezo.andromeda.R.id.andromeda_branch_btn_services)
        compose.onAllNodes(hasText("Услуги") and hasClickAction()).onLast().assertIsSelected()
        back()
        clickView(ru.jalnezo.andromeda.R.id.andromeda_clinics_btn_record)
        waitFor("Шаг 1.")
        back()
        clickView(ru.jalnezo.andromeda.R.id.andromeda_btn_home)
        compose.onAllNodes(hasText("Главная") and hasClickAction()).onLast().assertIsSelected()

        click("Налоговый вычет")
        waitFor("Справок пока нет")
        // The ordered certificate is for last year; for example in 2025 it is "Справка за 2024
        // год".
        val year = Calendar.getInstance().get(Calendar.YEAR) - 1
        click("Заказать справку")
        waitFor("Справка за $year год")
        node("В обработке")
        compose.onNodeWithText("За $year год").assertDoesNotExist()
        home()

        // Each link must land on a page whose navigation item is selected.
        for ((link, page) in listOf("Полис ДМС" to "Профиль", "Документ, удостоверяющий личность" to "Профиль",
                "Специалисты" to "Специалисты", "Услуги" to "Услуги")) {
            click(link)
            compose.onAllNodes(hasText(page) and hasClickAction()).onLast().assertIsSelected()
            home()
        }
    }

    @Test
    fun receptionSheetOpensReceptionsPageOnThatRecord() {
        // Opens the second record's sheet; the receptions page must then show only that record's
        // service.
        click("Смирнов Алексей Игоревич")
        click("Перейти к записи")
        waitFor("Подтверждённые")
        node("• Приём терапевта повторный")
        compose.onNodeWithText("• Приём терапевта первичный").assertDoesNotExist()
    }

    @Test
    fun pointsExpiryNotificationOpensBonusHistoryMarkingSoonestAndPastPoints() {
        // The points-expiry notification is tapped: the launcher passes its type on to the main screen.
        scenario.close()
        // Id 7, sent now, with the type code of the points-expiry notification type.
        PushNotificationHelper.sendPushNotification(context, NotificationApp(1, 7, "Баллы", "Баллы скоро сгорят", date(0),
            null, false, false, NotificationType.ClinicMessage, "", ApplicationNotificationType.SiMedLoyaltyExpirePoints.typeCode,
            0, "", false, 0, 0))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Creates the splash screen from the intent saved in the notification's content intent, as
        // a tap would.
        Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notifications.last().contentIntent).savedIntent).create()
        // Takes queued started-activity intents until none are left and launches the last one
        // aimed at the main screen.
        scenario = ActivityScenario.launch(generateSequence { shadowOf(context).nextStartedActivity }
            .last { it.component?.className == MainIntentAndListener::class.java.name })
        waitFor("Бонусы с ограниченным сроком")
        waitFor("30")
        // 30 points expire soonest, so they use the warning colour.
        assertEquals(Color(ContextCompat.getColor(context, R.color.colorWarning)), colorOf("30"))
        // The 20 points are already expired and use the placeholder colour.
        assertEquals(Color(ContextCompat.getColor(context, R.color.placeholderText)), colorOf("20"))
        assertEquals(Color(ContextCompat.getColor(context, R.color.colorBlackText)), colorOf("50"))

        // Turned with the page scrolled down: the card is brought to the same place again.
        val cardTop = { compose.onAllNodes(hasText("Карта № 2000001")).onFirst().getBoundsInRoot().top.value }
        val top = cardTop()
        node("Филиал на Мира").performScrollTo()
        scenario.recreate()
        waitFor("Бонусы с ограниченным сроком")
        // Allows a tolerance of 1 px between the card top before and after recreation.
        assertEquals(top, cardTop(), 1f)
    }

    @Test
    fun servicesFilterNarrowsAndEmptySearchListsNothing() {
        waitFor("Иванова Мария Петровна")
        // Nothing matches, so both result headers are hidden.
        compose.onNode(hasSetTextAction()).performTextInput("Нейрохирург")
        waitFor("Ничего не найдено")
        compose.onNodeWithText("Специальность").assertDoesNotExist()
        compose.onNodeWithText("Услуга").assertDoesNotExist()

        // Replaces the whole query, not appending to "Нейрохирург".
        compose.onNode(hasSetTextAction()).performTextReplacement("ЭКГ")
        click("ЭКГ с расшифровкой")
        waitFor("Консультация кардиолога")
        compose.onNode(hasSetTextAction()).performTextInput("Терап")
        waitFor("Приём терапевта первичный")
        // Waits until the cardiologist entries disappear, since filtering may lag behind the
        // typing.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Кардиолог")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Педиатр").assertDoesNotExist()
    }
}
