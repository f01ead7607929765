/*
 * Shows a horizontal pager of three fixed banners: an insurance policy, an identity document and a
 * tax deduction certificate. Each banner is a coloured card, and clicking it calls the navigation
 * lambda passed in for it. Each banner's title, text and action are kept together in a Triple and
 * unpacked for each page.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R

/**
 * The banner list is rebuilt on every recomposition and is not remembered, so the click lambdas
 * always come from the latest arguments.
 */
@Composable
fun BannersPager(
    navigateToEditDMS: () -> Unit,
    navigateToEditIdentityDoc: () -> Unit,
    onTaxationClick: () -> Unit,
    modifier: Modifier
) {
    val banners = listOf(
        Triple("Полис ДМС", "Добавьте полис ДМС, чтобы клиника учитывала его при записи", navigateToEditDMS),
        Triple("Документ, удостоверяющий личность", "Заполните паспортные данные для договоров и справок", navigateToEditIdentityDoc),
        Triple("Налоговый вычет", "Закажите справку об оплате медицинских услуг", onTaxationClick)
    )
    // The page count lambda reads the list size, here 3.
    val pagerState = rememberPagerState { banners.size }
    // Соседние баннеры составлены заранее, чтобы листание не ждало их разметки.
    HorizontalPager(
        state = pagerState,
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
        pageSpacing = 10.dp,
        beyondViewportPageCount = banners.size
    ) { page ->
        val (title, text, onClick) = banners[page]
        // The whole card is the click target. Its fixed 120 dp height keeps every page the same
        // size, however long the text is.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .clickable(onClick = onClick),
            colors = CardDefaults.cardColors(containerColor = colorResource(R.color.colorPrimary))
        ) {
            Column(Modifier.padding(15.dp)) {
                Text(text = title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Text(text = text, color = Color.White)
            }
        }
    }
}
