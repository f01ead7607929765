/*
 * Shows one family member's profile, chosen by the id in the fragment arguments and falling back
 * to the main user when that id has no local user. onCreateView looks up the views and then fills
 * the name, birth date, role and identity document fields. A broadcast receiver is registered in
 * onResume and removed in onPause, so the document line refreshes only while the screen is in
 * front. Tapping the document row opens the document screen for this user. The logout icon, after
 * confirmation, deletes the patient's stored data and returns to ProfileFragment.
 */
package ru.jalnezo.simedpatientcommon.profile.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.IPreviewLoader;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.CustomDialogListener;
import ru.jalnezo.simedpatientcommon.profile.IProfileView;
import ru.jalnezo.simedpatientcommon.profile.ProfilePresenter;
import ru.jalnezo.simedpatientcommon.profile.RolePatientAdapter;
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument;
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentRepository;
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument;

public class FamilyProfileFragment extends Fragment implements IProfileView, AdapterView.OnItemClickListener, IPreviewLoader {
    /**
     * Key under which newInstance stores the id and onCreate reads it back.
     */
    private static final String ARG_USER_ID = "UserId";

    /**
     * Passed to ChangeFragment on each navigation away from this screen.
     */
    private static final String TAG = "ProfileFragment";

    private EditText mSurname;
    private EditText mName;
    private EditText mPatronimyc;
    private EditText mBirthdate;
    private EditText mPhone;
    private ImageView mLogout;
    private TextView mNoUserData;
    private LinearLayout llDocumentForPerson;
    private EditText etDocumentPerson;
    private ImageView ivDoctActive;
    private TextView tvProfile;

    private LinearLayout mProfileTable;
    private IFragmentChangingObserver mListener;
    private ProfilePresenter presenter;
    private SimpleDateFormat df;
    private RolePatientAdapter rolePatientAdapter;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int userId;

    private UserDataModel user;
    /**
     * Non-null only between a successful register in onResume and the next unregister.
     */
    private UpdateIdentityDocument receiver = null;

