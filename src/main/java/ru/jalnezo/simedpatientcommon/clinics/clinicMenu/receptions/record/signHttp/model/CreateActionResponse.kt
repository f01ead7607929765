/*
 * Holds a clinic id, barcode and phone; a plain class without data-class equality.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

class CreateActionResponse(
    var ClinicId: Int,
    var Barcode: String,
    var Phone: String
)
