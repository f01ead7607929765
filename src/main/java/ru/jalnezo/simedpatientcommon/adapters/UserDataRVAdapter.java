/*
 * Wraps SelectUserAdapter under the constructor and listener names expected by its callers. The
 * user list goes straight to the superclass, and setOnItemClickListener forwards to
 * setItemClickListener.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.profile.more.SelectUserAdapter;

public class UserDataRVAdapter extends SelectUserAdapter {

    public UserDataRVAdapter(Context context, List<UserDataModel> users) {
        super(users);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        setItemClickListener(listener);
    }
}
