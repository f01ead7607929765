package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models

/**
 * Запись на приём. status: "waiting" (ждёт подтверждения клиники), "approved" или "cancelled".
 */
data class ReceptionRecord(
    val internetEntryGUID: String,
    val dateTime: String,
    val branchId: Int,
    val branchName: String?,
    val workerId: Int,
    val workerName: String?,
    val doctorId: Int,
    val doctorName: String?,
    val services: List<String>?,
    val status: String
)
