/*
 * Runs the multi-step reception booking flow as a nested navigation graph below a shared header.
 * The route map turns RecordPage values into route strings. ReceptionRecordViewModel's nextPage
 * picks both the first screen and the target of every forward step. The view models are scoped to
 * the hosting activity rather than to a single graph entry. Some steps reset another model before
 * moving on, and the confirmation step hands success to the caller.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record

import androidx.activity.ComponentActivity
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionPage
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionPage
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerSelectionViewModel
import ru.jalnezo.simedpatientcommon.core.models.CreateReceptionRecordViewModel
import ru.jalnezo.simedpatientcommon.core.models.SignDocsViewModel

/**
 * Each RecordPage used by the graph or by nextPage needs an entry here, because every lookup below
 * uses `!!` and throws on a missing key.
 */
val destinations = mapOf(

    RecordPage.SelectDoctor to "select_doctor",

    RecordPage.SelectWorker to "select_worker",

    RecordPage.SelectWorkerAndBranch to "select_worker_branch",

    RecordPage.SelectDate to "select_date_time",

    RecordPage.SelectServices to "select_services",

    RecordPage.ConfirmRecord to "confirm_record"
)

@Composable
fun ReceptionRecordPage(
    clinicId: Int = 0,
    navigateToAddProfile: () -> Unit,
    identityDocsModel: SignDocsViewModel,
    onRecordChainSuccess: () -> Unit,
    onExit: () -> Unit
) {

    // The cast throws if this is hosted in any other kind of context. The activity is the owner
    // for the view models below and also launches intents.
    val context = LocalContext.current as ComponentActivity

    // With the activity passed as owner, these models survive moves between the graph's entries.
    val recordModel = viewModel<ReceptionRecordViewModel>(context)
    val workerSelectionModel = viewModel<WorkerSelectionViewModel>(context)

    val createReceptionModel = viewModel<CreateReceptionRecordViewModel>(context)

    val navController = rememberNavController()

    // remember fixes the start route at first composition, so later changes to nextPage do not
    // restart the graph.
    val startDestination = remember { destinations[recordModel.nextPage]!! }

    val navBackStackEntry by navController.currentBackStackEntryAsState()

    // The route comes from nextPage as it stands when onNext is called, so whatever the current
    // step left there decides the next screen.
    val onNext = {
        navController.navigate(destinations[recordModel.nextPage]!!)
    }

    Column {
        // Back is hidden only on the confirmation route. Before any entry exists, null differs
        // from that route, so back is shown.
        RecordHeader(
            isNavigateBack = navBackStackEntry?.destination?.route != destinations[RecordPage.ConfirmRecord],
            navigateToAddProfile = navigateToAddProfile
        )
        // With the default offsets, a forward step brings the new screen in from half a width to
        // the right while the old one leaves half a width to the left. Popping mirrors this.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            enterTransition = {
                slideInHorizontally(
                    initialOffsetX = { totalWidth ->
                        totalWidth / 2 // Slide in from 50% to the right
                    }
                ) + fadeIn()
            },
            exitTransition = {
                slideOutHorizontally() + fadeOut()
            },
            popEnterTransition = {
                slideInHorizontally() + fadeIn()
            },
            popExitTransition = {
                slideOutHorizontally(
                    targetOffsetX = { totalWidth ->
                        totalWidth / 2 // Slide out 50% to the right
                    }
                ) + fadeOut()
            }
        ) {
            // The worker selection model is reset before leaving, so the worker step does not
            // reuse an earlier choice.
            composable(destinations[RecordPage.SelectDoctor]!!) {
                DoctorSelectionPage(
                    clinicId = clinicId,
                    onNext = {
                        workerSelectionModel.reset()
                        onNext()
                    }
                )
            }
            composable(destinations[RecordPage.SelectWorker]!!) {
                WorkerSelectionPage(
                    navigateToPreviousPage = {
                        navController.popBackStack()
                    },
                    onNext = onNext
                )
            }
            // This variant also asks for a branch, and its back action calls onExit instead of
            // popping, so it leaves the whole flow.
            composable(destinations[RecordPage.SelectWorkerAndBranch]!!) {
                WorkerSelectionPage(
                    chooseBranch = true,
                    navigateToPreviousPage = onExit,
                    onNext = onNext
                )
            }
            composable(destinations[RecordPage.SelectDate]!!) {
                DateTimeSelectionPage(
                    navigateToPreviousPage = {
                        navController.popBackStack()
                    },
                    onNext = onNext
                )
            }
            // createReceptionModel is cleared before moving forward.
            composable(destinations[RecordPage.SelectServices]!!) {
                ServiceSelectionPage(
                    navigateToPreviousPage = {
                           navController.popBackStack()
                    },
                    onNext = {
                        createReceptionModel.reset()
                        onNext()
                    }
                )
            }
            // Finishing calls onRecordChainSuccess rather than navigating inside the graph.
            // startUrl starts the given intent from the hosting activity.
            composable(destinations[RecordPage.ConfirmRecord]!!) {
                RecordConfirmationPage(
                    navigateToPreviousPage = {
                        navController.popBackStack()
                    },
                    onNext = onRecordChainSuccess,
                    startUrl = {
                        context.startActivity(it)
                    },
                    identityDocsModel = identityDocsModel
                )
            }
        }
    }
}
