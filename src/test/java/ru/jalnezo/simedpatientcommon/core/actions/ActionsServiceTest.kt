/*
 * Checks that the actions service, run against the clinic stub, applies finished identity-data
 * replies and deletes those actions, while an action with no reply stays queued. Three outgoing
 * get_identity_data_request actions are written, and two of them are marked finished on the stub.
 * The service is started and the test polls until one action is left, then stops it and drains the
 * main looper. The assertions then read the stored document, the remaining action and the recorded
 * broadcasts.
 */
package ru.jalnezo.simedpatientcommon.core.actions

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import clinicstub.ActionRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument
import ru.jalnezo.simedpatientcommon.profile.logic.data.SendIdentityDataResponseData
import ru.jalnezo.simedpatientcommon.profile.logic.data.UpdateIdentityDocument

@RunWith(RobolectricTestRunner::class)
class ActionsServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()

    @Test
    fun finishedIdentityActionIsAppliedByItsHandlerAndRemoved() {
        // Resets the stub before any actions are queued, so only the finishes set below are
        // served.
        server.reset()
        val db = DBHelper(context)
        val actions = ActionsDBHelper(db)
        val user = db.AddPatient(UserDataModel().apply { Surname = "Петров"; Name = "Иван"; Birthdate = "1990-05-17" })!!
        db.addDocument(IdentityDocument(0, 1, "Паспорт РФ", "4510", "123456", "2010-01-01", "ОВД", "770-001", user.PatientId))
        // A reply for a patient with no stored document is handled too
        val member = db.AddPatient(UserDataModel().apply { Surname = "Петрова"; Name = "Анна"; Birthdate = "2015-02-01" })!!
        // The GUIDs become the actions' actionGUID values, and ActionRoutes.finish marks actions
        // finished by the same strings: two actions belong to the first patient and one to the
        // second.
        for ((guid, patientId) in listOf("done" to user.PatientId, "pending" to user.PatientId, "no document" to member.PatientId))
            actions.writeAction(ActionEntity(0, patientId, PatientActionType.get_identity_data_request,
                PatientSimpleActionType.custom_action, guid, "", "", ActionsConverter.SourceType.Out.toString(), true, ""))
        // The "done" reply carries an error text, which must end up on the stored passport;
        // "pending" gets no finish at all.
        ActionRoutes.finish("done", SendIdentityDataResponseData("", false, "Паспорт не найден", 1))
        ActionRoutes.finish("no document", SendIdentityDataResponseData("", true, "", 0))

        ActionsService.getInstance().start(context)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms until only "pending" is left, with a 10 s cap so a stalled service
        // fails the assertions instead of hanging.
        while (actions.readAllActions().size > 1 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        ActionsService.getInstance().stop()
        // Runs work the service posted to the main looper, so broadcasts are recorded before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle()

        val document = db.getDocument(user.PatientId)[0]
        assertFalse(document.loading)
        assertEquals("Паспорт не найден", document.error)
        assertEquals(listOf("pending"), actions.readAllActions().map { it.actionGUID })
        // Two broadcasts are expected, one per finished reply, including the one for the patient
        // who has no document.
        assertEquals(2, shadowOf(context as Application).broadcastIntents.count { it.action == UpdateIdentityDocument.IDENTITY_DOCUMENTS_BROADCAST })
    }
}
