package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models

/**
 * Ответ сервера на действие с записью на приём: GUID, по которому потом приходит результат.
 */
class CreateActionResponse(
    val ActionGUID: String?
)
