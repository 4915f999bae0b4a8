package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass

/**
 * The Shufti Pro identity check in a WebView. The extra "verfication" is the verification link the
 * KYC screen got from shuftiKycIntiateCall. The page may use the camera (the app already holds the
 * CAMERA permission), so its media requests are granted. Back steps back inside the page first.
 */
class Shufti_Web_Activity : AppCompatActivity() {

    var commonclass: Commonclass? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_shufti_web)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        findViewById<ImageView>(R.id.shufti_back).setOnClickListener {
            finish()
        }

        val webView = findViewById<WebView>(R.id.shufti_webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                request.grant(request.resources)
            }
        }
        val url = intent.getStringExtra("verfication")
        if (url.isNullOrEmpty()) finish() else webView.loadUrl(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.shufti_webview)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
