/*
 * Draws one button in the primary colour, labelled for booking an appointment, that calls
 * navigateToRecord; the caller's modifier sets its size and placement.
 */
package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R

@Composable
fun ServiceRecordButtons(
    navigateToRecord: () -> Unit,
    modifier: Modifier
) {
    Button(
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.colorPrimary)),
        onClick = navigateToRecord
    ) {
        // The vertical padding on the text, not on the button, makes the button taller.
        Text(modifier = Modifier.padding(vertical = 8.dp), text = "Записаться на приём", fontSize = 16.sp)
    }
}
