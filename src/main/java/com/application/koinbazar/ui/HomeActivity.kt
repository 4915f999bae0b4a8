package com.application.koinbazar.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R

/** The main screen: the tab host behind the bottom navigation. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }
}
