/*
 * Holds shell-level UI flags as StateFlows that screens observe and change through setter methods.
 * Each flag lives in a private MutableStateFlow that is exposed read-only, so all writes go
 * through this view model. lockNavMenu sets the drawer, menu and lock-message flows in one call.
 */
package ru.jalnezo.simedpatientcommon.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** UI state for main shell (drawer gestures, nav menu, bottom bar). */
class AppStateViewModel(application: Application) : AndroidViewModel(application){
    /**
     * All flags start in the unlocked, visible state: gestures, menu and bottom bar are enabled,
     * and there is no lock message.
     */
    private val _navDrawerGesturesEnabled = MutableStateFlow(true)
    private val _navMenuEnabled = MutableStateFlow(true)
    private val _navLockMessage = MutableStateFlow<String?>(null)
    private val _showBottomNavBar = MutableStateFlow(true)
    /** Запрос скролла к карте клиента. */
    private val _scrollToClientCard = MutableStateFlow(false)
    /** Показать историю бонусов. */
    private val _showBonusHistory = MutableStateFlow(false)

    val navDrawerGesturesEnabled: StateFlow<Boolean> = _navDrawerGesturesEnabled.asStateFlow()
    val navMenuEnabled: StateFlow<Boolean> = _navMenuEnabled.asStateFlow()
    val navLockMessage: StateFlow<String?> = _navLockMessage.asStateFlow()
    val showBottomNavBar: StateFlow<Boolean> = _showBottomNavBar.asStateFlow()
    val scrollToClientCard: StateFlow<Boolean> = _scrollToClientCard.asStateFlow()
    val showBonusHistory: StateFlow<Boolean> = _showBonusHistory.asStateFlow()
    /**
     * Separate from lockNavMenu; setting it changes no navigation flag.
     */
    private val _isScreenLocked = MutableStateFlow(false)
    val isScreenLocked: StateFlow<Boolean> = _isScreenLocked.asStateFlow()

    fun setNavDrawerGesturesEnabled(enabled: Boolean) { _navDrawerGesturesEnabled.value = enabled }
    fun setNavMenuEnabled(enabled: Boolean) { _navMenuEnabled.value = enabled }
    fun setShowBottomNavBar(show: Boolean) { _showBottomNavBar.value = show }
    /** Выставить всё за один раз (лочим и одновременно меняем сообщение). */
    fun lockNavMenu(locked: Boolean, message: String? = null) {
        // Both enable flags take the inverse of locked. For example, lockNavMenu(true, "Saving")
        // disables gestures and the menu and shows "Saving", while lockNavMenu(false, "x") clears
        // the message.
        _navDrawerGesturesEnabled.value = !locked
        _navMenuEnabled.value = !locked
        _navLockMessage.value = if (locked) message else null
    }
    /**
     * A request flag stays true until it is reset to false. Setting it to true again while it is
     * already true emits nothing, because StateFlow skips equal values.
     */
    fun setScrollToClientCard(value: Boolean) { _scrollToClientCard.value = value }
    fun setShowBonusHistory(value: Boolean) { _showBonusHistory.value = value }
    fun setIsScreenLocked(value: Boolean) { _isScreenLocked.value = value }
}
