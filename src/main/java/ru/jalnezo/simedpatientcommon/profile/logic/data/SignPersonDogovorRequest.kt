/*
 * Immutable request holding medorgId, barcode, phone, requestType, code and parentBarcode, none
 * nullable.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

data class SignPersonDogovorRequest(
    val medorgId: Int,
    val barcode: String,
    val phone: String,
    val requestType: Int,
    val code: String,
    val parentBarcode: String
)
