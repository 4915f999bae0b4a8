package com.application.koinbazar.ui.markettrades.fragments

import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

// This part of the TradeFragment class holds the shared instance and the order book socket setup.
// It uses this member declared elsewhere in the class:
//   fun handleSocketConnection()
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    private var jsonBody: JSONObject? = null
    private var mSocket: Socket? = null
    var randomString: String? = null


    companion object {
        lateinit var instance: TradeFragment
    }





    fun orderbookLiqSocket() {
        try {
            // 18-character random alphanumeric string
            val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { charPool.random() }
                .joinToString("")

            val opts = IO.Options()
            opts.reconnection = true
            opts.transports = arrayOf("websocket")
            opts.path = "/clients/socketio/hubs/kbx_trade_hub"
            // Retries indefinitely, waiting 30 s (30000 ms) between attempts.
            opts.reconnectionAttempts = Int.MAX_VALUE
            opts.reconnectionDelay = 30000

            mSocket = IO.socket(Api.OPEN_SOCKETURL, opts)
            // If connected, disconnect and drop every listener with off() so earlier handlers
            // cannot fire twice after reconnecting.
            if (mSocket!!.connected()) {
                mSocket!!.disconnect()
                mSocket!!.off()
            }
            mSocket!!.connect()


            jsonBody = JSONObject()

            jsonBody?.put(
                "pairName",
                MarketTradeHomeFragment.socket_pair!!.replace("_", "-")
            )
            // Sent right after connect(); the socket.io client buffers emits until the connection
            // opens.
            mSocket?.emit("joinPair", jsonBody)

            handleSocketConnection()

            mSocket?.on(
                "orderbook"
            ) { os ->
                if (activity != null) {
                    // Socket events arrive off the main thread, so view updates are posted to the
                    // UI thread.
                    requireActivity().runOnUiThread {
                        try {
                            // Expects an object whose "data" holds an array of arrays. Any other
                            // shape is skipped and both labels keep their previous text.
                            val jsonObject0 = os[0] as JSONObject
                            // Parse the liquidity object from the "data" array
                            val dataArray0 = jsonObject0.getJSONArray("data")
                            val liqArray0 = dataArray0.getJSONArray(0)
                            val liqObject0 = liqArray0.getJSONObject(0)
                            binding.tvBuyLiquidity.text = liqObject0.getString("PlotValue")
                            binding.tvSellLiquidity.text = liqObject0.getString("VolumeValue")

                        } catch (e: Exception) {
                            // Handle any exceptions silently
                        }
                    }
                }
            }

        } catch (e: Exception) {
        }

    }




}
