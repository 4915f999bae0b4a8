package com.application.koinbazar.ui.markettrades.fragments

import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.transports.WebSocket
import org.json.JSONObject

class TradeFragment : BaseFragment() ,
    OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    companion object {
        lateinit var instance: TradeFragment
    }

    private var mSocket: Socket?=null

    private var jsonBody:JSONObject?=null

    var randomString:String?=null

    // Builds a random 18-character string, opens the trade hub socket, joins the
    // current pair and listens for order book updates.
    fun liq2Socket(){
        try {
            var charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { charPool.random(kotlin.random.Random) }
                .joinToString("");

            val opt: IO.Options = IO.Options()
            opt.reconnection = true
            opt.transports= arrayOf(WebSocket.NAME)
            opt.path="/clients/socketio/hubs/kbx_trade_hub"
// How many times it should try to reconnect
// Integer.MAX_VALUE tries an infinite number of times
            opt.reconnectionAttempts = Integer.MAX_VALUE
// Delay between a connection failure and a reconnection attempt (in ms)
            opt.reconnectionDelay = 30000
            mSocket = IO.socket(Api.OPEN_SOCKETURL, opt)

            if (mSocket!!.connected()){
                mSocket!!.disconnect()
                mSocket!!.off()
            }

            mSocket!!.connect()

            jsonBody=JSONObject()
            // Throws if socket_pair is null; the empty catch then swallows it, leaving the socket
            // connected but not joined and with no orderbook listener. Underscores become hyphens,
            // e.g. "ABC_XYZ" is sent as "ABC-XYZ".
            jsonBody!!.put("pairName",MarketTradeHomeFragment.socket_pair!!.replace("_","-"))
            // The client buffers this emit until the connection opens.
            mSocket?.emit("joinPair",jsonBody)
            handleSocketConnection()


            mSocket?.on("orderbook"){ os: Array<Any?> ->
                if (activity!=null) {


                    // Socket callbacks arrive off the main thread, so UI work is posted here.
                    requireActivity().runOnUiThread {
                        liq2SocketLambda(os,this@TradeFragment)
                    }
                }
            }

        }catch (e:Exception){

        }
    }

}
