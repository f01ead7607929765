/*
 * Body for confirmPhoneCode: the phone and the code that was sent to it.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class ConfirmPhoneRequest(
    val phone: String,
    val code: String
)
