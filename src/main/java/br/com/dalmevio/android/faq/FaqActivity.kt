/*
 * Shows the FAQ page in a WebView, with an action bar that gains an FAQ title suffix and a white
 * back arrow. onCreate works in a fixed order: layout, toolbar, user-agent suffix, then a client
 * that logs page start and finish and reports each network, HTTP and SSL failure to the event
 * tracker. It then attaches click tracing and finally loads the FAQ URL. Each report is sent from
 * a coroutine on the activity's lifecycle scope, with placeholder texts and the code 999 filling
 * in missing values.
 */
package br.com.dalmevio.android.faq

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import app.logging.EventTracker
import app.logging.WebErrorEvent
import app.soap.AppConstants
import br.com.unipassbra.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import tracing.ClickTracer

@AndroidEntryPoint
class FaqActivity : HiltFaqActivity() {
    @Inject
    lateinit var tracker: EventTracker
    private lateinit var webView: WebView

    /**
     * Keeps the WebView's existing user agent and appends a fixed app identifier after a space, so
     * pages receive both.
     */
    fun appendUserAgentSuffix(webView: WebView) {
        val current = webView.settings.userAgentString
        webView.settings.userAgentString = "$current DalmevioBRA/1.10.12"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_faq)

        supportActionBar?.let {
            it.title = it.title.toString() + " - FAQ"
            it.setDisplayHomeAsUpEnabled(true)
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_arrow_back_24, null)

            // Wrapping gives a drawable that DrawableCompat can tint white across platform
            // versions.
            val wrapped = DrawableCompat.wrap(upArrow!!)
            DrawableCompat.setTint(wrapped, Color.WHITE)

            it.setHomeAsUpIndicator(wrapped)
        }

        // This must be assigned before the user agent and client are set, since both act on this
        // field.
        webView = findViewById<WebView>(R.id.webView)

        appendUserAgentSuffix(webView)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                Log.i("FAQ", "PAGE STARTED")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i("FAQ", "PAGE FINISHED")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val url = request?.url?.toString() ?: "no url"
                // The code 999 marks a missing error object; the description is a CharSequence,
                // hence the toString when building the event.
                val errorCode = error?.errorCode ?: 999
                val errorDescription = error?.description ?: "no error description"
                // Tracking runs in a coroutine tied to the activity's lifecycle, so reports still
                // pending when it is destroyed are cancelled.
                lifecycleScope.launch {
                    tracker.track(
                        action = "WebView",
                        webErrorEvent = WebErrorEvent(
                            url = url,
                            errorCode = errorCode,
                            errorDescription = errorDescription.toString()
                        )
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val url = request?.url?.toString() ?: "no url"
                // For example, a 404 response yields errorCode 404 with its reason phrase, or "no
                // reason" when there is no response.
                val errorCode = errorResponse?.statusCode ?: 999
                val errorDescription = errorResponse?.reasonPhrase ?: "no reason"
                lifecycleScope.launch {
                    tracker.track(
                        action = "WebView",
                        webErrorEvent = WebErrorEvent(
                            url = url,
                            errorCode = errorCode,
                            errorDescription = errorDescription
                        )
                    )
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The platform default cancels the request; this override only adds the report.
                super.onReceivedSslError(view, handler, error)
                val url = error?.url ?: "no url"
                // primaryError is the most severe SslError constant, or 999 when no error object
                // arrived.
                val errorCode = error?.primaryError ?: 999

                // Issuer and subject are printed straight from the certificate and read null when
                // either is absent.
                val errorMessage = "SSL Error cert data: issuedTo:${error?.certificate?.issuedTo}, issuerBy: ${error?.certificate?.issuedBy}"

                lifecycleScope.launch {
                    tracker.track(
                        action = "WebView",
                        webErrorEvent = WebErrorEvent(
                            url = url,
                            errorCode = errorCode,
                            errorDescription = errorMessage
                        )
                    )
                }
            }
        }
        ClickTracer.attach(webView)
        // The load comes last, after the client and click tracing are attached, so callbacks from
        // the first page are reported.
        webView.loadUrl(AppConstants.getFaqUrl())        // load
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen and returns to the activity that started it.
        finish()
        return true
    }
}
