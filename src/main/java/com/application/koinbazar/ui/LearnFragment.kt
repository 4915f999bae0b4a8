/*
 * Shows server-fetched learn posts in a RecyclerView that snaps one item per page, and reports
 * back which posts were viewed or liked. onCreateView builds the adapter over learn_List and
 * starts learn_listingApi, which clears and refills that list and then notifies the adapter. A
 * scroll listener gathers the ids of posts brought into view in post_array; onStop sends them
 * through learn_initateApi with type_ "0", and heartTouch sends a single like_id with type_ "1".
 * Adapter callbacks also open a trade screen for a post's pair, found in MarketFragment's market
 * data, and share a cropped screenshot along with the post's URL.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.Adapter.LearnAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.LearnModel
import com.application.koinbazar.model.MarketModelItem

import java.io.File
import java.text.SimpleDateFormat

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment passes itself to LearnAdapter as the interfacePosition listener, so the overridden
 * callbacks below receive positions that this code uses as indexes into learn_List.
 */
class LearnFragment : BaseFragment(), LearnAdapter.interfacePosition {
    var mView:View?=null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * The adapter holds this same list instance. learn_listingApi clears and refills it in place
     * instead of replacing it, so notifyDataSetChanged is enough to show the new content.
     */
    var learn_List: ArrayList<LearnModel> = ArrayList()
    var snapHelper: PagerSnapHelper = PagerSnapHelper()
    var learnAdapter: LearnAdapter? = null
    /**
     * Ids of posts scrolled into view. After each removeDuplicates pass it holds distinct string
     * ids in first-seen order. It is never cleared, so it keeps growing for the fragment's
     * lifetime.
     */
    var post_array: JSONArray = JSONArray()

    /**
     * A snapshot of the market pair groups. tradeClick fetches it again from MarketFragment when
     * the snapshot is empty.
     */
    var clone_market_model_item: ArrayList<MarketModelItem>? = java.util.ArrayList()
     var pair_name:String?=null
    /**
     * Despite the name, this is a Bundle that tradeClick reuses as the trade screen's arguments.
     * It is never cleared, so each match overwrites the same keys.
     */
    val intent = Bundle()
    /**
     * Chooses what learn_initateApi sends: "1" sends like_id, and any other value sends
     * post_array. The value stays until heartTouch or onStop sets it again.
     */
    var type_="";
    var like_id=""

    /**
     * Scratch fields that the parse loop in learn_listingApi overwrites for each post. After a
     * refresh they hold the last post's values.
     */
    var id_ =""
    var type =""
    var api_pair_name =""
    var header =""
    var created_at =""
    var utc_time =""
    var created_time =""
    var image =""
    var curency_icon =""
    var like_count =""
    var view_count =""
    var title =""
    var fullname =""
    var curency_symbol =""
    var time_ago =""
    var percentage =""
    var description =""
    var like_status =""
    var share_url =""
    var view_status =""

    /**
     * Scratch fields that tradeClick fills from the matched market pair before copying them to the
     * bundle and preferences.
     */
    var price_length =""
    var amount_length =""
    var liq =""
    var liqname =""
    var compress_volume =""
    var pairname =""
    var fromPair =""
    var toPair =""
    var lastPrice =""
    var percentage_ =""
    var maker_fee =""
    var taker_fee =""
    var light_icon =""
    var coinName =""
    var high =""
    var low =""
    var volume =""
    var pairfullname =""
    var to_light_icon =""
    var to_fullname =""
    var favourite_status =""
    var min_trade_amount =""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater!!.inflate(R.layout.learn_fragment, container, false)


        commonclass= Commonclass()
        sharedPref = SharedPreference(activity as Context)

        // The !! throws if MarketFragment has no market_model_item list yet.
        clone_market_model_item= MarketFragment.getInstance().getInstance().market_model_item!!
        // An empty listener still makes the view clickable, so taps on this area are consumed here
        // and never reach views behind it.
        mView!!.findViewById<ConstraintLayout>(R.id.learn_head).setOnClickListener {

        }
        mView!!.findViewById<ImageView>(R.id.learnback).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // onCreateView already runs on the main thread, so runOnUiThread runs this block
        // immediately. The adapter therefore exists before learn_listingApi's response handler
        // calls learnAdapter!!.
        requireActivity().runOnUiThread {

            learnAdapter= LearnAdapter(learn_List, requireContext(),this)
            snapHelper.attachToRecyclerView(mView!!.findViewById(R.id.learn_recycler))
            mView!!.findViewById<RecyclerView>(R.id.learn_recycler).adapter = learnAdapter

        }

