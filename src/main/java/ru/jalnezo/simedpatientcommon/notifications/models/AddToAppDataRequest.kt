/*
 * Request fields for saving a data string to the server's application data.
 */
package ru.jalnezo.simedpatientcommon.notifications.models

data class AddToAppDataRequest(
    val medorgId: Int,
    val barcode: String,
    val phone: String,
    val udp: String,
    val type: Int,
    val data: String
)
