package ru.jalnezo.simedpatientcommon.profile.mapper

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.PersonInfo
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel

class UserDataModelMapper{
    /**
     * Copies fields one-to-one without conversion, so Birthdate keeps whatever format
     * UserDataModel holds.
     */
    fun map(user: UserDataModel): PersonInfo{
        return PersonInfo(
            lastname = user.Surname,
            firstname = user.Name,
            patromic = user.Patronymic,
            birthday = user.Birthdate,
            gender = user.Gender)
    }
}
