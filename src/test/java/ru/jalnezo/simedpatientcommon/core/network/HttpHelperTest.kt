/*
 * Sends requests to the local clinic stub through the sync and async HTTP helpers. A reply that is
 * not JSON for the requested class yields a JsonSyntaxException, null data and the raw body in
 * dataString. An HTTP error keeps its body as both dataString and exception message. The async
 * helper calls a recording listener in order: pre-execute and the result or error on the main
 * thread, background work on another thread.
 */
package ru.jalnezo.simedpatientcommon.core.network

import android.os.Looper
import clinicstub.ClinicServer
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.Clinic

@RunWith(RobolectricTestRunner::class)
class HttpHelperTest {

    private val server = ClinicServer.start()
    /**
     * The stub is reached on the loopback address at its fixed port.
     */
    private val url = "http://127.0.0.1:${ClinicServer.PORT}/"

    @Before
    fun setUp() {
        // Runs before each test so a route added in one test is not seen by another.
        server.reset()
    }

    @Test
    fun replyThatIsNotJsonOfTheClassIsAnError() {
        // Status 200 with an HTML body: the failure must come from parsing, not from the status.
        server.post("api/test_plain") { throw ClinicServer.HttpError(200, "<html>Сервис недоступен</html>") }
        // The handler returns a bare string, not a clinic object.
        server.post("api/test_string") { "строка вместо объекта" }

        val plain = HttpHelper<Clinic>().SendPost(url + "api/test_plain", MedorgInfoRequest(1, 1), Clinic::class.java)
        val string = HttpHelper<Clinic>().SendPost(url + "api/test_string", MedorgInfoRequest(1, 1), Clinic::class.java)

        assertTrue(plain.exception is JsonSyntaxException)
        assertNull(plain.data)
        // The unparsed body is kept so callers can show it.
        assertEquals("<html>Сервис недоступен</html>", plain.dataString)
        assertTrue(string.exception is JsonSyntaxException)
        assertNull(string.data)
    }

    @Test
    fun httpErrorKeepsTheReplyBody() {
        // Asks for clinic 7, which the stub answers with an error body.
        val response = HttpHelper<Clinic>().SendPost(url + "api/get_clinic", MedorgInfoRequest(7, 1), Clinic::class.java)

        assertNull(response.data)
        assertEquals("{\"Message\":\"Клиника не найдена\"}", response.dataString)
        // The exception message is the reply body itself.
        assertEquals(response.dataString, response.exception!!.message)
    }

    @Test
    fun asyncSuccessReachesTheMainThread() {
        val listener = RecordingListener()

        HttpAsyncHelper<MedorgInfoRequest, Clinic>(url + "api/get_clinic", listener).post(MedorgInfoRequest(1, 1), Clinic::class.java)
        listener.await()

        assertEquals(listOf("pre", "background", "post"), listener.events)
        // onPreExecute runs on the main thread, doInBackground on another thread, and
        // onPostExecute on the main thread again.
        assertSame(Looper.getMainLooper().thread, listener.threads[0])
        assertNotSame(Looper.getMainLooper().thread, listener.threads[1])
        assertSame(Looper.getMainLooper().thread, listener.threads[2])
        assertEquals(Clinic(1, 1, "Клиника «Здоровье»"), listener.result)
    }

    @Test
    fun asyncErrorGoesToOnError() {
        val listener = RecordingListener()

        HttpAsyncHelper<MedorgInfoRequest, Clinic>(url + "api/no_such_path", listener).post(MedorgInfoRequest(1, 1), Clinic::class.java)
        listener.await()

        assertEquals(listOf("pre", "background", "error"), listener.events)
        assertSame(Looper.getMainLooper().thread, listener.threads[2])
        // The error message is the stub's reply body for an unknown path.
        assertEquals("Нет метода /api/no_such_path", listener.error!!.message)
    }

    /**
     * Records each callback name with its thread; the list updates are synchronized because
     * callbacks arrive from both the worker and the main thread.
     */
    private class RecordingListener : OnAsynchronousProcessingChangesListener<Clinic> {
        val events = mutableListOf<String>()
        val threads = mutableListOf<Thread>()
        var result: Clinic? = null
        var error: Exception? = null

        private fun event(name: String) {
            synchronized(this) {
                events.add(name)
                threads.add(Thread.currentThread())
            }
        }

        override fun onPreExecute() = event("pre")
        override fun doInBackground() = event("background")
        override fun onCancelled() = event("cancelled")
        override fun onPostExecute(result: Clinic?) {
            this.result = result
            event("post")
        }

        override fun onError(ex: Exception?) {
            error = ex
            event("error")
        }

        /**
         * Drains the paused main looper on each pass, since main-thread callbacks only run when it
         * is idled, and stops after three events or 10 s.
         */
        fun await() {
            val end = System.currentTimeMillis() + 10_000
            while (synchronized(this) { events.size < 3 } && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
