/*
 * Runs one polling loop on the IO dispatcher, shared through the companion singleton. Each pass
 * reads the ACTIONS table, sends the GUIDs of waiting rows in one request, runs the handler for
 * each returned result and deletes its rows, then sleeps ten seconds. The context and job fields
 * are guarded by the instance monitor through @Synchronized. Calling start() before any
 * start(context) does nothing.
 */
package ru.jalnezo.simedpatientcommon.core.actions

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.GetActionResultsRequest
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper

/**
 * Между start и stop опрашивает сервер о результатах ожидающих действий и применяет каждый
 * результат обработчиком его типа (ActionsConverter); обработанное действие удаляется из БД.
 * Контекст приложения передаёт start(context) (ActionsViewModel); start() продолжает с ним.
 */
class ActionsService private constructor() {
    /**
     * Holds only the application context; replacing it restarts the loop, so a job never keeps
     * polling with an old context.
     */
    private var context: Context? = null
    private var job: Job? = null

    @Synchronized
    fun start(context: Context) {
        // Identity check on applicationContext: repeated calls from the same app keep the running
        // job, and start() then returns early because that job is active.
        if (this.context !== context.applicationContext) {
            stop()
            this.context = context.applicationContext
        }
        start()
    }

    @Synchronized
    fun start() {
        val ctx = context ?: return
        // Prevents a second concurrent loop; a cancelled or finished job is replaced by a new one.
        if (job?.isActive == true) return
        // The scope is not kept anywhere; cancelling job is what ends the loop, and delay is the
        // main cancellation point between passes.
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                checkActions(ctx)
                // The ten seconds run from the end of one pass, so a slow request stretches the
                // whole cycle.
                delay(PERIOD_MS)
            }
        }
    }

    @Synchronized
    fun stop() {
        // A pass already past the network call still handles and deletes all of its results; the
        // cancellation then surfaces at delay.
        job?.cancel()
        job = null
    }

    private suspend fun checkActions(context: Context) {
        try {
            DBHelper(context).use { db ->
                val actionsDb = ActionsDBHelper(db)
                // Rows whose waiting flag is false are ignored; an empty list skips the network
                // call, and the return leaves use, so the DB is still closed.
                val waiting = actionsDb.readAllActions().filter { it.waiting }
                if (waiting.isEmpty()) return
                // distinct collapses rows that share a GUID: rows with GUIDs A, A, B send [A, B].
                val request = GetActionResultsRequest(
                    DataPathDefault.clinicIdLoadFromXml(context),
                    waiting.map { it.actionGUID }.distinct()
                )
                for (result in ApiClient.getService(context).getActionResults(request)) {
                    // Results for GUIDs that are not in this pass's waiting list are skipped, and
                    // nothing is deleted for them.
                    val action = waiting.firstOrNull { it.actionGUID == result.ActionGUID } ?: continue
                    // Обработчик сам проходит все действия с этим GUID. Упавший обработчик с тем же
                    // ответом упадёт снова, поэтому действие удаляется и тогда.
                    try {
                        ActionsConverter.toHandler(context, action, result.Data).run()
                    } catch (e: Exception) {
                        Log.e(TAG, "${action.actionType} ${action.actionGUID}: $e")
                    }
                    // Deletes every row with this GUID, waiting or not.
                    actionsDb.removeActionsAt(result.ActionGUID)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not logged as a failure and ends the coroutine.
            throw e
        } catch (e: Exception) {
            // Any other failure, whether DB, network or parsing, is logged; the same rows are
            // tried again after the delay.
            Log.w(TAG, "Не удалось получить результаты действий: $e")
        }
    }

    companion object {
        private const val TAG = "ActionsService"
        private const val PERIOD_MS = 10_000L
        private val instance = ActionsService()

        @JvmStatic
        fun getInstance(): ActionsService = instance
    }
}
