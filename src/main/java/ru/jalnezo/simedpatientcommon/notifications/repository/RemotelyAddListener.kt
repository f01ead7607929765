/*
 * Logs the outcome of saving application data: the returned string on success, the exception on
 * failure. It uses the same tag as the read listener.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository

import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener

class RemotelyAddListener : OnAsynchronousProcessingChangesListener<String> {
    override fun onPostExecute(result: String?) {
        SLogger.i("RemotelyRepository", "Данные сохранены: $result")
    }

    override fun onError(ex: Exception?) {
        SLogger.e("RemotelyRepository", "Данные не сохранены: $ex")
    }
}
