/*
 * Open base with empty result and error callbacks, so subclasses override only what they need.
 */
package ru.jalnezo.simedpatientcommon.core

open class OnSimpleProcessingChangesListener<T> {
    open fun onPostExecute(result: T) {
    }

    open fun onError(ex: Exception) {
    }
}
