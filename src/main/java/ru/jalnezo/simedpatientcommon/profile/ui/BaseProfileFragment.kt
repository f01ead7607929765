/*
 * Base for profile screens that adds account deletion: a confirmation dialog, then a phone code
 * step, then logout once the deletion view model reports success. Subclasses call initUI to load
 * the clinic id and initData to wire the observers, then attach onDeleteProfileClickListener to a
 * delete control. The host activity must implement IFragmentChangingObserver, and logOut also
 * needs it to implement StartIntentAndFinishListener.
 */
package ru.jalnezo.simedpatientcommon.profile.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment
import ru.jalnezo.simedpatientcommon.authorization.accountManager.delete.UserDeleteViewModel
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationCheckerService
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver
import ru.jalnezo.simedpatientcommon.core.StartIntentAndFinishListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.helpers.ServiceHelper
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog
import ru.jalnezo.simedpatientcommon.start.SplashActivity

open class BaseProfileFragment : Fragment() {
    protected val userDeleteViewModel: UserDeleteViewModel by lazy {
        ViewModelProvider(this).get(UserDeleteViewModel::class.java)
    }
    /**
     * Lazy because requireContext needs an attached fragment; it is first used when the dialog
     * message is built.
     */
    private val userDataManager: UserDataManager by lazy { ApplicationDataManager.getInstance(requireContext()).userManager }
    @JvmField
    var clinicId = 0
    private var commonPhoneGetMessageFragment: CommonPhoneGetMessageFragment? = null
    @JvmField
    var mListener: IFragmentChangingObserver? = null
    /**
     * startDelete shows whatever commonPhoneGetMessageFragment holds, so initData should have run
     * before this listener fires.
     */
    val onDeleteProfileClickListener = View.OnClickListener { deleteProfileClick() }

    /**
     * clinicId stays 0 until this runs; it selects which phone validation setting
     * createConfDialogForDeleteUser reads.
     */
    open fun initUI(view: View) {
        clinicId = DataPathDefault.clinicIdLoadFromXml(view.context)
    }

    /**
     * The observers use viewLifecycleOwner, so call this only once the view exists, for example
     * from onViewCreated.
     */
    protected open fun initData() {
        settingDeleteProfileObserver()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IFragmentChangingObserver) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement IFragmentChangingObserver")
        }
    }

    private fun settingDeleteProfileObserver() {
        // The code fragment is reused across initData calls, so only its listener is replaced and
        // no second fragment is created.
        if (commonPhoneGetMessageFragment == null) {
            commonPhoneGetMessageFragment = CommonPhoneGetMessageFragment.newInstanceDeleteAccount()
        }
        commonPhoneGetMessageFragment!!.setPhoneGetMessageListener {
            userDeleteViewModel.startConfirmDeleteUser(
                it
            )
        }
        userDeleteViewModel.state.observe(viewLifecycleOwner) { state: UserDeleteViewModel.State? ->
            if (state === UserDeleteViewModel.State.SUCCESS) {
                logOut()
            }
        }
        userDeleteViewModel.errorConf.observe(
            viewLifecycleOwner
        ) {
            Toast.makeText(context, "Введен неверный код", Toast.LENGTH_SHORT).show()
            // Resets the error so that reattaching the observer does not show the same toast
            // again, since LiveData redelivers its last value.
            userDeleteViewModel.setException(null)
        }
    }

    /**
     * Stops the authorization checker service, clears stored app data, then asks the host to open
     * SplashActivity and finish. A host without StartIntentAndFinishListener gets a
     * RuntimeException.
     */
    protected open fun logOut() {
        ServiceHelper.StopService(
            context, AuthorizationCheckerService::class.java
        )
        ApplicationDataManager.getInstance(context).remove()
        if (activity is StartIntentAndFinishListener) {
            (activity as StartIntentAndFinishListener).startActivityFinish(
                SplashActivity::class.java
            )
        } else {
            throw RuntimeException(
                "Activity " + requireActivity().javaClass.simpleName + " not implementation"
            )
        }
    }

    private fun startDelete() {
        mListener?.ShowDialog(
            commonPhoneGetMessageFragment, "commonPhoneGetMessageFragment"
        )
    }

    private fun deleteProfileClick() {
        val confirmationDialog = createConfDialogForDeleteUser()
        confirmationDialog.setListenerOk { startDelete() }
        confirmationDialog.show(
            requireActivity().supportFragmentManager, "ConfirmationDialog"
        )
    }

    private fun createConfDialogForDeleteUser(): ConfirmationDialog {
        // Defaults to 1 when unset; 1 picks the SMS wording, and any other value picks the
        // incoming-call wording.
        val flagSendSms = SettingsManager.getIntOption(
            context, clinicId,
            SettingsManager.SettingType.PhoneValidationMode.toString(), 1
        )
        val title = "Удаление профиля"
        var message = if (flagSendSms == 1) ("Для подтверждения удаления профиля на телефон {phone}"
                + " будет отправлен СМС код.\nПосле удаления профиля работа в приложении на всех ваших устройствах будет невозможна."
                + " Потребуется снова пройти процедуру регистрации. \n "
                + "Вы уверены, что хотите удалить профиль?") else ("Для подтверждения удаления профиля на телефон {phone}"
                + " поступит входящий вызов, в котором Вам будет сообщен проверочный код.\n"
                + "После удаления профиля работа в приложении на всех ваших устройствах будет невозможна."
                + " Потребуется снова пройти процедуру регистрации.\n "
                + "Вы уверены, что хотите удалить профиль?")
        // Adds " +7" before the stored main user phone, so 9001234567 appears as +79001234567.
        message = message.replace("{phone}", " +7" + userDataManager.mainUser.Phone)
        return ConfirmationDialog.newInstance(title, message)
    }

    protected open fun replaceMainFragment(
        fragment: Fragment, tag: String?, addToBackstack: Boolean
    ) {
        // Exceptions from the transaction, such as requireActivity failing while the fragment is
        // detached, are only logged under the given tag.
        try {
            if (!addToBackstack) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_fragment, fragment).commit()
            } else {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_fragment, fragment).addToBackStack(tag).commit()
            }
        } catch (ex: Exception) {
            Log.e(tag, ex.toString())
        }
    }
}