        learn_listingApi()

        mView!!.findViewById<ImageView>(R.id.learn_refresh).setOnClickListener {

            learn_listingApi()

        }


        mView!!.findViewById<ConstraintLayout>(R.id.leearn_full_cons).setOnClickListener {

        }

        requireActivity().runOnUiThread {
            mView!!.findViewById<RecyclerView>(R.id.learn_recycler).addOnScrollListener( object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Remember every post that has been scrolled into view
                    val position = getLastVisiblePosition(recyclerView)
                    if (position !in learn_List.indices) return
                    // onScrolled fires many times per fling, so the same id is put repeatedly. The
                    // dedup pass keeps the array at one entry per post, for example [3, 3, 5]
                    // becomes ["3", "5"].
                    post_array.put(learn_List[position].id_.toInt())
                    post_array= removeDuplicates(post_array)

                }

            })
        }


        return mView
    }
    /**
     * Compares entries by their getString form, so the int 7 and the string "7" count as the same
     * value. The first occurrence wins and order is kept. Every entry in the result is a string.
     */
    fun removeDuplicates(jsonArray: JSONArray): JSONArray {
        val uniqueSet = LinkedHashSet<String>()
        val resultArray = JSONArray()
        for (i in 0 until jsonArray.length()) {
            val value = jsonArray.getString(i)
            if (!uniqueSet.contains(value)) {
                uniqueSet.add(value)
                resultArray.put(value)
            }
        }
        return resultArray
    }
    // Helper function to get the last visible position
    fun getLastVisiblePosition(rv: RecyclerView?): Int {
        rv?.let {
            val layoutManager = it.layoutManager as? LinearLayoutManager
            layoutManager?.let {
                return it.findLastVisibleItemPosition()
            }
        }

        return 0
    }

    fun learn_listingApi() {
        // Shows a loader, which every response path closes. The success path closes it before
        // parsing begins.
        commonclass!!.loaderViewdd(requireContext())
        // Captured now so the error and failure callbacks close the loader with this activity,
        // rather than calling requireActivity later.
        val hostActivity = requireActivity()
        val extoken = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) "" else sharedPref!!.getPreferenz("an_ex_t")
        // When the stored "an_ex_t" preference is null or empty, jToken falls back to 50000.
        // Otherwise the stored string is parsed as an Int, which throws NumberFormatException if
        // it is not numeric.
        val jToken: Int = if (extoken.isNullOrEmpty())
            50000
        else
            Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
        val modelclass = Commonclass().userModal()!!
        modelclass.learn_list(commonclass!!.getJToken(jToken), "android",
            sharedPref!!.getID("loginId")!!, sharedPref!!.getToken("token")!!,  "Android"
        ).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        commonclass!!.clossDialogue(requireActivity())
                        // The body can be read only once. A null body makes the !! throw, and the
                        // catch below handles it.
                        val `object` = JSONObject(response.body()?.string()!!)
                        val status = `object`.optString("status")
                        val message = `object`.optString("message")
                        // optString returns the string form of the value, so both a JSON boolean
                        // true and the string "true" pass this check.
                        if (status=="true"){
                            // The list is cleared only on a true status, so a refused refresh
                            // keeps the posts already shown.
                            learn_List.clear()

                            // Must be set before the loop, because convertTime measures each
                            // post's age against utc_time.
                            utc_time = `object`.optString("utc_time")

                            // A missing result array throws here after the list has already been
                            // cleared. The catch then notifies the adapter, so the list shows
                            // empty.
                            val result =  `object`.optJSONArray("result")!!
                            for (i in 0 until result.length()) {
                                val object3 = result.optJSONObject(i)!!
                                id_ = object3.optString("id")
                                type = object3.optString("trade_status")
                                api_pair_name = object3.optString("pair_name")
                                header = object3.optString("header")
                                created_at = object3.optString("created_at")
                                created_time = object3.optString("created_time")
                                image = object3.optString("image")
                                curency_icon = object3.optString("icon")
                                view_count = object3.optString("view_count")
                                like_count = object3.optString("like_count")
                                title = object3.optString("title")
                                fullname = object3.optString("fullname")
                                percentage = object3.optString("percentage")
                                description = object3.optString("description")
                                like_status = object3.optString("like_status")
                                curency_symbol = object3.optString("currency_symbol")
                                share_url = object3.optString("seo_url")
                                view_status = object3.optString("view_status")
                                // The age is derived from created_at, while the model receives
                                // created_time as its own field.
                                time_ago=convertTime(created_at)



                                learn_List.add(
                                    LearnModel(
                                        id_,
                                        type ,
                                        api_pair_name ,
                                        header ,
                                        created_time,
                                        image ,
                                        curency_icon ,
                                        like_count ,
                                        view_count ,
                                        title ,
                                        fullname ,
                                        curency_symbol ,
                                        percentage ,
                                        description,
                                        like_status ,
                                        share_url ,
                                        time_ago ,
                                        view_status
                                    )
                                )
                            }

                            learnAdapter!!.notifyDataSetChanged()
                        }else{
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }



                    } catch (e: Exception) {
                        // Also catches a ParseException from convertTime. That stops the loop, but
                        // posts added before the bad one stay in the list and are shown by the
                        // notify below.
                        Log.e("learn_list", "e " + e)
                        learnAdapter?.notifyDataSetChanged()
                    }

                } else {
                    commonclass!!.clossDialogue(hostActivity)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                commonclass!!.clossDialogue(hostActivity)
            }

        })

    }
    /**
     * Sends a like or the viewed ids in the background, without a loader. Apart from a toast when
     * the status is not "true", errors and failures have no visible effect.
     */
    fun learn_initateApi() {

        val extoken = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) "" else sharedPref!!.getPreferenz("an_ex_t")
        val jToken: Int = if (extoken.isNullOrEmpty())
            50000
        else
            Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
        val modelclass = Commonclass().userModal()!!
        modelclass.learn_initiate(commonclass!!.getJToken(jToken), "android",
            sharedPref!!.getID("loginId")!!, sharedPref!!.getToken("token")!!,
            type_, if (type_=="1"){like_id}else{post_array}
        ).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val `object` = JSONObject(response.body()?.string()!!)
                        val status = `object`.optString("status")
                        val message = `object`.optString("message")
                        if (status=="true"){
                            val object2 = `object`.optJSONObject("data")!!
                            object2.optString("accessToken")




                        }else{
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }



                    } catch (e: Exception) {
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

        })

    }

    /**
     * Both strings are parsed with the same pattern and default time zone, so the zone cancels out
     * of the difference. Units are floor-divided, and a month is counted as 30 days. For example,
     * a 10-day gap gives cDays 10, cWeeks 1 and cMonths 0, so the result is "1 week ago". A 45-day
     * gap gives "1 month ago".
     */
    fun convertTime(timestamp: String): String {

        val inputDateString = utc_time
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = formatter.parse(timestamp)!!
        val dataPast1 = date
        // utc_time comes from the last successful listing response. A string that is empty or does
        // not match the pattern makes parse throw ParseException.
        val dataNow1 = formatter.parse(inputDateString)!!
        var diff = dataNow1.time - dataPast1.time
        var cSeconds = diff / 1000
        var cMinutes = cSeconds / 60
        var cHours = cMinutes / 60
        var cDays = cHours / 24
        var cWeeks = cDays / 7
        var cMonths = cDays / 30
        val holdTime = if (cMonths > 0) {
            if (cMonths>1){
                cMonths.toString() + " " + "months"
            }else{
                cMonths.toString() + " " + "month"
            }

        } else if (cWeeks > 0) {
            if (cWeeks>1){
                cWeeks.toString() + " " + "weeks"
            }else{
                cWeeks.toString() + " " + "week"
            }

        } else if (cDays > 0) {
            if (cDays>1){
                cDays.toString() + " " + "days"
            }else{
                cDays.toString() + " " + "day"
            }
        } else if (cHours > 0) {
            if (cHours>1){
                cHours.toString() + " " + "hours"
            }else{
                cHours.toString() + " " + "hour"
            }
        } else {
            // Everything under an hour falls through to here, including gaps under a minute ("0
            // minute ago") and negative gaps when a post is later than utc_time (for example "-5
            // minute ago").
            if (cMinutes>1){
                cMinutes.toString() + " " + "minutes"
            }else{
                cMinutes.toString() + " " + "minute"
            }
        }
        println("$holdTime ago")
        return "$holdTime ago"

    }

    /**
     * Sets type_ and like_id before sending, since learn_initateApi reads both from fields. type_
     * then stays "1" until onStop resets it.
     */
    override fun heartTouch(position: Int) {

        type_ ="1"
        like_id =learn_List[position].id_

        Log.d("like_id","like "+like_id)
        learn_initateApi()
    }

    /**
     * Runs each time the fragment stops. Because post_array is not cleared, every later stop
     * resends all ids collected so far.
     */
    override fun onStop() {
        super.onStop()

        type_ ="0"
        learn_initateApi()
    }

    override fun getClickPosition(position: Int) {

    }

    /**
     * Matches the post's pair_name against the market data and opens the trade screen for the
     * first match in each group. The outer loop starts at index 1, so group 0 is never searched.
     */
    override fun tradeClick(position: Int) {
        if (clone_market_model_item!!.isEmpty()) {
            clone_market_model_item= MarketFragment.getInstance().getInstance().market_model_item!!
        }
        if (!clone_market_model_item!!.isEmpty()){
            // Reads the post by position, so the position must be within learn_List, or the lookup
            // throws IndexOutOfBoundsException.
            pair_name = learn_List[position].pair_name
            for (i in 1 until clone_market_model_item!!.size) {
                for (j in 0 until clone_market_model_item!![i].data.size) {
                    if (clone_market_model_item!![i].data[j].pair_name == pair_name) {
                        // Each market field goes to both the bundle and preferences under the same
                        // key. Some keys differ from the source field, for example perchange is
                        // stored as "percentage" and light_icon as "coinImage".
                        price_length = clone_market_model_item!![i].data[j].price_length
                        intent.putString("price_length", price_length)
                        sharedPref!!.settabs("price_length", price_length)
                        amount_length = clone_market_model_item!![i].data[j].amount_length
                        intent.putString("amount_length", amount_length)
                        sharedPref!!.settabs("amount_length", amount_length)
                        liq = clone_market_model_item!![i].data[j].liq
                        intent.putString("liq", liq)
                        sharedPref!!.settabs("liq", liq)
                        liqname = clone_market_model_item!![i].data[j].liqname
                        intent.putString("liqname", liqname)
                        sharedPref!!.settabs("liqname", liqname)
                        compress_volume = clone_market_model_item!![i].data[j].compress_volume
                        intent.putString("compress_volume", compress_volume)
                        sharedPref!!.settabs("compress_volume", compress_volume)
                        pairname = clone_market_model_item!![i].data[j].pair_name
                        intent.putString("pairname", pairname)
                        sharedPref!!.settabs("pairname", pairname)
                        fromPair = clone_market_model_item!![i].data[j].from_symbol
                        intent.putString("fromPair", fromPair)
                        sharedPref!!.settabs("fromPair", fromPair)
                        toPair = clone_market_model_item!![i].data[j].to_symbol
                        intent.putString("toPair", toPair)
                        sharedPref!!.settabs("toPair", toPair)
                        lastPrice = clone_market_model_item!![i].data[j].lastprice
                        intent.putString("lastPrice", lastPrice)
                        sharedPref!!.settabs("lastPrice", lastPrice)
                        percentage_ = clone_market_model_item!![i].data[j].perchange
                        intent.putString("percentage", percentage_)
                        sharedPref!!.settabs("percentage", percentage_)
                        maker_fee = clone_market_model_item!![i].data[j].maker_fee
                        intent.putString("makerFee", maker_fee)
                        sharedPref!!.settabs("makerFee", maker_fee)
                        taker_fee = clone_market_model_item!![i].data[j].taker_fee
                        intent.putString("takerFee", taker_fee)
                        sharedPref!!.settabs("takerFee", taker_fee)
                        light_icon = clone_market_model_item!![i].data[j].light_icon
                        intent.putString("coinImage", light_icon)
                        sharedPref!!.settabs("coinImage", light_icon)
                        coinName = clone_market_model_item!![i].data[j].pair_name
                        intent.putString("coinName", coinName)
                        sharedPref!!.settabs("coinName", coinName)
                        high = clone_market_model_item!![i].data[j].high
                        intent.putString("high", high)
                        sharedPref!!.settabs("high", high)
                        low = clone_market_model_item!![i].data[j].low
                        intent.putString("low", low)
                        sharedPref!!.settabs("low", low)
                        volume = clone_market_model_item!![i].data[j].volume
                        intent.putString("volume", volume)
                        sharedPref!!.settabs("volume", volume)
                        pairfullname = clone_market_model_item!![i].data[j].pairfullname
                        intent.putString("pairfullname", pairfullname)
                        sharedPref!!.settabs("pairfullname", pairfullname)
                        to_light_icon = clone_market_model_item!![i].data[j].to_light_icon
                        intent.putString("to_light_icon", to_light_icon)
                        sharedPref!!.settabs("to_light_icon", to_light_icon)
                        to_fullname = clone_market_model_item!![i].data[j].to_fullname
                        intent.putString("to_fullname", to_fullname)
                        sharedPref!!.settabs("to_fullname", to_fullname)
                        favourite_status = clone_market_model_item!![i].data[j].favourite_status
                        intent.putString("favourite_status", favourite_status)
                        sharedPref!!.settabs("favourite_status", favourite_status)
                        min_trade_amount = clone_market_model_item!![i].data[j].min_trade_amount
                        intent.putString("min_trade_amount", min_trade_amount)
                        sharedPref!!.settabs("min_trade_amount", min_trade_amount)
                        // The back stack is popped, then a new MarketTradeHomeFragment carrying
                        // the bundle replaces android.R.id.content and is added to the back stack.
                        val fragment: Fragment = MarketTradeHomeFragment()
                        (context as FragmentActivity?)!!.supportFragmentManager.beginTransaction()
                            .remove(fragment).commit()
                        (context as FragmentActivity?)!!.supportFragmentManager.popBackStack()
                        val fragment1: Fragment = MarketTradeHomeFragment()
                        fragment1.arguments = intent
                        (context as FragmentActivity?)!!.supportFragmentManager.beginTransaction()
                            .replace(android.R.id.content, fragment1).addToBackStack(null).commit()
                        // Ends only the scan of the current group. The outer loop still goes on to
                        // later groups.
                        break
                    }
                }
            }
        }

    }



    /**
     * Returns true when called within threshold milliseconds of the last call that returned false.
     * Only those calls move lastClickTime, so the window is measured from the first accepted tap.
     * For example, after an accepted tap at 5000 ms, a tap at 5600 is rejected and a tap at 6100
     * is accepted. elapsedRealtime keeps counting while the device sleeps and is unaffected by
     * clock changes.
     */
    fun isDoubleTap(threshold: Long = 1000L): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        return if (currentTime - lastClickTime < threshold) {
            true
        } else {
            lastClickTime = currentTime
            false
        }
    }
    private var lastClickTime: Long = 0
    /**
     * Shares only when the tap is not within one second of the last accepted share.
     */
    override fun shareLink(position: Int,url:String) {
        if (!isDoubleTap()) {
            // Handle the click event here
            shareUrlWithScreenshot(url)
        }
    }

    fun shareUrlWithScreenshot(url: String) {
        // Capture a screenshot
        val rootView = requireActivity().window.decorView.rootView
        // Captures the whole window, including system bar areas that fall inside the decor view.
        // takeScreenshot returns null when the view is no taller than its crop, and the !! below
        // then throws.
        val bitmap = takeScreenshot(rootView)

        // Save the screenshot to a file
        val imageUri: Uri? = saveScreenshotToFile(requireActivity(), bitmap!!)
        // A null Uri means saving or resolving the file failed, so nothing is shared.
        if (imageUri == null) {
            return
        }

        // Create the share intent
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            putExtra(Intent.EXTRA_TEXT, url)
            // Lets the app the user picks read the FileProvider content Uri, which it could not
            // otherwise open.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Start the share activity
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Draws the view into an ARGB_8888 bitmap, then drops a band of 145 dp from the top. For
     * example, at density 3.0 the crop is 435 px, so a 2400 px-tall view yields a 1965 px-tall
     * image. A zero width or height makes createBitmap throw IllegalArgumentException.
     */
    private fun takeScreenshot(view: View): Bitmap? {
        // Get the dimensions of the view
        val width = view.width
        val height = view.height

        // Create a bitmap with the same dimensions
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // Draw the view's content into the bitmap
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        // Define how much height to crop, scaled by the screen density
        val scale = view.context.resources.displayMetrics.density // Get density scale
        val cropAmount = (145 * scale).toInt()

        // Return the cropped bitmap
        return if (bitmap.height > cropAmount) {
            Bitmap.createBitmap(bitmap, 0, cropAmount, bitmap.width, bitmap.height - cropAmount)
        } else {
            null // Return null if there's nothing left to show
        }
    }

    /**
     * Writes a PNG to a Screenshots folder in the cache directory, with a millisecond timestamp in
     * the file name so successive shares do not collide. The quality argument has no effect for
     * PNG.
     */
    private fun saveScreenshotToFile(context: Context, bitmap: Bitmap): Uri? {
        val cachePath = File(context.cacheDir, "Screenshots")
        if (!cachePath.exists()) {
            cachePath.mkdirs()
        }
        val file = File(cachePath, "screenshot_${System.currentTimeMillis()}.png")
        try {
            file.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
                it.close()
            }
            // getUriForFile throws IllegalArgumentException unless a FileProvider with the
            // authority packageName plus ".provider" exposes this cache path. The catch below then
            // logs the error and null is returned.
            return FileProvider.getUriForFile(requireContext(), "${requireActivity().packageName}.provider", file)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("returnScreenz","e "+e)
        }
        return null
    }


}
