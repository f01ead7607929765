package ru.jalnezo.simedpatientcommon.adapters

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

/**
 * Экрана обращений в этой сборке нет; используется только слушатель сообщений.
 */
class ProblemMessagesRVAdapter private constructor() {

    interface IMessageListener {
        /**
         * Вызывается в фоновом потоке; возвращает сообщение с загруженным изображением.
         */
        fun imageLoadingTask(item: MessageDialog?, position: Int): MessageDialog

        fun editItem(position: Int, item: MessageDialog)

        fun onMessageRead(item: MessageDialog?, position: Int)
    }
}
