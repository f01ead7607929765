/*
 * Posts a contract-signing request for a user. When the server's reply carries an action GUID, it
 * records that action and inserts or updates a local document row for the user. invoke first
 * builds the database helper and the listener, then starts the POST. All follow-up work happens in
 * onPostExecute, and errors are only logged.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.http

import android.content.Context
import android.util.Log
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.profile.logic.data.IdentityAction
import ru.jalnezo.simedpatientcommon.profile.logic.data.SignPersonDogovorRequest

class SignPersonDogovorHttp {

    val TAG: String = "SignPersonDogovorHttp"

    operator fun invoke(context: Context, model: SignPersonDogovorRequest, userId: Int){
        // Created before the request so the listener's callback can use it later.
        val signDocumentDBHelper = SignDocumentDBHelper(DBHelper(context))

        val listener = object :OnAsynchronousProcessingChangesListener<CreateActionResponse>{
            override fun onPreExecute() {
            }

            override fun doInBackground() {
            }

            override fun onPostExecute(result: CreateActionResponse?) {
                Log.d(TAG, result.toString())
                // A null reply, or one without ActionGUID, stops here and nothing is saved.
                if(result== null || result.ActionGUID == null)
                    return
                // The user id is passed both as an Int and as its string form.
                IdentityAction.save(context, userId, result.ActionGUID, userId.toString())
                val documentItem = MedicalDataItem()
                documentItem.dataGUID = result.ActionGUID
                documentItem.recordGUID = userId.toString()
                documentItem.type = 1
                documentItem.title = UserDataManager.getInstance(context).getLocalUser(userId).FIO()
                // The user's FIO is looked up a second time; here every space is removed, so "A B
                // C" becomes "ABC".
                documentItem.fileName = UserDataManager.getInstance(context).getLocalUser(userId).FIO().replace(" ", "")

                // If the user has no document rows yet, a new one is written; otherwise the
                // existing row is updated by user id instead of a second being added.
                if(signDocumentDBHelper.readDocumentsAtDocumentUserId(userId).size == 0){
                    signDocumentDBHelper.writeDocument(documentItem)
                }else{
                    signDocumentDBHelper.updateDocumentUser(documentItem, userId.toLong())
                }
            }

            override fun onError(ex: Exception?) {
                Log.e(TAG, "exception", ex)
            }

            override fun onCancelled() {
            }

        }

        // Built the same way as other requests: server base plus a path from string resources.
        val url =  DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.sign_person_dogovor)
        HttpAsyncHelper<SignPersonDogovorRequest, CreateActionResponse>(url, listener).post(model, CreateActionResponse::class.java)
    }
}
