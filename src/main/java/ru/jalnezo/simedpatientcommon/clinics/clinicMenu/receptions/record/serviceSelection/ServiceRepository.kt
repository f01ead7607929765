/*
 * Holds the clinic's service list in a flow kept in the companion object, so every instance reads
 * and replaces one process-wide list. The list starts empty. startHttpLoader fetches services for
 * the clinic and branch stored in the app configuration and swaps the new list in.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection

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

/** Услуги клиники. Загруженный список общий для всех экземпляров. */
class ServiceRepository(private val context: Context) {
    /**
     * This is a read-only view of the shared companion flow, so callers cannot write to it
     * directly.
     */
    val service: StateFlow<List<ServiceModel?>> get() = loaded

    /** Загружает услуги в фоне; при ошибке остаётся прежний список. */
    fun startHttpLoader() {
        // Each call creates a fresh scope that is not tied to any lifecycle. With overlapping
        // calls, whichever request finishes last sets the list.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loaded.value = ApiClient.getService(context).getServices(
                    MedorgInfoRequest(DataPathDefault.clinicIdLoadFromXml(context), DataPathDefault.branchIdLoadFromXml(context)))
            } catch (e: Exception) {
                // The exception is only logged, and no failure state is published to collectors.
                SLogger.e(TAG, "Не удалось загрузить услуги: $e")
            }
        }
    }

    companion object {
        private const val TAG = "ServiceRepository"
        private val loaded = MutableStateFlow<List<ServiceModel?>>(emptyList())
    }
}
