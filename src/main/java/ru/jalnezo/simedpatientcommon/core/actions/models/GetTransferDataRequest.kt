/*
 * Request body with medorgId, dataGUID, barcode and phone, all defaulting to empty or zero.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models

class GetTransferDataRequest {
    var medorgId: Int = 0
    var dataGUID: String = ""
    var barcode: String = ""
    var phone: String = ""
}
