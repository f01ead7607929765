package ru.jalnezo.simedpatientcommon.profile.dto

/**
 * Запрос на отправку данных идентификации
 */
data class SendIdentityDataRequest(
    var medorgId: Int,
    var barcode: String,
    var phone: String,
    var snils: String,
    var sendToEGISZ: Boolean?,
    var identityDocument: IdentityDocument
)
