/*
 * Shows a web page in an AlertDialog with two buttons, and forwards their clicks to a listener the
 * caller supplies. It also shows or hides three text views as a group. Callers may set the URL,
 * the send-message mode, the listener and the visibility flag either before or after creation. The
 * stored URL and visibility are applied once onCreateDialog builds the views, but the send-message
 * mode is read only there. The nested MyWebViewClient decides whether a page with an SSL error may
 * load, keeps link navigation inside the same WebView and calls a closing listener when a URL
 * contains the success marker.
 */
package ru.jalnezo.simedpatientcommon.clinics

import android.app.Dialog
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import java.lang.reflect.Field
import java.security.cert.X509Certificate
import java.util.Locale

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.internal.tls.OkHostnameVerifier

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.SLogger

class UserConsentDialog : DialogFragment() {

    /**
     * Stays null until onCreateDialog runs, and setUrl uses that to choose between loading now and
     * leaving the load to onCreateDialog.
     */
    private var mWebView: WebView? = null
    private var mTvOriginalInClinic: TextView? = null
    /**
     * Stored separately so that visibility chosen before the views exist is applied when
     * onCreateDialog calls setControlState.
     */
    private var mTvOriginalInClinicIsVisible: Boolean = false
    private var mTvSberPoliticMessage: TextView? = null
    private var mTvSberPoliticLink: TextView? = null
    /**
     * Assigned only in onCreateDialog, so touching either button before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBtnOk: Button
    private lateinit var mBtnCancel: Button

    /**
     * When no listener is set, button clicks do nothing.
     */
    private var mListener: OnYesNoButtonClinicListener? = null

    private var url: String? = null
    /**
     * The URL is always stored. A null or empty URL is never loaded, either here or in
     * onCreateDialog.
     */
    fun setUrl(url:String?){
        this.url = url
        if(mWebView != null && !TextUtils.isEmpty(url)) mWebView!!.loadUrl(url!!)
    }

    private var isSendMessage:Boolean = false
    /**
     * Only onCreateDialog reads this flag, so it must be set before the dialog is created to
     * relabel the Ok button.
     */
    fun setSendMessageMode(isSendMessage :Boolean){
        this.isSendMessage = isSendMessage
    }

    /**
     * Every view field gets its value here, and values stored by the setters before creation are
     * applied at the end.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireActivity())
        // Get the layout inflater
        val inflater = requireActivity().layoutInflater

        //Т.к. становится nullable
        val rootView:View = inflater.inflate(R.layout.dialog_user_consent, null)
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rootView)

        val webView:WebView = rootView.findViewById(R.id.wv_browser)
        mWebView = webView
        val settings = webView.settings
        settings.setAllowFileAccess(true)
        settings.setAllowFileAccessFromFileURLs(true)
        settings.setAllowContentAccess(true)

        mTvOriginalInClinic = rootView.findViewById(R.id.tv_original_in_clinic)
        mTvSberPoliticMessage = rootView.findViewById(R.id.tv_sberPolitic_message)
        mTvSberPoliticLink = rootView.findViewById(R.id.tv_sberPolitic_link)

        mBtnOk = rootView.findViewById(R.id.btn_ok)
        //Для экрана с подписью документа, переименовать кнопку
        if(isSendMessage) mBtnOk.text = "Подписать"
        // Neither click handler dismisses the dialog, so closing is left to the listener, for
        // example through closeDialog.
        mBtnOk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(mListener != null){
                    mListener!!.onYesButtonClick()
                }
            }
        })

        mBtnCancel = rootView.findViewById(R.id.btn_cancel)
        mBtnCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(mListener != null){
                    mListener!!.onNoButtonClick()
                }
            }
        })

        // Loads a URL that setUrl stored before the WebView existed.
        if(!TextUtils.isEmpty(url)) webView.loadUrl(url!!)

        //Configure visibility
        setControlState()

        return builder.create()
    }

    interface OnYesNoButtonClinicListener {
        fun onYesButtonClick()
        fun onNoButtonClick()
    }

    fun setOnYesNoBtnClickListener(listener: OnYesNoButtonClinicListener?){
        mListener = listener
    }

    fun closeDialog(){
        dismiss()
    }

    /**
     * The factory is dereferenced with !! inside the try block, so a null tmf throws there, the
     * exception is caught and the load is cancelled.
     */
    class MyWebViewClient(private val tmf: TrustManagerFactory?) : WebViewClient() {
        companion object {
            private const val TAG = "MyWebViewClient"
        }

