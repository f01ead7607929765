/*
 * Fetches the clinic's doctor list for the configured clinic and branch ids and exposes it as a
 * state flow whose backing value lives in the companion object, so every instance shares one list.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel

/** Специальности (врачи) клиники. Загруженный список общий для всех экземпляров. */
class DoctorRepository(private val context: Context) {
    val doctors: StateFlow<List<DoctorModel>> get() = loaded

    fun httpLoader() {
        // Each call starts a new IO coroutine in a fresh scope of its own and returns at once. A
        // failure is only logged, and the previous list, empty at first, stays published; if calls
        // overlap, the last one to finish wins.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loaded.value = ApiClient.getService(context).getDoctors(
                    MedorgInfoRequest(DataPathDefault.clinicIdLoadFromXml(context), DataPathDefault.branchIdLoadFromXml(context)))
            } catch (e: Exception) {
                SLogger.e(TAG, "Не удалось загрузить врачей: $e")
            }
        }
    }

    companion object {
        private const val TAG = "DoctorRepository"
        private val loaded = MutableStateFlow<List<DoctorModel>>(emptyList())
    }
}
