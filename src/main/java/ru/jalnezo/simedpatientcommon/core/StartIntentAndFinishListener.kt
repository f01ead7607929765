/*
 * One-method callback that receives the target Class object to start.
 */
package ru.jalnezo.simedpatientcommon.core

interface StartIntentAndFinishListener {
    fun startActivityFinish(cls: Class<*>)
}
