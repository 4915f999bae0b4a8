package com.application.koinbazar.Adapter

import androidx.core.content.ContextCompat
import com.application.koinbazar.R
import com.application.koinbazar.model.Data

/**
 * Flashes the price of a row that a live tick has just changed: green for a rise, red for a fall,
 * back to its own colour after half a second.
 */
internal class OnBindViewHolderTask(
    private val data: Data,
    private val holder: MarketPairsAdapter.ViewHolder,
    private val adapter: MarketPairsAdapter
) : Thread() {
    override fun run() {
        val colors = holder.decimal.textColors
        val flash = if ((data.perchange.toDoubleOrNull() ?: 0.0) >= 0.0) R.color.app_green else R.color.app_red
        holder.decimal.post { holder.decimal.setTextColor(ContextCompat.getColor(adapter.context, flash)) }
        sleep(500)
        holder.decimal.post { holder.decimal.setTextColor(colors) }
    }
}
