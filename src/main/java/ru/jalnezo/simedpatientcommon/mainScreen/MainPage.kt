/*
 * Builds a single vertically scrolling page of banners, optional promotions, a search bar, booking
 * buttons, client cards, upcoming receptions, two shortcut buttons and branches, and turns taps
 * into the navigation callbacks passed in. Its three view models come from the activity's store,
 * so their state is shared with other screens of the same activity. Local state drives two
 * overlays: a chosen reception record opens a bottom sheet, and a flag opens the bonus history.
 * The scroll position is saved and restored on entry, and a request flag in the app state view
 * model scrolls to the client card once, then is cleared.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord
import ru.jalnezo.simedpatientcommon.clinics.promotion.PromotionsList
import ru.jalnezo.simedpatientcommon.core.AppStateViewModel
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel
import ru.jalnezo.simedpatientcommon.core.entities.Promotion
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.navigation.TopLevelDestination
import ru.jalnezo.simedpatientcommon.ui.PrimaryButton

@Composable
fun MainPage(
    navigateTo: (TopLevelDestination) -> Unit,
    navigateToRecord: () -> Unit,
    navigateToMap: (branchId: Int) -> Unit,
    navigateToDoctorServices: (DoctorModel) -> Unit,
    navigateToService: (deptId: Int, serviceId: Int) -> Unit,
    navigateToWorker: (branchId: Int, workerId: Int) -> Unit,
    navigateToEditDMS: () -> Unit,
    navigateToEditIdentityDoc: () -> Unit,
    showPromotions: Boolean,
    onShowPromotion: (Promotion) -> Unit,
    initialBranch: Int?
) {
    // The cast fails if the current activity is null or not a ComponentActivity. The activity is
    // needed as the store owner below, so the view models outlive a single navigation entry.
    val activity = LocalActivity.current as ComponentActivity
    val localDensity = LocalDensity.current
    val outerScreen = LocalWindowInfo.current
    // This height is in pixels, the same unit as the window-space rectangle measured for the
    // client card, so the two can be mixed in the scroll target below.
    val screenHeight = outerScreen.containerSize.height
    val scope = rememberCoroutineScope()

    val appStateVM: AppStateViewModel = viewModel(viewModelStoreOwner = activity)
    val userDataVM: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val receptionRecordVM: ReceptionRecordsViewModel = viewModel(viewModelStoreOwner = activity)

    // Setting this from a reception tap shows the sheet. Both dismissing it and leaving it reset
    // the value to null. It uses plain remember, so unlike the scroll position it is not saved
    // across recreation.
    var record: ReceptionRecord? by remember { mutableStateOf(null) }
    record?.let {
        ReceptionRecordBottomSheet(it, { record = null }) {
            // The record id is handed to the shared reception view model before navigating, so it
            // is already set when the receptions destination opens.
            receptionRecordVM.setInitialItemId(it.internetEntryGUID, true)
            navigateTo(TopLevelDestination.RECEPTIONS)
        }
    }

    val scrollState = rememberScrollState()
    // rememberSaveable keeps this value after the page leaves composition and when the activity is
    // recreated, while scrollState itself starts again at 0.
    var lastScrollPosition by rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        // Restoring is skipped when nothing was saved or the page is already there.
        if (lastScrollPosition > 0 && lastScrollPosition != scrollState.value) {
            delay(25)
            scrollState.animateScrollTo(lastScrollPosition)
        }
        // Collection starts only after the restore, so its first emission is the restored value
        // and not the fresh 0. For example, with 800 saved, the page animates to 800 and then
        // keeps copying each new scroll value here.
        snapshotFlow { scrollState.value }.collect { lastScrollPosition = it }
    }

    var clientCardRect by remember { mutableStateOf(Rect(0f, 0f, 0f, 0f)) }
    var showBonusHistory by remember { mutableStateOf(false) }

    val isScreenLocked by appStateVM.isScreenLocked.collectAsState()
    val scrollToClientCard by appStateVM.scrollToClientCard.collectAsState()
    val needToOpenBonusHistory by appStateVM.showBonusHistory.collectAsState()
    // Keying on both values relaunches the effect whenever either changes. A request that arrives
    // while the screen is locked returns early and runs again once the lock is lifted.
    LaunchedEffect(scrollToClientCard, isScreenLocked) {
        when {
            !scrollToClientCard || isScreenLocked -> return@LaunchedEffect
            else -> {
                delay(500)
                // Worked example, with the card measured at scroll 0: top 1200 px, height 300 px,
                // window height 2000 px gives 1200 - (1000 - 300) = 500, which brings the card's
                // bottom edge to the middle of the window. The card's window position moves with
                // the scroll, so the current scroll value is added.
                scrollState.animateScrollTo((scrollState.value + clientCardRect.top - (screenHeight / 2 - (clientCardRect.bottom - clientCardRect.top))).toInt())
                // This flag is read only after the half-second wait and the scroll, so the history
                // opens with the card already in view.
                if (needToOpenBonusHistory)
                    showBonusHistory = true
                // Clearing the request changes a key and relaunches the effect, but the early
                // return stops it, so each request scrolls only once.
                appStateVM.setScrollToClientCard(false)
                appStateVM.setShowBonusHistory(false)
            }
        }
    }

    // The bonus history stays open until its close callback resets the flag.
    if (showBonusHistory)
        BonusHistory { showBonusHistory = false }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .background(colorResource(R.color.colorMainPageBackground))
            .padding(vertical = 15.dp, horizontal = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The third callback sends the user to the TAXATION destination. The other two go to the
        // DMS and identity document editors.
        BannersPager(
            navigateToEditDMS,
            navigateToEditIdentityDoc,
            { navigateTo(TopLevelDestination.TAXATION) },
            Modifier.padding(bottom = 15.dp)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Promotions take part in the layout only when the caller asks for them, so everything
            // below moves up when they are hidden.
            if (showPromotions)
                PromotionsList(onShowPromotion)
            SearchBar(
                navigateToDoctorServices,
                navigateToService,
                navigateToWorker,
                onTextFieldFocused = { isFocused, positionInRoot ->
                    if (isFocused) {
                        // The scroll is launched in the composition's scope, so it is cancelled if
                        // the page leaves composition. Losing focus does not scroll back.
                        scope.launch {
                            with(localDensity) {
                                // This scroll leaves the focused field 75 dp below the top. For
                                // example, at density 2, 75 dp is 150 px, so positionInRoot 900 scrolls
                                // by 750 px.
                                scrollState.animateScrollBy(positionInRoot - 75.dp.toPx(), tween(1000))
                            }
                        }
                    }
                })
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(),
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                text = "Записаться"
            )
            ServiceRecordButtons(
                navigateToRecord,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding), vertical = 0.dp)
            )
            // A card tap first makes that card's patient the active user in the shared view model,
            // then opens the barcode destination.
            ClientCardPager(
                { clientData ->
                    userDataVM.setActiveUser(clientData.PatientId)
                    navigateTo(TopLevelDestination.BARCODE)
                },
                modifier = Modifier.onGloballyPositioned {
                    // The card's bounds are re-measured on every layout pass, in window
                    // coordinates, and are read by the scroll-to-card effect. Until the first pass
                    // they are all zero.
                    clientCardRect =
                        Rect(
                            it.positionInWindow(),
                            Size(it.size.width.toFloat(), it.size.height.toFloat())
                        )
                }
            )
            // Tapping an upcoming reception stores it in record, which opens the bottom sheet
            // above.
            NextReceptions(
                onReceptionRecordClick = { record = it },
                Modifier.padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding), vertical = 0.dp)
            )
            Row(
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding), vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons have weight 1f, so they split the row's width equally once the 15
                // dp spacer is taken out.
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.nav_workers),
                    iconId = TopLevelDestination.WORKERS.iconId
                ) { navigateTo(TopLevelDestination.WORKERS) }
                Spacer(modifier = Modifier.width(15.dp))
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.nav_services),
                    iconId = TopLevelDestination.SERVICES.iconId
                ) { navigateTo(TopLevelDestination.SERVICES) }
            }
            BranchPager(navigateToMap, initialBranch)
            // This adds 90 dp of empty space after the branch pager at the end of the scrollable
            // content.
            Spacer(modifier = Modifier.height(90.dp))
        }
    }
}
