/*
 * Checks that starting the Application fills the worker, doctor and service repositories from the
 * local clinic server. The server is started and seeded once per class, before the application
 * exists, and reset after the class. The test polls the repositories' values for up to ten seconds
 * and then compares their contents.
 */
package ru.jalnezo.simplex

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository

@RunWith(RobolectricTestRunner::class)
class AndromedaApplicationTest {

    companion object {
        // The server runs before Robolectric creates the application; a doctor and a service that
        // only this test adds show that this start loaded them.
        @JvmStatic
        @BeforeClass
        fun startServer() {
            val data = ClinicServer.start().apply { reset() }.data()
            data.getAsJsonArray("doctors").add(JsonParser.parseString("{\"id\": 9, \"name\": \"Невролог\"}"))
            data.getAsJsonArray("services")
                .add(JsonParser.parseString("{\"id\": 90, \"doct_id\": 9, \"name\": \"Приём невролога\", \"price\": 1800}"))
        }

        @JvmStatic
        @AfterClass
        fun resetServer() = ClinicServer.start().reset()
    }

    @Test
    fun onCreateLoadsRepositoriesFromTheServer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is AndromedaApplication)
        val workers = WorkerRepository(app).workers
        val doctors = DoctorRepository(app).doctors
        val services = ServiceRepository(app).service

        val end = System.currentTimeMillis() + 10_000
        // This waits until doctor 9, service 90 and at least one worker are visible. The 50 ms
        // sleep leaves time for the load, and the assertion inside fails the test once the
        // ten-second deadline passes.
        while (doctors.value.none { it.id == 9 } || services.value.none { it?.id == 90 } || workers.value.isEmpty()) {
            assertTrue("репозитории не загрузились", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }

        // branch_id is 1: the cardiologist works only in branch 2.
        assertEquals(listOf("Иванова", "Смирнов"), workers.value.map { it.surname })
        // The seeded doctors 1 to 3 are expected first, followed by the doctor that startServer
        // appended.
        assertEquals(listOf(1, 2, 3, 9), doctors.value.map { it.id })
        // single also fails if more than one loaded service names doctor 9, for example if service
        // 90 came in twice.
        assertEquals(1800.0, services.value.single { it?.doct_id == 9 }!!.price, 0.0)
    }
}
