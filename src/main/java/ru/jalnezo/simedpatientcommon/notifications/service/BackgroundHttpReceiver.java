/*
 * Handles each alarm broadcast off the main thread. goAsync keeps the broadcast alive while a
 * worker thread posts the request, stores every returned message as a notification row and shows
 * it. The owning patient is found once per batch by matching the request's barcode against stored
 * users, falling back to 0.
 */
package ru.jalnezo.simedpatientcommon.notifications.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesResponse;

/**
 * Срабатывает по будильнику BackgroundAlarmManagerCreator: запрашивает новые сообщения клиники,
 * сохраняет их в БД и показывает каждое в шторке. Сервер отдаёт сообщение как новое один раз.
 */
public class BackgroundHttpReceiver extends BroadcastReceiver {
    public static final String TAG = "BackgroundHttpReceiver";
    public static final String EXTRA_REQUEST = "get_messages_request";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the request extra is ignored.
        String json = intent.getStringExtra(EXTRA_REQUEST);
        if (json == null) return;
        GetMessagesRequest request = new Gson().fromJson(json, GetMessagesRequest.class);
        // The thread keeps using the context after onReceive returns, so it takes the application
        // context rather than the receiver's.
        Context app = context.getApplicationContext();
        // finish sits in finally so the broadcast is released even when receiveMessages throws.
        PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                receiveMessages(app, request);
            } finally {
                pendingResult.finish();
            }
        }, TAG).start();
    }

    private static void receiveMessages(Context context, GetMessagesRequest request) {
        String url = DataPathDefault.getServerUrl(context) + context.getString(R.string.get_messages);
        ResponseModel<GetMessagesResponse> response =
                new HttpHelper<GetMessagesResponse>().SendPost(url, request, GetMessagesResponse.class);
        // A failed call or a missing message list stores nothing, and only the exception is
        // logged. An empty list passes this check and stores nothing either.
        if (response.data == null || response.data.messages == null) {
            SLogger.e(TAG, String.valueOf(response.exception));
            return;
        }
        DBHelper db = new DBHelper(context);
        // Returns 0 when no stored user has the request's barcode for that clinic.
        int patientId = findPatientId(db, request);
        for (GetMessagesResponse.Message m : response.data.messages) {
            // A null target GUID is stored as an empty string. The server's type code is converted
            // through PushNotificationHelper.
            NotificationApp notification = new NotificationApp(request.medorgId, 0, m.title, m.text, m.date,
                    null, false, false, NotificationType.ClinicMessage, "",
                    PushNotificationHelper.getNotificationType(m.type).getTypeCode(), m.targetId,
                    m.targetGuid == null ? "" : m.targetGuid, m.withDialog, m.id, patientId);
            // The database row id becomes the notification id before the push is shown.
            notification.setNotificationId((int) db.AddNotification(notification));
            PushNotificationHelper.sendPushNotification(context, notification);
        }
    }

    private static int findPatientId(DBHelper db, GetMessagesRequest request) {
        for (UserDataModel user : db.getUsers()) {
            // A null barcode never matches, so the result is 0. The first user whose stored
            // barcode for this clinic matches wins.
            if (request.barcode != null && request.barcode.equals(db.getUserBarcode(request.medorgId, user.PatientId)))
                return user.PatientId;
        }
        return 0;
    }
}
