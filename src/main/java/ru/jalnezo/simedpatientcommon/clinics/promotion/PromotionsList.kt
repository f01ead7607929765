/*
 * Fetches the promotions for the clinic and branch stored in the app configuration and shows them
 * as a titled horizontal row of fixed-size cards. The list lives in remembered state, so it
 * survives recomposition but is fetched again whenever the composable re-enters composition. Until
 * the list is non-empty, nothing at all is drawn. A tap passes the promotion to onShowPromotion.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.MedorgInfoRequest
import ru.jalnezo.simedpatientcommon.core.entities.Promotion
import ru.jalnezo.simedpatientcommon.utils.DateUtils

/** Акции клиники с сервера; пока их нет, список не показывается. */
@Composable
fun PromotionsList(onShowPromotion: (Promotion) -> Unit) {
    val context = LocalContext.current
    // remember keeps the list only while this call stays in composition.
    var promotions by remember { mutableStateOf<List<Promotion>>(emptyList()) }
    LaunchedEffect(Unit) {
        // Assigning the state triggers a recomposition that replaces the empty placeholder.
        promotions = try {
            ApiClient.getService(context).getPromotions(
                MedorgInfoRequest(DataPathDefault.clinicIdLoadFromXml(context), DataPathDefault.branchIdLoadFromXml(context))
            )
        } catch (e: Exception) {
            // A failed request is treated like having no promotions: the section stays hidden and
            // no error is shown.
            emptyList()
        }
    }
    // The early return skips the header too, so no empty "Акции" block appears.
    if (promotions.isEmpty()) return

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            text = "Акции",
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = dimensionResource(R.dimen.page_horizontal_padding)),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each card is 220 by 100 dp, and its title is clipped to two lines with an ellipsis.
            items(promotions) { promotion ->
                Card(
                    modifier = Modifier
                        .width(220.dp)
                        .height(100.dp)
                        .clickable { onShowPromotion(promotion) },
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(text = promotion.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // The end-date line is drawn only when the promotion has an end date.
                        promotion.dateEnd?.let { Text(text = "до ${DateUtils.reformatDate(it)}") }
                    }
                }
            }
        }
    }
}
