package ru.jalnezo.simedpatientcommon.core.models

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Страница профиля, которую надо открыть при входе в профиль («dms_view», «identity_document»);
 * «profile» - главная страница профиля.
 */
class ProfileNavigationModel : ViewModel() {
    private val _startDestination = MutableStateFlow(PROFILE)
    val startDestination: StateFlow<String> = _startDestination.asStateFlow()

    fun setStartDestination(destination: String) {
        _startDestination.value = destination
    }

    fun resetDestination() {
        _startDestination.value = PROFILE
    }

    private companion object {
        const val PROFILE = "profile"
    }
}
