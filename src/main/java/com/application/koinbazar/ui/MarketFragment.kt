package com.application.koinbazar.ui

import android.app.Dialog
import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.controller.TabInterface
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.Datas
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.Marketresponse
import com.application.koinbazar.model.Pairs
import com.application.koinbazar.model.SamplePair
import com.application.koinbazar.model.UserInfo
import com.application.koinbazar.model.cvpair
import com.google.gson.Gson

import io.socket.client.IO
import io.socket.client.Socket
import java.util.ArrayList
import org.json.JSONObject

/**
 * Serves as its own coin-adapter position callback and pair-dialog close listener.
 */
class MarketFragment: Fragment(), MarketcoinAdapter.getPosition,
    MarketPairsAdapter.OnDialogCloseListener {

    companion object {

        /**
         * Shared by every instance. Reading it before any assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MarketFragment
        /**
         * These companion values are shared across all instances, unlike the per-instance
         * mprice_length and mamount_length.
         */
        var price_length : String?=null
        var amount_length : String?=null

    }

    interface changecolor{
        fun changepaircolor(value : Int)
    }

    var  changecolorobj : changecolor?= null

    var pair_count =0
    var get_i =0
    var get_j =0
    var total_pair_count =0

    var tabpos: TabInterface? = null

    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null

    /**
     * Non-null with no initializer, so the init block must assign it before construction finishes.
     */
    var get_AllPairs: ArrayList<Data>

    var resumeCall: Boolean = false
    var homePager_Adapter: HomepagerAdapter? = null
    lateinit var database: MarketDatabase
    val pairlist = ArrayList<SamplePair>()

    val cvlist = ArrayList<cvpair>()
    var favpairs: ArrayList<SamplePair>? = null
    var market_pairs: ArrayList<Pairs>? = null
    var info_json: JSONObject? = null
    var getselectedPosition: MarketcoinAdapter.getPosition? = null
    var adapter_type : String?= null
    var checkz:Int= 0
    var pairs = ArrayList<Data>()
    var fav_pairs = ArrayList<Data>()

    var pairsList = ArrayList<Datas>()
    var xyzList = ArrayList<Marketresponse>()
    var listcoinz: ArrayList<Datas>? = null

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, and throws if that
     * thread has none.
     */
    var handler: Handler = Handler()
    var runnable: Runnable? = null
    var pSocket: Socket? =null

    var userInfo: UserInfo = UserInfo()

    var gson: Gson? = null
    var arr: Array<String>? = null
    var coinnamelist: String? = null

    var coinlist: ArrayList<String>? = null
    /**
     * Starts as an empty list rather than null, so callers can add to it before any response
     * arrives.
     */
    var market_model_item: ArrayList<MarketModelItem>? = ArrayList()
    var market_Data: ArrayList<Data>?= ArrayList()
    var update_Data: ArrayList<Data>?= ArrayList()
    var adapterPosition:Int? = null
    var arrayPosition:Int? = null
    var pairzlist: ArrayList<String>? = null
    var fav_list: ArrayList<String>? = java.util.ArrayList()
    var marketadpater: MarketcoinAdapter? = null
    var isChange: Boolean = false


    var cur:String=""
    var isFav: Boolean = false

    var dummy=true

    /**
     * Property initializers and init blocks run in declaration order. Fields declared below this
     * block are still unset while it runs, so it must not read them.
     */
    init {

        // IO.socket only builds the client. Nothing connects until connect() is called on it.
        pSocket = IO.socket(Api.P2P_SOCKETURL)
        // This holds whatever list HomeActivity.allpairs refers to at construction. Assigning a
        // new list there later does not update this field.
        get_AllPairs = HomeActivity.allpairs
    }

    var dialog: Dialog? = null

    var mamount_length:  String? = null

    var mview: View?=null
    var from_symbol: String? = null
    var mprice_length: String? = null
    var to_symbol: String? = null
    var mamount_type: String? = null
    var mprice_type: String? = null
    var mlastprice: String? = null
    var mprice_inr: String? = null
    var mprice_usd: String? = null
    var mperchange: String? = null
    var mhigh: String? = null
    var mlow: String? = null
    var mvolume: String? = null
    var mcompress_volume: String? = null
    var mfavourite_status: String? = null
    var mfrom_symbol_id: String? = null
    var mto_symbol_id: String? = null
    var mliqname: String? = null
    var mpairfullname: String? = null
    var mmaker_fee: String? = null
    var mtaker_fee: String? = null
    var mmin_amount: String? = null
    var mmin_trade_amount: String? = null
    var mdark_icon: String? = null
    var mlight_icon: String? = null
    var mto_fullname: String? = null
    var mto_darkt_icon: String? = null
    var mto_light_icon: String? = null
    var mliq: String? = null
    var mpair_name: String? = null
    var mcurrency: String? = null


    var nget_from_symbol: String? = null
    var nget_to_symbol: String? = null
    var nget_liq: String? = null
    var nget_from_symbol_id: String? = null
    var nget_to_symbol_id: String? = null
    var nget_pairfullname: String? = null
    var nget_liqname: String? = null
    var nget_taker_fee: String? = null
    var nget_maker_fee: String? = null
    var nget_min_amount: String? = null
    var nget_min_trade_amount: String? = null
    var nget_amount_length: String? = null
    var nget_price_length: String? = null
    var nget_amount_type: String? = null
    var nget_price_type: String? = null
    var npair_name: String? = null
    var nget_dark_icon: String? = null
    var nget_light_icon: String? = null
    var nto_fullname: String? = null
    var nto_darkt_icon: String? = null
    var nto_light_icon: String? = null
    var nget_currency: String? = null

    var nlastprice: String? = null
    var nprice_inr: String? = null
    var nprice_usd: String? = null
    var ntype: String? = null
    var nperchange: String? = null
    var nvolume: String? = null
    var ncompress_volume: String? = null
    var nhigh: String? = null
    var nlow: String? = null
    var nchangeper: String? = null
    var nfavourite_status: String? = null

    var totalamount: String? = null
    var percentage: String? = null

    var randomString: String? = null

    var selected_favlist: ArrayList<Pairs>? = null

}
