/*
 * Passes straight through to DBHelper, creating a new helper on each call to read all users or to
 * select one patient id.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class ProfileRepository {

    public List<UserDataModel> GetAllUsers(Context context) {
        return new DBHelper(context).getUsers();
    }

    public void SelectUser(Context context, UserDataModel user) {
        new DBHelper(context).SelectUser(user.PatientId);
    }
}
