package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

/**
 * Страницы записи на приём.
 */
enum class RecordPage {
    SelectDoctor,
    SelectWorker,
    SelectWorkerAndBranch,
    SelectDate,
    SelectServices,
    ConfirmRecord
}
