/*
 * Shows a bottom sheet that lists bonus point batches with their expiration dates, ordered from
 * the latest date to the earliest. While isLoading is true, a spinner replaces the list, and an
 * empty list shows a placeholder message instead. Batches whose date has passed are drawn in the
 * placeholder color, and every batch sharing the nearest upcoming date is drawn in the warning
 * color. Closing the sheet only calls onDismiss, so the caller decides whether to hide it.
 */
package ru.jalnezo.simedpatientcommon.clinics.clientCard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.entities.ExpirePoints
import ru.jalnezo.simedpatientcommon.ui.LoadingIndicator
import ru.jalnezo.simedpatientcommon.ui.TextH3
import ru.jalnezo.simedpatientcommon.utils.DateUtils

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BonusExpireDialog(
    data: List<ExpirePoints>,
    onDismiss: () -> Unit,
    isLoading: Boolean = false,
) {
    // Keyed on data, so the sort and parse run again only when a different list arrives, not on
    // every recomposition.
    val sortedList = remember(data) {
        data.sortedByDescending { DateUtils.fromString(it.expireDateTime) }
    }

    // Indexes of the entries sharing the nearest expiration date that has not passed yet
    val nearExpiredIdxList = remember(sortedList) {
        // Past dates are scored Long.MAX_VALUE so that minBy picks the soonest future date. For
        // example, the dates yesterday, in 2 days and in 5 days score MAX, +2d and +5d, so the one
        // in 2 days wins. If every date has passed, all scores tie and minBy returns the first
        // entry, a past date. Those rows are still gray because the expired check runs first.
        val earliestExpireDate = if (sortedList.isNotEmpty()) {
            DateUtils.fromString(sortedList.minBy {
                val date = DateUtils.fromString(it.expireDateTime)
                if (date >= DateUtils.currentDate) {
                    date.time
                } else {
                    Long.MAX_VALUE
                }
            }.expireDateTime)
        } else {
            // With no entries the loop below has nothing to match, so this value only fills the
            // branch.
            Date(0)
        }

        var indexes = emptySet<Int>()
        sortedList.forEachIndexed { index, expirePoints ->
            val date = DateUtils.fromString(expirePoints.expireDateTime)
            // Date equality compares exact milliseconds, so batches are grouped only when their
            // strings parse to the same instant.
            if (date == earliestExpireDate) {
                indexes = indexes + index
            }
        }

        // The indexes are positions in sortedList, the same positions itemsIndexed passes as idx
        // below.
        indexes
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Color.White,
        contentColor = colorResource(R.color.colorBlackText),
    ) {
        // The spinner box matches the list's 300dp minimum height, so the sheet keeps the same
        // height when loading ends.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .height(300.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator(
                    modifier = Modifier.size(40.dp),
                )
            }
        } else {
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 10.dp)
                    .heightIn(min = 300.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TextH3("Бонусы с ограниченным сроком")
                Spacer(Modifier.height(10.dp))
                if (sortedList.isNotEmpty()) {
                    LazyColumn {
                        // Each row is colored by precedence: expired first, then nearest upcoming,
                        // otherwise Unspecified, which falls back to the sheet's contentColor.
                        itemsIndexed(sortedList) { idx, status ->
                            val textColor = if (DateUtils.fromString(status.expireDateTime) < DateUtils.currentDate) {
                                colorResource(R.color.placeholderText)
                            } else if (nearExpiredIdxList.contains(idx)) {
                                colorResource(R.color.colorWarning)
                            } else {
                                Color.Unspecified
                            }

                            Row(
                                modifier = Modifier.padding(vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                // The weight makes the points text take the row's leftover width,
                                // which pushes the unweighted date text to the right edge.
                                Text(
                                    text = status.points.toString(),
                                    modifier = Modifier.weight(.9f),
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp,
                                    color = textColor,
                                )
                                Text(
                                    text = "до ${DateUtils.reformatDate(status.expireDateTime)}",
                                    fontSize = 15.sp,
                                    color = textColor,
                                )
                            }

                            // A divider is drawn only between rows, never after the last one.
                            if (idx < sortedList.size - 1) {
                                HorizontalDivider()
                            }

                        }
                    }
                } else {
                    // Within the 300dp minimum height, wrapContentSize centers the message in that
                    // area.
                    Text(
                        text = "Нет бонусов к сгоранию",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 300.dp)
                            .wrapContentSize(),
                        color = colorResource(R.color.placeholderText),
                    )
                }
            }
        }
    }
}
