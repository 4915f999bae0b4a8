package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {
    companion object {
        lateinit var instance: TradeOrdersFragment
        /**
         * Holds "buy" or "sell" from the last tapped row. It stays null until a row is tapped.
         */
        var adapter_type: String? = null
        var adapter_price: String? = "0"
    }

    private var listPosition: Int? = null
    private var list_Position: Int? = null

    /**
     * Buy and sell rows share adapter_price, so the most recent tap on either list sets the price
     * and its side.
     */
    override fun getCliqPosition(position: Int, view: View, price: String) {
        MarketTradeHomeFragment.set_price_changed(true)
        listPosition = position
        adapter_price = price
        adapter_type = "buy"
    }

    override fun getCliPosition(position: Int, view: View, price: String) {
        MarketTradeHomeFragment.set_price_changed(true)
        list_Position = position
        adapter_price = price
        adapter_type = "sell"
    }

    // ============ Socket Functions ==============================

    private var mSocket: Socket? = null
    private var p2pjsonBody: JSONObject? = null

    fun orderbookSocket() {
        val opts = IO.Options()
        opts.reconnection = true
        // Only the websocket transport is allowed, with no polling fallback.
        opts.transports = arrayOf("websocket")
        opts.path = "/clients/socketio/hubs/kbx_trade_hub"
        mSocket = IO.socket(Api.OPEN_SOCKETURL, opts)
        if (mSocket!!.connected()) {
            mSocket!!.disconnect()
            mSocket!!.off()
        }
        mSocket!!.connect()
        //Pair Name
        p2pjsonBody = JSONObject()

        // Turns the pair's underscores into hyphens for the hub, so "btc_inr" is sent as
        // "btc-inr".
        p2pjsonBody!!.put("pairName", MarketTradeHomeFragment.socket_pair!!.replace("_", "-"))
        //Join Pair
        mSocket?.emit("joinPair", p2pjsonBody)
        bookConnection()
        try {
            // Order book updates are handled on the UI thread while the fragment is attached
            mSocket?.on("l2orderbook") { os ->
                if (activity != null) {
                    // Socket events arrive off the main thread, so the handler is posted to the UI
                    // thread.
                    requireActivity().runOnUiThread(Runnable {
                        try {
                            val cur_price_object = os[0] as JSONObject
                        } catch (e: Exception) {
                        }
                    })
                }
            }
        } catch (e: Exception) {
        }
    }

    // ============ Socket Functions ==============================

}
