/*
 * Shows the active user's client card as a Code 128 barcode with points and discount. BarcodePage
 * takes the user from the activity-scoped UserDataViewModel and loads the card info again whenever
 * that user changes. The XML layout is inflated once through AndroidView; its update block shows
 * the name, the progress bars, the card block or the error text.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import ru.jalnezo.simedpatientcommon.core.api.responses.GetClientCardInfoResponse
import ru.jalnezo.simedpatientcommon.core.models.UserDataViewModel
import ru.jalnezo.simedpatientcommon.databinding.FragmentBarcodeBinding

@Composable
fun BarcodePage() {
    // The cast requires the page to sit inside a ComponentActivity; the view model is then shared
    // with other screens of that activity.
    val activity = LocalActivity.current as ComponentActivity
    val model: UserDataViewModel = viewModel(viewModelStoreOwner = activity)
    val user by model.activeUser.collectAsState()
    var isLoading by remember { mutableStateOf(true) }
    var cardInfo by remember { mutableStateOf<GetClientCardInfoResponse?>(null) }

    // Keyed by user, so switching the active user cancels any running load and starts a new one.
    LaunchedEffect(user) {
        // With no active user nothing is fetched and isLoading keeps its value.
        if (user == null) return@LaunchedEffect
        isLoading = true
        cardInfo = model.getActiveUserClientCardInfo()
        isLoading = false
    }

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { FragmentBarcodeBinding.inflate(LayoutInflater.from(it)).root },
        update = { root ->
            val binding = FragmentBarcodeBinding.bind(root)
            val info = cardInfo
            binding.commBarcodeTvFio.text = user?.FIO() ?: ""
            binding.pbLoad.visibility = if (isLoading) View.VISIBLE else View.GONE
            binding.commBarcodePb.visibility = binding.pbLoad.visibility
            binding.llCardInformation.visibility = if (info != null) View.VISIBLE else View.GONE
            binding.commBarcodeTvError.visibility = if (info == null && !isLoading) View.VISIBLE else View.GONE
            binding.commBarcodeTvError.text = "Не удалось получить данные карты"
            if (info != null) {
                binding.code128Barcode.setImageBitmap(code128(info.barcode))
                binding.code128Barcode.contentDescription = info.barcode
                binding.tvPoints.text = info.points.toString()
                binding.tvDiscount.text = "${info.discount}%"
            }
        }
    )
}

private fun code128(barcode: String): Bitmap {
    // The matrix is 600 by 200 modules, and each module becomes one pixel of the bitmap.
    val matrix = Code128Writer().encode(barcode, BarcodeFormat.CODE_128, 600, 200)
    // Pixels are filled row by row: index it is column it % width and row it / width, e.g. with
    // width 600 index 1205 is column 5, row 2.
    val pixels = IntArray(matrix.width * matrix.height) {
        if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
