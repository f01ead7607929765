/*
 * Bundles ids, barcodes, phone, record GUID and code; every field is read-only after construction,
 * unlike the other models.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class SignReceptionDocumentRequest (
    val medorgId: Int,
    val barcode: String,
    val phone: String,
    val recordGUID: String,
    val code: String,
    val parentBarcode: String
)
