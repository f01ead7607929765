/*
 * Checks the signed-document store: a document is written and read back with its body, only
 * documents with a file path count as saved for a reception record, and updates overwrite the
 * existing row and keep its id.
 */
package ru.jalnezo.simedpatientcommon.core.database

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem

@RunWith(RobolectricTestRunner::class)
class SignDocumentDBHelperTest {

    private val helper = SignDocumentDBHelper(DBHelper(ApplicationProvider.getApplicationContext()))

    /**
     * Builds a document with a fixed title, hash and body; the GUIDs and the path vary per test.
     */
    private fun item(guid: String, record: String, path: String?) = MedicalDataItem().apply {
        dataGUID = guid; recordGUID = record; title = "Договор"; fileName = "dogovor"; hash = "h"; setData("QUJD")
        this.path = path; type = 1
    }

    @Test
    fun documentIsWrittenAndReadBackWithBody() {
        val written = helper.writeDocument(item("g1", "5", null))
        val read = helper.readDocumentsAtDocumentGUID("g1").single()
        assertEquals(written.id, read.id)
        assertEquals("5", read.recordGUID)
        assertEquals(1, read.type)
        // The body comes back as bytes equal to the text given to setData.
        assertEquals("QUJD", String(read.dateByte))
    }

    @Test
    fun onlyDocumentsSavedToFileAreListedAsSaved() {
        helper.writeDocument(item("g1", "r1", null))
        helper.writeDocument(item("g2", "r1", "/files/docs/dogovor"))
        val saved = helper.readSavedDocumentsAtReceptionRecordGUID("r1")
        assertEquals(listOf("g2"), saved.map { it.dataGUID })
        // Only g2 has a path, and the saved list is returned without the body.
        assertNull(saved[0].dateByte)
    }

    @Test
    fun userDocumentIsUpdatedByUserId() {
        helper.writeDocument(item("g1", "5", null))
        // The row written with record "5" is found by user id 5 and overwritten, so the count
        // stays one.
        helper.updateDocumentUser(item("g2", "5", "/p").apply { title = "Новый" }, 5L)
        val read = helper.readDocumentsAtDocumentUserId(5).single()
        assertEquals("g2", read.dataGUID)
        assertEquals("Новый", read.title)
        assertEquals(1, helper.readAllDocuments().size)
    }

    @Test
    fun updatedDocumentKeepsItsId() {
        helper.writeDocument(item("g1", "4", null))
        val written = helper.writeDocument(item("g2", "5", null))
        // Another row (g1) exists, so keeping the id shows that the row found by GUID "g2" was
        // updated in place and nothing new was inserted.
        assertEquals(written.id, helper.updateDocument(written.apply { path = "/p" }, "g2").id)
        assertEquals(written.id, helper.updateDocumentUser(written.apply { title = "Новый" }, 5L).id)
    }
}
