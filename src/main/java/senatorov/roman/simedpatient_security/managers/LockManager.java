package senatorov.roman.simedpatient_security.managers;

import android.app.Activity;
import android.app.Application;

/**
 * Блокировка приложения PIN-кодом. Включается при старте приложения; настройки (логотип,
 * тайм-аут) хранит AppLock, сам PIN и проверку тайм-аута - PinLockManager.
 */
public class LockManager {
    private static LockManager instance;
    private AppLock appLock;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * lockActivity открывается поверх экрана, который возобновился после тайм-аута.
     */
    public synchronized void enableAppLock(Application application, Class<? extends Activity> lockActivity) {
        appLock = new AppLock(lockActivity);
        application.registerActivityLifecycleCallbacks(appLock);
    }

    /**
     * null, пока блокировка не включена.
     */
    public synchronized AppLock getAppLock() {
        return appLock;
    }
}
