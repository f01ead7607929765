package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection

/** Услуга клиники; doct_id - специальность (врач), к которой она относится. */
data class ServiceModel(
    val id: Int,
    val doct_id: Int,
    val name: String,
    val price: Double
)
