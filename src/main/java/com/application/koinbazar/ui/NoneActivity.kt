/*
 * Shows a prompt with two text actions and a close icon. Both text actions start a fresh
 * NoneActivity and finish the current one, replacing the screen with a new instance. The close
 * icon only finishes the activity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R

class NoneActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_none)
        findViewById<TextView>(R.id.yes_click).setOnClickListener(){

            startActivity( Intent(this, NoneActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.nogobck).setOnClickListener(){

            startActivity( Intent(this, NoneActivity::class.java))
            finish()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener(){
            finish()
        }

    }
}
