/*
 * Shows the page at the "payment_url" extra in a full-screen WebView with JavaScript enabled. The
 * activity finishes itself when the web client's closing listener fires. When the extra is missing
 * or empty, it finishes at once without creating a WebView.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog

/**
 * Страница оплаты заказа (extra "payment_url"); закрывается, когда банк переадресует на страницу успешной оплаты.
 */
class OrderPaymentActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("payment_url")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // The closing callback only calls finish; how it is triggered depends on the web client.
        webView.webViewClient = UserConsentDialog.MyWebViewClient(null).apply {
            setClosingListener(object : UserConsentDialog.MyWebViewClient.IWebViewClosingHandler {
                override fun close() = finish()
            })
        }
        setContentView(webView)
        webView.loadUrl(url)
    }
}
