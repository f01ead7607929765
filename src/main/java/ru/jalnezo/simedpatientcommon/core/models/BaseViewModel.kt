package ru.jalnezo.simedpatientcommon.core.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.ApiService
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager

/** Общее для моделей, которые обращаются к серверу клиники. */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val medorgId: Int = DataPathDefault.clinicIdLoadFromXml(application)
    val service: ApiService = ApiClient.getService(application)

    /** Штрихкод карты пациента в этой клинике; null, если клиника его не выдала. */
    protected fun barcodeOf(patientId: Int): String? =
        ApplicationDataManager.getInstance(getApplication()).database.getUserBarcode(medorgId, patientId)
}
