package ru.jalnezo.simedpatientcommon.core.constants

/**
 * Состояние действия, отправленного на сервер.
 */
enum class ActionStatus {
    None,
    Waiting,
    Success,
    Error
}
