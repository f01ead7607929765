/*
 * At process start, sets up the map library, turns on the app PIN lock and starts repository
 * loading; also tells shared code which activity is the splash screen.
 */
package ru.jalnezo.simplex;

import android.app.Application;
import android.util.Log;

import com.yandex.mapkit.MapKitFactory;

import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.IApplicationViewProvider;
import ru.jalnezo.simedpatientcommon.StartAction;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;

import senatorov.roman.simedpatient_security.managers.LockManager;

public class AndromedaApplication extends Application implements IApplicationViewProvider {

    @Override
    public void onCreate() {
        super.onCreate();
        // Map setup errors are caught and logged so the lock and loader setup below still run.
        try {
            MapKitFactory.setApiKey(getString(R.string.yandex_map_key));
            MapKitFactory.initialize(this);
        } catch (Exception e) {
            Log.e("Application", "map kit error : " + e.toString());
        }

        LockManager instance = LockManager.getInstance();
        instance.enableAppLock(this, CustomPinActivity.class);
        instance.getAppLock().setLogoId(R.drawable.logo);
        // 180000 ms is three minutes, passed to the app lock as its timeout.
        instance.getAppLock().setTimeout(180000L);

        StartAction start = new StartAction(getApplicationContext());
        start.startRepositoryLoader();
    }

    @Override
    public Class getSplashActivityClass() {
        return SplashActivity.class;
    }
}
