/*
 * Handles a broadcast that names a document GUID. The receiver clears the stored file path on
 * every signed-document record found for that GUID, then reloads the current user from the patient
 * id in the intent.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.jalnezo.simedpatientcommon.core.database.SignDocumentDBHelper
import ru.jalnezo.simedpatientcommon.core.models.DocumentViewModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel

/**
 * Файл подписанного договора пропал: запись о нём больше не считается сохранённым документом,
 * и данные пациента перечитываются.
 */
class ContractMissingReceiver(private val userDataViewModel: UserDataViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without the GUID extra nothing is changed.
        val dataGUID = intent.getStringExtra(DocumentViewModel.EXTRA_DATA_GUID) ?: return
        val db = SignDocumentDBHelper(context)
        db.readDocumentsAtDocumentGUID(dataGUID).forEach {
            it.path = null
            db.updateDocument(it, dataGUID)
        }
        // A missing patient id extra gives 0.
        userDataViewModel.setCurrentUser(intent.getIntExtra(DocumentViewModel.EXTRA_PATIENT_ID, 0))
    }
}
