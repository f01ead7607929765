package ru.jalnezo.simedpatientcommon.core.entities

/**
 * За кого оплачено лечение: за себя или за родственника.
 */
enum class TaxationOrderType {
    Self,
    Relative
}
