/*
 * Callbacks a profile view implements to show the user list, one current user, or that none is
 * selected.
 */
package ru.jalnezo.simedpatientcommon.profile;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public interface IProfileView {
    void updateRV(List<UserDataModel> users);

    void setCurrentUserData(UserDataModel user);

    void setNO_CURRENT_USER_DATA();
}
