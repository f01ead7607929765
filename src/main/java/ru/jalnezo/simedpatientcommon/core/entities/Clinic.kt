package ru.jalnezo.simedpatientcommon.core.entities

/** Клиника (медицинская организация) приложения. */
data class Clinic(
    val id: Int,
    val medOrgId: Int,
    val name: String
)
