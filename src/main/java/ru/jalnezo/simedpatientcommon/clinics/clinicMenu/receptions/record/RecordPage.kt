/*
 * Booking steps that ReceptionRecordViewModel.nextPage chooses between.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

enum class RecordPage {
    SelectDoctor,
    SelectWorker,
    SelectWorkerAndBranch,
    SelectDate,
    SelectServices,
    ConfirmRecord
}
