/*
 * Two text styles backed by colour resources: placeholder text in R.color.placeholderText, and an
 * 18 sp bold heading in R.color.colorBlackText.
 */
package ru.jalnezo.simedpatientcommon.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R

@Composable
fun PlaceholderText(text: String) {
    Text(text = text, color = colorResource(R.color.placeholderText))
}

@Composable
fun TextH3(text: String) {
    Text(text = text, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = colorResource(R.color.colorBlackText))
}
