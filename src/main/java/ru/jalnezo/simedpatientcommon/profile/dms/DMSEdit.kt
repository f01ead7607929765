/*
 * Edits a DMS policy draft and submits it through the activity-scoped DMSViewModel. The draft is
 * local state seeded from model.currentPolicy and is rebuilt whenever that flow emits, so a
 * successful send, which stores the server's reply there, replaces the edited fields. A photo from
 * the system content picker is read whole, kept in the draft as Base64 and decoded back into a
 * bitmap for the preview. The model's sending, sent and error flows drive the button, the
 * confirmation text and the error line.
 */
package ru.jalnezo.simedpatientcommon.profile.dms

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.R

@Composable
fun DMSEdit(onGoBack: () -> Unit) {
    val context = LocalContext.current
    // Scoped to the activity, so this is the instance other screens get from the activity and
    // prepare with setCurrentPolicy; the cast throws ClassCastException if the local context is
    // not a ComponentActivity.
    val model: DMSViewModel = viewModel(context as ComponentActivity)
    val currentPolicy by model.currentPolicy.collectAsState()
    val sending by model.sending.collectAsState()
    val sent by model.sent.collectAsState()
    val error by model.error.collectAsState()
    // Keyed on currentPolicy, so each new value from the model (setCurrentPolicy, a successful
    // send, or a matching refresh in update) discards unsent edits.
    var policy by remember(currentPolicy) { mutableStateOf(currentPolicy) }

    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() } }
        if (bytes != null) policy = policy.copy(photo = Base64.encodeToString(bytes, Base64.NO_WRAP))
    }
    // Decoding runs only when the Base64 string changes; bytes BitmapFactory cannot read give a
    // null bitmap, which shows the hint and hides the delete button.
    val bitmap = remember(policy.photo) {
        policy.photo?.let { Base64.decode(it, Base64.DEFAULT) }
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        TextButton(onClick = onGoBack) { Text("< Назад") }
        Text("Полис ДМС")
        OutlinedTextField(
            value = policy.company, onValueChange = { policy = policy.copy(company = it) },
            label = { Text("Страховая компания") }, modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = policy.number, onValueChange = { policy = policy.copy(number = it) },
            label = { Text("Номер полиса") }, modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = policy.dateEnd, onValueChange = { policy = policy.copy(dateEnd = it) },
            label = { Text("Действует до") }, placeholder = DMSEditContent.placeholderDate,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = policy.phone, onValueChange = { policy = policy.copy(phone = it) },
            label = { Text("Телефон страховой компании") }, placeholder = DMSEditContent.phonePlaceholder,
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The preview scrolls itself, so inside the page's scroll it gets a bounded height.
            Column(Modifier.weight(1f).heightIn(max = 300.dp)) { DMSEditContent.photoPreview(bitmap) }
            // Setting photo to null makes the remembered bitmap recompute to null.
            if (bitmap != null) IconButton(onClick = { policy = policy.copy(photo = null) }) {
                DMSEditContent.deleteIcon()
            }
        }
        TextButton(onClick = { photoPicker.launch("image/*") }) { Text("Добавить фото") }
        // Read from currentPolicy, not the draft, so it shows the last state from the model.
        currentPolicy.status?.let { Text("Статус: $it") }
        error?.let { Text(it, color = colorResource(R.color.colorWarning)) }
        // Disabled while a request is in flight, so repeated taps cannot start a second send;
        // validation failures return through error without sending.
        Button(onClick = { model.send(policy) }, enabled = !sending, modifier = Modifier.fillMaxWidth()) {
            Text("Отправить")
        }
        // Only setCurrentPolicy resets sent, so the confirmation stays while the user keeps
        // editing after a send.
        AnimatedVisibility(visible = sent, content = DMSEditContent.sentInfoText)
    }
}
