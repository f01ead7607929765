/*
 * After device boot, reloads the saved user and, when one exists, schedules a background alarm
 * that requests messages for that user at the application's clinic; without a user it only shows a
 * debug toast.
 */
package ru.jalnezo.simplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator;

public class AndromedaBootReceiver extends BroadcastReceiver {
    public AndromedaBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than boot completed is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Context con = context.getApplicationContext();
            try {
                ToastMaster.Debug( con, "myapp - Запуск MessagesHttpAlarmManager" +  context.getApplicationContext().getPackageName());
                // LoadFromDB returns the manager, so getCurrentUser reads the freshly loaded data;
                // it is null when no user is saved.
                UserDataModel userModel  = UserDataManager.getInstance(con).LoadFromDB().getCurrentUser();
                if (null != userModel) {

                    // The request asks only for new messages of type 0 and is keyed by phone,
                    // clinic id and a barcode looked up from that clinic id and the patient id.
                    GetMessagesRequest msg = new GetMessagesRequest();
                    msg.onlyNew = true;
                    msg.messageType = 0;
                    msg.phone = userModel.Phone;
                    msg.medorgId =
                            ClinicDataManager.getInstance(con).getApplicationClinicId();
                    msg.barcode =
                            UserDataManager.getInstance(con).getBarcodeObserver(msg.medorgId, userModel.PatientId);
                    // The alarm is created with the application context rather than the receiver's
                    // context.
                    BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(con.getApplicationContext(), msg);

                } else {
                    ToastMaster.Debug( con, "Не создан пользователь, чтобы запустить менеджер сообщений");
                }
            } catch (Exception er) {
                // Any exception is only shown as a debug toast, so a failure here does not crash
                // the receiver at boot.
                ToastMaster.Debug( con, er.toString());
            }
        }
    }
}
