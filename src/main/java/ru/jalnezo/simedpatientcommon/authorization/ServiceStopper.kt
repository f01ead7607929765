/*
 * Decides when the authorization checking service may stop. getDataToResend collects the waiting
 * authentication requests for the clinic configured in resources. stopServiceIfQueueIsEmpty
 * re-reads that queue from the database after a pass. The service stops itself only when nothing
 * is left for the clinic.
 */
package ru.jalnezo.simedpatientcommon.authorization

import android.app.Service
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.SLogger
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationRequest

/**
 * Type code for the authorization queue; stopServiceIfQueueIsEmpty ignores any other value.
 */
const val AUTHORIZATION = 1

class DataToResend(val auth: List<AuthenticationRequest>?)

fun AuthorizationCheckerService.getDataToResend(): DataToResend {
    val clinicId = DataPathDefault.clinicIdLoadFromXml(applicationContext)
    /**
     * Requests belonging to other clinics are filtered out, so only this build's clinic is resent.
     */
    return DataToResend(db.getWaitingAuthentications().filter { it.clinicId == clinicId })
}

class ServiceStopper private constructor() {

    /**
     * data - только что обработанный проход. Очередь перечитывается из БД: заявка, добавленная
     * во время прохода, не даёт сервису остановиться.
     */
    fun stopServiceIfQueueIsEmpty(service: Service, clinicId: Int, type: Int, data: DataToResend) {
        // Both conditions must hold: a wrong type or a service of another class leaves the service
        // running.
        if (type != AUTHORIZATION || service !is AuthorizationCheckerService) return
        val waiting = service.db.getWaitingAuthentications().filter { it.clinicId == clinicId }
        // Reading the database again rather than trusting data means a request queued during the
        // pass keeps the service alive; data is used only for the count in the log.
        if (waiting.isEmpty()) {
            SLogger.i("ServiceStopper", "Очередь пуста после " + data.auth.orEmpty().size + " заявок, сервис остановлен")
            service.stopSelf()
        }
    }

    companion object {
        private val instance = ServiceStopper()

        @JvmStatic
        fun getInstance(): ServiceStopper? = instance
    }
}
