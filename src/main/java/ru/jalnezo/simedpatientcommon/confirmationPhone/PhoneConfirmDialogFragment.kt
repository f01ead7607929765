/*
 * Shows a bottom-anchored, undimmed phone confirmation dialog in Compose. Its mode is passed in
 * the arguments, and the phone number is pushed in later through setPhone. newInstance stores the
 * mode by name, and onCreateView reads it back and collects the phone flow as state, so each
 * setPhone call recomposes the dialog. On detach the soft keyboard is hidden.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.flow.MutableStateFlow

class PhoneConfirmDialogFragment : DialogFragment() {

    private val _phone = MutableStateFlow<String?>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Relies on the dialog already existing, as it does when the fragment is shown as a
        // dialog; otherwise these calls throw.
        dialog!!.window!!.setDimAmount(0f)
        dialog!!.window!!.attributes.gravity = Gravity.BOTTOM

        return ComposeView(requireContext()).apply {
            // Without a mode argument the dialog falls back to Invalid; an unrecognised name makes
            // valueOf throw.
            val mode = arguments?.getString("mode")?.let {
                PhoneConfirmDialogMode.valueOf(it)
            } ?: PhoneConfirmDialogMode.Invalid
            setContent {
                val phone by _phone.collectAsState()
                PhoneConfirmDialog(
                    onDismiss = { dismiss() },
                    mode = mode,
                    phone = phone,
                )
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        requireActivity().currentFocus?.let {
            val imm = requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * May be called before the view exists. The flow keeps the latest number, and
     * PhoneConfirmDialog receives null until the first call.
     */
    fun setPhone(phone: String) {
        _phone.value = phone
    }

    companion object {

        @JvmStatic
        fun newInstance(mode: PhoneConfirmDialogMode): PhoneConfirmDialogFragment {
            val args = Bundle()
            // Stored through toString so that valueOf in onCreateView can parse it back.
            args.putString("mode", mode.toString())

            val fragment = PhoneConfirmDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
