/*
 * A single-method fun interface, so a lambda can receive the code the user entered.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager

fun interface PhoneGetMessageListener {
    fun onNextClick(code: String)
}
