package ru.jalnezo.simedpatientcommon.notifications.repository

import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener

/**
 * Ответ на сохранение данных приложения на сервере только пишется в лог.
 */
class RemotelyAddListener : OnAsynchronousProcessingChangesListener<String> {
    override fun onPreExecute() {}

    override fun doInBackground() {}

    override fun onCancelled() {}

    override fun onPostExecute(result: String?) {
        SLogger.i("RemotelyRepository", "Данные сохранены: $result")
    }

    override fun onError(ex: Exception?) {
        SLogger.e("RemotelyRepository", "Данные не сохранены: $ex")
    }
}
