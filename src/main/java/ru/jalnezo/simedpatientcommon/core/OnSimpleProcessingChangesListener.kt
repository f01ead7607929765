package ru.jalnezo.simedpatientcommon.core

/**
 * Получает результат операции; переопределяется только нужное.
 */
open class OnSimpleProcessingChangesListener<T> {
    open fun onPostExecute(result: T) {
    }

    open fun onError(ex: Exception) {
    }
}
