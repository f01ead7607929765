package ru.jalnezo.simedpatientcommon.profile.dto

/**
 *Модель документа
 */
data class IdentityDocument(
        var id: Int? = 0,
        var docType: Int,// ИД типа документа
        var docTypeName: String, // Наименование типа документа
        var serial: String, // Серия документа
        var number: String, // Номер документа
        var date: String, // Дата выдачи документа
        var organization: String?, // Орган выдачи документа
        var organizationCode: String, // Код органа выдачи документа
        val patientId: Int = 0,
        var loading: Boolean = false,
        val snils: String = "",
        var error: String = "",
        val isSendEGSZ: Boolean? = null
)
