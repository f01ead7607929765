/*
 * Adds the profile destination to the outer navigation graph and runs a second, nested navigation
 * host inside it, for the profile page, a family member's info page, identity documents, contract
 * view and the DMS policy editor. Every screen shares activity-scoped view models, so a value set
 * in one place, such as the current user or policy, is read by the next screen. Until the current
 * user is loaded, only a loading indicator is shown. Two broadcast receivers tie in events from
 * outside the composition: one for a missing document file and one for the result of sending DMS
 * data, which triggers a DMS refresh. Logout and remove-member confirmation dialogs sit above the
 * nested host, whatever page is showing.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.delay
import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.models.DocumentViewModel
import ru.jalnezo.simedpatientcommon.core.models.IdentityDocumentViewModel
import ru.jalnezo.simedpatientcommon.core.models.ProfileNavigationModel
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.profile.dialogs.LogoutDialog
import ru.jalnezo.simedpatientcommon.profile.dms.DMSEdit
import ru.jalnezo.simedpatientcommon.profile.dms.DMSViewModel
import ru.jalnezo.simedpatientcommon.ui.ConfirmationDialog
import ru.jalnezo.simedpatientcommon.ui.ExitAppBackHandler
import ru.jalnezo.simedpatientcommon.ui.FullScreenLoadingIndicator

/**
 * Navigates the outer controller to ProfileRoute, passing the caller's options through unchanged.
 */
fun NavController.navigateToProfile(navOptions: NavOptions) =
    navigate(route = ProfileRoute, navOptions = navOptions)

/**
 * onLogout is called both after the logout dialog is confirmed and directly from the profile
 * page's exit action; navigateToAddProfile is handed straight to ProfilePage.
 */
