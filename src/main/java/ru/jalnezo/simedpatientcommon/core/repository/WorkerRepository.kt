/*
 * Loads the clinic's workers for one branch and publishes them through a state flow held in the
 * companion object, so every instance shares the list.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

/** Сотрудники клиники. Загруженный список общий для всех экземпляров. */
class WorkerRepository(private val application: Application) {
    val workers: StateFlow<List<WorkerDataModel>> get() = loaded

    /** Сотрудники филиала branchId (0 - всех филиалов); при ошибке остаётся прежний список. */
    suspend fun loadWorkers(branchId: Int) {
        try {
            // Only the workers field of the response is kept. The clinic id comes from the stored
            // configuration and the branch id from the caller.
            loaded.value = ApiClient.getService(application).getWorkers(
                MedorgInfoRequest(DataPathDefault.clinicIdLoadFromXml(application), branchId)).workers
        } catch (e: Exception) {
            SLogger.e(TAG, "Не удалось загрузить сотрудников: $e")
        }
    }

    companion object {
        private const val TAG = "WorkerRepository"
        private val loaded = MutableStateFlow<List<WorkerDataModel>>(emptyList())
    }
}
