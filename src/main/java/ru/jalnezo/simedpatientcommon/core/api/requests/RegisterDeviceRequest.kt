/*
 * Shared by registerDevice and unregisterDevice; only phone may be null.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class RegisterDeviceRequest(
    val medOrgId: Int,
    val barcode: String,
    val phone: String?,
    val firebaseToken: String,
    val packageName: String
)
