package com.application.koinbazar.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.application.koinbazar.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The main screen: the tab host behind the bottom navigation. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_orders -> showTab(Order_unsignedFragment())
            }
            true
        }
    }

    private fun showTab(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.home_frame, fragment).commit()
    }
}
