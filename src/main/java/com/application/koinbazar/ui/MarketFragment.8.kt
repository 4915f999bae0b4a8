package com.application.koinbazar.ui

import android.util.Log
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import org.json.JSONObject

/**
 * Holds the last matched pair's fields in the n-prefixed properties. These are overwritten on
 * every socket update and used to rebuild favourite entries.
 */
class MarketFragment : androidx.fragment.app.Fragment(), MarketcoinAdapter.getPosition,
        MarketPairsAdapter.OnDialogCloseListener {
    private var homePager_Adapter: HomepagerAdapter? = null
    private var coinlist: ArrayList<String>? = null
    /**
     * Read by pairInfoSocketUpdate. Accessing it before assignment throws, and the socket
     * handler's catch absorbs that.
     */
    private lateinit var get_AllPairs: ArrayList<Data>

    private var nget_price_length: String? = null
    private var nget_amount_length: String? = null
    private var nget_amount_type: String? = null
    private var nget_currency: String? = null
    private var nget_from_symbol_id: String? = null
    private var nhigh: String? = null
    private var nlastprice: String? = null
    private var nget_liq: String? = null
    private var nget_liqname: String? = null
    private var nlow: String? = null
    private var nget_maker_fee: String? = null
    private var nget_min_amount: String? = null
    private var nget_min_trade_amount: String? = null
    private var npair_name: String? = null
    private var nget_pairfullname: String? = null
    private var nperchange: String? = null
    private var nget_price_type: String? = null
    private var nget_taker_fee: String? = null
    private var nget_to_symbol_id: String? = null
    private var nvolume: String? = null
    private var nget_light_icon: String? = null
    private var nget_dark_icon: String? = null
    private var nget_from_symbol: String? = null
    private var nget_to_symbol: String? = null
    private var nchangeper: String? = null
    private var ntype: String? = null
    private var nfavourite_status: String? = null
    private var sharedPref : SharedPreference? = null

    private var fav_pairs : ArrayList<Data> = ArrayList()
    private var market_model_item : ArrayList<MarketModelItem>? = ArrayList()

    private var nprice_inr: String? = null
    private var nprice_usd: String? = null
    private var ncompress_volume: String? = null
    private var nto_light_icon: String? = null
    private var nto_darkt_icon: String? = null
    private var nto_fullname: String? = null
    companion object{
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MarketFragment
        var price_length: String? = null
        var amount_length: String? = null

        // Applies a pair-info socket update to the favourite pair that is currently selected
        private fun pairInfoSocketUpdate(os: Array<Any>, marketFragment: MarketFragment) {
            // Any failure is dropped silently with no log, and later fields may already be
            // overwritten when a failure occurs. Failures include an empty os, a non-JSONObject
            // payload, an uninitialised get_AllPairs or an index past the end of allpairs.
            try {
                if (os[0] != null) {
                    val obj = os[0] as JSONObject
                    // lastprice, perchange and pair_name come from the socket payload. Every other
                    // field comes from the cached pair list, so stale values persist for those.
                    marketFragment.nlastprice = obj.optString("lastprice")
                    marketFragment.nchangeper = obj.optString("perchange")
                    marketFragment.npair_name = obj.optString("pair_name")
                    Log.d("npair_name", marketFragment.get_AllPairs.size.toString())
                    for (i in 0 until marketFragment.get_AllPairs.size) {
                        // Both lists are read with the same index i, so HomeActivity.allpairs must
                        // be in the same order as get_AllPairs and hold at least as many entries.
                        // The pair's static fields are then copied from get_AllPairs.
                        if (marketFragment.npair_name.equals(HomeActivity.allpairs[i].pair_name, ignoreCase = false)) {
                            marketFragment.nget_price_length = marketFragment.get_AllPairs[i].price_length
                            marketFragment.nget_amount_length = marketFragment.get_AllPairs[i].amount_length
                            marketFragment.nget_amount_type = marketFragment.get_AllPairs[i].amount_type
                            marketFragment.nget_currency = marketFragment.get_AllPairs[i].currency
                            marketFragment.nget_from_symbol_id = marketFragment.get_AllPairs[i].from_symbol_id
                            marketFragment.nget_liq = marketFragment.get_AllPairs[i].liq
                            marketFragment.nget_liqname = marketFragment.get_AllPairs[i].liqname
                            marketFragment.nget_maker_fee = marketFragment.get_AllPairs[i].maker_fee
                            marketFragment.nget_min_amount = marketFragment.get_AllPairs[i].min_amount
                            marketFragment.nget_min_trade_amount = marketFragment.get_AllPairs[i].min_trade_amount
                            marketFragment.nget_pairfullname = marketFragment.get_AllPairs[i].pairfullname
                            marketFragment.nget_price_type = marketFragment.get_AllPairs[i].price_type
                            marketFragment.nget_taker_fee = marketFragment.get_AllPairs[i].taker_fee
                            marketFragment.nget_to_symbol_id = marketFragment.get_AllPairs[i].to_symbol_id
                            marketFragment.nget_light_icon = marketFragment.get_AllPairs[i].light_icon
                            marketFragment.nget_dark_icon = marketFragment.get_AllPairs[i].dark_icon
                            marketFragment.nget_from_symbol = marketFragment.get_AllPairs[i].from_symbol
                            marketFragment.nget_to_symbol = marketFragment.get_AllPairs[i].to_symbol
                            marketFragment.nprice_inr = marketFragment.get_AllPairs[i].price_inr
                            marketFragment.nprice_usd = marketFragment.get_AllPairs[i].price_usd
                            marketFragment.ncompress_volume = marketFragment.get_AllPairs[i].compress_volume
                            marketFragment.nto_light_icon = marketFragment.get_AllPairs[i].to_light_icon
                            marketFragment.nto_darkt_icon = marketFragment.get_AllPairs[i].to_darkt_icon
                            marketFragment.nto_fullname = marketFragment.get_AllPairs[i].to_fullname
                            marketFragment.ntype = marketFragment.get_AllPairs[i].type
                            marketFragment.nhigh = marketFragment.get_AllPairs[i].high
                            marketFragment.nlow = marketFragment.get_AllPairs[i].low
                            marketFragment.nvolume = marketFragment.get_AllPairs[i].volume
                            marketFragment.nperchange = marketFragment.get_AllPairs[i].perchange
                            marketFragment.nfavourite_status = marketFragment.get_AllPairs[i].favourite_status
                            for (j in 0 until marketFragment.fav_pairs.size) {
                                // The match is against the pair stored under "selectedpairs", not
                                // the incoming pair_name, and is case-sensitive. Every favourite
                                // with that name is rebuilt, and the adapter is refreshed once per
                                // match.
                                if(marketFragment.fav_pairs[j].pair_name.equals(marketFragment.sharedPref!!.gettabs("selectedpairs"))) {
                                    // Each !! throws if any copied field is null. The catch below
                                    // then swallows it, leaving this favourite unchanged. The
                                    // favourite status is always written as "like", whatever
                                    // nfavourite_status holds.
                                    marketFragment.fav_pairs[j] = Data(marketFragment.nget_amount_length!!,marketFragment.nget_amount_type!!,marketFragment.nget_currency!!,marketFragment.nget_from_symbol_id!!,marketFragment.nhigh!!,marketFragment.nlastprice!!,marketFragment.nget_liq!!,marketFragment.nget_liqname!!,marketFragment.nlow!!,marketFragment.nget_maker_fee!!,marketFragment.nget_min_amount!!,marketFragment.nget_min_trade_amount!!,marketFragment.npair_name!!,
                                            marketFragment.nget_pairfullname!!,marketFragment.nperchange!!,marketFragment.nget_price_length!!,marketFragment.nget_price_type!!,marketFragment.nget_taker_fee!!,marketFragment.nget_to_symbol_id!!,marketFragment.nvolume!!,marketFragment.nget_light_icon!!,marketFragment.nget_dark_icon!!,marketFragment.nget_from_symbol!!,marketFragment.nget_to_symbol!!,marketFragment.ntype!!,marketFragment.nprice_inr!!,marketFragment.nprice_usd!!,marketFragment.ncompress_volume!!,marketFragment.nto_light_icon!!,marketFragment.nto_darkt_icon!!,marketFragment.nto_fullname!!,"like")
                                    // Slot 0 of market_model_item holds the favourites list and is
                                    // replaced wholesale. set throws if the list is empty.
                                    marketFragment.market_model_item!!.set(0,
                                        MarketModelItem(0,
                                            marketFragment.fav_pairs)
                                    )
                                    marketFragment.homePager_Adapter!!.notify_adapter(marketFragment.coinlist!!,marketFragment.market_model_item!!)
                                    Log.d("pairInfoSocketzxz", "updated")
                                    // Resets the "apicall" flag to "empty" only after a successful
                                    // favourite refresh.
                                    marketFragment.sharedPref!!.setFav("apicall","empty")
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    interface changecolor {
        fun changepaircolor(value: Int)
    }
}
