package ru.jalnezo.simedpatientcommon.start

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager

/**
 * Точка входа: вошедший пользователь (есть главный пользователь в БД) попадает на главную
 * страницу, остальные - на вход по телефону.
 */
class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (UserDataManager.getInstance(this).mainUser != null) {
            // MainIntentAndListener fades in over this screen when the welcome was not shown.
            startActivity(Intent(this, MainIntentAndListener::class.java).putExtra("isWelcomeShown", false))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("DEPRECATION")
                overridePendingTransition(android.R.anim.fade_in, R.anim.splash_fade_out)
            }
        } else {
            startActivity(Intent(this, PhoneLoginActivity::class.java))
        }
        finish()
    }
}
