/*
 * Opens the PIN screen over any activity that resumes while PinLockManager says the screen should
 * lock. The lockShown flag allows a single lock screen: it is set when the lock starts or is
 * created, and cleared when the lock is destroyed or an activity pauses while unlocked. Logo id
 * and timeout are only stored here for callers.
 */
package senatorov.roman.simedpatient_security.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import ru.jalnezo.simedpatientcommon.pinlock.PinLockManager;

/**
 * Настройки блокировки и показ экрана PIN-кода: когда экран приложения возобновляется после
 * тайм-аута, поверх него открывается экран блокировки (один на всё приложение).
 */
public class AppLock implements Application.ActivityLifecycleCallbacks {
    private final Class<? extends Activity> lockActivity;
    private int logoId;
    private long timeout;
    private boolean lockShown = false;

    /**
     * Package-private, so instances come from this package; LockManager.enableAppLock builds and
     * registers one.
     */
    AppLock(Class<? extends Activity> lockActivity) {
        this.lockActivity = lockActivity;
    }

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    /**
     * Тайм-аут в миллисекундах.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning for the lock activity itself stops it from locking over itself.
        if (lockShown || lockActivity.isInstance(activity)) return;
        if (PinLockManager.getInstance(activity).shouldLockScreen()) {
            // Set before startActivity so a resume arriving before the lock activity exists cannot
            // start a second one.
            lockShown = true;
            activity.startActivity(new Intent(activity, lockActivity));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Also covers a lock activity started by other code.
        if (lockActivity.isInstance(activity)) lockShown = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lockActivity.isInstance(activity)) lockShown = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Экран, ушедший без блокировки, снова может открыть экран блокировки.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (!PinLockManager.getInstance(activity).isLocked()) lockShown = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
