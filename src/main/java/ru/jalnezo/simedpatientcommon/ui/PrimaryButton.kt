/*
 * Filled button in the primary colour with a leading icon and a label; iconId must be a drawable
 * resource id that painterResource can load.
 */
package ru.jalnezo.simedpatientcommon.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.jalnezo.simedpatientcommon.R

@Composable
fun PrimaryButton(
    modifier: Modifier,
    text: String,
    iconId: Int,
    onClick: () -> Unit
) {
    Button(
        modifier = modifier,
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.colorPrimary))
    ) {
        // With contentDescription null, accessibility services read only the label and skip the
        // icon.
        Icon(modifier = Modifier.size(20.dp), painter = painterResource(iconId), contentDescription = null)
        // An 8 dp gap separates the 20 dp icon from the text.
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = text)
    }
}
