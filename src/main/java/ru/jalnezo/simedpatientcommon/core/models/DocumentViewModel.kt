/*
 * Holds the medical document being viewed and, when its file is on disk, the file itself.
 * openDocument stores the document and then either publishes the local file or clears it. When it
 * clears the file, it sends an in-app broadcast naming the patient and the document's data GUID.
 */
package ru.jalnezo.simedpatientcommon.core.models

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem
import java.io.File

class DocumentViewModel(application: Application) : AndroidViewModel(application) {
    private val _document = MutableStateFlow<MedicalDataItem?>(null)
    val document: StateFlow<MedicalDataItem?> = _document.asStateFlow()

    private val _file = MutableStateFlow<File?>(null)
    val file: StateFlow<File?> = _file.asStateFlow()

    fun openDocument(doc: MedicalDataItem, patientId: Int) {
        _document.value = doc
        val file = doc.path?.let { File(it) }
        // A null path and a path to a deleted file are handled the same way.
        if (file != null && file.exists()) {
            _file.value = file
        } else {
            // Clearing the file first stops the previous document's file from showing for this
            // one.
            _file.value = null
            val app = getApplication<Application>()
            // setPackage limits delivery to receivers inside this app.
            app.sendBroadcast(
                Intent(DOCUMENT_FILE_MISSING).setPackage(app.packageName)
                    .putExtra(EXTRA_PATIENT_ID, patientId)
                    .putExtra(EXTRA_DATA_GUID, doc.dataGUID)
            )
        }
    }

    companion object {
        const val DOCUMENT_FILE_MISSING = "ru.jalnezo.simedpatientcommon.models.documents.DOCUMENT_FILE_MISSING"
        const val EXTRA_PATIENT_ID = "patientId"
        const val EXTRA_DATA_GUID = "dataGUID"
    }
}
