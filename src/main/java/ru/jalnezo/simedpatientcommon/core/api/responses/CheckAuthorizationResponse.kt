package ru.jalnezo.simedpatientcommon.core.api.responses

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel

/**
 * Состояние заявки на авторизацию: processed - клиника её рассмотрела, success - одобрила.
 */
data class CheckAuthorizationResponse(
    val processed: Boolean,
    val success: Boolean,
    val message: String?,
    val clinic: AuthorizationClinic?,
    val patient: UserDataModel?
)

/** Карта пациента в клинике, выданная при авторизации. */
data class AuthorizationClinic(
    val ClinicId: Int,
    val Barcode: String,
    val IsInetReception: Boolean
)
