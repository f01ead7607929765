/*
 * Base class for record-flow fragments. onAttach requires the host activity to implement
 * IMainActivity and IFragmentChangingObserver, takes it as IRecordChainListener when possible, and
 * loads the saved clinic id. Subclasses use the protected helpers for navigation and the clinic
 * confirmation dialog.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import android.content.Context
import androidx.fragment.app.Fragment
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.IMainActivity
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment

open class RecordBaseFragment : Fragment() {

    protected lateinit var mMainActivity: IMainActivity
    protected lateinit var mListener: IFragmentChangingObserver
    protected lateinit var mRecordChainListener: IRecordChainListener
    /**
     * Stays 0 until onAttach loads it. showClinicConfirmationDialog passes it on.
     */
    private var clinicId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IMainActivity) {
            mMainActivity = context
        } else {
            throw RuntimeException("$context must implement IMainActivity")
        }
        if (context is IFragmentChangingObserver) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement IFragmentChangingObserver")
        }

        // Unlike the two checks above, a missing IRecordChainListener throws nothing here and
        // leaves the property uninitialized.
        if (context is IRecordChainListener)
            mRecordChainListener = context

        clinicId = DataPathDefault.clinicIdLoadFromXml(context)
    }

    protected fun showClinicConfirmationDialog(patientId: Int) {
        // Shown on the activity's fragment manager, under its class name as the tag.
        ClinicBottomWaitingAuthenticationFragment.newInstance(clinicId, patientId)
            .show(requireActivity().supportFragmentManager, "ClinicBottomWaitingAuthenticationFragment")
    }

    protected fun navigateToAddProfile() {
        mListener.ChangeFragment(AddProfileFragment(), "AddProfile", true)
    }

    protected fun onBackPressed() {
        // Hands off to the activity, so this acts the same as the system back action.
        requireActivity().onBackPressed()
    }

}
