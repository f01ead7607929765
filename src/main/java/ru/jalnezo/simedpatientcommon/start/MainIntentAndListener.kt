/*
 * Base launcher activity that sets up the Compose UI, the pin lock and the user model. In onCreate
 * it asks for notification permission, sets content through the overridable initUI and adjusts the
 * open transition on Android 14+. It then fetches the PinLockManager, initialises the user model
 * and turns a loyalty-expiry notification tap into AppStateViewModel flags. Later lifecycle
 * callbacks start and stop ActionsService and report activity times and user input to the lock
 * manager, all of which need lockManager assigned first.
 */
package ru.jalnezo.simedpatientcommon.start

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.AppStateViewModel
import ru.jalnezo.simedpatientcommon.core.actions.ActionsService
import ru.jalnezo.simedpatientcommon.core.constants.ApplicationNotificationType
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager

open class MainIntentAndListener : FragmentActivity() {
    /**
     * lateinit: onPause, onStop and onUserInteraction read it, so it must be assigned in onCreate
     * before any of them can run.
     */
    private lateinit var lockManager: PinLockManager

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation with request code 0. No result callback is handled in this class.
        requestPermission()

        initUI()

        // переопределяем анимацию открытия на Android 14+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Without extras the default transition is kept. With extras but no "isWelcomeShown"
            // key, getBoolean returns false, so the fade is applied.
            intent.extras?.let { bundle ->
                if (!bundle.getBoolean("isWelcomeShown")) {
                    overrideActivityTransition(
                        OVERRIDE_TRANSITION_OPEN,
                        android.R.anim.fade_in,
                        R.anim.splash_fade_out,
                        Color.WHITE
                    )
                }
            }
        }

        lockManager = PinLockManager.getInstance(this)

        // The provider is scoped to this activity, so the instance survives configuration changes.
        // init() still runs again on each onCreate.
        val userModel = ViewModelProvider(this)[UserDataViewModel::class.java]
        userModel.init()

        // A tap on the points-expiry notification opens the client card and its bonus history.
        val notificationType = intent.getIntExtra(PushNotificationHelper.EXTRA_NOTIFICATION_TYPE, 0)
        if (notificationType == ApplicationNotificationType.SiMedLoyaltyExpirePoints.typeCode)
            ViewModelProvider(this)[AppStateViewModel::class.java].apply { setScrollToClientCard(true); setShowBonusHistory(true) }
    }

    protected open fun initUI() {
        setContent {
            Main(
                modifier = Modifier,
            )
        }
    }

    /**
     * ActionsService runs only between onStart and onStop, that is, while the activity is visible.
     */
    protected override fun onStart() {
        super.onStart()
        ActionsService.getInstance().start()
    }

    protected override fun onStop() {
        super.onStop()
        // Together with onPause this records the last active time twice when the activity leaves
        // the screen.
        lockManager.saveLastActive()
        ActionsService.getInstance().stop()
    }

    protected override fun onPause() {
        // Called before super, whereas onStop calls it after super.
        lockManager.saveLastActive()
        super.onPause()
    }

    /**
     * Every touch or key event is forwarded to the lock manager before the default handling.
     */
    override fun onUserInteraction() {
        lockManager.onUserInteraction()
        super.onUserInteraction()
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            0
        )
    }
}
