/*
 * Keeps a patient's identity document in the local database and submits it to the server. send
 * writes the document locally first, then posts it on a background coroutine. A post that carried
 * an exception is published through error, and a returned action GUID is recorded through
 * IdentityAction.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument
import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest

object DocumentRepository {

    /**
     * This scope is not tied to any lifecycle, so a post started by send keeps running after the
     * caller is gone. Its work runs on the Default dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds the last post's response when that response carried an exception, and null after a
     * post without one. It starts as null, so collectors see null until a post completes.
     */
    val error = MutableStateFlow<ResponseModel<CreateActionResponse>?>(null)
    private val TAG = "DocumentRepository"

    fun remove(identityDocument: IdentityDocument, context: Context) {
        val db = DBHelper(context)
        // A document whose id is null is left in place.
        identityDocument.id?.let { db.removeDocument(it) }
    }

    fun send(identityDataRequest: SendIdentityDataRequest, context: Context) {
        sendHttp(identityDataRequest, context)
    }

    fun getDocument(userId: Int, context: Context): IdentityDocument? {
        val db = DBHelper(context)
        val documents = db.getDocument(userId)
        // Only the first document stored for the user is returned, and an empty list yields null.
        return if (documents.size == 0) null else documents[0]
    }

    private fun sendHttp(identityDataRequest: SendIdentityDataRequest, context: Context) {
        val db = DBHelper(context)
        // The lookup is by patientId. If a record exists for that patient it is edited, otherwise
        // the document is added. The local copy therefore changes before the network call, whether
        // or not that call succeeds.
        val doc = db.getDocument(identityDataRequest.identityDocument.patientId)
        if (doc.size > 0) db.editDocument(identityDataRequest.identityDocument)
        else db.addDocument(identityDataRequest.identityDocument)
        scope.launch {
            val url =
                DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.send_identity_data)
            val http = HttpHelper<CreateActionResponse>()
            val responseModel =
                http.SendPost(url, identityDataRequest, CreateActionResponse::class.java)
            // Each completed post overwrites error, so a post without an exception clears an
            // earlier failure.
            if (responseModel.exception != null) error.emit(responseModel)
            else error.emit(null)
            if (responseModel.data != null) {
                // The action is recorded only when the response has data with a non-null
                // ActionGUID. Otherwise nothing is saved.
                if (responseModel.data!!.ActionGUID != null) {
                    IdentityAction.save(context, identityDataRequest, responseModel.data!!.ActionGUID)
                }
            }
        }
    }

    private fun saveAction(
        context: Context,
        identityDataRequest: SendIdentityDataRequest,
        createActionRequest: CreateActionRequest
    ) {
    }

}
