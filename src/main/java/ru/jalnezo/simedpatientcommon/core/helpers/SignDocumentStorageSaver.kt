/*
 * Declares an IFileSaver whose save receives a Context and raw bytes.
 */
package ru.jalnezo.simedpatientcommon.core.helpers

import android.content.Context

class SignDocumentStorageSaver : IFileSaver {
    private val TAG = "SignDocumentStorageSaver"

    override fun save(context: Context, data: ByteArray) {
        TODO("Not yet implemented")
    }
}
