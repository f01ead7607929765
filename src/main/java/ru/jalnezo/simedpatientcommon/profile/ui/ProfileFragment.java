/*
 * Shows the signed-in patient's profile: name, birth date, phone, a summary of the identity
 * document, a list of family profiles, a privacy-policy link and a logout button. Views are linked
 * in initUI, which runs from onCreateView and again from onStart through onPreLoadingView. In
 * onResume a new ProfilePresenter is made with this fragment as its view and asked to fill the
 * profile data. A broadcast receiver is then registered and asks the presenter to refill the data
 * when identity documents change; it is unregistered in onPause. The family list is rebuilt from
 * the user manager's LiveData whenever it holds more than one user.
 */
package ru.jalnezo.simedpatientcommon.profile.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.UserDataRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.core.IPreviewLoader;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog;
import ru.jalnezo.simedpatientcommon.profile.IProfileView;
import ru.jalnezo.simedpatientcommon.profile.ProfilePresenter;
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument;
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentRepository;
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument;
import ru.jalnezo.simedpatientcommon.profile.more.SelectUserAdapter;

/**
 * Acts as the profile view for ProfilePresenter, handles list item clicks, and takes part in the
 * pre-load and load cycle.
 */
public class ProfileFragment extends BaseProfileFragment
        implements IProfileView, AdapterView.OnItemClickListener, IPreviewLoader {
    //region variables
    private static final String TAG = "ProfileFragment";

    private EditText
            mSurname,
            mName,
            mPatronimyc,
            mBirthdate,
            mPhone,
            etDocumentPerson;
    private TextView
            tvBottomPrivatePolitic,
            tvFamilyZero,
            mNoUserData;
    private ImageView ivDoctActive;
    private ImageButton mChangeUser;
    private LinearLayout llDocumentForPerson,
            mProfileTable;
    private RecyclerView
            rvUsers;

    private ImageView mLogout;

    // Data context
    private ProfilePresenter presenter;
    private UserDataManager userDataManager;

    private SelectUserAdapter selectUserAdapter;

    /**
     * Display format for the birth date, created in initUI and used in setCurrentUserData.
     */
    private SimpleDateFormat df;

    /**
     * Null whenever no receiver is registered; set in onResume and cleared in onPause.
     */
    private UpdateIdentityDocument receiver = null;
    //endregion

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initUI(view);
        initData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-runs initUI on the existing view each time the fragment starts.
        onPreLoadingView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is created here before the receiver is registered, so the receiver's
        // callback always finds a presenter.
        doLoadingUI(getView());
        registerBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }


    @Override
    public void setNO_CURRENT_USER_DATA() {
        // Hides the profile table and shows the no-data message instead; setCurrentUserData
        // reverses this.
        mProfileTable.setVisibility(View.INVISIBLE);
        mNoUserData.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCurrentUserData(UserDataModel currentUser) {
        mProfileTable.setVisibility(View.VISIBLE);
        mNoUserData.setVisibility(View.INVISIBLE);
        mSurname.setText(currentUser.Surname);
        mName.setText(currentUser.Name);
        mPatronimyc.setText(currentUser.Patronymic);
        // Birth dates arrive as yyyy-MM-dd and are shown as dd.MM.yyyy, so "1990-05-17" becomes
        // "17.05.1990". An unparsable value is shown as received. A null date leaves the field
        // unchanged.
        if (currentUser.Birthdate != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                Date date = formatter.parse(currentUser.Birthdate);
                mBirthdate.setText(df.format(date));

            } catch (ParseException e) {
                mBirthdate.setText(currentUser.Birthdate);
                e.printStackTrace();
            }
        }
        mPhone.setText(currentUser.Phone);


        // Both the document row and the read-only document field open the document screen for this
        // patient. The listeners are replaced each time the data is refilled.
        llDocumentForPerson.setOnClickListener(v -> {
            mListener.ChangeFragment(ProfileDocumentFragment.newInstance(currentUser.PatientId), TAG, true);
        });
        etDocumentPerson.setOnClickListener(v -> {
            mListener.ChangeFragment(ProfileDocumentFragment.newInstance(currentUser.PatientId), TAG, true);
        });

        // When no document is stored for the patient, the document text and the icon keep their
        // previous state.
        IdentityDocument identityDocument = DocumentRepository.INSTANCE.getDocument(currentUser.PatientId, requireContext());
        if (identityDocument != null) {
            // Builds text like "<type> <serial> <number> от <date>". The icon is shown only when
            // the document is not loading.
            etDocumentPerson.setText(identityDocument.getDocTypeName() + " " + identityDocument.getSerial() + " " + identityDocument.getNumber() +
                                             " от " + identityDocument.getDate());
            if (identityDocument.getLoading()) {
                ivDoctActive.setVisibility(View.GONE);
            } else {
                ivDoctActive.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateRV(List<UserDataModel> patients) {
        UserDataRVAdapter adapter = new UserDataRVAdapter(getContext(), patients);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Asks for confirmation first; logOut runs only when the user presses OK.
     */
    private final View.OnClickListener onLogoutClickListener = v -> {

        String title = "Выход из профиля";
        String mMesage = "После выхода из профиля работа в приложении будет невозможна." +
                "\nПотребуется снова пройти процедуру регистрации." +
                "\nВы уверены, что хотите выйти из профиля";

        final ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(title, mMesage);
        confirmationDialog.setListenerOk(() -> logOut());
        confirmationDialog.show(getActivity().getSupportFragmentManager(), "ConfirmationDialog");
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative positions, such as -1 for no valid item, are ignored.
        if (position >= 0) {
            presenter.selectPatientAtPosition(position, getContext());
        }
    }

    @Override
    public void initUI(View parentView) {
        super.initUI(parentView);
        // Link elements
        mSurname = parentView.findViewById(R.id.comm_profile_tv_surname);
        mName = parentView.findViewById(R.id.comm_profile_tv_name);
        mPatronimyc = parentView.findViewById(R.id.comm_profile_tv_patronimyc);
        mBirthdate = parentView.findViewById(R.id.comm_profile_tv_birthdate);
        mPhone = parentView.findViewById(R.id.comm_profile_tv_comm_phone);
        tvBottomPrivatePolitic = parentView.findViewById(R.id.tv_bottomPrivacyPolicy);
        tvFamilyZero = parentView.findViewById(R.id.infoZeroFamily);
        rvUsers = parentView.findViewById(R.id.rv_users);
        ivDoctActive = parentView.findViewById(R.id.iv_doct_active);
        llDocumentForPerson = parentView.findViewById(R.id.ll_document_for_person);
        mProfileTable = parentView.findViewById(R.id.comm_profile_cl_profile);
        mNoUserData = parentView.findViewById(R.id.comm_profile_tv_no_user_data);
        mLogout = parentView.findViewById(R.id.comm_profile_iv_logout);
        mLogout.setOnClickListener(onLogoutClickListener);
        etDocumentPerson = parentView.findViewById(R.id.et_document_person);
        // Disabled so the user cannot type into it. The document is edited only on the document
        // screen.
        etDocumentPerson.setEnabled(false);

        // Get data context
        userDataManager = ApplicationDataManager.getInstance(parentView.getContext()).getUserManager();

        df = new SimpleDateFormat("dd.MM.yyyy");

        String urlPrivatePolitic =
                getContext().getResources().getString(R.string.bottomPrivatePolitic);

        // The privacy link is shown only when its string resource is not empty.
        if (urlPrivatePolitic != null && !urlPrivatePolitic.equals("")) {
            tvBottomPrivatePolitic.setVisibility(View.VISIBLE);
        } else {
            tvBottomPrivatePolitic.setVisibility(View.GONE);
        }
        // Opens the URL in whatever app handles ACTION_VIEW. Failures are logged, for example when
        // no app can handle the link.
        tvBottomPrivatePolitic.setOnClickListener(v -> {
            try {
                final Uri uri = Uri.parse(urlPrivatePolitic);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception exception) {
                Log.e("TAG", "Переход на сайт " + exception.getStackTrace());
            }
        });

        // The observer is tied to the view lifecycle. Lists with zero or one user, meaning only
        // the main user, leave the family list as it is.
        userDataManager.getUsersDataLD().observe(getViewLifecycleOwner(), userDataModels -> {
            if (userDataModels.size() > 1) { // проверка на то что кроме основного члена семьи у пользоваеля есть ещё другие профили
                setAdapter(userDataModels);
            }

        });
        userDataManager.LoadFromDB();
    }

    private void setAdapter(List<UserDataModel> usersDataModels) {
        // Works on a copy, so removing the main user does not change the list held by the
        // LiveData.
        List<UserDataModel> localUserDataModel = new ArrayList<>(usersDataModels);
        // Only index 0 is checked. For [main, A, B] the list becomes [A, B] and the empty-family
        // hint is hidden.
        if (usersDataModels.get(0).equals(userDataManager.getMainUser())) // для исключения из списка главного пользователя
            localUserDataModel.remove(0);
        if (localUserDataModel.size() > 0) {
            tvFamilyZero.setVisibility(View.GONE);
        } else {
            tvFamilyZero.setVisibility(View.VISIBLE);
        }
        selectUserAdapter = new SelectUserAdapter(localUserDataModel);
        AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            UserDataModel patient = localUserDataModel.get(position);

            // Without a barcode for this patient at clinicId, a waiting-for-authentication bottom
            // sheet is shown. Otherwise the family member's profile opens.
            String userBarcode = userDataManager.getBarcodeObserver(clinicId, patient.PatientId);
            if (userBarcode == null || userBarcode.equals("")) {
                ClinicBottomWaitingAuthenticationFragment fragment = ClinicBottomWaitingAuthenticationFragment.newInstance(clinicId, patient.PatientId);
                fragment.showNow(getChildFragmentManager(), getTag());
            } else {
                FamilyProfileFragment fragment = FamilyProfileFragment.newInstance(patient.PatientId);
                if (mListener != null) {
                    mListener.ChangeFragment(fragment, TAG, true);
                } else {
                    // Navigation needs mListener. Without it this throws instead of silently doing
                    // nothing.
                    throw new AssertionError();
                }
            }
        };
        selectUserAdapter.setItemClickListener(onItemClickListener);
        rvUsers.setAdapter(selectUserAdapter);
    }

    /**
     * Функция отключения приемника
     */
    private void unregisterBroadcastReceiver() {
        // The receiver is unregistered only if one was registered, and the field is reset either
        // way, so a second call does nothing.
        if (receiver != null)
            requireContext().unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * Функция подключения приемника
     */
    private void registerBroadcastReceiver() {
        // Drops any earlier registration first, so at most one receiver is registered at a time.
        if (receiver != null)
            unregisterBroadcastReceiver();
        receiver = new UpdateIdentityDocument();
        // Each document broadcast reloads the profile data. The null return satisfies the
        // listener's function type.
        receiver.setUpdateListener(() -> {
            presenter.FillProfileData(getContext());
            return null;
        });
        // If registration fails, the field is cleared so that onPause does not try to unregister a
        // receiver that was never registered.
        try {
            requireContext().registerReceiver(receiver, new IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST));
        } catch (Exception ex) {
            ex.printStackTrace();
            receiver = null;
        }
    }

    @Override
    public void onPreLoadingView(View parentView) {
        initUI(parentView);
    }


    @Override
    public void onPostLoadingView(View parentView) {

    }


    @Override
    public void doLoadingUI(View parentView) {
        // A fresh presenter is made on every resume, bound to this view and the view's context.
        presenter = new ProfilePresenter(this, parentView.getContext());
        presenter.FillProfileData(parentView.getContext());
    }
}
