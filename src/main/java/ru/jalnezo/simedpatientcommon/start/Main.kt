/*
 * Builds the app's shell: behind PinLock, a modal navigation drawer, a top bar and an optional
 * bottom bar frame a NavHost holding every page. AppState supplies the nav controller, the current
 * destination and a view model whose flows decide whether drawer gestures work, whether the menu
 * may be used, which message explains a locked menu and whether the bottom bar shows. Top-level
 * sections open through appState.navigateTo, while nested pages use navController.navigate with
 * typed routes whose arguments each composable reads back with toRoute. View models obtained with
 * the activity as owner are shared between pages, so one page can prepare another's state before
 * navigating there.
 */
package ru.jalnezo.simedpatientcommon.start

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodePage
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodeScreen
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersPage
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordPage
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.core.AppState
import ru.jalnezo.simedpatientcommon.core.entities.Promotion
import ru.jalnezo.simedpatientcommon.core.isRouteInHierarchy
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel
import ru.jalnezo.simedpatientcommon.core.rememberAppState
import ru.jalnezo.simedpatientcommon.custom.selectUser.SelectUserDialog
import ru.jalnezo.simedpatientcommon.mainScreen.MainPage
import ru.jalnezo.simedpatientcommon.mainScreen.pages.BranchPage
import ru.jalnezo.simedpatientcommon.mainScreen.pages.PromotionPage
import ru.jalnezo.simedpatientcommon.mainScreen.pages.ReceptionsPage
import ru.jalnezo.simedpatientcommon.mainScreen.pages.ServicesPage
import ru.jalnezo.simedpatientcommon.mainScreen.pages.TaxationPage
import ru.jalnezo.simedpatientcommon.navigation.AddProfileRoute
import ru.jalnezo.simedpatientcommon.navigation.BookingRoute
import ru.jalnezo.simedpatientcommon.navigation.BranchRoute
import ru.jalnezo.simedpatientcommon.navigation.IdentityDocumentRoute
import ru.jalnezo.simedpatientcommon.navigation.MainRoute
import ru.jalnezo.simedpatientcommon.navigation.PromotionRoute
import ru.jalnezo.simedpatientcommon.navigation.ReceptionsRoute
import ru.jalnezo.simedpatientcommon.navigation.ServicesRoute
import ru.jalnezo.simedpatientcommon.navigation.TaxationRoute
import ru.jalnezo.simedpatientcommon.navigation.TopLevelDestination
import ru.jalnezo.simedpatientcommon.navigation.WorkersRoute
import ru.jalnezo.simedpatientcommon.pinlock.PinLock
import ru.jalnezo.simedpatientcommon.profile.AddProfileScreen
import ru.jalnezo.simedpatientcommon.profile.IdentityDocumentScreen
import ru.jalnezo.simedpatientcommon.profile.ProfileScreen
import ru.jalnezo.simedpatientcommon.profile.SetIdentityDocumentContext
import ru.jalnezo.simedpatientcommon.profile.dms.DMSPolicy
import ru.jalnezo.simedpatientcommon.profile.dms.DMSViewModel

@Composable
fun Main(modifier: Modifier) {
    val activity = LocalActivity.current as ComponentActivity
    // Any nonzero value from getIsDebug counts as debug.
    val appState = rememberAppState(isDebug = DataPathDefault.getIsDebug(activity) != 0)
    PinLock {
        Shell(appState, modifier)
    }
}

