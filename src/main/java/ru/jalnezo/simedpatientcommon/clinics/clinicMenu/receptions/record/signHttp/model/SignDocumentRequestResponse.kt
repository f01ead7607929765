/*
 * Returns a code string, an integer validation mode and a success flag.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class SignDocumentRequestResponse(
    var code: String,
    var validationMode: Int,
    var success: Boolean
)
