/*
 * Shows a language picker with English and French rows: tapping a row shows its check mark and
 * hides the other, and the back image closes the screen. The Commonclass network check runs on
 * create, and register is called on a fresh check at every resume. A light status bar is applied
 * when the stored theme is "light" or missing.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

class LanguageActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_language)
        commonclass = Commonclass()
        sharedPref=SharedPreference(this)
        commonclass!!.networkCheck(this)

        // Status bar icons turn dark only when no theme is stored or it equals "light"; otherwise
        // the default flags remain.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            if ("light".equals(sharedPref!!.getthme("theme"))){
                window.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        findViewById<ImageView>(R.id.langback).setOnClickListener { finish() }

        // The two rows act as a pair: after any tap exactly one of selectimage and
        // selectimagefrench is visible, and these clicks change nothing else.
        findViewById<RelativeLayout>(R.id.englishlay).setOnClickListener {
            findViewById<ImageView>(R.id.selectimage).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.selectimagefrench).visibility=View.GONE
        }

        findViewById<RelativeLayout>(R.id.frenchlay).setOnClickListener {
            findViewById<ImageView>(R.id.selectimagefrench).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.selectimage).visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one right after onCreate included, so networkCheck is
        // called twice at launch.
        commonclass!!.networkCheck(this).register()
    }
}
