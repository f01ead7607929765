/*
 * Identifier of the booking that createRecord made.
 */
package ru.jalnezo.simedpatientcommon.core.api.responses

data class CreateRecordResponse(
    val recordGUID: String
)
