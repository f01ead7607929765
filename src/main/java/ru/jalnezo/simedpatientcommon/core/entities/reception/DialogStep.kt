package ru.jalnezo.simedpatientcommon.core.entities.reception

/**
 * Шаг диалога по уведомлению. *ActionText - ответ клиники на нажатие кнопки, *NextStep - номер
 * следующего шага. Пустой текст кнопки показывает текст по умолчанию, null оставляет кнопку как есть.
 */
data class DialogStep(
    val leftButtonText: String?,
    val leftButtonActionText: String?,
    val leftButtonNextStep: Int,
    val rightButtonText: String?,
    val rightButtonActionText: String?,
    val rightButtonNextStep: Int,
    val allowUserInput: Boolean,
    val lastStep: Boolean,
    val userInputFieldPlaceholder: String? = null
)
