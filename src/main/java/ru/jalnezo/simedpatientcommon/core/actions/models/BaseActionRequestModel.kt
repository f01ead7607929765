package ru.jalnezo.simedpatientcommon.core.actions.models

/**
 * Общие поля запросов, по которым сервер создаёт действие.
 */
open class BaseActionRequestModel {
    var medorgId: Int = 0
    var barcode: String = ""
    var phone: String = ""
}
