/*
 * Reads linkDownstreamBandwidthKbps from the active network and maps it to a fast-or-not check and
 * a four-level label.
 */
package com.application.koinbazar.controller

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The active network's speed, judged from its estimated downstream bandwidth. */
object Connectivity {

    private fun downKbps(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network or no capabilities, the result is 0, which
        // getConnectionStrength reports as none.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return 0
        return capabilities.linkDownstreamBandwidthKbps
    }

    fun isConnectedFast(context: Context): Boolean = downKbps(context) >= 1000

    fun getConnectionStrength(context: Context): String {
        val kbps = downKbps(context)
        return when {
            // Thresholds are in kbps: for example, 5000 counts as moderate, and 1000 already
            // passes isConnectedFast.
            kbps == 0 -> "none"
            kbps < 1000 -> "poor"
            kbps < 10000 -> "moderate"
            else -> "good"
        }
    }
}
