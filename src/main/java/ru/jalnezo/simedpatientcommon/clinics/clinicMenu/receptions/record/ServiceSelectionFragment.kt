/*
 * Shows the service-choice step of the booking chain as a Compose screen hosted in a fragment. A
 * clinic setting is read once when the view is created and decides whether the page shows its
 * later-selection button. The header and the selection page sit inside a full-screen white card.
 * Moving forward reports success to the chain listener under this fragment's tag, and the back
 * action calls onBackPressed.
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
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManagerV2
import ru.jalnezo.simedpatientcommon.core.constants.SettingType

class ServiceSelectionFragment() : RecordBaseFragment(), IRecordChainElement {

    companion object {
        private const val TAG = "ServiceSelectionF"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        // The setting is read outside setContent, so recomposition does not query it again and the
        // page keeps the value from view creation.
        val allowSelectLater = SettingsManagerV2.getBooleanOption(
            ctx,
            DataPathDefault.clinicIdLoadFromXml(ctx),
            SettingType.AllowRecordWithoutServices,
            true
        )

        return ComposeView(ctx).apply {
            setContent {
                // Цвета
                val cardColors = CardDefaults.cardColors(containerColor = Color.White)
                val modifier = Modifier.fillMaxSize()
                // Remembered so the same interaction source survives recomposition.
                val interactionSource = remember { MutableInteractionSource() }

                // A clickable with no indication and an empty handler takes taps on the card
                // without any visible effect.
                Card(
                    modifier = modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { }
                    ),
                    colors = cardColors
                ) {
                    RecordHeader(
                        isNavigateBack = true,
                        navigateToAddProfile = remember(this@ServiceSelectionFragment) { ::navigateToAddProfile }
                    )
                    ServiceSelectionPage(
                        isShowApointmentBtn = allowSelectLater,
                        navigateToPreviousPage = remember(this@ServiceSelectionFragment) { ::onBackPressed },
                        onNext = {
                            onRecordChainSuccess(TAG)
                        }
                    )
                }

            }
        }
    }

    /**
     * Hands the tag to the inherited chain listener, which decides what follows this step.
     */
    override fun onRecordChainSuccess(tag: String) {
        mRecordChainListener.onRecordChainSuccess(tag)
    }


}
