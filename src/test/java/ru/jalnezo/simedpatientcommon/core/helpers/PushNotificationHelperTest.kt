/*
 * Checks that push type codes map to application notification types, with unknown codes mapped to
 * unknown, and that a sent notification is posted on the helper's channel under the notification's
 * own id.
 */
package ru.jalnezo.simedpatientcommon.core.helpers

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.constants.ApplicationNotificationType
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType

@RunWith(RobolectricTestRunner::class)
class PushNotificationHelperTest {

    @Test
    fun knownCodesMapToTheirTypeAndUnknownToUnknown() {
        assertEquals(ApplicationNotificationType.reception_record, PushNotificationHelper.getNotificationType(1))
        assertEquals(ApplicationNotificationType.SiMedLoyaltyExpirePoints, PushNotificationHelper.getNotificationType(106))
        // Code 4 has no mapping, so it gives unknown instead of failing.
        assertEquals(ApplicationNotificationType.unknown, PushNotificationHelper.getNotificationType(4))
    }

    @Test
    fun notificationIsPostedUnderItsStoredId() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // The second argument, 12, is the id the notification manager must find it under.
        val n = NotificationApp(1, 12, "Авторизация", "Петров Иван авторизовался", "2025-01-01T10:00:00", null,
            false, false, NotificationType.AuthorizationResult, "", 0, 0, "", false, 0, 0)
        PushNotificationHelper.sendPushNotification(context, n)
        val shadow = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The Robolectric shadow manager looks up the posted notification by that id.
        val posted = shadow.getNotification(12)
        assertEquals("Петров Иван авторизовался", shadowOf(posted).contentText)
        // The channel must be the helper's CHANNEL_ID constant.
        assertEquals(PushNotificationHelper.CHANNEL_ID, posted.channelId)
    }
}
