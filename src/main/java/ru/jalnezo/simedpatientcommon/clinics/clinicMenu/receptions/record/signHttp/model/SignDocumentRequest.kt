/*
 * Groups a medical organization id, phone number and GUID for a signing request.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class SignDocumentRequest(
    var medorgId: Int,
    var phone: String,
    var guid: String
)
