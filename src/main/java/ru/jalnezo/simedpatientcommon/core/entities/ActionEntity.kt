package ru.jalnezo.simedpatientcommon.core.entities

import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType

/**
 * Действие, отправленное на сервер; ждёт ответа, пока хранится в БД.
 */
data class ActionEntity(
    val id: Int,
    val clinicPatientId: Int,
    val actionType: PatientActionType,
    val simpleActionType: PatientSimpleActionType,
    val actionGUID: String,
    val recordGUID: String,
    val date: String,
    val sourceType: String,
    val waiting: Boolean,
    val result: String
)
