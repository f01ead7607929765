/*
 * Data class that bundles medorgId, barcode and phone with one person's details and an optional
 * legalPerson, which is null unless given.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class PersonContractRequest (
    val medorgId: Int,
    val barcode: String,
    val phone: String,
    val person: PersonInfo,
    val legalPerson: PersonInfo? = null
)
