package ru.jalnezo.simedpatientcommon.mainScreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

// WindowInfo.containerSize of Compose UI 1.8, for the Compose 1.7 line that Maven Central serves whole.
internal val WindowInfo.containerSize: IntSize
    @Composable get() = with(LocalDensity.current) {
        val configuration = LocalConfiguration.current
        IntSize(configuration.screenWidthDp.dp.roundToPx(), configuration.screenHeightDp.dp.roundToPx())
    }
