/*
 * Shows and edits one patient's identity document. onCreate reads a user id from the arguments,
 * and onCreateView sets up the spinner and input masks, resolves the user and subscribes to the
 * activity-scoped ProfileDocumentViewModel. Its State values decide which render method fills the
 * form and whether the form is locked. Saving collects the form into an IdentityDocument and
 * passes it to sendDocument. While the fragment is resumed, an UpdateIdentityDocument receiver is
 * registered and sends the user's PatientId back to setUser on each broadcast.
 */
package ru.jalnezo.simedpatientcommon.profile.ui

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.databinding.FragmentProfileDocumentBinding
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocumentType
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument
import ru.jalnezo.simedpatientcommon.profile.ui.ProfileDocumentViewModel.State
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser
import ru.tinkoff.decoro.watchers.FormatWatcher
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

class ProfileDocumentFragment : Fragment() {
    /**
     * Assigned in onCreateView. The spinner listener, state handlers and save button all read it,
     * so none of them may run before the view is created.
     */
    lateinit var binding: FragmentProfileDocumentBinding
    /**
     * Starts false, so the first onItemSelected call leaves the fields alone. That call sets it to
     * true, and each later selection then clears the fields through clearEditText.
     */
    var clear = false

    /**
     * Stays null when no arguments were supplied, which makes initData throw.
     */
    private var userId: Int? = null
    private lateinit var user: UserDataModel

