package ru.jalnezo.simedpatientcommon.profile.logic.data

import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument

/**
 * Outgoing payload. sendToEGISZ is nullable and may be left unset.
 */
data class SendIdentityDataRequestData (
    val barcode: String, // Штрихкод документа
    val snils: String, // СНИЛС
    val sendToEGISZ: Boolean?, //Отправить в ЕГИСЗ
    val identityDocument: IdentityDocument //Данные пациента
    )
