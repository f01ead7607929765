/*
 * Maps a stored pending action to the Runnable that applies the server's result for it, chosen by
 * the action's type. The when is exhaustive over PatientActionType, so adding a type there forces
 * a new branch here.
 */
package ru.jalnezo.simedpatientcommon.core.actions

import android.content.Context
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity
import ru.jalnezo.simedpatientcommon.profile.logic.data.IndentityTreatmentAction

object ActionsConverter {
    /** Откуда действие: Out - отправлено с устройства. */
    enum class SourceType {
        Out
    }

    /**
     * The handler gets the raw result string and the action GUID; running it is left to the
     * caller, as ActionsService does.
     */
    fun toHandler(context: Context, action: ActionEntity, data: String): Runnable = when (action.actionType) {
        PatientActionType.get_identity_data_request ->
            IndentityTreatmentAction(context, data, action.actionGUID, BaseActionRequestModel())
        PatientActionType.sign_dogovor_request ->
            SignDogovorAction(context, data, action.actionGUID, null)
    }
}
