package ru.jalnezo.simedpatientcommon.start

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.authorization.accountManager.PhoneLoginActivity
import ru.jalnezo.simedpatientcommon.core.database.DBHelper

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = DBHelper(applicationContext)
        if (db.mainUser != null) {
            // Заявки, на которые клиника ещё не ответила, проверяются дальше.
            if (db.waitingAuthentications.isNotEmpty()) {
                startService(Intent(this, AuthorizationCheckerService::class.java))
            }
            // MainIntentAndListener fades in over this screen when the welcome was not shown.
            // The tapped notification's id and type go on to the main screen.
            startActivity(Intent(this, MainIntentAndListener::class.java).putExtras(intent).putExtra("isWelcomeShown", false))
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
