/*
 * Robolectric test of the specialists page. A specialty filter hides a doctor of another
 * specialty, and a doctor's info page leads to booking. Booking from there opens directly on that
 * doctor's time slots.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.click
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.launchSignedIn
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.waitFor

@RunWith(RobolectricTestRunner::class)
class WorkersPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun listsWorkersOfDoctorAndInfoPageRecords() {
        launchSignedIn(context, ClinicServer.start())
        compose.click("Специалисты")
        compose.waitFor("Иванова Мария Петровна")
        compose.click("Педиатр")
        // The filter is applied once the other specialty's doctor has no node left.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Иванова Мария Петровна")).fetchSemanticsNodes().isEmpty()
        }
        compose.click("Смирнов Алексей Игоревич")
        compose.waitFor("взрослых и детей от 0 до 18 лет")
        compose.click("Записаться")

        // The worker is chosen, so the booking opens on his free time in the app's branch.
        compose.click("Петров Иван Иванович")
        compose.waitFor("Шаг 3. Выбор даты и времени")
        compose.waitFor("11:30")
        // A time outside his free time in this branch must not be offered.
        compose.onNodeWithText("10:30").assertDoesNotExist()
    }
}
