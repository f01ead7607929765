/*
 * Serializable data object with no properties, so it carries no arguments.
 */
package ru.jalnezo.simedpatientcommon.profile

import kotlinx.serialization.Serializable

@Serializable
data object ProfileRoute
