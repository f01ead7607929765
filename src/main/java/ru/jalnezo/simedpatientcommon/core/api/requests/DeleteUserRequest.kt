package ru.jalnezo.simedpatientcommon.core.api.requests

/** Удаление профиля: без кода сервер отправляет код на телефон, с кодом - удаляет пациента. */
data class DeleteUserRequest(
    val medorgId: Int,
    val phone: String,
    val token: String,
    val debug: Boolean,
    val code: String? = null
)