@Composable
private fun Shell(appState: AppState, modifier: Modifier) {
    // The cast throws ClassCastException for an activity that is not a ComponentActivity; the same
    // activity owns the view models shared across pages.
    val activity = LocalActivity.current as ComponentActivity
    val appStateViewModel = appState.appStateViewModel
    // Each flow is collected as Compose state, so a change in the view model recomposes the shell.
    val gesturesEnabled by appStateViewModel.navDrawerGesturesEnabled.collectAsState()
    val menuEnabled by appStateViewModel.navMenuEnabled.collectAsState()
    val lockMessage by appStateViewModel.navLockMessage.collectAsState()
    val showBottomBar by appStateViewModel.showBottomNavBar.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val currentDestination = appState.currentDestination
    // Picks the first top-level destination whose route class lies in the current destination's
    // hierarchy, so a nested page keeps its section highlighted; when none matches, current is
    // null, nothing is selected and the title is empty.
    val current = TopLevelDestination.entries.firstOrNull { currentDestination.isRouteInHierarchy(it.route::class) }

    // Пока меню заблокировано, разделы не открываются, а показывается причина.
    val showLockMessage = {
        Toast.makeText(activity, lockMessage ?: "Меню сейчас недоступно", Toast.LENGTH_LONG).show()
    }
    // The drawer close is launched and navigation happens right away, without waiting for the
    // animation; with the menu locked, drawer and bottom bar items only show the lock message.
    val navigate = { destination: TopLevelDestination ->
        if (menuEnabled) {
            scope.launch { drawerState.close() }
            appState.navigateTo(destination)
        } else showLockMessage()
    }

    // Gestures are controlled apart from menuEnabled: when they are on, a swipe still opens the
    // drawer while the menu is locked, and its items then only show the lock message.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = gesturesEnabled,
        drawerContent = {
            ModalDrawerSheet {
                // The drawer lists every destination, while the bottom bar shows only those with
                // inBottomBar set.
                TopLevelDestination.entries.forEach { destination ->
                    NavigationDrawerItem(
                        icon = { Icon(painter = painterResource(destination.iconId), contentDescription = null) },
                        label = { Text(text = destination.title) },
                        selected = destination == current,
                        onClick = { navigate(destination) }
                    )
                }
            }
        }
    ) {
        Scaffold(
            modifier = modifier,
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The menu button checks menuEnabled itself, since opening the drawer does not
                    // go through navigate.
                    IconButton(onClick = {
                        if (menuEnabled) scope.launch { drawerState.open() } else showLockMessage()
                    }) {
                        Icon(imageVector = Icons.Filled.Menu, contentDescription = "Меню")
                    }
                    Text(text = current?.title ?: "", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            },
            bottomBar = {
                if (showBottomBar) NavigationBar {
                    TopLevelDestination.entries.filter { it.inBottomBar }.forEach { destination ->
                        NavigationBarItem(
                            selected = destination == current,
                            onClick = { navigate(destination) },
                            icon = { Icon(painter = painterResource(destination.iconId), contentDescription = null) },
                            label = { Text(text = destination.title, fontSize = 10.sp) }
                        )
                    }
                }
            }
        ) { padding ->
            ShellNavHost(appState, Modifier.padding(padding))
        }
    }
    // Composed beside the drawer rather than inside a page, so it is part of the shell whichever
    // page is shown.
    SelectUserDialog()
}

