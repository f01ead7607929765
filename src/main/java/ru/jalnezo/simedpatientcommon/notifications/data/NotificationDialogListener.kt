/*
 * Logs the outcome of sending a notification-dialog answer: the action GUID on success, the
 * exception on failure. A null result logs "null" as the GUID.
 */
package ru.jalnezo.simedpatientcommon.notifications.data

import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener

class NotificationDialogListener : OnAsynchronousProcessingChangesListener<CreateActionResponse> {
    override fun onPostExecute(result: CreateActionResponse?) {
        SLogger.i("NotificationDialog", "Ответ отправлен, действие ${result?.ActionGUID}")
    }

    override fun onError(ex: Exception?) {
        SLogger.e("NotificationDialog", "Ответ не отправлен: $ex")
    }
}
