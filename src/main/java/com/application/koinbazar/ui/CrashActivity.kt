/*
 * Shows the text passed in the "APP_EXCEPTION" extra and offers a button that relaunches the app
 * from its launch activity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.application.koinbazar.R

import kotlinx.android.synthetic.main.activity_carsh.*

class CrashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carsh)

        val exception= intent.getStringExtra("APP_EXCEPTION")

        crash_txt_sry_id.text=exception
        restart_app.setOnClickListener {
            restartApplication()
        }
    }

    /**
     * Restart the application
     */
    private fun restartApplication() {
        // The package's own launch intent, with CLEAR_TOP and NEW_TASK added, starts the app again
        // in a task; finish then closes this screen.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
