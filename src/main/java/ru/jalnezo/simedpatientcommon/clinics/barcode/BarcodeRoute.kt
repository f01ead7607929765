/*
 * Argument-free, type-safe navigation route for the barcode screen, serializable by
 * kotlinx.serialization.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode

import kotlinx.serialization.Serializable

@Serializable
data object BarcodeRoute
