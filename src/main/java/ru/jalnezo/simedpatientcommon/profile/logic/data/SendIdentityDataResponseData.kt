package ru.jalnezo.simedpatientcommon.profile.logic.data

/**
 * The error code stays a raw Int matching SendIdentityDataResultErrorCodeType numbers.
 */
data class SendIdentityDataResponseData(
    val barcode: String, //Штрихкод
    val success: Boolean, //Успех
    val error: String ,//Данные об ошибке
    val sendIdentityDataResultErrorCodeType: Int //SendIdentityDataResultErrorCodeType
)
