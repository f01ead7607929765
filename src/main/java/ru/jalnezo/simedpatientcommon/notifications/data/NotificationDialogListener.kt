package ru.jalnezo.simedpatientcommon.notifications.data

import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener

/**
 * Ответ клиники на подтверждение записи только пишется в лог.
 */
class NotificationDialogListener : OnAsynchronousProcessingChangesListener<CreateActionResponse> {
    override fun onPreExecute() {}

    override fun doInBackground() {}

    override fun onCancelled() {}

    override fun onPostExecute(result: CreateActionResponse?) {
        SLogger.i("NotificationDialog", "Ответ отправлен, действие ${result?.ActionGUID}")
    }

    override fun onError(ex: Exception?) {
        SLogger.e("NotificationDialog", "Ответ не отправлен: $ex")
    }
}
