package ru.jalnezo.simedpatientcommon.profile.newProfile

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.PersonInfo

/**
 * Добавление члена семьи к карте основного пользователя (barcode, phone)
 */
data class AddFamilyMemberRequest(
    val medorgId: Int,
    val barcode: String,
    val phone: String,
    val person: PersonInfo
)
