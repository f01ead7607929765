/*
 * Builds the app-wide AppState holder in Compose and offers a helper that tests whether a
 * navigation destination lies under a route. rememberAppState gathers view models scoped to the
 * hosting activity, the database from ApplicationDataManager and the clinic and branch ids from
 * DataPathDefault. It bundles them with the nav controller into one AppState that is kept across
 * recompositions.
 */
package ru.jalnezo.simedpatientcommon.core

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import kotlin.reflect.KClass
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.core.models.ProfileNavigationModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationDialogViewModel
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsViewModel

/**
 * Checks the destination and each of its parent graphs. A null destination yields false, so
 * callers can pass a current destination that is not set yet.
 */
fun NavDestination?.isRouteInHierarchy(route: KClass<*>) =
    this?.hierarchy?.any {
        it.hasRoute(route)
    } ?: false

@Composable
fun rememberAppState(
    navController: NavHostController = rememberNavController(),
    isDebug: Boolean
): AppState {
    // The cast fails when there is no activity or when it is not a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    // Each view model is scoped to the activity, so every composable that calls rememberAppState
    // in that activity gets the same instances.
    val userDataViewModel = viewModel<UserDataViewModel>(activity)
    val appStateViewModel = viewModel<AppStateViewModel>(activity)
    val profileNavigationModel = viewModel<ProfileNavigationModel>(activity)
    val emrViewModel = viewModel<EMRViewModel>(activity)
    val receptionRecordsViewModel = viewModel<ReceptionRecordsViewModel>(activity)
    val notificationsViewModel = viewModel<NotificationsViewModel>(activity)
    val notificationDialogViewModel = viewModel<NotificationDialogViewModel>(activity)
    val appDatabase = remember {
        ApplicationDataManager.getInstance(activity).database
    }

    // Only navController is a key. A later change to isDebug does not rebuild AppState, and the
    // clinic and branch ids are read once per controller.
    return remember(navController) {
        AppState(
            DataPathDefault.clinicIdLoadFromXml(activity),
            DataPathDefault.branchIdLoadFromXml(activity),
            isDebug,
            appDatabase,
            navController,
            userDataViewModel,
            profileNavigationModel,
            emrViewModel,
            receptionRecordsViewModel,
            notificationsViewModel,
            notificationDialogViewModel,
            appStateViewModel
        )
    }
}
