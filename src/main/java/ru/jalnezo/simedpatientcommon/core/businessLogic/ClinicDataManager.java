/*
 * Process-wide holder of the app's configured clinic id, read through DataPathDefault and cached
 * in memory.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;

public class ClinicDataManager {

    @SuppressLint("StaticFieldLeak")
    private static ClinicDataManager instance = null;

    private final Context mContext;
    /**
     * 0 means not loaded; while it stays 0, every getApplicationClinicId call reads the value
     * again.
     */
    private int applicationClinicId = 0;

    public static synchronized ClinicDataManager getInstance(Context context) {
        if (instance == null) {
            // Keeps only the application context, so the static instance does not hold on to an
            // activity.
            instance = new ClinicDataManager(context.getApplicationContext());
        }
        return instance;
    }

    private ClinicDataManager(Context context) {
        mContext = context;
    }

    /**
     * Rereads unconditionally and overwrites the cache; returns this so calls can be chained.
     */
    public ClinicDataManager LoadFromDB() {
        applicationClinicId = DataPathDefault.clinicIdLoadFromXml(mContext);
        return this;
    }

    public int getApplicationClinicId() {
        if (applicationClinicId == 0) {
            LoadFromDB();
        }
        return applicationClinicId;
    }
}
