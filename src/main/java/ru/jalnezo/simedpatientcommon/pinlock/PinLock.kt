/*
 * Wraps app content in a composable that slides a PIN lock screen over it while locking is enabled
 * and the lock state is set. The mode state moves from CreatePin to ConfirmPin to UnlockPin, and
 * the lockScreen state decides whether the overlay shows. Broadcast receivers, registered on
 * ON_START and unregistered on ON_STOP, let other code lock the screen or force a new PIN to be
 * created. Each change of lock state is passed to an activity-scoped view model, and each unlock
 * calls updateLastActive on the manager.
 */
package ru.jalnezo.simedpatientcommon.pinlock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.core.AppStateViewModel

@Composable
fun PinLock(
    enabled: Boolean = true,
    pinLength: Int = 4,
    onUnlocked: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val activity = LocalActivity.current as ComponentActivity
    // Scoped to the activity, so every composable in the same activity reads the same lock flag.
    val appStateViewModel = viewModel<AppStateViewModel>(activity)
    val manager = remember { PinLockManager.getInstance(activity) }
    val fingerprintManager = remember { FingerprintManager(activity) }
    val pinState = remember { mutableStateOf("") }
    val mode =
        remember { mutableStateOf(if (manager.isPinExists()) PinLockMode.UnlockPin else PinLockMode.CreatePin) }
    // Starts locked if the manager says so, or whenever no PIN exists yet, so a first run shows
    // the create screen.
    val lockScreen = remember { mutableStateOf(manager.shouldLockScreen() || mode.value == PinLockMode.CreatePin) }
    val lockBroadcastReceiver = remember {
        object : BroadcastReceiver() {
            // Locks the screen on request while a PIN is set
            override fun onReceive(context: Context, intent: Intent) {
                // Does nothing while a PIN is being created or confirmed, or when locking is
                // disabled, so a lock request cannot interrupt setup.
                if (enabled && mode.value == PinLockMode.UnlockPin) {
                    lockScreen.value = true
                }
            }
        }
    }
    val pinResetBroadcastReceiver = remember {
        object : BroadcastReceiver() {
            // After a reset the user has to create a new PIN
            override fun onReceive(context: Context, intent: Intent) {
                // Leaves lockScreen unchanged, so the create screen appears only when the screen
                // is locked.
                mode.value = PinLockMode.CreatePin
            }
        }
    }
    val fingerprintError = remember { mutableStateOf<String?>(null) }

    // Rechecked on each resume only in UnlockPin mode, so coming back during setup keeps the setup
    // screen.
    LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) {
        if (mode.value == PinLockMode.UnlockPin) {
            lockScreen.value = manager.shouldLockScreen()
        }
    }
    // Paired with the ON_STOP block, so each receiver is registered at most once at a time.
    LifecycleEventEffect(event = Lifecycle.Event.ON_START) {
        ContextCompat.registerReceiver(
            activity,
            lockBroadcastReceiver,
            IntentFilter(PinLockManager.ACTION_LOCK_SCREEN),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            activity,
            pinResetBroadcastReceiver,
            IntentFilter(PinLockManager.ACTION_PIN_RESET),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    LifecycleEventEffect(event = Lifecycle.Event.ON_STOP) {
        activity.unregisterReceiver(lockBroadcastReceiver)
        activity.unregisterReceiver(pinResetBroadcastReceiver)
    }
    // Runs on the first composition and after each change of lockScreen.
    LaunchedEffect(key1 = lockScreen.value) {
        if (!lockScreen.value) manager.updateLastActive()
        appStateViewModel.setIsScreenLocked(lockScreen.value)
    }

    Box {
        content()

        AnimatedVisibility(
            visible = enabled && lockScreen.value,
            enter = slideInVertically(animationSpec = tween(500)) { it },
            exit = slideOutVertically(animationSpec = tween(500, 250)) { it }
        ) {
            // Returns true when the entry is accepted and false when it is rejected.
            val onPin = remember(manager, scope, onUnlocked) {
                { pin: String ->
                    when (mode.value) {
                        PinLockMode.CreatePin -> {
                            pinState.value = pin
                            mode.value = PinLockMode.ConfirmPin
                            true
                        }

                        PinLockMode.ConfirmPin -> {
                            // For example, entering 1234 and then confirming with 1243 returns to
                            // CreatePin and yields false. The next entry overwrites the stored
                            // first PIN.
                            if (pinState.value != pin) {
                                mode.value = PinLockMode.CreatePin
                                false
                            } else {
                                // The screen unlocks only if setPin returns true. Otherwise it
                                // stays locked in ConfirmPin mode.
                                lockScreen.value = !manager.setPin(pin)
                                if (!lockScreen.value) {
                                    scope.launch {
                                        // The mode switches 100 ms after lockScreen turns false,
                                        // so it changes while the overlay is already sliding out.
                                        delay(100)
                                        mode.value = PinLockMode.UnlockPin
                                    }
                                    onUnlocked?.invoke()
                                }
                                true
                            }
                        }

                        PinLockMode.UnlockPin -> {
                            // A wrong PIN returns false and keeps the screen locked.
                            val result = manager.verifyPin(pin)
                            lockScreen.value = !result
                            result
                        }

                        else -> {
                            // Any other mode accepts the input without doing anything.
                            true
                        }
                    }
                }
            }

            val onFingerprint = remember(fingerprintManager) {
                {
                    // Success unlocks and failure locks. The error text, or null, is stored each
                    // time.
                    fingerprintManager.authenticate { success, errorText ->
                        lockScreen.value = !success
                        fingerprintError.value = errorText
                    }
                }
            }

            PinLockScreen(
                mode = mode.value,
                pinLength = pinLength,
                onPin = onPin,
                fingerprintAvailable = fingerprintManager.isAvailable(),
                onFingerprint = onFingerprint
            )
        }
    }
}
