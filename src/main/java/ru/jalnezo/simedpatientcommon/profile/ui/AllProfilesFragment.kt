/*
 * Shows the main user's summary and a list of the other family profiles, and routes taps to the
 * profile, add-profile, family-profile or clinic authentication screens. onCreateView binds the
 * views in initUI and then runs initData. initData loads users from the database, observes the
 * users LiveData and the deletion-timer LiveData, and decides whether to show the
 * identity-document banner. While the fragment is resumed, a broadcast receiver re-runs that
 * banner check whenever identity documents change. The receiver is registered in onResume and
 * removed in onPause.
 */
package ru.jalnezo.simedpatientcommon.profile.ui

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument
import ru.jalnezo.simedpatientcommon.profile.more.SelectUserAdapter
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment

class AllProfilesFragment : BaseProfileFragment() {

    private lateinit var mTVUserFio: TextView
    private lateinit var mTVBithday: TextView
    private lateinit var mTVPhone: TextView
    private lateinit var rvUsers: RecyclerView

    private lateinit var clUserMain: ConstraintLayout
    private lateinit var mTVWaitSendCode: TextView
    private lateinit var mFragmentContainerView: FragmentContainerView
    private lateinit var mTVinfoZero: TextView
    /**
     * Non-null only between registerBroadcastReceiver and unregisterBroadcastReceiver, or when
     * registration has not failed.
     */
    private var receiver: UpdateIdentityDocument? = null
    private lateinit var mBtnDeleteProfile: Button
    private lateinit var mImgBtnAddPerson: ImageButton


    /**
     * Passed as the tag to every ChangeFragment call on this screen.
     */
    private val TAG = "ProfileFragment"

    // держатель данных о пользователях
    private val userDataManager: UserDataManager by lazy {
        // Resolved on first access from the fragment's context, so it must not be read before the
        // fragment is attached.
        ApplicationDataManager.getInstance(context).getUserManager()
    }


    // основная процедура создания экрана
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // создаем вью из XML разметки
        val layout = inflater.inflate(R.layout.fragment_all_profiles, container, false)

        // initUI must run first: the observers set up in initData write into lateinit views that
        // are only bound here.
        initUI(layout)
        initData()

