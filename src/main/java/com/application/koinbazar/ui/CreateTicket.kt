/*
 * Hosts a support-ticket page in a WebView with JavaScript enabled and lets that page pick files.
 * Whichever file-chooser hook the WebView calls stores its callback and starts a system chooser
 * under FILECHOOSER_RESULTCODE. onActivityResult then hands the picked Uri, or null, back to the
 * stored callback and clears it.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass

import kotlinx.android.synthetic.main.activity_create_ticket.*

class CreateTicket : AppCompatActivity() {

    var commonclass:Commonclass?=null
    private val FILECHOOSER_RESULTCODE = 1
    // Each request sets one of these two: the openFileChooser overloads set mUploadMessage, and
    // onShowFileChooser sets mFilePathCallback.
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
     private lateinit var webView: WebView

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A missing intent or any result other than RESULT_OK yields null, which tells the
            // page that the pick was cancelled.
            val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
            // This callback takes an array, so a single Uri is wrapped; null passes through as
            // null.
            mFilePathCallback?.onReceiveValue(result?.let { arrayOf(it) })
            // Clearing each callback after use stops a later result from reaching a page request
            // that has already been answered.
            mFilePathCallback = null
            if (mUploadMessage == null) return
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_create_ticket)
        commonclass= Commonclass()
        commonclass!!.networkCheck(this)

        ticket_backz.setOnClickListener{
            finish()
        }

        webView= findViewById(R.id.ticket_webz)

        webView.getSettings().setJavaScriptEnabled(true)
        // An empty WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(object : WebViewClient() {})
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Returning true means this activity takes charge of answering filePathCallback,
                // which onActivityResult does.
                mFilePathCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                // This path and the two-argument overload accept any file type, while the one- and
                // three-argument overloads limit the chooser to images.
                i.type = "*/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
                return true
            }

            // These overloads match the signatures older WebView versions look up; only the
            // three-argument one is declared (hidden) in WebChromeClient, so it carries override.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }

            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String
            ) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }
        }
        // The page address passes through Api.local before it is loaded.
        webView.loadUrl(Api.local("https://helpdesk.example/support/tickets/new"))
    }


}
