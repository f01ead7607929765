package ru.jalnezo.simedpatientcommon.profile.dms

/**
 * Полис ДМС пациента. id = 0 - новый полис; photo - фото полиса в Base64; status - ответ клиники.
 */
data class DMSPolicy(
    val id: Int = 0,
    val company: String = "",
    val number: String = "",
    val dateEnd: String = "",
    val phone: String = "",
    val photo: String? = null,
    val status: String? = null
)

data class SendDMSDataRequest(
    val medorgId: Int,
    val barcode: String,
    val policy: DMSPolicy
)