        return layout
    }


    // процедура связывания объектов с UI объектами на экране
    override fun initUI(layout: View) {
        super.initUI(layout)

        mTVUserFio = layout.findViewById(R.id.tv_main_user_fio)
        mTVBithday = layout.findViewById(R.id.tv_user_date_birthday)
        mTVPhone = layout.findViewById(R.id.tv_main_user_phone)
        rvUsers = layout.findViewById(R.id.rv_users)

        // This clinic id is used later by setAdapter for the barcode lookup and for the
        // authentication sheet.
        clinicId = DataPathDefault.clinicIdLoadFromXml(layout.context)

        clUserMain = layout.findViewById(R.id.main_user_cl)
        mTVWaitSendCode = layout.findViewById(R.id.tv_waiting_send_code)

        mFragmentContainerView = layout.findViewById(R.id.banner)

        mTVinfoZero = layout.findViewById(R.id.infoZeroFamily)

        mBtnDeleteProfile = layout.findViewById(R.id.btn_remove_profile)
        mBtnDeleteProfile.setOnClickListener(onDeleteProfileClickListener)

        mImgBtnAddPerson = layout.findViewById(R.id.imgbt_add_user)
        mImgBtnAddPerson.setOnClickListener {
            mListener?.ChangeFragment(AddProfileFragment(), TAG, true);
        }

        // Setting any listener makes the container clickable; this one performs no action.
        mFragmentContainerView.setOnClickListener {  }
        clUserMain.setOnClickListener {
            mListener?.ChangeFragment(
                ProfileFragment.newInstance(),
                TAG, true
            )
        }
        // Runs inside initUI, before initData calls LoadFromDB, so it shows whatever main user the
        // manager already holds.
        setUserDate();
    }

    override fun initData() {
        super.initData()

        // Refreshes the manager from the database before the observers below are attached.
        userDataManager.LoadFromDB()

        // настраиваем список пользователей
        initRVUser()

        // подписываем в реализации MVVM фрагмент на изменение данных о пользователях
        userDataManager.getUsersDataLD().observe(this.viewLifecycleOwner)
        {
            // With three users, the first is removed and the adapter gets two, and the
            // empty-family text is hidden. With one user, neither the adapter nor the text is
            // touched. removeAt edits the emitted list itself, not a copy.
            if(it.size > 1) {
                // первый элемент в список не выводится
                it.removeAt(0)
                setAdapter(it)

                mTVinfoZero.visibility = View.GONE
            }

        }

        // Emits the remaining seconds of the cooldown before the next code request, shown as a
        // countdown message.
        val second = userDeleteViewModel.getSecond()
        second.observe(
            this.viewLifecycleOwner
        ) { mTVWaitSendCode.setText("Запрос следующего кода возможен через " + it + " сек.") }

        val isRunTimer = userDeleteViewModel.getIsRunTimer()
        isRunTimer.observe(
            this.viewLifecycleOwner
        ) {
            // While the timer runs, for example when it is true, deletion is disabled and the
            // waiting message is visible. When it is false, the button is enabled again and the
            // message is hidden.
            mBtnDeleteProfile.setEnabled(!it)
            mTVWaitSendCode.setVisibility(if (it) View.VISIBLE else View.GONE)
        }

        initBlock(mFragmentContainerView);


        userDataManager.getMainUser();

    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so banner refreshes only arrive while the screen
        // is in the foreground.
        registerBroadcastReceiver()

    }

    override fun onPause() {
        super.onPause()
        unregisterBroadcastReceiver()
    }

    private fun unregisterBroadcastReceiver() {
        // If the context is already gone, unregistering is skipped, but the reference is still
        // cleared.
        if (receiver != null) context?.unregisterReceiver(receiver)
        receiver = null
    }

    private fun registerBroadcastReceiver() {
        // Drops any earlier receiver first so that two receivers are never registered at once.
        if (receiver != null) unregisterBroadcastReceiver()
        receiver = UpdateIdentityDocument()
        receiver!!.updateListener = {
            initBlock(mFragmentContainerView)
        }
        try {
            context?.registerReceiver(
                receiver,
                IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST)
            )
        } catch (e: java.lang.Exception) {
            // Clearing the reference after a failed registration keeps onPause from unregistering
            // a receiver that was never registered.
            e.printStackTrace()
            receiver = null
        }
    }

    private fun initBlock(mFragmentContainerView: FragmentContainerView) {


        // Documents are looked up by the main user's PatientId. If any exist, the banner container
        // is hidden and nothing is added.
        val dbHelper = DBHelper(context)
        val arrayList = dbHelper.getDocument(
            UserDataManager.getInstance(context).getMainUser().PatientId
        )
        if (arrayList.size > 0) {
            mFragmentContainerView.setVisibility(View.GONE)
            return
        }

        // Создаем новый фрагмент для баннера
        val bannerFragment = BannerFragment.newInstance(
            "Сэкономьте время в регистратуре",
            "Заполните данные документа удостоверяющего личность заранее",
            "Заполнить"
        )

        // The cast requires the host activity to implement IFragmentChangingObserver; otherwise
        // the click throws.
        bannerFragment.onBannerClick = {
            (requireActivity() as IFragmentChangingObserver).ChangeFragment(
                ProfileDocumentFragment.newInstance(ProfileDocumentFragment.mainUser),
                TAG,
                true
            )
        }

        // The child manager keeps the banner inside this fragment. Using replace means repeated
        // calls from the broadcast receiver swap the banner rather than stacking copies.
        val transaction = childFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)

        //  Добавьте баннер
        transaction.replace(mFragmentContainerView.id, bannerFragment, null)

        // Завершаем транзакцию
        transaction.commit()
    }

    private fun setUserDate(){
        val mainUser = userDataManager.getMainUser()

        mTVBithday.text = mainUser.Birthdate.toString()
        // A space follows the plus sign, so a Phone value of 123 is displayed as "+ 7123".
        mTVPhone.text = "+ 7" + mainUser.Phone.toString()
        mTVUserFio.text = mainUser.FIO()

    }

// инициализация списка пользователей
    private fun initRVUser() {

        // здесь можно указать что показывается разделитель между элементами списка
        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The default LinearLayoutManager lays the items out vertically, matching the vertical
        // divider.
        val layoutManager = LinearLayoutManager(context)

        // задаем созданый менеджер в списке
        rvUsers.setLayoutManager(layoutManager)

        rvUsers.addItemDecoration(dividerItemDecoration)
    }

    private fun setAdapter(usersDataModels: List<UserDataModel>) {
        // The adapter and the click handler share this copy, so a click position always indexes
        // the same list the adapter displays.
        val localUserDataModel = ArrayList<UserDataModel>(usersDataModels)
        val selectUserAdapter =
            SelectUserAdapter(localUserDataModel);

        selectUserAdapter.setItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val patient = localUserDataModel[position]
            val userBarcode = userDataManager.getBarcodeObserver(clinicId, patient.PatientId)
            // A non-empty barcode for this clinic and patient opens the family profile. An empty
            // one opens the clinic authentication sheet instead.
            if (userBarcode != "") {
                val familyFragment =
                    FamilyProfileFragment.newInstance(patient.PatientId)
                mListener?.ChangeFragment(familyFragment, TAG, true)
            } else {
                val authFragment =
                    ClinicBottomWaitingAuthenticationFragment.newInstance(
                        clinicId,
                        patient.PatientId
                    )
                // showNow adds the sheet synchronously. tag here is this fragment's own tag, not
                // the TAG constant.
                authFragment.showNow(requireActivity().supportFragmentManager, tag)
            }
        })

        rvUsers.adapter = selectUserAdapter;
    }


}
