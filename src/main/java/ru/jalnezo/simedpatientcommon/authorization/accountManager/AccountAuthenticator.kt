/*
 * Keeps the signed-in phone number in the private SharedPreferences file "Account". Writes use
 * apply, so they reach disk asynchronously while reads see the new value at once.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager

import android.content.Context

class AccountAuthenticator(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun addAccount(phone: String) {
        preferences.edit().putString(KEY_PHONE, phone).apply()
    }

    fun getAccountPhone(): String? = preferences.getString(KEY_PHONE, null)

    fun removeAccount() {
        // clear removes every key in the "Account" file, not only the phone.
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREFERENCES = "Account"
        private const val KEY_PHONE = "phone"
    }
}
