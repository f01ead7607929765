/*
 * Loads one clinic and its branches from the server and publishes them through read-only state
 * flows whose backing values live in the companion object, so every instance from getInstance sees
 * the same data. load sends one request built from the configured clinic id and branch 0, stores
 * both results and reports success as a Boolean. getClinic reloads only when the clinic it holds
 * has a different id from the one asked for.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.Branch
import ru.jalnezo.simedpatientcommon.core.entities.Clinic

/** Клиника и её филиалы, загруженные с сервера; загруженное общее для всех экземпляров. */
class ClinicRepository private constructor(private val context: Context) {
    val clinic: StateFlow<Clinic?> get() = loadedClinic
    val branches: StateFlow<List<Branch>> get() = loadedBranches

    suspend fun load(): Boolean {
        return try {
            val service = ApiClient.getService(context)
            val request = MedorgInfoRequest(DataPathDefault.clinicIdLoadFromXml(context), 0)
            // The clinic is stored before the branches are requested, so if the branch call
            // throws, the new clinic stays published while the branches keep their previous value.
            loadedClinic.value = service.getClinic(request)
            loadedBranches.value = service.getBranches(request)
            true
        } catch (e: Exception) {
            SLogger.e(TAG, "Не удалось загрузить клинику: $e")
            false
        }
    }

    suspend fun getClinic(clinicId: Int): Clinic? {
        if (loadedClinic.value?.id != clinicId) load()
        // If the reload failed or returned another clinic, the result is null rather than the
        // clinic held; e.g. held id 5, asked for 7, reload gives id 5 again, so the result is
        // null.
        return loadedClinic.value?.takeIf { it.id == clinicId }
    }

    companion object {
        private const val TAG = "ClinicRepository"
        private val loadedClinic = MutableStateFlow<Clinic?>(null)
        private val loadedBranches = MutableStateFlow<List<Branch>>(emptyList())

        @JvmStatic
        fun getInstance(context: Context) = ClinicRepository(context.applicationContext)
    }
}