        private var mClosingListener: IWebViewClosingHandler? = null

        interface IWebViewClosingHandler {
            fun close()
        }

        fun setClosingListener(listener: IWebViewClosingHandler?) {
            mClosingListener = listener
        }

        /**
         * Only SSL_UNTRUSTED errors can proceed, and only if a configured X509TrustManager accepts
         * the certificate, it is within its dates and issued for the page's host. Any other error,
         * a missing field or a failed cast cancels the load.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            Log.d(TAG,"onReceivedSslError")
            // Starts as false, so any exception or skipped check leads to handler.cancel().
            var passVerify = false
            if (error.primaryError == SslError.SSL_UNTRUSTED) {

                val cert: SslCertificate = error.certificate

                // The subject DN is only logged and plays no part in the decision.
                val subjectDN = cert.issuedTo.dName
                Log.d("WEB_VIEW_EXAMPLE", "subjectDN: $subjectDN")

                try {
                    // Reads the private mX509Certificate field by reflection. If the field is
                    // missing or holds another type, the exception is caught and the load is
                    // cancelled.
                    val x509CertificateField: Field = cert.javaClass.getDeclaredField("mX509Certificate")
                    x509CertificateField.isAccessible = true
                    val x509Certificate: X509Certificate = x509CertificateField.get(cert) as X509Certificate
                    // Throws if the current time falls outside the certificate's notBefore and
                    // notAfter dates.
                    x509Certificate.checkValidity()
                    val x509Certificates: Array<X509Certificate> = arrayOf(x509Certificate)


                    // The first X509TrustManager that accepts the single-certificate chain ends
                    // the loop. Managers of other types are skipped, and failures are logged
                    // before the next manager is tried.
                    for (trustManager in tmf!!.trustManagers){
                        if(trustManager !is X509TrustManager) continue
                        try {
                            trustManager.checkServerTrusted(x509Certificates, "generic");
                            passVerify = true
                            break

                        } catch (e:Exception){
                            Log.e(TAG,"verify trustManager failed", e)
                        }

                    }
                    // Even a trusted certificate is rejected unless it matches the host of the
                    // failing URL.
                    passVerify = passVerify && OkHostnameVerifier.INSTANCE.verify(Uri.parse(error.url).host, x509Certificate)

                    Log.d(TAG,"passVerify: $passVerify")
                }  catch (e:Exception){
                    Log.e(TAG,"verify cert fail", e)
                }
            }
            if (passVerify){
                handler.proceed()
            } else {
                handler.cancel()
            }
        }

        /**
         * Returning true stops the WebView from navigating on its own, and the view loads the URL
         * itself instead. The URL is lowercased with the default locale before the marker check.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if(view != null) view.loadUrl(url)
            SLogger.w("WebView", url)
            // Если адресс содержит фрагмент указывающий на то что переадресация на коректную страницу проошла, закрываем активити
            if(url.lowercase(Locale.getDefault()).contains("sberredirect/success"))
                // Runs only if setClosingListener was given a non-null handler.
                mClosingListener?.close()
            return true
        }

    }

    /**
     * Before creation the view fields are null and the ?. calls do nothing, but the stored flag is
     * applied again in onCreateDialog.
     */
    fun setOriginalDocumentInClinicTextVisibility(visible: Boolean){
        mTvOriginalInClinicIsVisible = visible
        setControlState()
    }

    /**
     * All three views switch together. GONE also removes the space they would take up.
     */
    private fun setControlState(){
        if(mTvOriginalInClinicIsVisible){
            mTvOriginalInClinic?.visibility = View.VISIBLE
            mTvSberPoliticMessage?.visibility = View.VISIBLE
            mTvSberPoliticLink?.visibility = View.VISIBLE
        } else {
            mTvOriginalInClinic?.visibility = View.GONE
            mTvSberPoliticMessage?.visibility = View.GONE
            mTvSberPoliticLink?.visibility = View.GONE
        }
    }


}
