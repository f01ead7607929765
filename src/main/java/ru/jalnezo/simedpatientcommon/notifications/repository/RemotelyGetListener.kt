/*
 * Logs the outcome of reading application data. The response is printed with the data class's
 * generated toString, so the stored string appears in the log. A failure logs the exception.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository

import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataResponse

class RemotelyGetListener : OnAsynchronousProcessingChangesListener<GetFromAppDataResponse> {
    override fun onPostExecute(result: GetFromAppDataResponse?) {
        SLogger.i("RemotelyRepository", "Данные получены: $result")
    }

    override fun onError(ex: Exception?) {
        SLogger.e("RemotelyRepository", "Данные не получены: $ex")
    }
}
