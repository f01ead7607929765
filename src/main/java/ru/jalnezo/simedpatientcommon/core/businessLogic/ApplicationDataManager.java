/*
 * Keeps one process-wide manager that owns the app's DBHelper and caches the user, clinic, worker,
 * repository and actions objects it creates on first request. The constructor opens the database,
 * keeps the Context as the fragment-changing observer only when it implements that interface, and
 * loads user and clinic data from the database once. remove() wipes local state (tables, cache,
 * account, preferences, tokens, the docs folder) and then drops the singleton, so the next
 * getInstance builds a fresh manager. StartBusinessLogic reloads the user and chooses between
 * showing a fragment and starting an activity.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.models.ActionsViewModel;
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository;
import ru.jalnezo.simedpatientcommon.utils.FileUtils;

public class ApplicationDataManager {

    // region Class
    public static final String TAG = "ApplicationDataManager";
    private static ApplicationDataManager instance = null;

    /**
     * Builds the singleton on first call; later calls keep the same object and only swap in the
     * given Context when it is a different reference, so objects cached before the swap are not
     * rebuilt here.
     */
    public static synchronized ApplicationDataManager getInstance(Context con) {
        if (null == instance) {
            instance = new ApplicationDataManager(con);
        } else if (instance.mContext != con) {
            instance.mContext = con;
        }
        return instance;
    }

    /**
     * Tables are dropped and recreated before the account and preferences are removed;
     * mUserManager is read directly because prepareData sets it through getUserManager() during
     * construction.
     */
    public synchronized void remove() {
        DBHelper hlp = getDatabase();
        hlp.onDrop();
        // Recreating the schema right after the drop leaves the helper usable for the next
        // manager.
        hlp.onCreate(hlp.getReadableDatabase());

        ApplicationDataManager.deleteCache(instance.mContext);
        mUserManager.removeAccount();
        removePreferences();

        File docs = new File(mContext.getFilesDir(), "docs");
        if (docs.exists()) {
            FileUtils.Companion.removeDirectory(docs);
        }

        AccountAuthenticator authenticator = new AccountAuthenticator(mContext);
        authenticator.removeAccount();

        // With the static reference cleared, the next getInstance runs the constructor again and
        // reloads user and clinic data from the emptied database.
        instance = null;
    }

    private ApplicationDataManager() {
    }

    private ApplicationDataManager(Context mContext) {
        // Assigned first because checkImplementationFragmentChangingObserver reads mContext, not
        // its argument.
        this.mContext = mContext;
        mDatabase = new DBHelper(mContext);
        if (checkImplementationFragmentChangingObserver(mContext)) {
            mActivityObserver = (IFragmentChangingObserver) mContext;
        } else {
            mActivityObserver = null;
        }
        // On a new object this flag is still false, so prepareData always runs once per
        // construction.
        if (!isInitialInitialized) {
            // A failed load does not stop construction; the exception is kept in lastException.
            if (!prepareData()) {
                if (null != lastException)
                    lastException.toString();
            }
        }
    }
    // endregion

    // region public classes
    // Изменение фрагмента без интерфейса
    public interface PrivateFragmentChangeListener {
        void onFragmentChangingTask(Fragment oldFragment);

        void onFragmentChangingTask();

        void StartAuthentication();

        void CancelAuthentication();

        void ResetPatientId();
    }

    // endregion

    // region Fields
    @SuppressLint("StaticFieldLeak")
    private Context mContext = null;
    private IFragmentChangingObserver mActivityObserver;
    private UserDataManager mUserManager = null;
    private ClinicDataManager mClinicManager = null;
    private boolean isInitialInitialized = false;
    private WorkersHTTPManager mWorkerManager = null;
    private WorkerRepository mWorkerRepository = null;
    private ActionsViewModel mActionsModel = null;
    private DBHelper mDatabase = null;
    public Exception lastException = null;

    public int GetApplicationClinicId() {
        return getClinicManager().getApplicationClinicId();
    }

    public ClinicDataManager getClinicManager() {

        if (null == mClinicManager)
            mClinicManager = ClinicDataManager.getInstance(mContext);
        return mClinicManager;
    }
    // endregion

    public WorkersHTTPManager getWorkerManager() {
        if (null == mWorkerManager)
            mWorkerManager = WorkersHTTPManager.getInstance(mContext);
        return mWorkerManager;
    }

    public WorkerRepository getWorkerRepository() {
        if (null == mWorkerRepository) {
            // Requires the stored Context to be the Application object; any other Context makes
            // this cast throw.
            mWorkerRepository = new WorkerRepository((Application) mContext);
        }
        return mWorkerRepository;
    }

    public UserDataManager getUserManager() {
        if (null == mUserManager)
            mUserManager = UserDataManager.getInstance(mContext);
        return mUserManager;
    }

    public ActionsViewModel getActionsModel() {
        // The model is started only when first created; later calls return the same started
        // instance.
        if (null == mActionsModel) {
            mActionsModel = new ActionsViewModel(mContext);
            mActionsModel.start();
        }
        return mActionsModel;
    }

    public void sendBroadcast(Intent pingIntent) {
        mContext.sendBroadcast(pingIntent);
    }

    public void sendPushNotification(NotificationApp model) {
        PushNotificationHelper pushNotificationHelper = PushNotificationHelper.newInstance(mContext, model);
        pushNotificationHelper.build();
    }

    /**
     * The user is loaded before the clinic, and the flag is set only when both loads finish
     * without throwing.
     */
    private boolean prepareData() {
        try {
            getUserManager().LoadFromDB();
            getClinicManager().LoadFromDB();

            isInitialInitialized = true;
            return true;
        } catch (Exception ec) {
            lastException = ec;
            return false;
        }
    }

    private boolean checkImplementationFragmentChangingObserver(Context context) {
        if (mContext instanceof IFragmentChangingObserver) {
            return true;
        } else {
            // A missing interface is only logged, and the constructor then leaves the observer
            // null.
            Log.e(TAG, mContext.toString() + " must implement IFragmentChangingObserver");
            return false;
        }
    }

    /**
     * Reloads the user from the database on every call, so a login or logout made since is seen;
     * with no user the given fragment is shown through the passed observer, otherwise
     * activityClass starts with extras.
     */
    public void StartBusinessLogic(IFragmentChangingObserver activity, Class activityClass, Fragment fragment, Map<String, String> extras) {
        mUserManager.LoadFromDB();
        if (null == mUserManager.getCurrentUser()) {
            activity.ChangeFragment(fragment, TAG, false);
        } else {
            activity.StartActivity(activityClass, extras);
        }
    }

    public DBHelper getDatabase() {
        return mDatabase;
    }

    private void removePreferences() {
        // Called from remove() before instance is cleared, so instance.mContext is this object's
        // context.
        AuthPreferences preferences = new AuthPreferences(instance.mContext);
        preferences.removePreferences(instance.mContext);
        TokenModel.remove(instance.mContext);
    }

    /**
     * Failures are only printed, so clearing the cache never stops remove().
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete, since File.delete fails on a non-empty directory: for cache/a/b.txt it
     * deletes b.txt, then a, then cache. The first failure returns false and leaves the rest; null
     * or a missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
