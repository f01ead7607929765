package ru.jalnezo.simedpatientcommon.profile.mapper

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.PersonInfo
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel

class UserDataModelMapper{
    /**
     * Copies fields one-to-one without conversion, so Birthdate keeps whatever format
     * UserDataModel holds. A missing patronymic or gender becomes empty.
     */
    fun map(user: UserDataModel): PersonInfo{
        return PersonInfo(
            surname = user.Surname,
            name = user.Name,
            patronimic = user.Patronymic ?: "",
            bornDate = user.Birthdate,
            sex = user.Gender ?: "")
    }
}
