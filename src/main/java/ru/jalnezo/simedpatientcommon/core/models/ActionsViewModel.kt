/*
 * Starts the shared ActionsService.
 */
package ru.jalnezo.simedpatientcommon.core.models

import android.content.Context
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService

/**
 * Опрос результатов действий в контексте приложения.
 */
class ActionsViewModel(context: Context) {
    /**
     * The application context is used so that no activity is passed on to the shared service.
     */
    private val context = context.applicationContext

    fun start() = ActionsService.getInstance().start(context)
}
