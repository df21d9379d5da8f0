/*
 * Shows web content in a WebView and leaves the actual load to subclasses through loadData.
 * onAttach builds an API service from the application config. The WebView client later uses that
 * service to fetch matching stylesheet requests itself. A progress view is shown before loading
 * starts and is hidden whenever a page finishes.
 */
package by.dalviria.finance.android.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import by.dalviria.finance.android.R
import by.dalviria.finance.android.core.app.FinanceTutBy
import by.dalviria.finance.android.core.remote.RxApiServiceImpl
import by.dalviria.finance.android.core.service.RxApiService

import java.io.SequenceInputStream

abstract class WebViewFragment : BaseFragment() {

    private lateinit var apiService : RxApiService

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val sessionInfo = (context.applicationContext as FinanceTutBy).config
        // This is built in onAttach, which runs before onViewCreated, so the service exists before
        // any request can be intercepted.
        apiService = RxApiServiceImpl(sessionInfo)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressParentView: View = view.findViewById(R.id.progress_parent)
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.webViewClient = object : WebViewClient(){
            // Both overloads go to interceptRequest, so either callback form is handled the same
            // way.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return interceptRequest(url)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                return interceptRequest(url)
            }

            // Site stylesheets are served with the bundled styles.css appended
            private fun interceptRequest(url: String): WebResourceResponse? {
                var resWebResourceResponse: WebResourceResponse? = null
                // Only URLs with both the css path and .css are replaced. For anything else null
                // is returned, and the WebView loads the resource normally.
                if (url.contains("rates.portal.example/css/") && url.contains(".css")){
                    val input = apiService.getResource(url)
                    val input1 = context!!.getAssets().open("styles.css")
                    // The fetched sheet comes first and styles.css follows, so its rules come
                    // later and win on equal specificity.
                    val con = SequenceInputStream(input, input1)
                    resWebResourceResponse = WebResourceResponse("text/css", "utf-8", con)
                }
                return resWebResourceResponse
            }

            override fun shouldOverrideUrlLoading (view : WebView?, url : String? ) : Boolean {
                return overrideUrlLoading()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return overrideUrlLoading()
            }

            private fun overrideUrlLoading(): Boolean {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressParentView.visibility = View.GONE
            }

        }
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // This is shown before loadData so the progress view covers the load until onPageFinished
        // hides it.
        progressParentView.visibility = View.VISIBLE
        loadData(webView)
    }

    override fun getInflateLayoutResId() : Int {
        return R.layout.fragment_web_view
    }

    abstract fun loadData(webView : WebView)
}
