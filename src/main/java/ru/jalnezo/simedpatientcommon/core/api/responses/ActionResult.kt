package ru.jalnezo.simedpatientcommon.core.api.responses

/**
 * Результат выполненного действия: Data - JSON ответа, который разбирает обработчик действия.
 */
data class ActionResult(
    val ActionGUID: String,
    val Data: String
)
