package com.belretia.citrustelemedicines.ui.bookappointment.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R

/**
 * Shows the payment gateway page from the "Data" extra. When the gateway lands on its own Success
 * page (same host, last path segment "Success"), "AppointmentType" is handed back with RESULT_OK;
 * leaving any other way returns RESULT_CANCELED.
 */
class PaymentWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_web)
        val webView = findViewById<WebView>(R.id.wvPayment)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = PaymentWebViewClient(this)
        webView.loadUrl(intent.getStringExtra("Data").toString())
    }

    fun paymentSucceeded() {
        val data = Intent()
        data.putExtra("AppointmentType", intent.getStringExtra("AppointmentType"))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    class PaymentWebViewClient(private val activity: PaymentWebActivity) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val page = Uri.parse(url ?: return)
            val gateway = Uri.parse(activity.intent.getStringExtra("Data").toString())
            if (page.host == gateway.host && page.lastPathSegment.equals("Success", true)) {
                activity.paymentSucceeded()
            }
        }
    }
}
