/*
 * Bottom sheet that tells the user whether the authorization request for one patient in one clinic
 * is still waiting. onCreateView reads both ids from the arguments and sets the first text from
 * the waiting queue in the database. Between onStart and onStop a receiver listens for the result
 * broadcast for that patient. The broadcast's text replaces the message shown through the
 * StateFlow.
 */
package ru.jalnezo.simedpatientcommon.clinics.authentication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.MutableStateFlow
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.ui.TextH3

/**
 * Заявка пациента на авторизацию в клинике: ждёт ли она ответа и чем закончилась. Ответ
 * приходит от AuthorizationCheckerService широковещательным сообщением.
 */
class ClinicBottomWaitingAuthenticationFragment : BottomSheetDialogFragment() {
    /**
     * The StateFlow lets the receiver change the text while Compose redraws it through
     * collectAsState.
     */
    private val message = MutableStateFlow("")
    private var clinicId = 0
    private var patientId = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a "MESSAGE" extra leaves the text unchanged.
            intent.getStringExtra("MESSAGE")?.let { message.value = it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment was created without newInstance.
        clinicId = requireArguments().getInt(ARG_CLINIC_ID)
        patientId = requireArguments().getInt(ARG_PATIENT_ID)
        // A request counts as waiting only when both the clinic id and the patient id match.
        val waiting = ApplicationDataManager.getInstance(requireContext().applicationContext).database
            .getWaitingAuthentications().any { it.clinicId == clinicId && it.patientId == patientId }
        message.value = if (waiting) "Заявка на авторизацию отправлена в клинику. Ожидайте ответа."
        else "Пациент не авторизован в клинике."
        return ComposeView(requireContext()).apply {
            setContent {
                val text by message.collectAsState()
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    TextH3(text = "Авторизация в клинике")
                    Text(text = text)
                    TextButton(modifier = Modifier.align(Alignment.End), onClick = { dismiss() }) {
                        Text(text = "Закрыть")
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The action includes the patient id, e.g. the constant followed by 42 for patient 42, so
        // only that patient's results arrive; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        ContextCompat.registerReceiver(
            requireContext(), receiver, IntentFilter(RESULT_ACTION + patientId), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // Paired with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireContext().unregisterReceiver(receiver)
        super.onStop()
    }

    companion object {
        /** Так AuthorizationCheckerService называет сообщение о результате; к нему дописан id пациента. */
        const val RESULT_ACTION = "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR"
        private const val ARG_CLINIC_ID = "clinic_id"
        private const val ARG_PATIENT_ID = "patient_id"

        @JvmStatic
        fun newInstance(clinicId: Int, patientId: Int): ClinicBottomWaitingAuthenticationFragment {
            val fragment = ClinicBottomWaitingAuthenticationFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_CLINIC_ID, clinicId)
                putInt(ARG_PATIENT_ID, patientId)
            }
            return fragment
        }
    }
}
