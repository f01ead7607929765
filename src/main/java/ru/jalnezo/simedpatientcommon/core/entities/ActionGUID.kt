/*
 * Immutable wrapper for one GUID string, with data-class equality.
 */
package ru.jalnezo.simedpatientcommon.core.entities

data class ActionGUID(val guid: String)