    public static FamilyProfileFragment newInstance(int userId) {
        FamilyProfileFragment fragment = new FamilyProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public FamilyProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI has to run before initData, because initData writes to the views that initUI
        // looks up.
        View v = inflater.inflate(R.layout.fragment_family_profile, container, false);
        initUI(v);
        initData(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each register is matched by one unregister.
        registerBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onPreLoadingView(View root) {
        // This is the only place the presenter is built; onItemClick calls it, so that call
        // requires this method to have run first.
        presenter = new ProfilePresenter(this, root.getContext(), userId);
        presenter.FillProfileData(root.getContext());
    }

    @Override
    public void onPostLoadingView(View root) {

    }

    @Override
    public void doLoadingUI(View root) {

    }

    @Override
    public void setCurrentUserData(UserDataModel user) {

    }

    @Override
    public void setNO_CURRENT_USER_DATA() {

    }

    @Override
    public void updateRV(List<UserDataModel> users) {

    }

    @Override
    public void initUI(View view) {
        mSurname = view.findViewById(R.id.comm_profile_tv_surname);
        mName = view.findViewById(R.id.comm_profile_tv_name);
        mPatronimyc = view.findViewById(R.id.comm_profile_tv_patronimyc);
        mBirthdate = view.findViewById(R.id.comm_profile_tv_birthdate);
        mPhone = view.findViewById(R.id.comm_profile_tv_comm_phone);
        mLogout = view.findViewById(R.id.comm_profile_iv_logout);
        // Tints the logout icon with the primary colour.
        mLogout.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        mLogout.setOnClickListener(onLogoutClickListener);
        ivDoctActive = view.findViewById(R.id.iv_doct_active);

        mProfileTable = view.findViewById(R.id.comm_profile_cl_profile);
        mNoUserData = view.findViewById(R.id.comm_profile_tv_no_user_data);
        tvProfile = view.findViewById(R.id.tv_role);
        etDocumentPerson = view.findViewById(R.id.et_document_person);
        etDocumentPerson.setEnabled(false);
        llDocumentForPerson = view.findViewById(R.id.ll_document_for_person);
        // Used here only to turn the numeric role into display text in initData.
        rolePatientAdapter = new RolePatientAdapter(requireContext());
    }

    public void initData(View view) {
        ApplicationDataManager applicationDataManager = ApplicationDataManager.getInstance(getContext());
        UserDataManager userMgr = applicationDataManager.getUserManager();
        // An id with no local user, such as the default 0, falls back to the main user.
        user = userMgr.getLocalUser(userId);
        if (user == null) {
            user = userMgr.getMainUser();
        }

        this.df = new SimpleDateFormat("dd.MM.yyyy");

        mSurname.setText(user.Surname);
        mName.setText(user.Name);
        mPatronimyc.setText(user.Patronymic);
        // Converts the stored ISO date for display, for example "1990-05-17" becomes "17.05.1990".
        // Locale.ENGLISH keeps parsing independent of the device language. A string that does not
        // parse is shown unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date d = formatter.parse(user.Birthdate);
            mBirthdate.setText(df.format(d));
        } catch (ParseException e) {
            mBirthdate.setText(user.Birthdate);
            e.printStackTrace();
        }

        // Role is a nullable number; null or non-positive values leave the role text as the layout
        // has it.
        if (user.Role != null && user.Role > 0) {
            tvProfile.setText(rolePatientAdapter.getRole(user.Role));
        }

        // The row and the read-only document field both open the document screen for the shown
        // user's PatientId.
        llDocumentForPerson.setOnClickListener((View v) -> {
            mListener.ChangeFragment(ProfileDocumentFragment.newInstance(user.PatientId), TAG, true);
        });
        etDocumentPerson.setOnClickListener((View v) -> {
            mListener.ChangeFragment(ProfileDocumentFragment.newInstance(user.PatientId), TAG, true);
        });
        setDocument();
    }

    private void setDocument() {
        // Builds the line from the document type, series, number, "от" and the date. The
        // active-document icon is hidden while the document is loading. With no document, the
        // field and the icon are left as they were.
        IdentityDocument document = DocumentRepository.INSTANCE.getDocument(user.PatientId, requireContext());
        if (document != null) {
            etDocumentPerson.setText(document.getDocTypeName() + " " + document.getSerial() + " " + document.getNumber() + " от " + document.getDate());
            if (document.getLoading()) {
                ivDoctActive.setVisibility(View.GONE);
            } else {
                ivDoctActive.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IFragmentChangingObserver, because every navigation
        // here goes through it.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            String title = "Исключение из профиля";
            String message = "Вы действительно хотите исключить пациента из вашего профиля?";
            ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(title, message);
            confirmationDialog.setListenerOk(new CustomDialogListener() {
                @Override
                public void onClickOk() {
                    UserDataManager userMgr = ApplicationDataManager.getInstance(v.getContext()).getUserManager();
                    UserDataModel currentUser = userMgr.getCurrentUser();
                    // When no user is current, or the patient being removed is the current one,
                    // the first stored user becomes current before the delete. For example, with
                    // userId 5 and current PatientId 5, users.get(0) is selected.
                    if (currentUser == null || currentUser.PatientId == userId) {
                        List<UserDataModel> users = userMgr.getUsers();
                        userMgr.setCurrentUser(users.get(0));
                    }

                    // Deletes by the id from the arguments, not by the PatientId of the user that
                    // initData displays.
                    DBHelper dbHelper = new DBHelper(v.getContext());
                    dbHelper.DeletePatientData(userId);

                    // After the delete, it returns to the main profile screen.
                    Fragment nextFragment = ProfileFragment.newInstance();
                    mListener.ChangeFragment(nextFragment, TAG, true);
                }
            });
            confirmationDialog.show(getActivity().getSupportFragmentManager(), "ConfirmationDialog");
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative positions are ignored here; the presenter rejects positions past the end of the
        // list.
        if (position >= 0) {
            presenter.selectPatientAtPosition(position, getContext());
        }
    }

    private void unregisterBroadcastReceiver() {
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
        }
        // Cleared even when nothing was registered, so the next register starts from a clean
        // state.
        receiver = null;
    }

    private void registerBroadcastReceiver() {
        // Drops any earlier receiver first, so two receivers are never registered at once.
        if (receiver != null) {
            unregisterBroadcastReceiver();
        }

        receiver = new UpdateIdentityDocument();
        // Each matching broadcast reloads the document line; the callback returns null because its
        // result type requires a value.
        receiver.setUpdateListener(() -> {
            setDocument();
            return null;
        });
        // A registration failure is only logged and the receiver dropped; the document then
        // refreshes only when the view is rebuilt.
        try {
            requireContext().registerReceiver(receiver, new IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST));
        } catch (Exception e) {
            e.printStackTrace();
            receiver = null;
        }
    }
}
