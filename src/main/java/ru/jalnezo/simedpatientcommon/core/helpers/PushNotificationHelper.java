/*
 * Shows a NotificationApp as a system notification on one fixed channel. sendPushNotification
 * creates an instance and calls build. On Android 8 and later, build first makes sure the channel
 * exists. It then fills the title and an expandable text and attaches a tap action if the app has
 * a launcher activity. The notification id is used as both the notify id and the PendingIntent
 * request code, so a later notification with the same id replaces the earlier one and its tap
 * intent.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.jalnezo.simedpatientcommon.core.constants.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;

/**
 * Показывает сохранённое уведомление в шторке. Нажатие открывает приложение с id уведомления и
 * кодом ApplicationNotificationType в extras.
 */
public class PushNotificationHelper {

    /**
     * Channel creation and the builder must use this same id, or on Android 8 and later the
     * notification goes to a channel that does not exist.
     */
    public static final String CHANNEL_ID = "clinic_notifications";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";

    private final Context context;
    private final NotificationApp notification;

    private PushNotificationHelper(Context context, NotificationApp notification) {
        // Only the application context is kept, so the helper never holds on to an activity passed
        // in.
        this.context = context.getApplicationContext();
        this.notification = notification;
    }

    public static PushNotificationHelper newInstance(Context context, NotificationApp notification) {
        return new PushNotificationHelper(context, notification);
    }

    public static void sendPushNotification(Context context, NotificationApp notification) {
        newInstance(context, notification).build();
    }

    public static ApplicationNotificationType getNotificationType(int code) {
        ApplicationNotificationType type = ApplicationNotificationType.getValue(code);
        // A code that getValue does not map becomes unknown, so build always has a type whose
        // getTypeCode it can read.
        return type == null ? ApplicationNotificationType.unknown : type;
    }

    public void build() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again does not duplicate
        // it, so this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Уведомления клиники",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An app with no icon in its manifest reports 0, and a notification without a valid small
        // icon is rejected, so a system info icon is used instead.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
                .setAutoCancel(true);
        // The result is null when the package has no launcher activity; the notification is then
        // posted with no tap action.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, notification.getNotificationId());
            // The stored code comes after mapping, so an unrecognised target type reaches the
            // activity as the code of unknown.
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, getNotificationType(notification.getTargetType()).getTypeCode());
            // The notification id as request code keeps the intents of different notifications
            // apart. FLAG_UPDATE_CURRENT swaps in the new extras for the same id, and an explicit
            // mutability flag is required when targeting Android 12 or newer.
            builder.setContentIntent(PendingIntent.getActivity(context, notification.getNotificationId(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        manager.notify(notification.getNotificationId(), builder.build());
    }
}
