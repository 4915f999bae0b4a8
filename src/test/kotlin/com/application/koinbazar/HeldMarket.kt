package com.application.koinbazar

import org.junit.After
import org.junit.Before

/** A base for the market and trade tests: the stub's prices move only when a test says so. */
abstract class HeldMarket : AppTest() {

    @Before
    fun holdPrices() {
        call("POST", "__market", "{\"walk\": false}")
    }

    @After
    fun releasePrices() {
        call("POST", "__market", "{\"walk\": true}")
    }
}
