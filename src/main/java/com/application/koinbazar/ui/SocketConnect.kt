/*
 * Connects a socket.io Socket, emits orderBook_event with a JSON object holding symbol, type and
 * productType, emits marketPairs_event with an empty string, and registers listeners for the
 * orderBook and marketPairs replies. Each listener casts its first argument to JSONObject before
 * posting to the UI thread. All of this runs in one try block, so an exception from connecting,
 * emitting or registering is printed and shown in a long Toast, using its message or, when that is
 * null, its toString.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.application.koinbazar.R

import io.socket.client.Socket

import java.util.HashMap

import org.json.JSONObject

class SocketConnect : AppCompatActivity() {

    var mSocket: Socket? = null
    var header: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_socket_connect)

        try {
            mSocket!!.connect()
            mSocket!!.connected()

            val obj = JSONObject()
            obj.put("symbol", "ETHBTC")
            obj.put("type", "orderbook")
            obj.put("productType", "BINANCE")

            mSocket?.emit("orderBook_event", obj)
            mSocket?.emit("marketPairs_event", "")

            mSocket?.on("orderBook") { args ->
                if (args[0] != null) {
                    val data = args[0] as JSONObject
                    runOnUiThread {}
                }
            }

            mSocket?.on("marketPairs") { args ->
                if (args[0] != null) {
                    val data = args[0] as JSONObject
                    runOnUiThread {

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message ?: e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
