/*
 * Exercises the patient database: patients round-trip and are found by full name plus birthdate,
 * the first added patient is main, the last selected patient is current, barcodes are kept per
 * patient and clinic, authentication requests stop waiting once finished, and identity documents
 * can be added, edited and removed. Patient deletion and a table drop followed by onCreate are
 * checked too. Each test starts from an empty database, which is why a current user can be null at
 * the start.
 */
package ru.jalnezo.simedpatientcommon.core.database

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own helper.
     */
    private val db = DBHelper(ApplicationProvider.getApplicationContext())

    /**
     * Fills every field read back later; the fixed patronymic makes FIO() return three words.
     */
    private fun user(surname: String, name: String, birthdate: String) = UserDataModel().apply {
        Surname = surname; Name = name; Patronymic = "Иванович"; Birthdate = birthdate; Phone = "9001234567"; Gender = "M"
    }

    /**
     * Id 0 before adding; addDocument assigns the real id, as checked in
     * identityDocumentAddEditRemove.
     */
    private fun document(patientId: Int, number: String) =
        IdentityDocument(0, 14, "Паспорт", "4500", number, "2020-01-01", "ОВД", "770-001", patientId)

    @Test
    fun patientRoundTripAndFindBySameFioAndBirthdate() {
        val added = db.AddPatient(user("Петров", "Иван", "1990-05-17"))!!
        val read = db.ReadPatient(added.PatientId)!!
        assertEquals("Петров Иван Иванович", read.FIO())
        assertEquals("9001234567", read.Phone)
        // Role was never set, so it reads back as null.
        assertNull(read.Role)

        assertEquals(added.PatientId, db.FindPatient(user("Петров", "Иван", "1990-05-17"))!!.PatientId)
        // Same name but a birthdate one year later gives no match.
        assertNull(db.FindPatient(user("Петров", "Иван", "1991-05-17")))

        read.Name = "Пётр"; read.Role = 2
        db.EditPatient(read)
        val edited = db.ReadPatient(added.PatientId)!!
        assertEquals("Пётр", edited.Name)
        assertEquals(2, edited.Role)
    }

    @Test
    fun mainUserIsFirstAddedAndCurrentIsLastSelected() {
        assertNull(db.getCurrentUser())
        val main = db.AddPatient(user("Петров", "Иван", "1990-05-17"))!!
        val child = db.AddPatient(user("Петрова", "Анна", "2015-02-01"))!!

        // Before any selection, the first added patient is both main and current.
        assertEquals(main.PatientId, db.getMainUser().PatientId)
        assertEquals(main.PatientId, db.getCurrentUser().PatientId)

        db.SelectUser(child.PatientId)
        assertEquals(child.PatientId, db.getCurrentUser().PatientId)
        // The selection is kept on the patient row as isLastSelected.
        assertTrue(db.ReadPatient(child.PatientId)!!.isLastSelected)
        db.SelectUser(main.PatientId)
        assertEquals(main.PatientId, db.getCurrentUser().PatientId)
        // getUsers keeps insertion order, whichever patient was selected last.
        assertEquals(listOf(main.PatientId, child.PatientId), db.getUsers().map { it.PatientId })
    }

    @Test
    fun barcodeIsReplacedPerPatientAndClinic() {
        assertNull(db.getUserBarcode(1, 5))
        // Arguments are patient 5 and clinic 1; getUserBarcode takes clinic first, then patient.
        db.AddPatientInClinic(5, 1, "111", false)
        db.AddPatientInClinic(5, 1, "222", true)
        db.AddPatientInClinic(5, 2, "333", true)
        // The second write for patient 5 at clinic 1 replaced "111"; clinic 2 keeps its own
        // barcode.
        assertEquals("222", db.getUserBarcode(1, 5))
        assertEquals("333", db.getUserBarcode(2, 5))
    }

    @Test
    fun finishedAuthenticationRequestIsNoLongerWaiting() {
        db.AddAuthenticationRequest(1, 5, "guid-5")
        db.AddAuthenticationRequest(1, 6, "guid-6")
        // Finishes patient 5's request with a rejection text, leaving only patient 6 waiting.
        db.EditAuthenticationInformationAt(1, 5, true, false, "Авторизация отклонена клиникой.")
        val waiting = db.getWaitingAuthentications()
        assertEquals(listOf("guid-6"), waiting.map { it.guid })
        assertEquals(6, waiting[0].patientId)
    }

    @Test
    fun identityDocumentAddEditRemove() {
        val doc = document(5, "123456")
        db.addDocument(doc)
        assertTrue(doc.id!! > 0)
        // without id the patient's document is edited
        db.editDocument(document(5, "654321").apply { loading = true })
        val stored = db.getDocument(5).single()
        assertEquals("654321", stored.number)
        assertTrue(stored.loading)
        // isSendEGSZ was never set, so it stays null after the edit.
        assertNull(stored.isSendEGSZ)
        db.removeDocument(stored.id!!)
        assertTrue(db.getDocument(5).isEmpty())
    }

    @Test
    fun deletePatientDataAndDropRemoveRows() {
        val p = db.AddPatient(user("Петров", "Иван", "1990-05-17"))!!
        db.AddPatientInClinic(p.PatientId, 1, "111", false)
        db.addDocument(document(p.PatientId, "1"))
        // One call removes the patient row, their clinic barcode and their documents.
        db.DeletePatientData(p.PatientId)
        assertNull(db.ReadPatient(p.PatientId))
        assertNull(db.getUserBarcode(1, p.PatientId))
        assertTrue(db.getDocument(p.PatientId).isEmpty())

        db.AddPatient(user("Сидоров", "Олег", "1980-01-01"))
        // Drops the tables and recreates them, so a patient added just before is gone.
        db.onDrop()
        db.onCreate(db.writableDatabase)
        assertTrue(db.getUsers().isEmpty())
    }
}
