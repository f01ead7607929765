/*
 * Declares a callable that takes an Intent; its default body does nothing.
 */
package ru.jalnezo.simedpatientcommon

import android.content.Intent

interface StartIntent {
    operator fun invoke(intent: Intent){}
}
