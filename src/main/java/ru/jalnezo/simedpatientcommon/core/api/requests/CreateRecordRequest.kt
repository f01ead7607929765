package ru.jalnezo.simedpatientcommon.core.api.requests

/** date - yyyy-MM-dd, time - HH:mm; services - идентификаторы услуг (пусто - запись без услуг). */
data class CreateRecordRequest(
    val medorgId: Int,
    val branchId: Int,
    val workerId: Int,
    val doctorId: Int,
    val date: String,
    val time: String,
    val services: List<Int>,
    val barcode: String
)
