/*
 * Starts the first repository loads on a background IO coroutine. It reads the saved branch id,
 * loads workers for that branch, then runs the service and doctor HTTP loaders.
 */
package ru.jalnezo.simedpatientcommon

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ServiceRepository
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.repository.DoctorRepository

class StartAction(val context: Context) {
    val scope = CoroutineScope(Dispatchers.IO)

    fun startRepositoryLoader() {
        // The steps run one after another inside this single coroutine, so the branch id is read
        // before the worker load that needs it. Each call to this method launches a new load.
        scope.launch {
            // Начальные загрузки репозиториев выполняются в фоновом потоке
            val branchId = DataPathDefault.branchIdLoadFromXml(context)

            ApplicationDataManager.getInstance(context).workerRepository.loadWorkers(branchId)
            ServiceRepository(context).startHttpLoader()
            DoctorRepository(context).httpLoader()
        }
    }

}
