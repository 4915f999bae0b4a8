package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass

/**
 * The help desk in a WebView. The "page" extra picks what it loads: "create" the new-ticket form,
 * "list" the user's tickets. A file the page asks for is picked with the system chooser.
 */
class Webviewjava : AppCompatActivity() {

    var commonclass: Commonclass? = null
    private val FILECHOOSER_RESULTCODE = 1
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_webviewjava)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        findViewById<ImageView>(R.id.webview_back).setOnClickListener {
            finish()
        }

        val webView = findViewById<WebView>(R.id.webviewjava)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // A chooser still open gets nothing, so the page can ask again.
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
                return true
            }
        }
        val page = if (intent.getStringExtra("page") == "create") "support/tickets/new" else "support/tickets"
        webView.loadUrl(Api.local("https://helpdesk.example/") + page)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick hands the page null, which ends its pending upload.
            mFilePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            mFilePathCallback = null
        }
    }
}
