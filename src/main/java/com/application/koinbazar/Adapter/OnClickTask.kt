package com.application.koinbazar.Adapter

/**
 * Re-enables the pair rows of [adapter] a second after a tap opened the trade screen, so a double
 * tap opens it once.
 */
internal class OnClickTask(private val adapter: MarketPairsAdapter) : Thread() {
    override fun run() {
        sleep(1000)
        adapter.handle_click = true
    }
}
