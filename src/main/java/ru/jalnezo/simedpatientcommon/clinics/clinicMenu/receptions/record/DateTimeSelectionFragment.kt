/*
 * Shows step 3 of the appointment record flow, date and time selection, as a Compose screen inside
 * a fragment. A full-size white card holds the shared record header, the numbered page header and
 * the selection page. Back actions go through the activity's back handling. Moving forward reports
 * this step's TAG to the record chain listener.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView

class DateTimeSelectionFragment : RecordBaseFragment(), IRecordChainElement {

    companion object {
        /**
         * Passed to onRecordChainSuccess to identify this step to the chain listener.
         */
        private const val TAG = "DateTimeSelectionFr"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {

            setContent {

                Card(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {},
                        ),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {

                    RecordHeader(
                        isNavigateBack = true,
                        navigateToAddProfile = { this@DateTimeSelectionFragment.navigateToAddProfile() }
                    )

                    RecordPageHeader(
                        pageNumber = 3,
                        pageTitle = "Выбор даты и времени",
                        onBackClick = ::onBackPressed
                    )

                    DateTimeSelectionPage(
                        navigateToPreviousPage = ::onBackPressed,
                        onNext = { onRecordChainSuccess(TAG) }
                    )

                }

            }

        }

    }

    override fun onRecordChainSuccess(tag: String) {
        // mRecordChainListener is set only when the host activity implements IRecordChainListener,
        // so this step needs such a host.
        mRecordChainListener.onRecordChainSuccess(tag)
    }

}
