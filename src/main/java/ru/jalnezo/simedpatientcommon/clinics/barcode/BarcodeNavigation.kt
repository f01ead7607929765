/*
 * Adds the barcode destination to a Compose navigation graph and navigates to it by its type-safe
 * route. The destination has no deep links and installs ExitAppBackHandler before drawing the
 * given content.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable

import ru.jalnezo.simedpatientcommon.ui.ExitAppBackHandler

fun NavController.navigateToBarcode(navOptions: NavOptions) = navigate(BarcodeRoute, navOptions)
fun NavGraphBuilder.BarcodeScreen(
    content: @Composable () -> Unit
) {
    composable<BarcodeRoute>(
        deepLinks = emptyList()
    ) {
        ExitAppBackHandler()
        content()
    }
}
