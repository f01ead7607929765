/*
 * Holds a date and action GUID, nesting another ActionSourceData to form a null-terminated chain.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model

data class ActionSourceData(
    var Date: String?,
    var ActionGUID: String,
    var ActionSourceData: ActionSourceData?
)
