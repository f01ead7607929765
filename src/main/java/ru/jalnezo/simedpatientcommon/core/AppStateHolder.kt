/*
 * Bundles the app-wide clinic settings, database, navigation controller and shared view models
 * into one holder. It exposes the current destination and switches top-level sections so that only
 * the chosen section sits above the start screen.
 */
package ru.jalnezo.simedpatientcommon.core

import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.models.ProfileNavigationModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.navigation.TopLevelDestination
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationDialogViewModel
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsViewModel

class AppState(
    val clinicId: Int,
    val branchId: Int,
    val isDebug: Boolean,
    val appDatabase: DBHelper,
    val navController: NavHostController,
    val userDataViewModel: UserDataViewModel,
    val profileNavigationModel: ProfileNavigationModel,
    val emrViewModel: EMRViewModel,
    val receptionRecordsViewModel: ReceptionRecordsViewModel,
    val notificationsViewModel: NotificationsViewModel,
    val notificationDialogViewModel: NotificationDialogViewModel,
    val appStateViewModel: AppStateViewModel
) {
    /**
     * The getter is composable, so it can only be read during composition, and readers recompose
     * when the back stack changes.
     */
    val currentDestination: NavDestination?
        @Composable get() = navController.currentBackStackEntryAsState().value?.destination

    /**
     * Разделы не копятся в стеке: над начальным экраном остаётся только выбранный раздел.
     */
    fun navigateTo(destination: TopLevelDestination) {
        // Главная - начальный экран: возврат к нему, а не восстановление страниц, открытых поверх него.
        if (destination == TopLevelDestination.MAIN) {
            // Passing false keeps the start destination itself on the stack; the result of the pop
            // is ignored.
            navController.popBackStack(navController.graph.findStartDestination().id, false)
            return
        }
        // For example, from the stack [start, X, X-detail], navigating to Y leaves [start, Y] with
        // X's stack saved, and going back to X restores [start, X, X-detail]; launchSingleTop
        // prevents a duplicate when the section is already on top.
        navController.navigate(destination.route) {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}
