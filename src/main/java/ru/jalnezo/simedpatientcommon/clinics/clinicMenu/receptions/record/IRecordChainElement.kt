package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

/**
 * Шаг записи на приём, который сообщает о своём завершении.
 */
interface IRecordChainElement {
    fun onRecordChainSuccess(tag: String)
}
