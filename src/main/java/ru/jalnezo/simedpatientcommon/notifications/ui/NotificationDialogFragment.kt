/*
 * A screen that plays a step-by-step chat between the clinic and the user about one notification.
 * newInstance puts the notification into the arguments, onCreate reads it back, and onCreateView
 * inflates the layout, wires the views and buttons in initUI, then restores state and subscribes
 * to the view model in initData. Each button tap reads the current DialogStep, posts the user's
 * and clinic's messages, may send an HTTP answer, and moves to the next step. The step observer
 * then shows or hides the input field and buttons for that step.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.MessageDialogRVAdapter
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel
import ru.jalnezo.simedpatientcommon.core.entities.reception.DialogStep
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest

class NotificationDialogFragment: Fragment() {

    /**
     * Lazily created and scoped to this fragment, so the same instance is returned for the
     * fragment's whole lifetime, including across configuration changes.
     */
    private val viewModel: NotificationDialogViewModel by lazy {
        ViewModelProvider(this)[NotificationDialogViewModel::class.java]
    }

    private lateinit var model: NotificationAppViewModel

    private lateinit var messageAdapter: MessageDialogRVAdapter
    private lateinit var mRcyclerView: RecyclerView
    private lateinit var mBtnLeft: Button
    private lateinit var mBtnRight: Button
    private lateinit var mButtonLinerLayout: LinearLayout // сделать константной
    private lateinit var mEditConstraintLayout: LinearLayout // сделать константной
    private lateinit var mEtInputUserMessage: EditText // сделать константной
    private val leftBtnDefault: String = "Отправить"
    private val rightBtnDefault: String = "Без комментариев"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The argument must come from newInstance; a bundle without this key throws here.
            model = it.getParcelable(ARG_NOTIFICATION_APP_VIEW_MODEL) ?: throw RuntimeException("Not arg")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_notification_dialog, container, false)

        initUI(view)
        initData()

        return view
    }

    fun initUI(view: View) {
        mRcyclerView = view.findViewById(R.id.comm_clinicMessages_reciclerView)
        mBtnLeft = view.findViewById(R.id.notif_btn_left)
        mBtnRight = view.findViewById(R.id.notif_btn_right)
        mButtonLinerLayout = view.findViewById(R.id.notifi_linerlayout)
        mEditConstraintLayout = view.findViewById(R.id.edit_cl)
        mEtInputUserMessage = view.findViewById(R.id.et_input_message)

        setupRecyclerView()

        // This is the same LiveData as viewModel.dialogStep. Handlers read .value at tap time, so
        // a tap before any step is set throws on the !! calls.
        val stepViewM: LiveData<DialogStep> = viewModel.dialogStep

        mBtnLeft.setOnClickListener {

            // Кнопка Отправить: отправляет введённый комментарий
            if (mEtInputUserMessage.visibility == View.VISIBLE) {
                // The typed text goes only to the HTTP answer, marked Disagree. It is not posted
                // as a chat message, unlike the button label in the other branch.
                viewModel.sendUserHttpAnswer(
                    mEtInputUserMessage.text.toString(),
                    ConfirmRecordRequest.ConfirmationState.Disagree
                )

                stepViewM.value!!.leftButtonActionText?.let { viewModel.sendClinicMessage(it) }
                viewModel.nextStep(viewModel.dialogStep.value!!.leftButtonNextStep)

                // Only the input-field branches persist state; the plain button branches below
                // just advance the step.
                viewModel.writeState()
                return@setOnClickListener
            }

            // Without an input field, the button's own label is echoed as the user's reply, then
            // the clinic's scripted reply follows, and the dialog moves to the next step.
            stepViewM.value!!.leftButtonText?.let { viewModel.sendUserAnswer(it) }
            stepViewM.value!!.leftButtonActionText?.let { viewModel.sendClinicMessage(it) }
            viewModel.nextStep(stepViewM.value!!.leftButtonNextStep)
        }

        // Кнопка Без комментариев/записался
        mBtnRight.setOnClickListener {

            // Кнопка Без комментариев: отправляет ответ без текста
            if (mEtInputUserMessage.visibility == View.VISIBLE) {
                stepViewM.value!!.rightButtonText?.let { viewModel.sendUserAnswer(it) }
                stepViewM.value!!.rightButtonActionText?.let { viewModel.sendClinicMessage(it) }
                // Same path as the left input branch, but with no comment text, and the label and
                // clinic reply are shown first.
                viewModel.sendUserHttpAnswer(null, ConfirmRecordRequest.ConfirmationState.Disagree)
                viewModel.nextStep(viewModel.dialogStep.value!!.rightButtonNextStep)
                viewModel.writeState()
                return@setOnClickListener
            }

            // Кнопка записался
            stepViewM.value!!.rightButtonText?.let { viewModel.sendUserAnswer(it) }
            stepViewM.value!!.rightButtonActionText?.let { viewModel.sendClinicMessage(it) }
            viewModel.nextStep(stepViewM.value!!.rightButtonNextStep)
        }
    }

    fun initData() {
        // State is read before the observers are attached, so isRead reflects any saved progress
        // when its observer first fires.
        viewModel.readState(model)

        viewModel.isRead.observe(viewLifecycleOwner) {
            // The dialog is started only when the notification is not marked read.
            if(!it){ viewModel.startDialog(model)}
        }

        viewModel.messages.observe(viewLifecycleOwner) {
            messageAdapter.submitList(it)
        }

        viewModel.dialogStep.observe(viewLifecycleOwner) {
            // When the step allows no input or is final, the field and both buttons are hidden. A
            // non-empty label at the lines below can still make a button visible again.
            if(!it.allowUserInput || it.lastStep) {
                mEtInputUserMessage.visibility = View.GONE
                mBtnLeft.visibility = View.GONE
                mBtnRight.visibility = View.GONE
            } else {
                mEtInputUserMessage.visibility = View.VISIBLE
                mEtInputUserMessage.hint = it.userInputFieldPlaceholder
            }

            // A null label leaves the button untouched. An empty one shows the default text
            // without changing visibility.
            it.leftButtonText?.let { text -> setValueOrGone(mBtnLeft, text, leftBtnDefault) }
            it.rightButtonText?.let { text -> setValueOrGone(mBtnRight, text, rightBtnDefault) }
        }
    }

    /**
     * A non-empty text forces the button visible. For example, text "Да" shows the button labelled
     * "Да" even if the step observer hid it.
     */
    private fun setValueOrGone(button: Button, text: String, default: String) {
        if (text == "") {
            button.text = default
        } else {
            button.visibility = View.VISIBLE
            button.text = text
        }
    }

    private fun setupRecyclerView() {

        messageAdapter = MessageDialogRVAdapter()
        mRcyclerView.adapter = messageAdapter

        // Each of view types 1 to 4 keeps up to 10 recycled views in the pool.
        mRcyclerView.recycledViewPool.setMaxRecycledViews(1, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(2, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(3, 10)
        mRcyclerView.recycledViewPool.setMaxRecycledViews(4, 10)

        // Прокрутка к последнему сообщению при изменении списка
        messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // Scrolls to the last item after both full list changes and insertions, so new
                // messages stay in view.
                mRcyclerView.scrollToPosition(messageAdapter.itemCount - 1)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                mRcyclerView.scrollToPosition(messageAdapter.itemCount - 1)
            }
        })
    }

    companion object {
        /**
         * Shared key: newInstance writes the parcelable under it, and onCreate reads it back.
         */
        const val ARG_NOTIFICATION_APP_VIEW_MODEL = "notificationAppViewModel"

        @JvmStatic
        fun newInstance(model: NotificationAppViewModel): NotificationDialogFragment {
            val fragment = NotificationDialogFragment()
            val args = Bundle()
            args.putParcelable(ARG_NOTIFICATION_APP_VIEW_MODEL, model)
            fragment.setArguments(args)
            return fragment
        }
    }

}
