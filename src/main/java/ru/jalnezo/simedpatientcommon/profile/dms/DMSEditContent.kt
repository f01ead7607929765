/*
 * Holds ready-made composable lambdas for the DMS edit screen: placeholder texts, a delete icon, a
 * sent-confirmation message and a photo preview. They are stored as values rather than declared as
 * functions, so callers can hand them straight to slot parameters without wrapping them.
 */
package ru.jalnezo.simedpatientcommon.profile.dms

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.ui.PlaceholderText

internal object DMSEditContent {

    val placeholderDate: @Composable () -> Unit = { PlaceholderText("дд.мм.гггг") }

    val deleteIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.ic_delete),
            tint = colorResource(id = R.color.colorPrimary),
            contentDescription = null
        )
    }

    /**
     * The AnimatedVisibilityScope receiver means this lambda can only be used as the content of
     * AnimatedVisibility. The scope itself is never read here.
     */
    val sentInfoText: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Информация о полисе ДМС передана в медицинский центр.\n" +
                    "Ожидайте ответ в течение нескольких минут...",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    /**
     * A null bitmap means no photo has been chosen yet, so a hint text is shown instead of an
     * image.
     */
    val photoPreview: @Composable (ImageBitmap?) -> Unit = { bitmap ->
        if (bitmap == null) {
            Text(
                text = "Вы можете добавить фото полиса ДМС (необязательно)",
                color = colorResource(id = R.color.placeholderText)
            )
        } else {
            // Width depends on orientation. A landscape 800×600 bitmap fills the full width, while
            // a 600×800 portrait or 600×600 square one takes half. ContentScale.Fit keeps the
            // aspect ratio inside that width.
            Image(
                modifier = Modifier
                    .fillMaxWidth(if (bitmap.width > bitmap.height) 1f else 0.5f)
                    .verticalScroll(rememberScrollState()),
                bitmap = bitmap,
                contentDescription = null,
                contentScale = ContentScale.Fit
            )
        }
    }

    val phonePlaceholder: @Composable () -> Unit = {
        PlaceholderText("Введите номер")
    }
}
