/*
 * Sends three kinds of document-signing requests to the server. Each endpoint URL is the server
 * base from DataPathDefault joined to a path taken from a string resource. Every call creates a
 * new HttpAsyncHelper and posts the request together with the class its response should be parsed
 * into. Results of two calls go to the listener the caller passes in, while confirmation uses the
 * class's own listener, which only logs errors.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp

import android.content.Context
import android.util.Log

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.CreateActionResponse
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.SignDocumentConfirmationRequest
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.SignDocumentConfirmationRequestResponse
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.SignDocumentRequest
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.SignDocumentRequestResponse
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.SignReceptionDocumentRequest
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper

class SignDocumentHttp(val context: Context) {
    val TAG = "SignDocumentHttp"
    /**
     * The parsed SignDocumentRequestResponse, or any error, goes to the caller's listener.
     */
    fun signDocumentSec(signDocumentRequest: SignDocumentRequest, listener: OnAsynchronousProcessingChangesListener<SignDocumentRequestResponse>){
        val url = DataPathDefault.getServerUrl(context) + context.getString(R.string.sign_document)
        val http = HttpAsyncHelper<SignDocumentRequest, SignDocumentRequestResponse>(url, listener)
        http.post(signDocumentRequest, SignDocumentRequestResponse::class.java)
    }


    /**
     * There is no listener parameter, so the caller never sees the response, and only errors are
     * logged.
     */
    fun signDocumentConform(signDocumentConfirmationRequest: SignDocumentConfirmationRequest) {
        val url = DataPathDefault.getServerUrl(context) + context.getString(R.string.sign_document_confirmation)
        val http = HttpAsyncHelper<SignDocumentConfirmationRequest, SignDocumentConfirmationRequestResponse>(url, signConformListener)
        http.post(signDocumentConfirmationRequest, SignDocumentConfirmationRequestResponse::class.java)
    }

    /**
     * The response is parsed as CreateActionResponse and delivered to the caller's listener.
     */
    fun signReceptionDocument(signReceptionDocumentRequest: SignReceptionDocumentRequest, listener: OnAsynchronousProcessingChangesListener<CreateActionResponse>){
        val url = DataPathDefault.getServerUrl(context) + context.getString(R.string.sign_reception_document)
        val http = HttpAsyncHelper<SignReceptionDocumentRequest, CreateActionResponse>(url, listener)
        http.post(signReceptionDocumentRequest, CreateActionResponse::class.java)
    }

    /**
     * Set up when the instance is constructed, after TAG, so TAG already holds its value by the
     * time onError logs.
     */
    val signConformListener = object : OnAsynchronousProcessingChangesListener<SignDocumentConfirmationRequestResponse>{
        override fun onPreExecute() {
        }

        override fun doInBackground() {
        }

        override fun onPostExecute(result: SignDocumentConfirmationRequestResponse?) {
        }

        override fun onError(ex: Exception?) {
            // Logs the full stack trace, or a fixed message when the exception is null.
            Log.e(TAG, ex?.stackTraceToString()?: "Exeption signConformListener")
        }

        override fun onCancelled() {

        }

    }
}
