/*
 * Fragment that inflates the webchart layout and prepares its WebView with JavaScript enabled. It
 * loads no page itself.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment

class Tradewebchart : BaseFragment() {

    var mView: View? = null
    private lateinit var webView: WebView



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.webchart, container, false)

        webView = mView!!.findViewById(R.id.marketdepthview)
        webView.settings.javaScriptEnabled = true
        // An empty WebViewClient makes link navigation stay inside this WebView instead of opening
        // an external browser.
        webView.webViewClient = object : WebViewClient() {}
        return mView
    }
}
