package ru.jalnezo.simedpatientcommon.profile.logic.data

import android.content.Context

import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest

/**
 * Records the outgoing identity request in the actions table, so the server's reply can later be
 * found by its GUID.
 */
object IdentityAction {
    fun save(
        context: Context,
        identityDataRequest: SendIdentityDataRequest,
        GUID: String
    ) {
        val db = ActionsDBHelper(context)
        // The timestamp is taken in UTC and stored as the short date, then "T", then the time.
        val date = DateTimeHelper().setDateTimeNowUTC()
        val action = ActionEntity(
            0,
            identityDataRequest.identityDocument.patientId,
            PatientActionType.get_identity_data_request,
            PatientSimpleActionType.custom_action,
            GUID,
            "",
            date.getShortFormattedDate() + "T" + date.time,
            ActionsConverter.SourceType.Out.toString(),
            true,
            ""
        )
        db.writeAction(action)
    }
}
