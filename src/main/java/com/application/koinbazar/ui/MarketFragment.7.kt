package com.application.koinbazar.ui

import androidx.fragment.app.Fragment
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

class MarketFragment : Fragment(), MarketcoinAdapter.getPosition, MarketPairsAdapter.OnDialogCloseListener {


    private var ncompress_volume: String? = null
    private var nto_darkt_icon: String? = null
    private var nto_light_icon: String? = null
    private var nto_fullname: String? = null
    private var nprice_usd: String? = null
    private var nprice_inr: String? = null
    private var ntype: String? = null
    private var nfavourite_status: String? = null
    private var nget_to_symbol: String? = null
    private var nget_from_symbol: String? = null
    private var nget_dark_icon: String? = null
    private var nget_light_icon: String? = null
    private var nvolume: String? = null
    private var nget_to_symbol_id: String? = null
    private var nget_taker_fee: String? = null
    private var nget_price_type: String? = null
    private var nget_price_length: String? = null
    private var nperchange: String? = null
    private var nget_pairfullname: String? = null
    private var nlastprice: String? = null
    private var nlow: String? = null
    private var nget_min_trade_amount: String? = null
    private var nget_min_amount: String? = null
    private var nget_maker_fee: String? = null
    private var nhigh: String? = null
    private var nget_liqname: String? = null
    private var nget_liq: String? = null
    private var nget_from_symbol_id: String? = null
    private var nget_currency: String? = null
    private var nget_amount_type: String? = null
    private var nget_amount_length: String? = null
    private var sharedPref: SharedPreference? = null
    private var coinlist: ArrayList<String>? = null
    private var homePager_Adapter: HomepagerAdapter? = null
    private var fav_pairs = ArrayList<Data>()
    private var market_model_item = ArrayList<MarketModelItem>()
    private lateinit var get_AllPairs: ArrayList<Data>

