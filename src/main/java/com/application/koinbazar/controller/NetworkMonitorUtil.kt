package com.application.koinbazar.controller

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

enum class ConnectionType { Wifi, Cellular }

/**
 * Reports the default network's state through the callback given to setResult, from the
 * system's network thread: connected with its transport, or lost.
 */
class NetworkMonitorUtil(private val context: Context) {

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

    /**
     * The callback holds the screen, so it is unregistered when a screen that is a LifecycleOwner
     * pauses; the screens register a new one on each resume.
     */
    fun register() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_PAUSE) return
                source.lifecycle.removeObserver(this)
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        })
    }
}
