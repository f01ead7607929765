/*
 * Holds one person's names, birth date and sex. The barcode defaults to empty, and
 * identityDocument is its only mutable field and starts null unless passed.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument

class PersonInfo (
    val surname: String,
    val name: String,
    val patronimic: String,
    val bornDate: String,
    val sex: String,
    val barcode: String = "",
    var identityDocument: IdentityDocument? = null
)
