package ru.jalnezo.simedpatientcommon.core.constants

/**
 * Должность сотрудника по коду сервера; неизвестный код - Other.
 */
enum class WorkerPostType(val value: Int) {
    Doctor(0),
    Nurse(1),
    Other(2);

    companion object {
        fun fromInt(value: Int): WorkerPostType = entries.firstOrNull { it.value == value } ?: Other
    }
}
