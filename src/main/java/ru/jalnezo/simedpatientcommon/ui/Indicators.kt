/*
 * Progress spinners in the app's primary colour. LoadingIndicator takes its size and placement
 * from the caller, and FullScreenLoadingIndicator centres it on an opaque white box that fills the
 * parent and hides whatever lies beneath.
 */
package ru.jalnezo.simedpatientcommon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import ru.jalnezo.simedpatientcommon.R

@Composable
fun LoadingIndicator(modifier: Modifier) {
    CircularProgressIndicator(modifier = modifier, color = colorResource(R.color.colorPrimary))
}

@Composable
fun FullScreenLoadingIndicator() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // An empty Modifier keeps the spinner at its default size.
        LoadingIndicator(Modifier)
    }
}
