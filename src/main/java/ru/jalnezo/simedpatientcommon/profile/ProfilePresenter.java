/*
 * The presenter needs one of two call orders: build with only a context to load the list and push
 * it to the view at once, or build with a user id, which loads but pushes nothing until
 * FillProfileData or FillRV is called. Each load reads the full list again from the repository and
 * resets currentUser first, so a user from an earlier load is never kept.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Holds the user list loaded from ProfileRepository and pushes it, or the requested user (the last
 * selected one when no id is given, the first entry when none matches), to the IProfileView.
 */
public class ProfilePresenter {

    private List<UserDataModel> allUsers;
    private UserDataModel currentUser;
    private final ProfileRepository repository;
    private final IProfileView view;

    public ProfilePresenter(IProfileView view, Context context){
        this.view = view;
        repository = new ProfileRepository();
        // Picks the user whose isLastSelected() is true; currentUser stays null when no entry has
        // it.
        loadProfile(context);
        FillRV();
    }

    public ProfilePresenter(IProfileView view, Context context, int userId){
        this.view = view;
        repository = new ProfileRepository();
        loadProfile(context, userId);
    }

    public void loadProfile(Context context){
        allUsers = repository.GetAllUsers(context);
        currentUser = null;
        for (UserDataModel model : allUsers) {
            if (model.isLastSelected()){
                currentUser = model;
                return;
            }
        }
    }

    public void loadProfile(Context context, int userId){
        allUsers = repository.GetAllUsers(context);
        currentUser = null;
        for (UserDataModel model : allUsers) {
            // Matches on PatientId; with no match, for example when userId is 0, FillProfileData
            // later falls back to the first entry.
            if (model.PatientId == userId){
                currentUser = model;
                return;
            }
        }
    }

    public void LoadAllUsers(Context context){
        allUsers = repository.GetAllUsers(context);
    }

    public void FillRV(){
        view.updateRV(allUsers);
    }

    public void FillProfileData(Context context){
        if (currentUser != null) {
            view.setCurrentUserData(currentUser);
        } else if (allUsers.size()>0) {
            view.setCurrentUserData(allUsers.get(0));
        }
    }

    public void selectPatientAtPosition(int position, Context context){
        // Rejects positions at or past the end: with 3 users, position 3 fails 3 < 4 and returns,
        // while position 2 passes.
        if (allUsers == null || allUsers.size() < position + 1)
            return;

        UserDataModel patientToSelection = allUsers.get(position);
        repository.SelectUser(context, patientToSelection);
        // Reloads after the repository call so that currentUser is whichever entry the repository
        // now reports as last selected, before the view is refreshed.
        loadProfile(context);

        FillProfileData(context);
        FillRV();
    }
}
