/*
 * Records an outgoing patient action in the actions database. Both public overloads delegate to
 * the private save. They differ only in the action type and in whether a record GUID is passed.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import android.content.Context

import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest

object IdentityAction {
    /**
     * This overload is used after an identity-data post. The patient id comes from the request's
     * document, and the record GUID is stored as an empty string.
     */
    fun save(
        context: Context,
        identityDataRequest: SendIdentityDataRequest,
        GUID: String
    ) = save(context, identityDataRequest.identityDocument.patientId, GUID, "", PatientActionType.get_identity_data_request)

    /**
     * Действие подписания договора пациента
     */
    fun save(context: Context, patientId: Int, GUID: String, recordGUID: String) =
        save(context, patientId, GUID, recordGUID, PatientActionType.sign_dogovor_request)

    /**
     * Each call writes a new ActionEntity with id 0, the simple type custom_action and source Out.
     * The timestamp is the current UTC date in short form, joined to the time with a T.
     */
    private fun save(context: Context, patientId: Int, GUID: String, recordGUID: String, type: PatientActionType) {
        val db = ActionsDBHelper(context)
        val date = DateTimeHelper().setDateTimeNowUTC()
        val action = ActionEntity(
            0,
            patientId,
            type,
            PatientSimpleActionType.custom_action,
            GUID,
            recordGUID,
            date.getShortFormattedDate() + "T" + date.time,
            ActionsConverter.SourceType.Out.toString(),
            true,
            ""
        )
        db.writeAction(action)
    }
}
