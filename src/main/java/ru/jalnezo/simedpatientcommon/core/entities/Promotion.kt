/*
 * Immutable promotion; image and end date are null when absent.
 */
package ru.jalnezo.simedpatientcommon.core.entities

data class Promotion(
    val id: Int,
    val title: String,
    val description: String,
    val image: String? = null,
    val dateEnd: String? = null
)
