/*
 * Declares an activity with no members, inheriting AppCompatActivity's default behavior.
 */
package com.application.koinbazar.ui.markettrades.activity

import androidx.appcompat.app.AppCompatActivity

class MarketTradeHomepage : AppCompatActivity() {

}
