package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

/**
 * Хост шагов записи на приём: получает тег завершённого шага.
 */
interface IRecordChainListener {
    fun onRecordChainSuccess(tag: String)
}
