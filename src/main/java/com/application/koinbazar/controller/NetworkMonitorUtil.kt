package com.application.koinbazar.controller

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

enum class ConnectionType { Wifi, Cellular }

/**
 * Reports the default network's state through the callback given to setResult, from the
 * system's network thread: connected with its transport, or lost.
 */
class NetworkMonitorUtil(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var result: ((isConnected: Boolean, type: ConnectionType?) -> Unit)? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            val type = when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.Wifi
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.Cellular
                else -> null
            }
            result?.invoke(true, type)
        }

        override fun onLost(network: Network) {
            result?.invoke(false, null)
        }
    }

    fun setResult(result: (isConnected: Boolean, type: ConnectionType?) -> Unit) {
        this.result = result
    }

    fun register() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }
}
