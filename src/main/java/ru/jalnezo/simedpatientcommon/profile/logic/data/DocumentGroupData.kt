/*
 * Holds a group guid, a mutable success flag and an optional, mutable DocumentData list; id
 * defaults to -1 but also accepts null.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.DocumentData

data class DocumentGroupData(
    val id: Int? = -1,
    val guid: String,
    var success: Boolean,
    var list: List<DocumentData>? = null
)
