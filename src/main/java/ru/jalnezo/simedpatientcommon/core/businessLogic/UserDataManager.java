/*
 * Singleton front for the patient rows in the local database, plus a LiveData snapshot for
 * observers. setCurrentUser writes the selection and then republishes through LoadFromDB.
 * removeAccount empties the snapshot and drops the singleton, so a later getInstance builds a new
 * instance with its own LiveData. Observers of the old one then have to subscribe again to get
 * updates.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Пациенты устройства. Данные читаются из БД при каждом обращении, список для экранов -
 * при LoadFromDB.
 */
public class UserDataManager {

    @SuppressLint("StaticFieldLeak")
    private static UserDataManager instance = null;

    private final DBHelper mDatabase;
    /**
     * Starts as an empty list, not null, so observers get an empty list before the first load.
     */
    private final MutableLiveData<List<UserDataModel>> mUsers = new MutableLiveData<>(new ArrayList<>());

    public static synchronized UserDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataManager(context.getApplicationContext());
        }
        return instance;
    }

    private UserDataManager(Context context) {
        mDatabase = new DBHelper(context);
    }

    public UserDataManager LoadFromDB() {
        // The result is copied into a new list, so each publish hands observers a distinct object.
        publish(new ArrayList<>(mDatabase.getUsers()));
        return this;
    }

    private void publish(List<UserDataModel> users) {
        // setValue on the main thread delivers at once; postValue from a worker queues delivery to
        // the main thread, and several posts before it runs deliver only the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mUsers.setValue(users);
        } else {
            mUsers.postValue(users);
        }
    }

    public LiveData<List<UserDataModel>> getUsersDataLD() {
        return mUsers;
    }

    public List<UserDataModel> getUsers() {
        return mDatabase.getUsers();
    }

    public UserDataModel getCurrentUser() {
        return mDatabase.getCurrentUser();
    }

    public void setCurrentUser(UserDataModel user) {
        // Writes the selection first and then republishes, so observers see the change; user must
        // not be null.
        mDatabase.SelectUser(user.PatientId);
        LoadFromDB();
    }

    public UserDataModel getMainUser() {
        return mDatabase.getMainUser();
    }

    public UserDataModel getLocalUser(int patientId) {
        return mDatabase.ReadPatient(patientId);
    }

    public String getBarcodeObserver(int medorgId, int patientId) {
        String barcode = mDatabase.getUserBarcode(medorgId, patientId);
        // A missing barcode becomes an empty string, never null.
        return barcode == null ? "" : barcode;
    }

    /**
     * Забывает загруженных пациентов; следующий getInstance читает БД заново.
     */
    public void removeAccount() {
        publish(new ArrayList<>());
        // Locks on the class like the synchronized getInstance, so a concurrent getInstance sees
        // either the old instance or null.
        synchronized (UserDataManager.class) {
            instance = null;
        }
    }
}
