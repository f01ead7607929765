package ru.jalnezo.simedpatientcommon.core.api.responses

/** code приходит только в режиме отладки. */
data class PhoneCodeResponse(
    val code: String?
)
