package ru.jalnezo.simedpatientcommon.core.api.requests

/** Запрос кода подтверждения на телефон; в режиме отладки сервер возвращает код в ответе. */
data class PhoneCodeRequest(
    val phone: String,
    val debug: Boolean
)
