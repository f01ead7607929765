/*
 * Returns the push token, preferring the copy saved in TokenModel. It fetches and saves a new
 * token only when none is stored, and returns null when fetching yields none.
 */
package ru.jalnezo.simedpatientcommon.notifications.service

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel

object FirebaseMessageService {

    /** Полученный токен сохраняется в TokenModel; выход из приложения его удаляет. */
    @JvmStatic
    fun getFirebaseToken(context: Context): String? {
        TokenModel.load(context)?.let { return it }
        val token = FirebaseMessaging.getInstance().getToken(context) ?: return null
        TokenModel.save(context, token)
        return token
    }
}
