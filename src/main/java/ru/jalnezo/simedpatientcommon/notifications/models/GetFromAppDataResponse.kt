package ru.jalnezo.simedpatientcommon.notifications.models

/**
 * data - сохранённая ранее строка; null, если для ключа ничего не сохранено.
 */
data class GetFromAppDataResponse(
    val data: String?
)