@Composable
private fun ShellNavHost(appState: AppState, modifier: Modifier) {
    val activity = LocalActivity.current as ComponentActivity
    val navController = appState.navController
    val profileNavigationModel = appState.profileNavigationModel
    val scope = rememberCoroutineScope()
    // Owned by the activity, so the state that init prepares is the state the booking page reads.
    val recordModel = viewModel<ReceptionRecordViewModel>(activity)
    // Booking from the main and branch pages starts with init; the workers page's callback
    // navigates to BookingRoute without calling it.
    val startBooking = {
        recordModel.init()
        navController.navigate(BookingRoute)
    }
    // One instance is passed both to SetIdentityDocumentContext and to ReceptionRecordPage.
    val signDocsModel = viewModel<SignDocsViewModel>(activity)

    // The identity document's route lies inside, so an accepted document returns to the booking.
    SetIdentityDocumentContext(
        navigateToEditIdentityDoc = { navController.navigate(IdentityDocumentRoute) },
        popIdentityDocFragment = { navController.popBackStack<IdentityDocumentRoute>(inclusive = true) },
        signDocsModel = signDocsModel
    ) {
        // MainRoute is the first page shown.
        NavHost(navController = navController, startDestination = MainRoute, modifier = modifier) {
            composable<MainRoute> {
                // The same activity-scoped instance DMSEdit uses, so resetting it to DMSPolicy()
                // here gives the edit screen a new policy with id 0, clears sent and error, and
                // rebuilds its draft.
                val dmsModel = viewModel<DMSViewModel>(activity)
                // Each profile shortcut sets the profile section's start destination before
                // navigating, so the section opens on that screen; the DMS shortcut resets the
                // policy first.
                MainPage(
                    navigateTo = appState::navigateTo,
                    navigateToRecord = startBooking,
                    navigateToMap = { navController.navigate(BranchRoute(it)) },
                    navigateToDoctorServices = { navController.navigate(ServicesRoute(doctorId = it.id)) },
                    navigateToService = { deptId, serviceId -> navController.navigate(ServicesRoute(deptId, serviceId)) },
                    navigateToWorker = { branchId, workerId -> navController.navigate(WorkersRoute(branchId, workerId)) },
                    navigateToEditDMS = {
                        dmsModel.setCurrentPolicy(DMSPolicy())
                        profileNavigationModel.setStartDestination("dms_view")
                        appState.navigateTo(TopLevelDestination.PROFILE)
                    },
                    navigateToEditIdentityDoc = {
                        profileNavigationModel.setStartDestination("identity_document")
                        appState.navigateTo(TopLevelDestination.PROFILE)
                    },
                    showPromotions = true,
                    onShowPromotion = {
                        navController.navigate(PromotionRoute(it.id, it.title, it.description, it.image, it.dateEnd))
                    },
                    initialBranch = appState.branchId
                )
            }
            BarcodeScreen { BarcodePage() }
            // Logout is launched in this composable's remembered scope, which is cancelled if
            // ShellNavHost leaves the composition.
            ProfileScreen(
                onLogout = { scope.launch { logOutAndReturnToLogin(appState.userDataViewModel, activity) } },
                navigateToAddProfile = { navController.navigate(AddProfileRoute) }
            )
            composable<WorkersRoute> { entry ->
                val route = entry.toRoute<WorkersRoute>()
                val workersModel = viewModel<WorkersViewModel>(activity)
                // Keyed on workerId, so the worker opens once per id rather than on each
                // recomposition; ids of 0 or less open none.
                LaunchedEffect(route.workerId) {
                    if (route.workerId > 0) workersModel.openWorker(route.workerId)
                }
                // A branch id of 0 or less falls back to the app's current branch.
                WorkersPage(
                    appState.clinicId,
                    if (route.branchId > 0) route.branchId else appState.branchId,
                    0
                ) { navController.navigate(BookingRoute) }
            }
            composable<BookingRoute> {
                // A finished booking chain jumps to the receptions section, while exiting only
                // pops the booking page off the back stack.
                ReceptionRecordPage(
                    clinicId = appState.clinicId,
                    navigateToAddProfile = { navController.navigate(AddProfileRoute) },
                    identityDocsModel = signDocsModel,
                    onRecordChainSuccess = { appState.navigateTo(TopLevelDestination.RECEPTIONS) },
                    onExit = { navController.popBackStack() }
                )
            }
            composable<IdentityDocumentRoute> { IdentityDocumentScreen() }
            composable<ReceptionsRoute> { ReceptionsPage(it.toRoute<ReceptionsRoute>().initialItemId) }
            composable<ServicesRoute> { entry ->
                val route = entry.toRoute<ServicesRoute>()
                // Ids of 0 or less are passed as null.
                ServicesPage(route.doctorId.takeIf { it > 0 }, route.serviceId.takeIf { it > 0 })
            }
            composable<TaxationRoute> { TaxationPage() }
            composable<BranchRoute> {
                // Home goes through the top-level navigateTo rather than popping the back stack.
                BranchPage(
                    it.toRoute<BranchRoute>().branchId,
                    navigateToWorkers = { branchId -> navController.navigate(WorkersRoute(branchId)) },
                    navigateToServices = { navController.navigate(ServicesRoute()) },
                    navigateToRecord = startBooking,
                    navigateHome = { appState.navigateTo(TopLevelDestination.MAIN) }
                )
            }
            composable<PromotionRoute> { entry ->
                val route = entry.toRoute<PromotionRoute>()
                // The route carries every field of the promotion, so the page is rebuilt from the
                // arguments without a lookup by id.
                PromotionPage(Promotion(route.id, route.title, route.description, route.image, route.dateEnd))
            }
            composable<AddProfileRoute> { AddProfileScreen() }
        }
    }
}
