/*
 * Four action states: none, waiting, success and error.
 */
package ru.jalnezo.simedpatientcommon.core.constants

enum class ActionStatus {
    None,
    Waiting,
    Success,
    Error
}