    /**
     * Scoped to the activity, so this instance and its state are shared with other fragments of
     * that activity and outlive this fragment's view.
     */
    private val viewModel: ProfileDocumentViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ProfileDocumentViewModel::class.java)
    }
    private val userDataManager: UserDataManager by lazy {
        ApplicationDataManager.getInstance(context).userManager
    }

    // Реагируем на выбор элемента в спинере
    val selectSpinner = object : AdapterView.OnItemSelectedListener {
        // Compares the selected item with the PassportRF display text. Only that type shows the
        // organization code field and its label; every other type hides them with GONE so they
        // take no space. Both branches set their own series and number labels and follow the same
        // clearing rule.
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // parent is nullable in this callback; when it is null, selectItem is null and the
            // else branch runs.
            val selectItem = parent?.getItemAtPosition(position)
            when (selectItem) {
                // Для паспорта показываем код подразделения
                IdentityDocumentType.PassportRF.text -> {
                    binding.etCodeOrganization.visibility = View.VISIBLE
                    binding.tcCodeOrganization.visibility = View.VISIBLE
                    binding.tvSeries.text = "\u0421\u0435\u0440\u0438\u044f"
                    binding.tvNumber.text = "\u041d\u043e\u043c\u0435\u0440"
                    if (clear) {
                        clearEditText()
                    }
                    clear = true
                }
                else -> {
                    binding.etCodeOrganization.visibility = View.GONE
                    binding.tcCodeOrganization.visibility = View.GONE
                    binding.tvSeries.text = "\u0421\u0435\u0440\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"
                    binding.tvNumber.text = "\u041d\u043e\u043c\u0435\u0440 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430"
                    if (clear) {
                        clearEditText()
                    }
                    clear = true
                }
            }
        }

        // Nothing to do here: the labels and visibility keep the last selected type.
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    companion object {
        private const val ARG_USER_ID = "userId"
        /**
         * Passing this value as userId selects the main user directly, without a local user
         * lookup.
         */
        const val mainUser = -2

        @JvmStatic
        fun newInstance(userId: Int) =
            ProfileDocumentFragment().apply {
                // The id travels in the arguments bundle, so it is restored with the fragment, and
                // onCreate reads it back.
                arguments = Bundle().apply {
                    putInt(ARG_USER_ID, userId)
                }
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is missing, so a bundle without it yields id 0
            // rather than null.
            userId = it.getInt(ARG_USER_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initUI must run before initData, because initData sets a spinner selection that needs
        // the adapter installed by setSpinnerAdapter.
        binding = FragmentProfileDocumentBinding.inflate(inflater, container, false)
        initUI(binding)
        initData()

        return binding.root
    }

    private fun initUI(binding: FragmentProfileDocumentBinding) {
        setSpinnerAdapter(binding.spinnerDocumentForPerson)

        // Маска для дат и для номера снилс
        setMask(binding)

        // Reads the form at click time. The spinner's displayed text is used both to look up the
        // type number through getValue and as the stored type name. Field texts are taken as
        // shown, including the separators the masks insert.
        binding.btnSaveProfileDocument.setOnClickListener {
            val bindSpinner = binding.spinnerDocumentForPerson
            val selectedItem = bindSpinner.selectedItem.toString()
            val selectedDocumentNum = IdentityDocumentType.getValue(selectedItem).num
            val clinicCode = binding.etCodeOrganization.text.toString()
            // Relies on user having been set by initData.
            val patientId = this.user.PatientId
            val docSerial = binding.etSeries.text.toString()
            val docNumber = binding.etNumber.text.toString()
            val docDate = binding.etDataOfIssue.text.toString()
            val docOrganization = binding.etWhoIssue.text.toString()
            val docSnils = binding.etSnils.text.toString()
            val newDocument = IdentityDocument(
                null,
                selectedDocumentNum,
                selectedItem,
                docSerial,
                docNumber,
                docDate,
                docOrganization,
                clinicCode,
                patientId,
                false,
                docSnils
            )
            viewModel.sendDocument(newDocument)
        }
    }

    private fun initData() {
        userId?.let {
            // For any id other than mainUser, the local user with that id is used, falling back to
            // the main user when getLocalUser returns null. The lookup is repeated for the
            // non-null case.
            user = if (it != mainUser) {
                if (userDataManager.getLocalUser(it) == null) userDataManager.mainUser
                else userDataManager.getLocalUser(it)
            } else {
                userDataManager.mainUser
            }
        } ?: throw RuntimeException("Userid = null")
        binding.tvFio.text = user.FIO()
        // Hands the patient id to the view model; the results arrive through the state observer
        // registered below.
        viewModel.setUser(user.PatientId)

        // Получаем возраст с которого ставить спинер
        val age = SettingsManager.getIntOption(
            context, DataPathDefault.clinicIdLoadFromXml(requireContext()),
            SettingsManager.SettingType.MaxAgeForLegalPersonNeeded.toString(), 1
        )

        // если возраст не меньше порогового, выбираем первый тип документа, иначе - третий
        if (user.getAge() >= age) {
            // Example: with a threshold of 14, a user aged 14 gets index 0 and a user aged 13 gets
            // index 2.
            binding.spinnerDocumentForPerson.setSelection(0)
        } else {
            binding.spinnerDocumentForPerson.setSelection(2)
        }

        // Задаем стейты
        viewModel.getState().observe(viewLifecycleOwner) {
            // The observer is tied to viewLifecycleOwner, so updates stop when the view is
            // destroyed. Empty only resets the controls and leaves the field text as it is; the
            // other branches also fill the fields.
            when (it) {
                is State.Empty -> emptyState()
                is State.Loading -> loadingState(it.document)
                is State.Loaded -> {
                    setDocument(it.document)
                }
                is State.NotLoaded -> {
                    setDocumentNotLoading(it.document)
                }
                is State.Error -> setException(it.error, it.document)
            }
        }
    }

    // Отображаем документ
    private fun setDocument(document: IdentityDocument) {
        // Resets the indicators and re-enables every control first, so callers such as
        // loadingState must lock the form again afterwards.
        emptyState()
        binding.apply {
            spLoad.visibility = View.GONE
            tvError.visibility = View.GONE
            tvSendDate.visibility = View.GONE
            etSeries.setText(document.serial)
            etNumber.setText(document.number)
            etDataOfIssue.setText(document.date)
            etWhoIssue.setText(document.organization)
            etCodeOrganization.setText(document.organizationCode)
            etSnils.setText(document.snils)
            spinnerDocumentForPerson.setSelection(
                IdentityDocumentType.getIndex(
                    document.docType
                )
            )
        }
    }

    // Ошибка: показываем документ, если он есть, и текст ошибки
    private fun setException(exception: String?, document: IdentityDocument?) {
        // With a null document the fields keep their current text. The controls are re-enabled
        // explicitly below because setDocument, which would do that, is skipped.
        document?.let { setDocument(it) }

        binding.apply {
            spinnerDocumentForPerson.isEnabled = true
            etSeries.isEnabled = true
            etNumber.isEnabled = true
            etDataOfIssue.isEnabled = true
            etWhoIssue.isEnabled = true
            etCodeOrganization.isEnabled = true
            etSnils.isEnabled = true

            spLoad.visibility = View.GONE
            tvError.visibility = View.VISIBLE
            tvSendDate.visibility = View.GONE
        }

        // A null message leaves the error view visible but empty.
        binding.tvError.text = exception
    }

    // Документ не загружен
    private fun setDocumentNotLoading(document: IdentityDocument) {
        // Shows tvError without setting its text, so it keeps whatever message it last held.
        setDocument(document)
        binding.tvError.visibility = View.VISIBLE
    }

    // Стейт в момент загрузки документа
    private fun loadingState(document: IdentityDocument) {
        // Order matters: setDocument enables the controls, and the block below disables them again
        // while this state lasts.
        setDocument(document)
        binding.apply {
            spLoad.visibility = View.VISIBLE
            tvSendDate.visibility = View.VISIBLE
            tvError.visibility = View.GONE

            spinnerDocumentForPerson.isEnabled = false
            etSeries.isEnabled = false
            etNumber.isEnabled = false
            etDataOfIssue.isEnabled = false
            etWhoIssue.isEnabled = false
            etCodeOrganization.isEnabled = false
            etSnils.isEnabled = false
        }
    }

    // Если документ не заполнен
    private fun emptyState() {
        binding.apply {
            spLoad.visibility = View.GONE
            // INVISIBLE, unlike GONE, keeps the error line's space in the layout, so the form does
            // not shift when an error appears.
            tvError.visibility = View.INVISIBLE
            tvSendDate.visibility = View.GONE

            spinnerDocumentForPerson.isEnabled = true
            etSeries.isEnabled = true
            etNumber.isEnabled = true
            etDataOfIssue.isEnabled = true
            etWhoIssue.isEnabled = true
            etCodeOrganization.isEnabled = true
            etSnils.isEnabled = true

        }
    }

    // Очищаем поля ввода (кроме СНИЛС)
    private fun clearEditText() {
        // The SNILS field is not touched, so it keeps its value across document type changes.
        binding.apply {
            spLoad.visibility = View.GONE
            tvError.visibility = View.INVISIBLE
            tvSendDate.visibility = View.GONE
            etSeries.setText("")
            etNumber.setText("")
            etDataOfIssue.setText("")
            etWhoIssue.setText("")
            etCodeOrganization.setText("")
        }
    }

    private fun setMask(binding: FragmentProfileDocumentBinding) {
        // Each underscore is a digit slot and every other character is fixed, so the date takes 8
        // digits, SNILS 11 and the organization code 6. Terminated masks refuse input beyond the
        // last slot, and installOnAndFill formats each field as soon as the watcher is attached.
        val slots = UnderscoreDigitSlotsParser().parseSlots("__.__.____")
        val dateMask = MaskImpl.createTerminated(slots)
        val watcherDate: FormatWatcher = MaskFormatWatcher(dateMask)
        watcherDate.installOnAndFill(binding.etDataOfIssue)

        val slotsSnils = UnderscoreDigitSlotsParser().parseSlots("___-___-___-__")
        val snilsMask = MaskImpl.createTerminated(slotsSnils)
        val watcherSnils: FormatWatcher = MaskFormatWatcher(snilsMask)
        watcherSnils.installOnAndFill(binding.etSnils)

        val slotsCode = UnderscoreDigitSlotsParser().parseSlots("___-___")
        val codeMask = MaskImpl.createTerminated(slotsCode)
        val watcherCode: FormatWatcher = MaskFormatWatcher(codeMask)
        watcherCode.installOnAndFill(binding.etCodeOrganization)
    }

    private fun setPasportMask() {
        // Маска для серии паспорта
        val slotsSerial = UnderscoreDigitSlotsParser().parseSlots("__ __")
        val serialMask = MaskImpl.createTerminated(slotsSerial)
        val watcherSerial: FormatWatcher = MaskFormatWatcher(serialMask)
        watcherSerial.installOn(binding.etSeries)
    }

    private fun removePasportMask() {
        // Маска для серии документа без разделителей
        val slotsSerial =
            UnderscoreDigitSlotsParser().parseSlots("__________________________________________________________________________________")
        val serialMask = MaskImpl.createTerminated(slotsSerial)
        val watcherSerial: FormatWatcher = MaskFormatWatcher(serialMask)
        watcherSerial.installOn(binding.etSeries)
    }

    private fun setSpinnerAdapter(spinnerTypeDocument: Spinner) {
        // Spinner positions follow the order of getAllStringValues, and the indexes 0 and 2 chosen
        // in initData refer to this order.
        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            IdentityDocumentType.getAllStringValues()
        )
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTypeDocument.adapter = arrayAdapter
        // With the listener installed here, every later setSelection call goes through
        // selectSpinner.
        spinnerTypeDocument.onItemSelectedListener = selectSpinner
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so broadcasts are handled only while the fragment
        // is resumed.
        registerBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterBroadcastReceiver()
    }

    private fun unregisterBroadcastReceiver() {
        // context is null when the fragment is detached; in that case only the reference is
        // dropped.
        receiver?.let { context?.unregisterReceiver(it) }
        receiver = null
    }

    private fun registerBroadcastReceiver() {
        // Unregistering a leftover instance first keeps at most one receiver registered by this
        // fragment.
        if (receiver != null)
            unregisterBroadcastReceiver()

        receiver = UpdateIdentityDocument().apply {
            // Each broadcast passes the PatientId to setUser again, so a new state can reach the
            // observer.
            updateListener = { viewModel.setUser(user.PatientId) }
        }

        try {
            context?.registerReceiver(
                receiver,
                IntentFilter(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the reference keeps unregisterBroadcastReceiver from unregistering a
            // receiver that was never registered.
            receiver = null
        }
    }

    /**
     * Non-null only between a registration attempt and the next unregister. Kotlin allows a
     * property to be declared after the methods that use it.
     */
    private var receiver: UpdateIdentityDocument? = null
}
