/*
 * Receives the identity-document update broadcast and forwards it to a callback set by the owner.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class UpdateIdentityDocument() : BroadcastReceiver() {
    private val TAG ="UpdateIdentityDocument"
    /**
     * While this stays null, received broadcasts are only logged.
     */
    var updateListener: (() -> Unit)? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "Сработал приёмник широковещательного сообщения на обновления документа и")
        updateListener?.invoke()
    }

    companion object {
        /**
         * This must match the action of the Intent sent by IndentityTreatmentAction.run.
         */
        const val IDENTITY_DOCUMENTS_BROADCAST = "ru.jalnezo.identity_document"
    }
}
