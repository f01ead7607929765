/*
 * Body that identifies a patient by barcode within one medorgId.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class PatientBarcodeRequest(
    val medorgId: Int,
    val barcode: String
)
