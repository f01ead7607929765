package ru.jalnezo.simedpatientcommon.authorization

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.ConfirmPhoneRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.CreateAuthorizationRequest
import ru.jalnezo.simedpatientcommon.core.api.requests.PhoneCodeRequest
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBContract.SETTINGS
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID

const val PHONE = "9001234567"

/** Forgets an earlier test's Application kept by androidx's static view model factory, and the app's singletons. */
fun freshState(context: Context) {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    ApplicationDataManager.getInstance(context).remove()
}

/** Runs the main looper and its clock until the condition holds. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Не дождались" }
        Thread.sleep(20)
    }
}

/** The code the server keeps for the phone: asking again in debug mode returns it. */
fun pendingCode(context: Context): String =
    runBlocking { ApiClient.getService(context).sendPhoneCode(PhoneCodeRequest(PHONE, true)).code!! }

/** Signs the phone in on the server and lets the clinic approve it; returns the token. */
fun signInOnServer(context: Context): String = runBlocking {
    val api = ApiClient.getService(context)
    val token = api.confirmPhoneCode(ConfirmPhoneRequest(PHONE, pendingCode(context))).token
    api.checkAuthorization(ActionGUID(api.createAuthorization(CreateAuthorizationRequest(1, PHONE, token)).guid))
    token
}

/** Stores a clinic's setting in the app's settings table. */
fun putSetting(context: Context, clinicId: Int, key: String, value: String) {
    DBHelper(context).writableDatabase.insertWithOnConflict(SETTINGS.TABLE, null, ContentValues().apply {
        put(SETTINGS.CLINIC_ID, clinicId); put(SETTINGS.KEY, key); put(SETTINGS.VALUE, value)
    }, SQLiteDatabase.CONFLICT_REPLACE)
}
