/*
 * Fingerprint sign-in for one ComponentActivity, with the outcome reported through a single
 * (success, errorText) callback. isAvailable decides whether sign-in can run, and authenticate
 * checks it again before it builds a new BiometricPrompt for each call. Success, errors and
 * dismissal all reach the callback on the main thread.
 */
package ru.jalnezo.simedpatientcommon.pinlock

import androidx.activity.ComponentActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Вход по отпечатку пальца через androidx.biometric. Окно отпечатка требует FragmentActivity.
 */
class FingerprintManager(private val activity: ComponentActivity) {

    /**
     * Both checks must pass. Any canAuthenticate status other than BIOMETRIC_SUCCESS for weak
     * biometrics counts as unavailable, such as missing hardware or no enrolled fingerprint.
     */
    fun isAvailable(): Boolean =
        activity is FragmentActivity &&
            BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS

    /**
     * callback получает успех или текст ошибки; отмена окна тоже приходит как ошибка.
     */
    fun authenticate(callback: (success: Boolean, errorText: String?) -> Unit) {
        // Callers get an error callback here instead of a failing cast or a prompt that cannot
        // open.
        if (!isAvailable()) {
            callback(false, "Вход по отпечатку недоступен")
            return
        }
        // The cast holds because isAvailable has already confirmed the activity type.
        val prompt = BiometricPrompt(
            activity as FragmentActivity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                // A finger that is not recognised goes to onAuthenticationFailed, which is not
                // overridden, so the prompt stays open and callback is not called.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    callback(true, null)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    callback(false, errString.toString())
                }
            })
        // The negative button text is required because only biometric authenticators are allowed.
        // Pressing that button arrives through onAuthenticationError.
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Вход по отпечатку пальца")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .setNegativeButtonText("Ввести PIN-код")
                .build()
        )
    }
}
