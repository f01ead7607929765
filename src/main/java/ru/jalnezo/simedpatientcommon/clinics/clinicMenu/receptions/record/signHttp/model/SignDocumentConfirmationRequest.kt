/*
 * Carries a medical organization id, phone and code together in one request object.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class SignDocumentConfirmationRequest(
    var medorgId: Int,
    var phone: String,
    var code: String,
)
