/*
 * Schedules a repeating, inexact alarm that broadcasts the JSON-serialized messages request to
 * BackgroundHttpReceiver every fifteen minutes, first firing one interval from now.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.Gson;

import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;

public class BackgroundAlarmManagerCreator {

    public static final long INTERVAL_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Повторный вызов заменяет прежний будильник: PendingIntent тот же, меняется только запрос.
     */
    public static void createBackgroundHttpAlarmManager(Context context, GetMessagesRequest request) {
        Intent intent = new Intent(context, BackgroundHttpReceiver.class);
        // The extra key must match what the receiver reads, because the receiver rebuilds the
        // request from this JSON with Gson.
        intent.putExtra(BackgroundHttpReceiver.EXTRA_REQUEST, new Gson().toJson(request));
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // Inexact repeating lets the system batch the alarm with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, operation);
    }
}
