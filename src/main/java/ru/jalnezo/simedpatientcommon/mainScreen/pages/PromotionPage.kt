/*
 * Renders one promotion as a full-screen, scrollable white page: a bold title, an optional line
 * giving the end date, and the description, with 10 dp between them.
 */
package ru.jalnezo.simedpatientcommon.mainScreen.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import ru.jalnezo.simedpatientcommon.core.entities.Promotion
import ru.jalnezo.simedpatientcommon.utils.DateUtils

@Composable
fun PromotionPage(promotion: Promotion) {
    // Scroll is applied before padding, so the padding sits inside the scrolled content and moves
    // with it instead of staying fixed at the viewport edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(dimensionResource(R.dimen.page_horizontal_padding)),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = promotion.title, fontWeight = FontWeight.Bold, fontSize = 20.sp)
        // With no end date the validity line is left out entirely rather than shown empty. A
        // present date is passed through DateUtils.reformatDate before display.
        promotion.dateEnd?.let {
            Text(text = "Акция действует до ${DateUtils.reformatDate(it)}", color = colorResource(R.color.placeholderText))
        }
        Text(text = promotion.description)
    }
}
