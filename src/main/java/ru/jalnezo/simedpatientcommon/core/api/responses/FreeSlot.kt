package ru.jalnezo.simedpatientcommon.core.api.responses

/** Свободное время специалиста в филиале на дату (yyyy-MM-dd); times - HH:mm. */
data class FreeSlot(
    val branchId: Int,
    val date: String,
    val times: List<String>
)
