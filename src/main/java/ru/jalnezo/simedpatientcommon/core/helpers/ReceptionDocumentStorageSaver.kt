/*
 * Saves bytes as a file under the private docs directory and reports either the file Uri or the
 * IOException to the listener.
 */
package ru.jalnezo.simedpatientcommon.core.helpers

import android.content.Context
import android.net.Uri
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener
import java.io.File
import java.io.IOException

class ReceptionDocumentStorageSaver(
    val id: Int,
    private val fileName: String,
    private val listener: OnSimpleProcessingChangesListener<Uri>
) : IFileSaver {

    override fun save(context: Context, data: ByteArray) {
        try {
            val dir = File(context.filesDir, "docs")
            // The result of mkdirs is ignored (it is also false when the directory exists); a real
            // failure surfaces as an IOException from writeBytes.
            dir.mkdirs()
            val file = File(dir, fileName)
            file.writeBytes(data)
            listener.onPostExecute(Uri.fromFile(file))
        } catch (ex: IOException) {
            listener.onError(ex)
        }
    }
}
