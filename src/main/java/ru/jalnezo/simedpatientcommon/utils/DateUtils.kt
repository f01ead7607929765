/*
 * Parses server date strings and rewrites them for display; reformatDate formats fromString's
 * result, so it throws on the same input.
 */
package ru.jalnezo.simedpatientcommon.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    val currentDate: Date
        get() = Date()

    /**
     * Разбирает yyyy-MM-dd'T'HH:mm:ss или yyyy-MM-dd; другой текст - исключение.
     */
    fun fromString(text: String): Date {
        // A space separator becomes T and anything from the first dot on is dropped, so
        // millisecond suffixes reach the same pattern.
        val s = text.trim().replace(' ', 'T').substringBefore('.')
        // More than 10 characters means a time part follows the date.
        val pattern = if (s.length > 10) "yyyy-MM-dd'T'HH:mm:ss" else "yyyy-MM-dd"
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        return SimpleDateFormat(pattern, Locale.ENGLISH).apply { isLenient = false }.parse(s)!!
    }

    /**
     * 2025-03-01T00:00:00 -> 01.03.2025
     */
    fun reformatDate(text: String): String =
        SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(fromString(text))
}
