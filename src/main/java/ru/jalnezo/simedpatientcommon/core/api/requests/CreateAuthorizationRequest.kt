package ru.jalnezo.simedpatientcommon.core.api.requests

/** Заявка владельца подтверждённого телефона на авторизацию в клинике. */
data class CreateAuthorizationRequest(
    val medorgId: Int,
    val phone: String,
    val token: String
)
