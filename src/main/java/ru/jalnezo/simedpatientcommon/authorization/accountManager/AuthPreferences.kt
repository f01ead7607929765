package ru.jalnezo.simedpatientcommon.authorization.accountManager

import android.content.Context

/**
 * Настройки входа: токен, выданный сервером при подтверждении телефона. Им подписываются
 * запросы от имени владельца учётной записи (удаление профиля).
 */
class AuthPreferences(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun setToken(token: String) {
        preferences.edit().putString(KEY_TOKEN, token).apply()
    }

    fun getToken(): String? = preferences.getString(KEY_TOKEN, null)

    fun removePreferences(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }

    companion object {
        private const val PREFERENCES = "AuthPreferences"
        private const val KEY_TOKEN = "token"
    }
}
