/*
 * A bottom-sheet dialog in which the user enters a confirmation code, run in one of four working
 * modes that the factory methods store in the fragment arguments. onCreateDialog checks the mode
 * first. onCreateView then reads the debug value and builds the UI, and initUI sets the title from
 * the clinic's phone validation setting before changeMode attaches the LiveData observers for that
 * mode. An entered code reaches the host through PhoneGetMessageListener in nextClick. The dialog
 * dismisses itself when the observed view model reports success.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.ToastMaster
import ru.jalnezo.simedpatientcommon.authorization.accountManager.delete.UserDeleteViewModel
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel
import ru.jalnezo.simedpatientcommon.confirmationPhone.sign.SignDocumentViewModel
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager

class CommonPhoneGetMessageFragment : BottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so the host and this dialog share one instance. It is lazy, so it is
     * created on first access.
     */
    private val mConfirmationViewModel: ConfirmationViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            ConfirmationViewModel::class.java
        )
    }
    private var title: TextView? = null
    private var mIvClose: ImageView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateDialog returns the BottomSheetDialog built by the
        // superclass.
        val dialog: BottomSheetDialog = getDialog() as BottomSheetDialog
        val bottomSheet: FrameLayout? =
            dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        // This throws if the Material layout has no design_bottom_sheet view.
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        // Expanded with a zero peek height, the sheet opens at full height, and a collapse hides
        // it completely rather than leaving a strip.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0
    }

    /**
     * The framework calls this before onCreateView, so workingMode is already set and checked when
     * changeMode uses it. A missing or unrecognised mode throws and stops the dialog from being
     * built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = requireArguments()
        workingMode = bundle.getString(argWorkMode)
        if (workingMode == null) throw RuntimeException("working mode = null")
        if (workingMode != RESET_PASSWORD && workingMode != CONFORM_PHONE && workingMode != DELETE_PROFILE && workingMode != SIGN_DOCUMENT) {
            throw RuntimeException("working mode not know. mode = $workingMode")
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_common_phone_get_message, container, false)
        // creates the activity-scoped view model before observers are attached
        mConfirmationViewModel
        // Only the value 3 has an effect: in the confirm-phone and reset-password modes it makes a
        // received code submit itself.
        globalWorkMode = DataPathDefault.getIsDebug(requireContext())
        initUI(root)
        return root
    }


    private fun initUI(root: View) {
        mIvClose = root.findViewById(R.id.iv_close)
        mBtNext = root.findViewById(R.id.andromeda_authorization_btn_getCode)
        mEtCode = root.findViewById(R.id.andromeda_authorization_et_code)
        tvErrorCode = root.findViewById(R.id.andromeda_authorization_tv_error)
        mIvClose!!.setOnClickListener(closeListener)
        mBtNext!!.setOnClickListener(nextListener)
        title = root.findViewById(R.id.textTitle)
        // This must run before the when below, because it fills phoneValidationMode. Mode 1 asks
        // for the SMS code, mode 2 tells the user to wait for a call, and any other value keeps
        // the layout's own title.
        codeOrColl()
        when (phoneValidationMode) {
            1 -> {
                title!!.text = "Укажите код из СМС-сообщения"
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
            }
            2 -> {
                title!!.text =
                    "Ожидайте входящего телефонного звонка,в котором Вам будет сообщен проверочный код"
                title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            }
            else -> {
            }
        }
        // The button stays hidden until an isDebug observer receives true. In sign-document mode
        // nothing observes isDebug, so the button stays gone.
        mBtNext!!.visibility = View.GONE
        changeMode(root)
    }

    private fun codeOrColl() {
        val clinicId = DataPathDefault.clinicIdLoadFromXml(requireContext())
        // Falls back to 1, the SMS title, when the clinic has no such option.
        phoneValidationMode =
            SettingsManager.getIntOption(
                context,
                clinicId,
                SettingsManager.SettingType.PhoneValidationMode.toString(),
                1
            )
    }

    private var mBtNext: Button? = null
    /**
     * With debug on, the user submits manually with the button. Otherwise the pin listener submits
     * the code automatically.
     */
    private fun debugMode(isDebug: Boolean) {
        if (isDebug) mBtNext!!.visibility = View.VISIBLE else notDebugMode()
    }

    private fun notDebugMode() {
        // The code is submitted only when the entry holds exactly four characters. Shorter input
        // is ignored.
        mEtCode!!.setOnPinEnteredListener { s -> if (s.length == 4) nextClick() }
        mBtNext!!.visibility = View.GONE
    }

    private fun changeMode(root: View) {
        if (workingMode != null) {
            when (workingMode) {
                CONFORM_PHONE -> settingObserverForConform(root)
                RESET_PASSWORD -> settingObserverForPassword(root)
                DELETE_PROFILE -> settingObserverDeleteUser()
                SIGN_DOCUMENT -> settingObserverForSign(root)
            }
        }
    }

    /**
     * Holds the result of DataPathDefault.getIsDebug. It is compared only against 3.
     */
    private var globalWorkMode = 0
    private fun settingObserverForConform(root: View) {
        mConfirmationViewModel.isDebug.observe(
            viewLifecycleOwner
        ) { aBoolean ->
            debugMode(
                aBoolean
            )
        }
        // Comparing with the current text first stops the observer from rewriting an identical
        // value and submitting it again.
        mConfirmationViewModel.code.observe(
            viewLifecycleOwner
        ) { s ->
            if (s != mEtCode!!.text.toString()) {
                mEtCode!!.setText(s)
                // in debug mode 3 a received code is submitted automatically
                if (globalWorkMode == 3)
                    // A null or empty code is placed in the field but never submitted.
                    if (s != null && s.isNotEmpty())
                        nextClick()
            }
        }
        // Any non-empty error clears the entry and shows a fixed "wrong code" toast. The message
        // text itself is not displayed.
        mConfirmationViewModel.error.observe(
            viewLifecycleOwner
        ) { message ->
            if (!TextUtils.isEmpty(message)) {
                mEtCode!!.setText("")
                ToastMaster.Message(
                    root.context,
                    "Введён неверный код"
                )
            }
        }
        // Only a true value closes the dialog. False is ignored.
        mConfirmationViewModel.isPhoneConfirmed.observe(
            viewLifecycleOwner
        ) { aBoolean ->
            if (aBoolean) {
                dismiss()
            }
        }
    }

    private fun settingObserverForPassword(root: View) {
        mConfirmationViewModel.isDebug.observe(
            viewLifecycleOwner
        ) { aBoolean ->
            debugMode(
                aBoolean
            )
        }
        // Mirrors the confirm-phone flow but reads the forgot-password code LiveData.
        mConfirmationViewModel.getForgotPasswordCode().observe(
            viewLifecycleOwner
        ) { s ->
            if (s != mEtCode!!.text.toString()) {
                mEtCode!!.setText(s)
                // in debug mode 3 a received code is submitted automatically
                if (globalWorkMode == 3)
                    if (s != null && s.isNotEmpty())
                        nextClick()
            }
        }
        // SUCCESS closes the dialog and FAILURE clears the entry. Any other state leaves the
        // dialog unchanged.
        mConfirmationViewModel.getForgotPasswordState().observe(
            viewLifecycleOwner
        ) { forgotPasswordState: ConfirmationViewModel.ForgotPasswordState ->
            if (forgotPasswordState == ConfirmationViewModel.ForgotPasswordState.SUCCESS) dismiss() else if (forgotPasswordState == ConfirmationViewModel.ForgotPasswordState.FAILURE) mEtCode!!.setText(
                ""
            )
        }
    }

    private fun settingObserverForSign(root: View) {
        // Unlike the other modes, this view model is scoped to the fragment, and its request
        // starts as soon as the mode is set up.
        val singDocumentViewModel = ViewModelProvider(this)[SignDocumentViewModel::class.java]
        singDocumentViewModel.startHttp()
        // Any emission of test, whatever its value, calls next(). If no callback is set, nothing
        // happens.
        singDocumentViewModel.test.observe(this) { this.successfullyComplete?.next() }
    }

    /**
     * A callback to the host used only by sign-document mode.
     */
    interface SuccessfullyComplete {
        fun next()
    }

    var successfullyComplete: SuccessfullyComplete? = null
    private var workingMode: String? = null

    private var mEtCode: PinEntryEditText? = null
    private var tvErrorCode: TextView? = null

    private fun settingObserverDeleteUser() {
        // A fragment-scoped view model, so it is discarded along with this dialog.
        userDeleteViewModel = ViewModelProvider(this)[UserDeleteViewModel::class.java]
        // The request starts before the observers are attached. LiveData then delivers the latest
        // value to each observer when it attaches, so early results are still seen.
        userDeleteViewModel!!.startDeleteUserHttpRequest()
        userDeleteViewModel!!.isDebug.observe(
            viewLifecycleOwner
        ) { aBoolean ->
            debugMode(
                aBoolean
            )
        }
        // In this mode a received code is only shown. It is not submitted automatically, even in
        // debug mode 3.
        userDeleteViewModel!!.code.observe(viewLifecycleOwner) { s ->
            if (mEtCode!!.text.toString() != s) mEtCode!!.setText(
                s
            )
        }
        userDeleteViewModel!!.state.observe(
            viewLifecycleOwner
        ) { state: UserDeleteViewModel.State ->
            if (state == UserDeleteViewModel.State.FAILURE_CLEAR) {
                mEtCode!!.setText("")
                // After the entry is cleared, the state is moved to its error state.
                userDeleteViewModel!!.setErrorState()
            } else if (state == UserDeleteViewModel.State.SUCCESS) {
                dismiss()
            }
        }
    }

    private fun nextClick() {
        // Both the button and the pin listener end here. The listener must be set through
        // setPhoneGetMessageListener before any submit, because a null listener throws.
        phoneGetMessageListener!!.onNextClick(mEtCode!!.text.toString())
    }

    private var userDeleteViewModel: UserDeleteViewModel? = null
    private var phoneGetMessageListener: PhoneGetMessageListener? = null
    fun setPhoneGetMessageListener(listener: PhoneGetMessageListener?) {
        phoneGetMessageListener = listener
    }

    private var phoneValidationMode = 0
    /**
     * Closing only dismisses the dialog. No listener is notified.
     */
    private val closeListener = View.OnClickListener { v -> dismiss() }

    private val nextListener = View.OnClickListener { v -> nextClick() }

    companion object {
        /**
         * This key is public so that callers can read the mode, while the mode values themselves
         * are private, which leaves the factory methods below as the only way to set them.
         */
        const val argWorkMode = "work_mode"
        private const val RESET_PASSWORD = "reset_password"
        private const val CONFORM_PHONE = "conform_prone"
        private const val DELETE_PROFILE = "delete_profile"
        private const val SIGN_DOCUMENT = "sign_document"
        /**
         * Each factory method puts its mode string into the arguments Bundle, which the framework
         * restores when the fragment is recreated, so onCreateDialog still finds the mode after a
         * configuration change.
         */
        @JvmStatic
        fun newInstanceResetPassword(): CommonPhoneGetMessageFragment {
            val args = Bundle()
            val fragment = CommonPhoneGetMessageFragment()
            args.putString(argWorkMode, RESET_PASSWORD)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceConformPhone(): CommonPhoneGetMessageFragment {
            val args = Bundle()
            val fragment = CommonPhoneGetMessageFragment()
            args.putString(argWorkMode, CONFORM_PHONE)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceDeleteAccount(): CommonPhoneGetMessageFragment {
            val args = Bundle()
            val fragment = CommonPhoneGetMessageFragment()
            args.putString(argWorkMode, DELETE_PROFILE)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceSignDocument(): CommonPhoneGetMessageFragment {
            val args = Bundle()
            val fragment = CommonPhoneGetMessageFragment()
            args.putString(argWorkMode, SIGN_DOCUMENT)
            fragment.arguments = args
            return fragment
        }
    }
}
