/*
 * Immutable record of a named place: address, phones, email, working period, description and map
 * coordinates.
 */
package ru.jalnezo.simedpatientcommon.core.entities

data class Branch(
    val id: Int,
    val name: String,
    val address: String,
    val phones: String,
    val email: String,
    val workingPeriod: String,
    val about: String,
    val latitude: Double,
    val longitude: Double
)
