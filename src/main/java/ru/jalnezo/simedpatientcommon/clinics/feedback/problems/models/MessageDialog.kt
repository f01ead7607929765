package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper

/**
 * Сообщение переписки. source: 1 - клиника, 2 - пользователь; contentType: 1 - текст,
 * 2 - изображение (message - имя файла в кэше приложения).
 */
data class MessageDialog(
    val messageId: Int,
    val source: Int,
    val contentType: Int,
    val message: String?,
    val dateTime: String,
    var readed: Boolean = true
) {
    /**
     * null, пока изображение не загружено в кэш.
     */
    fun getBitmap(context: Context): Bitmap? {
        if (contentType != 2 || message == null) return null
        val file = File(context.cacheDir, message)
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    companion object {
        @JvmStatic
        fun getDateTimeHelper(dateTime: String?): DateTimeHelper? = DateTimeHelper.parse(dateTime)
    }
}