    /**
     * Syncs the favourites page with the pair stored under "selectedpairs": a "like" status adds
     * that pair to fav_pairs, and any other status removes it. Any exception ends the call
     * silently, leaving the adapter untouched.
     */
    fun instantFavUpdate() {
        try {
            // get_AllPairs is lateinit, so reading it before its first assignment throws and the
            // outer catch ends the call with no change.
            if (get_AllPairs.isEmpty()) {
                get_AllPairs = HomeActivity.allpairs
            }
            for (i in 0 until get_AllPairs!!.size) {
                if (sharedPref!!.gettabs("selectedpairs")!!
                        .equals(get_AllPairs!![i].pair_name)
                ) {
                    // Only the exact string "like" counts as favourited. A missing or different
                    // value takes the removal branch.
                    if (sharedPref!!.getFav("favz_status").equals("like")) {
                        nget_price_length = get_AllPairs!![i].price_length
                        nget_amount_length = get_AllPairs!![i].amount_length
                        nget_amount_type = get_AllPairs!![i].amount_type
                        nget_currency = get_AllPairs!![i].currency
                        nget_from_symbol_id = get_AllPairs!![i].from_symbol_id
                        nget_liq = get_AllPairs!![i].liq
                        nget_liqname = get_AllPairs!![i].liqname
                        nget_maker_fee = get_AllPairs!![i].maker_fee
                        nget_min_amount = get_AllPairs!![i].min_amount
                        nget_min_trade_amount = get_AllPairs!![i].min_trade_amount
                        nget_pairfullname = get_AllPairs!![i].pairfullname
                        nlastprice = get_AllPairs!![i].lastprice
                        nget_price_type = get_AllPairs!![i].price_type
                        nget_taker_fee = get_AllPairs!![i].taker_fee
                        nget_to_symbol_id = get_AllPairs!![i].to_symbol_id
                        nget_light_icon = get_AllPairs!![i].light_icon
                        nget_dark_icon = get_AllPairs!![i].dark_icon
                        nget_from_symbol = get_AllPairs!![i].from_symbol
                        nget_to_symbol = get_AllPairs!![i].to_symbol
                        nprice_inr = get_AllPairs!![i].price_inr
                        nprice_usd = get_AllPairs!![i].price_usd
                        ncompress_volume = get_AllPairs!![i].compress_volume
                        nto_light_icon = get_AllPairs!![i].to_light_icon
                        nto_darkt_icon = get_AllPairs!![i].to_darkt_icon
                        nto_fullname = get_AllPairs!![i].to_fullname
                        ntype = get_AllPairs!![i].type
                        nhigh = get_AllPairs!![i].high
                        nlow = get_AllPairs!![i].low
                        nvolume = get_AllPairs!![i].volume
                        nperchange = get_AllPairs!![i].perchange
                        nfavourite_status = get_AllPairs!![i].favourite_status
                        // Every field is forced non-null. If any one is null, the pair is not
                        // added and the method returns before the adapter is refreshed.
                        try {
                            fav_pairs.add(
                                Data(
                                    nget_amount_length!!,
                                    nget_amount_type!!,
                                    nget_currency!!,
                                    nget_from_symbol_id!!,
                                    nhigh!!,
                                    nlastprice!!,
                                    nget_liq!!,
                                    nget_liqname!!,
                                    nlow!!,
                                    nget_maker_fee!!,
                                    nget_min_amount!!,
                                    nget_min_trade_amount!!,
                                    sharedPref!!.gettabs("selectedpairs")!!,
                                    nget_pairfullname!!,
                                    nperchange!!,
                                    nget_price_length!!,
                                    nget_price_type!!,
                                    nget_taker_fee!!,
                                    nget_to_symbol_id!!,
                                    nvolume!!,
                                    nget_light_icon!!,
                                    nget_dark_icon!!,
                                    nget_from_symbol!!,
                                    nget_to_symbol!!,
                                    ntype!!,
                                    nprice_inr!!,
                                    nprice_usd!!,
                                    ncompress_volume!!,
                                    nto_light_icon!!,
                                    nto_darkt_icon!!,
                                    nto_fullname!!,
                                    "like"
                                )
                            )
                        } catch (e: Exception) {
                            return
                        }
                        // Index 0 of market_model_item holds the favourites page. set() needs that
                        // slot to exist already, or it throws and the outer catch skips the
                        // refresh.
                        market_model_item.set(
                            0, MarketModelItem(
                                0,
                                fav_pairs
                            )
                        )
                        homePager_Adapter!!.notify_adapter(
                            coinlist!!, market_model_item
                        )
                        // Stops at the first matching pair name, so the pair is added at most once
                        // per call.
                        break
                    } else {
                        // Removes only the first entry whose pair_name matches. Later duplicates
                        // stay in the list.
                        for (j in 0 until fav_pairs!!.size) {
                            if (fav_pairs!![j].pair_name!!.equals(
                                    sharedPref!!.gettabs("selectedpairs")
                                )
                            ) {
                                fav_pairs!!.removeAt(j)
                                break
                            }
                        }
                        market_model_item.set(
                            0, MarketModelItem(
                                0,
                                fav_pairs
                            )
                        )
                        homePager_Adapter!!.notify_adapter(
                            coinlist!!, market_model_item
                        )
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    private lateinit var pSocket: Socket
    private var info_json: JSONObject? = null
    private var randomString: String? = null

    /**
     * Joins the socket room for the selected pair and forwards each "getpairinfo" event to the UI
     * thread.
     */
    private fun pairInfoSocket() {
        try {
            val options = IO.Options()
            options.reconnection = true
            // Reconnection stops after 5 failed attempts. With only "websocket" listed, there is
            // no polling fallback.
            options.reconnectionAttempts = 5
            options.transports = arrayOf("websocket")

            // random 18-character token identifying this client in the room
            val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            // Draws from 62 characters, so there are 62^18 possible tokens. A new token is made on
            // every call, so each connection joins as a new device.
            randomString = (1..18)
                .map { kotlin.random.Random.nextInt(0, charPool.size) }
                .map(charPool::get)
                .joinToString("");
            pSocket = IO.socket(Api.P2P_SOCKETURL, options);
            pSocket.connect()
            info_json = JSONObject()

            // Slashes in the pair name become underscores. For example, "BTC/INR" is sent as
            // "BTC_INR".
            info_json!!
                .put(
                    "datakey",
                    sharedPref!!.gettabs("selectedpairs")!!.replace("/", "_")
                )
            info_json!!.put(
                "devicetkn",
                randomString
            )
            info_json!!.put(
                "from",
                "android"
            )
            if (pSocket != null) {

                pSocket.emit(
                    "connectroom",
                    info_json!!
                )
            }
            pSocket.on(
                "getpairinfo"
            ) { objects ->

                if (activity != null)
                    // pairInfoSocketLambda is run on the main thread because socket callbacks do
                    // not arrive there.
                    requireActivity().runOnUiThread {
                        pairInfoSocketLambda(objects, this)
                    }
            }
        } catch (e: Exception) {

        }
    }
}
