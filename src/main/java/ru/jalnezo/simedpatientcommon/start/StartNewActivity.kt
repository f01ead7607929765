package ru.jalnezo.simedpatientcommon.start

import android.app.Activity
import android.content.Intent

/**
 * Открывает cls новой задачей: прежние экраны закрываются, Назад к ним не вернёт.
 */
fun startNewActivity(context: Activity, cls: Class<*>) {
    val intent = Intent(context, cls)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
    context.finish()
}
