/*
 * Immutable record pairing an id with a medOrgId and a display name.
 */
package ru.jalnezo.simedpatientcommon.core.entities

data class Clinic(
    val id: Int,
    val medOrgId: Int,
    val name: String
)
