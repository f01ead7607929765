/*
 * Turns a WorkerDataModel into the booking model WorkerReceptionRecordModel by copying fields one
 * to one and reducing the worker's doctor objects to their ids.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.WorkerReceptionRecordModel
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

/**
 * The mapper is a stateless singleton.
 */
object WorkerMapper {
    /**
     * Специалист для записи: id - идентификатор специалиста в клинике (workerId), DOCT_IDs - его врачи.
     */
    fun modelToHtpp(worker: WorkerDataModel) = WorkerReceptionRecordModel(
        worker.workerId,
        worker.GetFIO(),
        worker.photo,
        worker.description,
        worker.specialization,
        worker.qualification,
        worker.services,
        worker.recordPrepaidOnly,
        worker.workWith,
        worker.workWithAdult,
        worker.workWithPediatrician,
        worker.workWithPediatricianFrom,
        worker.workWithPediatricianTo,
        worker.denyRecordCancel,
        ArrayList(worker.doctors?.map { it.id } ?: emptyList()),
        worker.postName,
        worker.postType,
        worker.experience,
        worker.workWithDMS,
        worker.newWorker,
        worker.staffer,
        worker.orderForPrice
    )
}
