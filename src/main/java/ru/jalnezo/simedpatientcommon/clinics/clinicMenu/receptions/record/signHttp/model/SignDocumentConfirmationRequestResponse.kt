/*
 * Wraps a single boolean flag reporting whether the confirmation request succeeded.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class SignDocumentConfirmationRequestResponse (
    var succes: Boolean
)
