/*
 * The three stages the PIN screen can run in.
 */
package ru.jalnezo.simedpatientcommon.pinlock

enum class PinLockMode {
    UnlockPin,
    CreatePin,
    ConfirmPin
}
