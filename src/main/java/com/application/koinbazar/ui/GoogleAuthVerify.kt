/*
 * Activity that allows any screen orientation and inflates activity_google_auth_verify; it sets up
 * no listeners, loads no data and keeps no other state.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R

class GoogleAuthVerify : AppCompatActivity() {
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_google_auth_verify)
    }
}
