package ru.jalnezo.simedpatientcommon.profile.logic.data

/**
 * The numbers are not contiguous: InternalError is 10, right after 2.
 */
enum class SendIdentityDataResultErrorCodeType(code: Int) {
    None(0), //Нет ошибки
    IdentityNumberMismatch(1), //Несоответствие номера документа
    SnilsMismatch(2), //Несоответствие СНИЛС
    InternalError(10) //Внутренняя ошибка
}
