/*
 * Applies a server result for an identity-document action to the locally stored documents, then
 * notifies listeners. run finds every stored action with the given GUID. It marks each patient's
 * document as failed or loading according to the parsed data. Finally it broadcasts
 * IDENTITY_DOCUMENTS_BROADCAST, which UpdateIdentityDocument receives.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import android.content.Context
import android.content.Intent
import android.util.Log

import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper

class IndentityTreatmentAction(
    val context: Context,
    val actionGUID: String,
    val dataOfTheExecutedRequest: BaseActionRequestModel,
    val data: String="") : Runnable {
    private val TAG = "TAG"

    /**
     * This constructor does the same as the primary one, with data moved before actionGUID.
     */
    constructor(
        context: Context,
        data: String,
        actionGUID: String,
        dataOfTheExecutedRequest: BaseActionRequestModel
    ) : this(context, actionGUID, dataOfTheExecutedRequest, data)

    override fun run() {
        val db = DBHelper(context)
        val actions = ActionsDBHelper(db)
        val actionsList = actions.readActionsAt(actionGUID = actionGUID)
        actionsList.forEach {
            // The same data string is parsed on every iteration, so all matching actions get the
            // same result.
            val response = readAction(data)
            // An action whose patient has no stored document is skipped; otherwise only the first
            // one is updated.
            val document = db.getDocument(it.clinicPatientId).firstOrNull() ?: return@forEach
            // Only an explicit failure stores the error and clears loading. A success, or data
            // that yields no response, sets loading to true.
            if (response != null && !response.success) {
                document.loading = false
                document.error = response.error
                db.editDocument(document)
            } else {
                document.loading = true
                db.editDocument(document)
            }
        }
        // The broadcast is sent even when no action or document matched.
        val intent = Intent(UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST)
        context.sendBroadcast(intent)
        Log.d(TAG, "Run")
    }

    fun readAction(data: String): SendIdentityDataResponseData? {
        val jsonHelper = JsonHelper<SendIdentityDataResponseData>()
        return jsonHelper.ImportFromJSON(data, SendIdentityDataResponseData::class.java)
    }
}
