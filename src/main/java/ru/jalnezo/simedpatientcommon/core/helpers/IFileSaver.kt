/*
 * Contract for storing a byte array through a given Context.
 */
package ru.jalnezo.simedpatientcommon.core.helpers

import android.content.Context

interface IFileSaver {
    fun save(context: Context, data: ByteArray)
}
