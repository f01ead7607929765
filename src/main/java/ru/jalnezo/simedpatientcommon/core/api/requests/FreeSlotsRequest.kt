package ru.jalnezo.simedpatientcommon.core.api.requests

/** branchId 0 - все филиалы. */
data class FreeSlotsRequest(
    val medorgId: Int,
    val branchId: Int,
    val workerId: Int
)
