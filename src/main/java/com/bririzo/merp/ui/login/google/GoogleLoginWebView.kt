/*
 * Drives a WebView through a Google sign-in and reports the token it finds in a redirected URL.
 * Construction installs the intercepting client, a fixed iPhone user agent and JavaScript, and
 * login() then loads the sign-in page. Each URL the page navigates to passes through
 * AzureLoginWebViewClient. That client parses the URL's query or fragment parameters and, on a
 * match, hands a LoginGoogleResponse to the Listener.
 */
package com.bririzo.merp.ui.login.google

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class GoogleLoginWebView(
    private val webView: WebView,
    loginUri: String,
    private val listener: Listener?
) {

    private val loginUri = Uri.parse(loginUri)
    private val requestCodeUri: Uri

    init {
        val builder = Uri.Builder().scheme(this.loginUri.scheme)
            .authority(this.loginUri.authority)

        this.loginUri.pathSegments.forEach {
            builder.appendPath(it)
        }

        this.loginUri.queryParameterNames.forEach {
            if (it != "response_type") {
                builder.appendQueryParameter(it, this.loginUri.getQueryParameter(it))
            }
        }

        builder.appendQueryParameter("access_type", "offline")
            .appendQueryParameter("prompt", "consent")
            .appendQueryParameter("response_type", "code")

        requestCodeUri = builder.build()
        init()
    }

    fun login() {
        webView.webViewClient = AzureLoginWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("about:blank")
        webView.loadUrl(loginUri.toString())
    }

    private fun init() {
        webView.webViewClient = AzureLoginWebViewClient()
        // Mimic an iPhone UA string here.
        webView.settings.userAgentString =
            "Mozilla/5.0 (iPhone; CPU iPhone OS like Mac OS X) " +
                    "AppleWebKit/603.1.30 (KHTML, like Gecko) " +
                    "Mobile/14F89 Safari/602.1"
        webView.settings.javaScriptEnabled = true
    }

    private inner class AzureLoginWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            val req = Uri.parse(url)
            val parsedData = req?.let { parseLoginGoogleResponse(it) }
            // A parsed response ends navigation. Returning true keeps the WebView from loading the
            // redirect URL, and an exception thrown by onResult is turned into onFailure. A URL
            // that yields no response returns false and loads normally.
            parsedData?.let {
                try {
                    listener?.onResult(it)
                } catch (e: Exception) {
                    listener?.onFailure()
                }
                return true
            }

            return false
        }

        private fun parseLoginGoogleResponse(req: Uri): LoginGoogleResponse? {
            var params = req.queryParameterNames
                ?.takeIf { req.query != null }

            // Query parameters win whenever the URL has a query, even one without the token, and
            // then the fragment is never read. Otherwise the fragment is split:
            // #access_token=a=b&state=s&scope=email gives access_token "a=b" because of limit 2.
            val paramMap = params
                ?.filterNotNull()
                ?.associateWith { name ->
                    req.getQueryParameter(name)
                }
                ?: req.fragment
                    ?.split("&")
                    ?.map {
                        it.split("=", limit = 2)
                    }
                    ?.associateBy(
                        { it.getOrNull(0) },
                        { it.getOrNull(1) }
                    )
                ?: return null

            // All three of access_token, state and scope must be present, or null is returned.
            return LoginGoogleResponse(paramMap["access_token"] ?: return null, paramMap["state"] ?: return null,
                paramMap["scope"] ?: return null)
        }
    }

    interface Listener {
        fun onResult(data: LoginGoogleResponse)
        fun onFailure()
    }

}
