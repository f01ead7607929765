/*
 * Common fields for action requests; they default to 0 and empty strings.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models

open class BaseActionRequestModel {
    var medorgId: Int = 0
    var barcode: String = ""
    var phone: String = ""
}
