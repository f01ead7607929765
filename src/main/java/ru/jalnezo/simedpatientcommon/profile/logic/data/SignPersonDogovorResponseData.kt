/*
 * Carries a success flag, an error string and the signed EDocumentItem list.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

class SignPersonDogovorResponseData(val success: Boolean, val error: String, val signedEDocuments: List<EDocumentItem>)
