/*
 * Tests the background message polling that is scheduled at boot. A boot broadcast with no account
 * schedules no alarm. With a signed-in patient, boot schedules a repeating alarm whose pending
 * intent carries a serialized GetMessagesRequest for that patient's barcode and phone. Firing the
 * alarm makes the background receiver fetch messages from the local server, store them in the
 * notifications table and post a notification for each. Repeated firings store and post only what
 * was not there before. Each test resets the server and removes the account first.
 */
package ru.jalnezo.simplex

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import clinicstub.NotificationRoutes
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.constants.ApplicationNotificationType
import ru.jalnezo.simedpatientcommon.core.database.DBContract.NOTIFICATIONS
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundHttpReceiver

@RunWith(RobolectricTestRunner::class)
class AndromedaBootReceiverTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()
    /**
     * Shadows of the system alarm and notification managers let the tests read scheduled alarms
     * and posted notifications.
     */
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val pushed = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val db = DBHelper(context)

    @Before
    fun setUp() {
        server.reset()
        // The manager is a singleton; the previous test's database must not leak in.
        UserDataManager.getInstance(context).removeAccount()
    }

    /**
     * Stores a patient locally with a clinic 1 card under the barcode, and adds a server patient
     * with the same barcode and phone. The server's PatientId 40 need not match the local id,
     * because stored notifications are expected under the local one.
     */
    private fun signIn(barcode: String): UserDataModel {
        val user = db.AddPatient(UserDataModel().apply {
            Surname = "Петров"; Name = "Иван"; Patronymic = "Иванович"; Birthdate = "1990-05-17"
            Phone = "9001234567"; Gender = "M"
        })!!
        db.AddPatientInClinic(user.PatientId, 1, barcode, false)
        server.patients().add(JsonObject().apply {
            addProperty("PatientId", 40); addProperty("Barcode", barcode); addProperty("Phone", "9001234567")
        })
        return user
    }

    private fun boot() {
        // setPackage limits the broadcast to this app, so its own boot receiver gets it. idle then
        // runs the delivery queued on the main looper.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The alarm goes off; waits for the receiver's background work to end. */
    private fun fire() {
        // This is the repeating alarm set at boot; firing it sends its pending intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver's work runs on threads named with its TAG. Joining each one, for up to ten
        // seconds, lets the database and notification checks see finished results, and the second
        // idle runs anything those threads posted to the main looper.
        Thread.getAllStackTraces().keys.filter { it.name == BackgroundHttpReceiver.TAG }.forEach { it.join(10_000) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** message, target type, target guid and patient of each stored notification, by message id. */
    private fun stored(): List<List<String?>> = db.readableDatabase.query(NOTIFICATIONS.TABLE, arrayOf(NOTIFICATIONS.MESSAGE,
        NOTIFICATIONS.TARGET_TYPE, NOTIFICATIONS.TARGET_GUID, NOTIFICATIONS.PATIENT_ID), null, null, null, null,
        NOTIFICATIONS.MESSAGE_ID).use { c -> generateSequence { if (c.moveToNext()) List(4) { c.getString(it) } else null }.toList() }

    @Test
    fun bootWithoutUserSchedulesNothing() {
        boot()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun bootSchedulesPollingThatStoresAndPushesEachNewMessageOnce() {
        val user = signIn("2000001")
        boot()

        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm must repeat at the interval constant of the alarm creator.
        assertEquals(BackgroundAlarmManagerCreator.INTERVAL_MS, alarm.intervalMs)
        val request = Gson().fromJson(shadowOf(alarm.operation).savedIntent
            .getStringExtra(BackgroundHttpReceiver.EXTRA_REQUEST), GetMessagesRequest::class.java)
        assertEquals("2000001", request.barcode)
        assertEquals("9001234567", request.phone)
        assertTrue(request.onlyNew)

        val routes = NotificationRoutes.current()
        // The expectations below read 104 as ReceptionRecordReminder and 55 as unknown, and expect
        // a target guid to be kept for guid-1.
        routes.addMessage("2000001", 104, "Напоминание", "Завтра в 10:00 приём у терапевта", "guid-1")
        routes.addMessage("2000001", 55, "Клиника", "Новый график работы", null)
        // This message is for barcode 2000002, which belongs to no signed-in patient, so it must
        // not be stored.
        routes.addMessage("2000002", 1, "Запись", "Сообщение другому пациенту", null)
        fire()

        val stored = stored()
        // Only the two messages for 2000001 are expected, in message id order.
        assertEquals(listOf("Завтра в 10:00 приём у терапевта", "Новый график работы"), stored.map { it[0] })
        assertEquals(listOf(ApplicationNotificationType.ReceptionRecordReminder.typeCode,
            ApplicationNotificationType.unknown.typeCode).map { "$it" }, stored.map { it[1] })
        assertEquals("guid-1", stored[0][2])
        assertTrue(stored.all { it[3] == "${user.PatientId}" })
        // The comparison uses sets because the order of notifications is not checked; each
        // notification's content text must be one stored message.
        assertEquals(stored.map { it[0] }.toSet(),
            pushed.allNotifications.map { shadowOf(it).contentText.toString() }.toSet())

        // A second firing with no added message must leave both counts at 2.
        fire()
        assertEquals(2, stored().size)
        assertEquals(2, pushed.allNotifications.size)

        // One new message must add exactly one row and one notification.
        routes.addMessage("2000001", 1, "Запись", "Запись подтверждена", "guid-2")
        fire()
        assertEquals(3, stored().size)
        assertEquals(3, pushed.allNotifications.size)
    }
}
