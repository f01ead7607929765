package ru.jalnezo.simedpatientcommon.authorization.accountManager

/** Введённый пользователем код подтверждения. */
fun interface PhoneGetMessageListener {
    fun onNextClick(code: String)
}
