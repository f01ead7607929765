/*
 * Logs the user out and returns to phone login. It first unregisters Firebase tokens, then stops
 * the authorization checker and wipes stored data and the user model. Next it cancels shown
 * notifications and finally starts PhoneLoginActivity.
 */
package ru.jalnezo.simedpatientcommon.start

import android.app.NotificationManager
import android.content.Context

import androidx.activity.ComponentActivity

import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.helpers.ServiceHelper
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/**
 * Suspends, so it must be called from a coroutine. If token unregistering throws, none of the
 * later steps run.
 */
internal suspend fun logOutAndReturnToLogin(userModel: UserDataViewModel, context: ComponentActivity) {
    userModel.unregisterAllFirebaseTokens()

    // останавливаем сервис проверки авторизации
    ServiceHelper.StopService(context, AuthorizationCheckerService::class.java)

    // Удаляем сохранённые данные приложения
    ApplicationDataManager.getInstance(context).remove()

    userModel.clear()

    // Any failure while cancelling notifications is swallowed, so the login screen still opens.
    try {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    } catch (_: Exception) {
    }

    startNewActivity(context, PhoneLoginActivity::class.java)
}