fun NavGraphBuilder.ProfileScreen(
    onLogout: () -> Unit,
    navigateToAddProfile : () -> Unit
) {
    composable<ProfileRoute> {
        // The cast throws if the hosting activity is not a ComponentActivity. Scoping the view
        // models to the activity lets them outlive this destination and hand state from one nested
        // screen to the next.
        val activity = LocalActivity.current as ComponentActivity
        val profileModel = viewModel<ProfileNavigationModel>(viewModelStoreOwner = activity)
        // This controller is separate from the outer NavController and drives only the nested
        // NavHost below.
        val controller = rememberNavController()
        // The value "profile" means no redirect is pending; any other value is a nested route to
        // open once.
        val startDestination by profileModel.startDestination.collectAsState()
        val userDataViewModel = viewModel<UserDataViewModel>(viewModelStoreOwner = activity)
        val documentViewModel = viewModel<DocumentViewModel>(viewModelStoreOwner = activity)
        val identityDocumentViewModel = viewModel<IdentityDocumentViewModel>(viewModelStoreOwner = activity)
        val dmsViewModel = viewModel<DMSViewModel>(viewModelStoreOwner = activity)

        val currentUser by userDataViewModel.currentUser.collectAsState()

        var showLogoutDialog by remember {
            mutableStateOf(false)
        }

        // Once set, nothing here clears it, so the loading overlay stays over the profile page
        // until the outer logout handler moves away.
        var logoutStarted by remember {
            mutableStateOf(false)
        }

        var showRemoveProfileDialog by remember {
            mutableStateOf(false)
        }

        // Remembered so that the instance unregistered on dispose is the one that was registered.
        val contractMissingReceiver = remember { ContractMissingReceiver(userDataViewModel) }

        // Created once, but currentUser is read through its state on each receive, so the latest
        // user is used; a null user gives id 0.
        val dmsSentReceiver = remember {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val userId = currentUser?.PatientId ?: 0
                    dmsViewModel.update(userId)
                }
            }
        }

        ExitAppBackHandler()

        // Open the requested destination when it differs from the profile start page
        LaunchedEffect(startDestination, currentUser == null) {
            // Keying on whether currentUser is null, not on the user itself, reruns this when
            // loading finishes but not when the current user switches to a family member. Example:
            // startDestination "dms_view" with no user does nothing; when the user arrives, the
            // key flips from true to false and the effect navigates.
            if (startDestination != "profile" && currentUser != null) {
                // The nested NavHost exists only once currentUser is loaded; the short pause gives it
                // a chance to compose before navigate is called on its controller. resetDestination
                // runs only after navigating, so the request is consumed once.
                delay(50)
                controller.navigate(startDestination)
                profileModel.resetDestination()
            }
        }

        // Reruns on every change of current user, including a switch to a family member, so the
        // policies follow the selected patient.
        LaunchedEffect(currentUser){
            currentUser?.let {
                dmsViewModel.getUserDMSPolicies(it)
            }
        }

        // Keyed on Unit, so it registers once when this destination enters composition and
        // unregisters when it leaves; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        DisposableEffect(Unit) {
            ContextCompat.registerReceiver(
                activity,
                contractMissingReceiver,
                IntentFilter(DocumentViewModel.DOCUMENT_FILE_MISSING),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            onDispose {
                activity.unregisterReceiver(contractMissingReceiver)
            }
        }

        // Paired with the ON_PAUSE effect below, so the DMS receiver is registered only between
        // resume and pause. The refresh on resume covers results that may have arrived while it
        // was unregistered.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            val userId = currentUser?.PatientId ?: 0
            dmsViewModel.update(userId)

            ContextCompat.registerReceiver(
                activity,
                dmsSentReceiver,
                IntentFilter(DMSViewModel.SEND_DMS_DATA_RESULT),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
            activity.unregisterReceiver(dmsSentReceiver)
        }

        if (showLogoutDialog) {
            LogoutDialog(
                onLogout = {
                    showLogoutDialog = false
                    logoutStarted = true
                    onLogout()
                },
                onDismissRequest = {
                    showLogoutDialog = false
                }
            )
        }

        // Confirming first pops the nested stack back to "profile" and only then removes the
        // member, so the info page of the removed member is left behind.
        if (showRemoveProfileDialog) {
            ConfirmationDialog(
                title = "Исключение из профиля",
                text = "Вы действительно хотите исключить пациента из вашего профиля?",
                onConfirm = {
                    controller.popBackStack("profile", false)
                    userDataViewModel.removeCurrentFamilyMember()
                    showRemoveProfileDialog = false
                },
                onClose = {
                    showRemoveProfileDialog = false
                }
            )
        }

        // The nested NavHost does not exist while the user is null, which is why the redirect
        // effect above waits for a loaded user.
        if(currentUser == null) {
            FullScreenLoadingIndicator()
        }
        else {
            NavHost(
                navController = controller,
                startDestination = "profile",
                modifier = Modifier.background(Color.White))
            {
                composable("profile"){
                    Box(contentAlignment = Alignment.TopStart) {
                        // Choosing a family member makes them the current user before opening
                        // "profile_info", which shows that current user.
                        ProfilePage(
                            onFamilyMemberClick = { memberId ->
                                userDataViewModel.setCurrentUser(memberId)
                                controller.navigate("profile_info")
                            },
                            onAddProfileClick = navigateToAddProfile,
                            onIdentityDocumentClick = {
                                val mainPatientId = userDataViewModel.mainUser.value!!.PatientId
                                identityDocumentViewModel.setCurrentUser(mainPatientId)
                                identityDocumentViewModel.setIdentityDocumentResultListener { actionStatus ->
                                    when(actionStatus) {
                                        ActionStatus.Success -> {
                                            controller.popBackStack("profile", false)
                                        }
                                        else -> Unit
                                    }
                                }

                                controller.navigate("identity_document")
                            },
                            onLogout = {
                                showLogoutDialog = true
                            },
                            onExit = {
                                logoutStarted = true
                                onLogout()
                            },
                        )

                        if (logoutStarted) {
                            FullScreenLoadingIndicator()
                        }
                    }
                }
                composable("profile_info") {
                    ProfileInfoPage(
                        onContractClick = {
                            documentViewModel.openDocument(it, currentUser!!.PatientId)
                            controller.navigate("contract_view")
                        },
                        onRemoveProfile = {
                            showRemoveProfileDialog = true
                        },
                        onGoBack = {
                            controller.popBackStack("profile", false)
                        },
                        onIdentityDocumentClick = {
                            identityDocumentViewModel.setCurrentUser(it)
                            controller.navigate("identity_document")
                        },
                        onDMSClick = {
                            dmsViewModel.setCurrentPolicy(it)
                            controller.navigate("dms_view")
                        }
                    )
                }
                composable("identity_document") {
                    IdentityDocumentScreen()
                }
                composable("contract_view") {
                    ContractViewScreen()
                }
                composable("dms_view"){
                    DMSEdit(
                        onGoBack = {
                            controller.popBackStack()
                        },
                    )
                }
            }
        }
    }
}
