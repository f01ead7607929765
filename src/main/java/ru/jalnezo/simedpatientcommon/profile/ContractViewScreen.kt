/*
 * Shows the contract held by the activity-scoped DocumentViewModel, so this screen sees the
 * document that another screen selected. The title comes from document and the content from file,
 * loaded in a WebView through its file URI. A null file shows a not-found message, and a null
 * document leaves the title empty.
 */
package ru.jalnezo.simedpatientcommon.profile

import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.jalnezo.simedpatientcommon.core.models.DocumentViewModel

@Composable
fun ContractViewScreen() {
    // Sharing the model at activity scope requires the context to be a ComponentActivity; any
    // other context fails the cast.
    val model: DocumentViewModel = viewModel(LocalContext.current as ComponentActivity)
    val document by model.document.collectAsState()
    val file by model.file.collectAsState()

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = document?.title ?: "")
        if (file == null) {
            Text(text = "Файл договора не найден")
        } else {
            AndroidView(
                factory = { WebView(it) },
                update = { it.loadUrl(Uri.fromFile(file).toString()) },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
