/*
 * Shows a full-screen PIN pad, with an optional logo, over the app until the shared PinLockManager
 * reports it unlocked. A correct 4-digit PIN or a successful fingerprint check calls unlock, which
 * records activity on the manager before closing the screen. onResume closes the screen when the
 * manager already reports the app as unlocked, so an unlock done on another screen also dismisses
 * it. Back sends the whole task to the background instead of closing the screen.
 */
package ru.jalnezo.simedpatientcommon

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import ru.jalnezo.simedpatientcommon.pinlock.FingerprintManager
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager
import ru.jalnezo.simedpatientcommon.pinlock.PinLockMode
import ru.jalnezo.simedpatientcommon.pinlock.PinLockScreen
import senatorov.roman.simedpatient_security.managers.LockManager

/**
 * Экран блокировки поверх экрана, возобновлённого после тайм-аута. Закрывается, когда приложение
 * разблокировано (здесь или на другом экране); «Назад» уводит приложение в фон, не снимая блокировку.
 */
class CustomPinActivity : FragmentActivity() {
    private lateinit var manager: PinLockManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent and before onResume, which reads it, so the lateinit property is
        // always initialised when it is used.
        manager = PinLockManager.getInstance(this)
        val fingerprintManager = FingerprintManager(this)
        // 0 stands for "no logo": a null appLock or a missing logoId both end here, and the Image
        // below is then skipped.
        val logoId = LockManager.getInstance().appLock?.logoId ?: 0
        // Registered with this activity as lifecycle owner, so it overrides the default finish on
        // Back; the task goes to the background and the lock screen stays on top for the next
        // return.
        onBackPressedDispatcher.addCallback(this) { moveTaskToBack(true) }

        setContent {
            Column(
                modifier = Modifier.fillMaxSize().background(Color.White),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (logoId != 0)
                    Image(
                        painter = painterResource(logoId),
                        contentDescription = null,
                        modifier = Modifier.padding(top = 40.dp).size(80.dp)
                    )
                // The Boolean from verifyPin goes back to PinLockScreen unchanged through also;
                // unlock runs only when it is true.
                PinLockScreen(
                    mode = PinLockMode.UnlockPin,
                    pinLength = 4,
                    onPin = { pin -> manager.verifyPin(pin).also { if (it) unlock() } },
                    fingerprintAvailable = fingerprintManager.isAvailable(),
                    onFingerprint = {
                        fingerprintManager.authenticate { success, _ -> if (success) unlock() }
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so returning to this screen after an unlock
        // elsewhere closes it at once.
        if (!manager.isLocked()) finish()
    }

    private fun unlock() {
        // The last-active time is recorded before finish, so the manager no longer counts the app
        // as idle when the screen below resumes.
        manager.updateLastActive()
        finish()
    }
}
