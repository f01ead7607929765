/*
 * Shows the clinic's branches as a titled horizontal pager. The branches come from the shared
 * ClinicRepository flow, and the repository is asked to load only while that list is empty.
 * TitledPager, which ClientCardPager also uses, draws a bold title above a pager of clickable
 * cards. It opens on a given page and passes the page index both to the content and to the click
 * handler.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.repository.ClinicRepository

/** Филиалы клиники; нажатие открывает филиал на карте по его id. */
@Composable
fun BranchPager(
    navigateToMap: (branchId: Int) -> Unit,
    initialBranch: Int?
) {
    val context = LocalContext.current
    val repository = remember { ClinicRepository.getInstance(context) }
    val branches by repository.branches.collectAsState()
    // Keyed on Unit, so the load is tried once when the pager enters composition. The empty check
    // reads the list at that moment, so branches already loaded elsewhere are not fetched again.
    LaunchedEffect(Unit) { if (branches.isEmpty()) repository.load() }
    // Nothing is drawn until branches arrive; the collected flow then triggers recomposition.
    if (branches.isEmpty()) return

    // indexOfFirst gives -1 when initialBranch is null or matches no branch, and TitledPager turns
    // that into page 0. A click passes the id of the clicked page's branch.
    TitledPager("Филиалы", branches.size, branches.indexOfFirst { it.id == initialBranch }, Modifier, Color.White,
        { navigateToMap(branches[it].id) }) { page ->
        val branch = branches[page]
        Text(text = branch.name, fontWeight = FontWeight.Bold)
        Text(text = branch.address)
        Text(text = branch.workingPeriod, color = colorResource(R.color.placeholderText))
    }
}

@Composable
internal fun TitledPager(
    title: String,
    count: Int,
    initialPage: Int,
    modifier: Modifier,
    containerColor: Color,
    onClick: (Int) -> Unit,
    content: @Composable (Int) -> Unit
) {
    // The initial page applies only when the state is first created; e.g. -1 becomes 0 and 2 stays
    // 2. The count is a lambda, so the pager follows later size changes.
    val pagerState = rememberPagerState(initialPage = initialPage.coerceAtLeast(0)) { count }
    Column(modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            text = title,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp
        )
        // One page on each side of the visible one stays composed.
        HorizontalPager(
            state = pagerState,
            contentPadding = PaddingValues(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            pageSpacing = 10.dp,
            beyondViewportPageCount = 1
        ) { page ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .clickable { onClick(page) },
                colors = CardDefaults.cardColors(containerColor = containerColor)
            ) {
                // content gets the page index and is laid out in a padded column inside the card.
                Column(Modifier.padding(15.dp)) { content(page) }
            }
        }
    }
}
