package ru.jalnezo.simedpatientcommon.pinlock

import android.content.Context
import android.content.Intent
import java.security.MessageDigest
import senatorov.roman.simedpatient_security.managers.LockManager

/**
 * PIN-код приложения (хранится его хэш), время последней активности и проверка тайм-аута блокировки.
 * Тайм-аут берётся из AppLock; пока блокировка приложения не включена, экран по тайм-ауту не блокируется.
 * Одно состояние блокировки на всё приложение: разблокировка на любом экране снимает её везде.
 */
class PinLockManager private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private var lastActive = prefs.getLong(KEY_LAST_ACTIVE, 0L)
    private var locked = false

    fun isPinExists(): Boolean = prefs.contains(KEY_PIN)

    fun isLocked(): Boolean = locked

    /**
     * Блокирует, если PIN задан и с последней активности прошло больше тайм-аута; снимает блокировку
     * только updateLastActive.
     */
    @Synchronized
    fun shouldLockScreen(): Boolean {
        if (!isPinExists()) return false
        val timeout = LockManager.getInstance().appLock?.timeout ?: return locked
        if (System.currentTimeMillis() - lastActive > timeout) locked = true
        return locked
    }

    @Synchronized
    fun updateLastActive() {
        locked = false
        lastActive = System.currentTimeMillis()
    }

    /**
     * Пока экран заблокирован, время активности не сдвигается.
     */
    @Synchronized
    fun saveLastActive() {
        if (locked) return
        lastActive = System.currentTimeMillis()
        prefs.edit().putLong(KEY_LAST_ACTIVE, lastActive).apply()
    }

    /**
     * Касание после простоя дольше тайм-аута блокирует экран, а не продлевает работу.
     */
    fun onUserInteraction() {
        if (locked) return
        if (shouldLockScreen())
            context.sendBroadcast(Intent(ACTION_LOCK_SCREEN).setPackage(context.packageName))
        else
            updateLastActive()
    }

    fun setPin(pin: String): Boolean {
        val saved = prefs.edit().putString(KEY_PIN, hash(pin)).commit()
        if (saved) updateLastActive()
        return saved
    }

    fun verifyPin(pin: String): Boolean = isPinExists() && prefs.getString(KEY_PIN, null) == hash(pin)

    /**
     * Забывает PIN (при выходе из учётной записи); экраны с блокировкой переходят к созданию нового.
     */
    fun resetPin() {
        prefs.edit().clear().apply()
        synchronized(this) {
            locked = false
            lastActive = 0L
        }
        context.sendBroadcast(Intent(ACTION_PIN_RESET).setPackage(context.packageName))
    }

    private fun hash(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        const val ACTION_LOCK_SCREEN = "ru.jalnezo.LOCK_SCREEN"
        const val ACTION_PIN_RESET = "ru.jalnezo.PIN_RESET"
        private const val PREFS = "pin_lock"
        private const val KEY_PIN = "pin"
        private const val KEY_LAST_ACTIVE = "last_active"
        private var instance: PinLockManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PinLockManager {
            val app = context.applicationContext
            if (instance?.context !== app) instance = PinLockManager(app)
            return instance!!
        }
    }
}
