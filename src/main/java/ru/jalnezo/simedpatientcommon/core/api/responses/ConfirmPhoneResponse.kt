/*
 * Token from phone confirmation, later sent in authorization and deletion requests.
 */
package ru.jalnezo.simedpatientcommon.core.api.responses

data class ConfirmPhoneResponse(
    val token: String
)
