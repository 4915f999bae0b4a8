package com.application.koinbazar.ui.markettrades.fragments

import android.os.Handler
import android.view.View
import android.widget.EditText
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.OpenOrdersFragment
import com.google.gson.Gson
import io.socket.client.Socket
import java.util.ArrayList
import java.util.LinkedHashSet
import org.json.JSONArray
import org.json.JSONObject

/**
 * Order-book state is kept in plain fields behind get/set pairs. Setters store the reference they
 * are given, so a caller that later changes a list or JSON object changes what this fragment sees.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    private var gson: Gson? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Building
     * it on a thread without a Looper throws a RuntimeException. Any runnable posted through it
     * then runs on that thread.
     */
    private var handler: Handler? = Handler()
    private var user_price: String? = null
    private var mSocket: Socket? = null
    private var bSocket: Socket? = null
    private var p2pjsonBody: JSONObject? = null
    private var mView: View? = null

    /**
     * Balances and wallet names start as empty strings, not null. Their getters therefore always
     * return a non-null String.
     */
    private var fromBalance: String = ""
    private var fromBalance_io: String = ""
    private var toBalance: String = ""
    private var toBalance_io: String = ""

    private var wallet_name: String = ""
    private var wallet_name_io: String = ""
    /**
     * An OpenOrdersFragment is created eagerly with each TradeFragment, so its getter never
     * returns null. The setter swaps in another one.
     */
    private var openordersfragment: OpenOrdersFragment = OpenOrdersFragment()
    private var buyprice: String? = null
    private var buyvolume: String? = null

    private var maxbuy: String? = null
    private var maxsell: String? = null

    private var sellprice: String? = null
    private var sellvolume: String? = null
    /**
     * Sizes stay null until set, so callers must handle a null Int before doing arithmetic.
     */
    private var ask_size: Int? = null
    private var bid_size: Int? = null


    private var liq: String? = null
    private var randomString: String? = null
    private var asksArr: JSONArray? = null
    private var bidsArr: JSONArray? = null

    /**
     * found starts false and changes only through setFound.
     */
    private var found: Boolean = false
    private var convertedvolume: String? = null
    private var convertedvolumesell: String? = null
    private var convertedprice: String = ""
    private var convertedpricesell: String = ""

    /**
     * These loading and adding flags start false and change only through their setters. Nothing in
     * this class reads them itself.
     */
    private var isWalletLoading: Boolean = false
    private var isAddingPrice: Boolean = false
    private var isAddingAmount: Boolean = false
    private var jsonBody: JSONObject? = null
    /**
     * counter is held as text starting at "0". Callers that count with it must parse and re-format
     * it.
     */
    private var counter: String = "0"
    private var runnable: Runnable? = null

    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    private var temporary_tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    /**
     * These three are lateinit. Reading one before its setter or direct assignment runs throws
     * UninitializedPropertyAccessException rather than returning null.
     */
    lateinit var priceSet: LinkedHashSet<OrderPrice>
    lateinit var buy_model: TradeorderBuyModel
    lateinit var sell_model: TradeorderSellModel
    private var user_order_pricelist: ArrayList<OrderPrice>? = null
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    private var balanceJson: JSONObject? = null

    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null

    fun setPro_Selllist(pro_Selllist: ArrayList<TradeorderSellModel>?) {
        this.pro_Selllist = pro_Selllist
    }

    fun getTemporary_tradeorderSelllist(): ArrayList<TradeorderSellModel>? {
        return temporary_tradeorderSelllist
    }

    fun setTemporary_tradeorderSelllist(temporary_tradeorderSelllist: ArrayList<TradeorderSellModel>?) {
        this.temporary_tradeorderSelllist = temporary_tradeorderSelllist
    }

    fun getBuyamplitudes(): ArrayList<Double>? {
        return buyamplitudes
    }

    fun setBuyamplitudes(buyamplitudes: ArrayList<Double>?) {
        this.buyamplitudes = buyamplitudes
    }

    fun getSellamplitudes(): ArrayList<Double>? {
        return sellamplitudes
    }

    fun setSellamplitudes(sellamplitudes: ArrayList<Double>?) {
        this.sellamplitudes = sellamplitudes
    }

    fun getLiq(): String? {
        return liq
    }

    fun setLiq(liq: String?) {
        this.liq = liq
    }

    fun getMaxbuy(): String? {
        return maxbuy
    }

    fun setMaxbuy(maxbuy: String?) {
        this.maxbuy = maxbuy
    }

    fun getMaxsell(): String? {
        return maxsell
    }

    fun setMaxsell(maxsell: String?) {
        this.maxsell = maxsell
    }

    fun getFound(): Boolean {
        return found
    }

    fun setFound(found: Boolean) {
        this.found = found
    }

    fun getMarketTradeAdapterbuy(): OrderBook_Buy_Adapter? {
        return marketTradeAdapterbuy
    }

    fun setMarketTradeAdapterbuy(marketTradeAdapterbuy: OrderBook_Buy_Adapter?) {
        this.marketTradeAdapterbuy = marketTradeAdapterbuy
    }

    fun getMarketTradeAdaptersell(): OrderBook_Sell_Adapter? {
        return marketTradeAdaptersell
    }

    fun setMarketTradeAdaptersell(marketTradeAdaptersell: OrderBook_Sell_Adapter?) {
        this.marketTradeAdaptersell = marketTradeAdaptersell
    }

    fun getCounter(): String {
        return counter
    }

    fun setCounter(counter: String) {
        this.counter = counter
    }

    fun getRandomString(): String? {
        return randomString
    }

    fun setRandomString(randomString: String?) {
        this.randomString = randomString
    }

    fun getP2pjsonBody(): JSONObject? {
        return p2pjsonBody
    }

    fun setP2pjsonBody(p2pjsonBody: JSONObject?) {
        this.p2pjsonBody = p2pjsonBody
    }

    fun getMSocket(): Socket? {
        return mSocket
    }

    fun setMSocket(mSocket: Socket?) {
        this.mSocket = mSocket
    }

    fun getBSocket(): Socket? {
        return bSocket
    }

    fun setBSocket(bSocket: Socket?) {
        this.bSocket = bSocket
    }

    fun getBidsArr(): JSONArray? {
        return bidsArr
    }

    fun setBidsArr(bidsArr: JSONArray?) {
        this.bidsArr = bidsArr
    }

    fun getAsksArr(): JSONArray? {
        return asksArr
    }

    fun setAsksArr(asksArr: JSONArray?) {
        this.asksArr = asksArr
    }

    fun getBid_size(): Int? {
        return bid_size
    }

    fun setBid_size(bid_size: Int?) {
        this.bid_size = bid_size
    }

    fun getAsk_size(): Int? {
        return ask_size
    }

    fun setAsk_size(ask_size: Int?) {
        this.ask_size = ask_size
    }

    fun getBuyvolume(): String? {
        return buyvolume
    }

    fun setBuyvolume(buyvolume: String?) {
        this.buyvolume = buyvolume
    }

    fun getBuyprice(): String? {
        return buyprice
    }

    fun setBuyprice(buyprice: String?) {
        this.buyprice = buyprice
    }

    fun getSellprice(): String? {
        return sellprice
    }

    fun setSellprice(sellprice: String?) {
        this.sellprice = sellprice
    }

    fun getSellvolume(): String? {
        return sellvolume
    }

    fun setSellvolume(sellvolume: String?) {
        this.sellvolume = sellvolume
    }

    fun getConvertedvolume(): String? {
        return convertedvolume
    }

    fun setConvertedvolume(convertedvolume: String?) {
        this.convertedvolume = convertedvolume
    }

    fun getConvertedvolumesell(): String? {
        return convertedvolumesell
    }

    fun setConvertedvolumesell(convertedvolumesell: String?) {
        this.convertedvolumesell = convertedvolumesell
    }

    fun getConvertedprice(): String {
        return convertedprice
    }

    fun setConvertedprice(convertedprice: String) {
        this.convertedprice = convertedprice
    }

    fun getConvertedpricesell(): String {
        return convertedpricesell
    }

    fun setConvertedpricesell(convertedpricesell: String) {
        this.convertedpricesell = convertedpricesell
    }

    fun getJsonBody(): JSONObject? {
        return jsonBody
    }

    fun setJsonBody(jsonBody: JSONObject?) {
        this.jsonBody = jsonBody
    }

    fun getRunnable(): Runnable? {
        return runnable
    }

    fun setRunnable(runnable: Runnable?) {
        this.runnable = runnable
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun getOpenordersfragment(): OpenOrdersFragment {
        return openordersfragment
    }

    fun setOpenordersfragment(openordersfragment: OpenOrdersFragment) {
        this.openordersfragment = openordersfragment
    }

    fun getUser_order_pricelist(): ArrayList<OrderPrice>? {
        return user_order_pricelist
    }

    fun setUser_order_pricelist(user_order_pricelist: ArrayList<OrderPrice>?) {
        this.user_order_pricelist = user_order_pricelist
    }

    fun getUser_price(): String? {
        return user_price
    }

    fun setUser_price(user_price: String?) {
        this.user_price = user_price
    }

    fun getGson(): Gson? {
        return gson
    }

    fun setGson(gson: Gson?) {
        this.gson = gson
    }

    fun getBalanceJson(): JSONObject? {
        return balanceJson
    }

    fun setBalanceJson(balanceJson: JSONObject?) {
        this.balanceJson = balanceJson
    }

    fun isWalletLoading(): Boolean {
        return isWalletLoading
    }

    fun setWalletLoading(walletLoading: Boolean) {
        isWalletLoading = walletLoading
    }

    fun getWallet_name(): String {
        return wallet_name
    }


    fun setWallet_name(wallet_name: String) {
        this.wallet_name = wallet_name
    }

    fun getWallet_name_io(): String {
        return wallet_name_io
    }

    fun setWallet_name_io(wallet_name_io: String) {
        this.wallet_name_io = wallet_name_io
    }

    fun getFromBalance(): String {
        return fromBalance
    }

    fun setFromBalance(fromBalance: String) {
        this.fromBalance = fromBalance
    }

    fun getFromBalance_io(): String {
        return fromBalance_io
    }

    fun setFromBalance_io(fromBalance_io: String) {
        this.fromBalance_io = fromBalance_io
    }

    fun getToBalance(): String {
        return toBalance
    }

    fun setToBalance(toBalance: String) {
        this.toBalance = toBalance
    }

    fun getToBalance_io(): String {
        return toBalance_io
    }

    fun setToBalance_io(toBalance_io: String) {
        this.toBalance_io = toBalance_io
    }

    fun isAddingAmount(): Boolean {
        return isAddingAmount
    }

    fun setAddingAmount(addingAmount: Boolean) {
        isAddingAmount = addingAmount
    }

    fun isAddingPrice(): Boolean {
        return isAddingPrice
    }

    fun setAddingPrice(addingPrice: Boolean) {
        isAddingPrice = addingPrice
    }

    companion object {
        /**
         * Reading instance before anything assigns it throws UninitializedPropertyAccessException.
         * Nothing in this class assigns it, so whoever creates the fragment must set it before
         * getInstance is used.
         */
        lateinit var instance: TradeFragment
    }

    /**
     * Returns the shared companion field, not this object. If several TradeFragment objects exist,
     * they all return the same one.
     */
    fun getInstance(): TradeFragment {
        return instance
    }


    /**
     * Writes the given price into the price_edit field of mView. mView must be set before this is
     * called, or the `!!` throws a NullPointerException. The string is put in as given, with no
     * parsing or rounding.
     */
    fun getPrice(price: String) {
        mView!!.findViewById<EditText>(R.id.price_edit).setText(price)
    }

}
