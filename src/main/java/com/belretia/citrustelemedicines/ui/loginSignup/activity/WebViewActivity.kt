package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R

/**
 * Shows the page from the "weburl" extra (terms, privacy policy) inside the app.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val webView = findViewById<WebView>(R.id.wvContent)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("weburl").toString())
    }
}
