/*
 * Shows the signed-in user's referral page. It loads the referral link, referral code, commission
 * percentage and referral count, a list of referred friends, and a list of commissions grouped by
 * currency, and it lets the user copy or share the link. onCreate wires the views and always calls
 * mGetprofile. It calls refer and referTrade only when the stored login status is "true";
 * otherwise it sends the user to LoginActivity. Each of the three requests posts user_id and token
 * as a JSON body through the shared Volley queue and fills views in its response listener.
 * share_referlink stays null until mGetprofile succeeds, and every share button checks it first.
 */
package com.application.koinbazar.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.ReferHistoryAdapter
import com.application.koinbazar.Adapter.ReferTradeAdapter
import com.application.koinbazar.Adapter.ViewpagerAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.FaqModel
import com.application.koinbazar.model.ReferalCurrencyModel
import com.application.koinbazar.model.ReferalHistoryModel
import com.application.koinbazar.model.ReferalTradeModel
import com.application.koinbazar.model.SwiperModel

import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * One screen holds two tab panels (friends and commissions), a slide pager with a dot indicator,
 * and a row of share targets. Request callbacks write straight into this activity's views and
 * lists.
 */
class ReferralLinkActivity : AppCompatActivity() {

    /**
     * Three static slides are added in onCreate, and their count decides how many dots are drawn.
     */
    private lateinit var models: ArrayList<SwiperModel>
    /**
     * Written only by the spinner listener in loadSpinner.
     */
    var selectedcoin: String? = null
    private lateinit var adapter: ViewpagerAdapter
    private lateinit var viewPager: ViewPager
    var sliderDotspanel: LinearLayout? = null
    /**
     * Equals adapter.count after onCreate and bounds both dot loops.
     */
    private var dotscount: Int = 0
    /**
     * This field and the five below are reset to 0.0 at the start of each referTrade. Of them,
     * only total is written again, and it holds the latest merged per-currency sum rather than a
     * grand total.
     */
    var amount: Double? = 0.0
    var Kbc: Double? = 0.0
    var totalKbc: Double? = 0.0
    var totalmmit: Double? = 0.0
    var totalshib: Double? = 0.0
    var total: Double? = 0.0
    /**
     * The three lists are created in onCreate. Request callbacks clear and refill them, so the
     * callbacks depend on onCreate having run first.
     */
    var refer_list: ArrayList<ReferalHistoryModel>? = null
    var refer_trade: ArrayList<ReferalTradeModel>? = null
    var refer_currency: ArrayList<ReferalCurrencyModel>? = null
    var ref_adapter: ReferHistoryAdapter? = null
    var trade_adapter: ReferTradeAdapter? = null
    /**
     * The referral URL from mGetprofile. While it is null, every share button in onCreate does
     * nothing.
     */
    var share_referlink: String? = null
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var listadapter: sampleList? = null
    var titleList: ArrayList<String>? = null
    var checkEmailList: LinkedHashSet<ReferalHistoryModel>? = null
    /**
     * Filled from the "getpush" extra in onResume. The value "yes" makes back navigation open
     * HomeActivity instead of simply finishing.
     */
    var is_from_push :String=""
    var checkTradeList: ArrayList<ReferalTradeModel> = ArrayList()

    var faqlist: ArrayList<FaqModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves the screen orientation to the system.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.layout_referral)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.setLocale(this, Locale.ENGLISH)
        viewPager =findViewById(R.id.vpIntroSlider)
        sliderDotspanel = findViewById<LinearLayout>(R.id.slider_dots)
        // A light status bar is requested when no theme is stored or the stored theme is "light".
        // For any other value, the decor flags are left as they are.
        val theme = sharedPref!!.getthme("theme")
        val isNullOrEmpty = theme.isNullOrEmpty()
        if (isNullOrEmpty) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

        } else {
            if (sharedPref!!.getthme("theme") == "light") {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        }
        // This runs the network check once here, and onResume runs it again and registers the
        // result.
        commonclass!!.networkCheck(this)
        loadSpinner()
        // Called before the login check, so the referral details request is sent even when the
        // user is then sent to login.
        mGetprofile()
        // The lists must exist before refer and referTrade run. Volley delivers responses on the
        // main thread after onCreate returns, so their callbacks always find them.
        refer_list = ArrayList()
        refer_trade = ArrayList()
        refer_currency = ArrayList()
        // Initial tab state: the friends tab is highlighted and its panel is shown, and the
        // commission panel is hidden.
        findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.grey))
        findViewById<ConstraintLayout>(R.id.refer_com_lay).setVisibility(View.VISIBLE)
        findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).setVisibility(View.GONE)
        val isloginback = sharedPref!!.getloginstatus("loginstatus")
        // Only the exact string "true" counts as logged in. Otherwise the "loginback" flag is set
        // and this screen finishes before the login screen starts.
        if (isloginback == "true") {
            refer()
            referTrade()
        } else {
            sharedPref!!.setIsloggedout("loginback",true)
            finish()
            startActivity(Intent(this,LoginActivity::class.java))
        }
        // Each tap re-sends the friends request. refer clears refer_list before refilling it, so
        // repeated taps replace the rows instead of adding to them.
        findViewById<TextView>(R.id.ref_com_hd_txt).setOnClickListener(View.OnClickListener {
            findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.grey))
            findViewById<ConstraintLayout>(R.id.refer_com_lay).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).setVisibility(View.GONE)

            refer()
        })
        // Each tap re-sends the commission request. referTrade clears both trade lists and resets
        // the totals first.
        findViewById<TextView>(R.id.ref_trade_txt).setOnClickListener(View.OnClickListener {
            findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.grey))
            findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<ConstraintLayout>(R.id.refer_com_lay).setVisibility(View.GONE)
            findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).setVisibility(View.VISIBLE)
            referTrade()
        })
        findViewById<ImageView>(R.id.copy).setOnClickListener(View.OnClickListener { copyText() })
        // The code row and its icon both copy the saved referral code, not the link.
        findViewById<RelativeLayout>(R.id.refercodelay).setOnClickListener(View.OnClickListener { refercopyText() })
        findViewById<ImageView>(R.id.refer_codeimj).setOnClickListener(View.OnClickListener { refercopyText() })
        findViewById<TextView>(R.id.history).setOnClickListener(View.OnClickListener { startActivity(Intent(this,ReferalHistoryActivity::class.java)) })
        models = ArrayList()
        faqlist = ArrayList()
        // The slides use string resources, so their text follows the locale set above.
        models.add(SwiperModel(R.drawable.referone, getString(R.string.tittle), getString(R.string.des)))
        models.add(SwiperModel(R.drawable.refertwo,getString(R.string.refertwo), getString(R.string.twodes)))
        models.add(SwiperModel(R.drawable.referthree,getString(R.string.referthree), getString(R.string.threedes)))

        adapter = ViewpagerAdapter(models, this)
        viewPager.adapter = adapter
        findViewById<ImageView>(R.id.bankdetails_back).setOnClickListener(View.OnClickListener {
            if(is_from_push=="yes"){
                startActivity(Intent(this,HomeActivity::class.java))
            }else{
                sharedPref!!.setIntData("position",-1)
                overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                finish()
            }
        })
        // Padding is given in raw pixels, 30 on the left and right.
        viewPager.setPadding(30, 0, 30, 0)
        dotscount = adapter.count
        // One ImageView per slide is created and added to the dot panel with 8-pixel side margins.
        val dots = arrayOfNulls<ImageView>(dotscount)
        try {
            for (i in 0 until dotscount) {
                dots[i] = ImageView(this)
                dots[i]!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot))
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(8, 0, 8, 0)
                sliderDotspanel!!.addView(dots[i], params)
            }
            // Marks the first dot active to match the pager's starting page. With zero slides this
            // index would throw, and the catch below swallows it.
            dots[0]?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot))
        } catch (ignore: Exception) {
        }
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every dot is reset to inactive, then the dot at position is set active. For example,
            // moving to page 2 leaves only dots[2] active.
            override fun onPageSelected(position: Int) {
                try {
                    for (i in 0 until dotscount) {
                        dots[i]?.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@ReferralLinkActivity,
                                R.drawable.non_active_dot
                            )
                        )
                    }
                } catch (ignore: Exception) {
                }
                dots[position]?.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ReferralLinkActivity,
                        R.drawable.active_dot
                    )
                )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        findViewById<ImageView>(R.id.twitr).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                shareTwitter(share_referlink!!)
            }
        })
        findViewById<ImageView>(R.id.whatsapp).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                // The fixed label and the link are joined with a space by shareWhatsapp.
                shareWhatsapp(this, "KoinBX", share_referlink!!)

            }
        })
        findViewById<ImageView>(R.id.gmail).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                shareGmail(share_referlink!!)
            }
        })
        findViewById<ImageView>(R.id.fb).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                shareFacebook(this, "KoinBX", share_referlink!!)
            }
        })
        findViewById<ImageView>(R.id.tel).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                shareTelegram(share_referlink!!)
            }
        })
        // A plain text ACTION_SEND carrying the link, started without an explicit target app.
        findViewById<ImageView>(R.id.share).setOnClickListener(View.OnClickListener {
            if (share_referlink != null) {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.putExtra(Intent.EXTRA_TEXT,share_referlink!!)
                sharingIntent.type = "text/plain"
                startActivity(sharingIntent)
            }
        })


    }

    /**
     * When the package check passes, the send intent targets the Gmail package directly. Otherwise
     * the same intent is tried inside try/catch, and a failed start only shows a toast.
     */
    fun shareGmail(msg: String) {
        val gmailPackage = "com.google.android.gm"
        if(isAppAvailable(applicationContext,gmailPackage)){
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.setPackage("com.google.android.gm")
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg)
            startActivity(shareIntent)
        }
        else{
            try{
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.setPackage("com.google.android.gm")
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg)
                startActivity(shareIntent)
            }catch (e : Exception){
                Toast.makeText(this,"Gmail not Installed",Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Same shape as shareGmail, but a failed start also shows a toast and opens a web page through
     * openWebPage.
     */
    fun shareTelegram(msg: String) {
        val telegramPackage = "org.telegram.messenger"
        if(isAppAvailable(applicationContext,telegramPackage)){
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.setPackage("org.telegram.messenger")
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg)
            startActivity(shareIntent)
        }else{
            try{
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.setPackage("org.telegram.messenger")
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg)
                startActivity(shareIntent)
            }catch (e : Exception){
                Toast.makeText(this,"Telegram not Installed",Toast.LENGTH_SHORT).show()
                openWebPage("https://web.tel.onl")
            }

        }

    }

    /**
     * Any failure to parse or start the view intent is swallowed, so the caller gets no signal.
     */
    fun openWebPage(url: String) {
        try{
            val webpage: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        }catch (e : Exception){

        }

    }
    /**
     * API 33 and later need the PackageInfoFlags overload of getPackageInfo, while older versions
     * take the int flag. A missing package throws NameNotFoundException, which maps to false.
     */
    fun isWhatsAppInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo("com.whatsapp",PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES.toLong()))
            } else {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            }
            true
        } catch (e: PackageManager.NameNotFoundException) {
           false
        }
    }


    /**
     * The extra text is text, a space, then url. For example, text "A" with url "u" sends "A u".
     * The activity argument is not read; a start failure shows a toast.
     */
    fun shareWhatsapp(activity: Activity, text: String, url: String) {
       var shareIntent = Intent(Intent.ACTION_SEND);
        shareIntent.type = "text/plain";
        shareIntent.putExtra(Intent.EXTRA_TEXT, text +" "+url);
        shareIntent.setPackage("com.whatsapp");
        try{
            startActivity(shareIntent);
        }catch (e : Exception){
            Toast.makeText(this,"Whatsapp not Installed",Toast.LENGTH_SHORT).show()

        }
    }


    /**
     * Lists every activity that accepts the send intent and pins it to the first one whose package
     * name contains the Facebook package. With no match, it opens the web sharer with url appended
     * as it is.
     */
    fun shareFacebook(activity: Activity, text: String, url: String) {
        var shareIntent = Intent(Intent.ACTION_SEND);
        shareIntent.type = "text/plain";
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url))

        var appFound = false;
        var packManager = activity.packageManager
        // Flag 0 asks for all matching activities without filtering to default-category ones.
        var resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
        for (i in resolvedInfoList) {
            var packageName = i.activityInfo.packageName;
            if (packageName.contains("com.facebook.katana")) {
                appFound = true;
                var activity = i.activityInfo;
                var name = ComponentName(activity.applicationInfo.packageName, activity.name)
                // The launcher category is added only when a matching Facebook activity was found,
                // just before that component is set.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setComponent(name);
                break;
            }
        }

        if (!appFound) {
            var uriUrl= "https://www.facebook.com/sharer/sharer.php?u=" + url
            var shareUri: Intent =  Intent(Intent.ACTION_VIEW, Uri.parse(uriUrl));
            activity.startActivity(shareUri);
        } else {

            activity.startActivity(shareIntent);
        }

    }

    /**
     * Pins the send intent to the first resolved activity whose package starts with the Twitter
     * package. Otherwise it opens the web tweet intent with the message URL-encoded and then shows
     * a toast.
     */
    private fun shareTwitter(message: String) {
        val tweetIntent = Intent(Intent.ACTION_SEND)
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message)
        tweetIntent.type = "text/plain"
        val packManager = getPackageManager()
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
        // same ones an implicit start would reach.
        val resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY)
        var resolved = false
        for (resolveInfo in resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                resolved = true
                break
            }
        }
        if (resolved) {
            startActivity(tweetIntent)
        } else {
            val i = Intent()
            i.putExtra(Intent.EXTRA_TEXT, message)
            i.action = Intent.ACTION_VIEW
            i.data = Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(message))
            startActivity(i)
            Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Encodes for a URL query using UTF-8. For example, "a b&c" becomes "a+b%26c". If UTF-8 were
     * unsupported, the empty string would be returned.
     */
    private fun urlEncode(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * Returns true when the package manager knows the package. A null appName throws at the
     * non-null assertion, and that is caught like any other failure, so it returns false.
     */
    fun isAppAvailable(context: Context, appName: String?): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(appName!!, 1)
            true
        } catch (ignored: Exception) {
            false
        }
    }


    override fun onResume() {
        super.onResume()
        // Any exception from reading the extra or registering the network check is ignored.
        try {
            // getStringExtra returns null when "getpush" is absent, and is_from_push is then "".
            // The network callback is registered either way.
            is_from_push =intent.getStringExtra("getpush") ?: ""
            commonclass!!.networkCheck(this).register()
        }catch (e :Exception){

        }

    }

    /**
     * Shows the loader, then posts user_id and token to the referral details endpoint. On success
     * it fills the link, commission, count and code views. It also saves myReferId to preferences
     * under "u_myReferId", which refercopyText reads, and to the shared referid.
     */
    fun mGetprofile() {
        commonclass!!.loaderViewdd(this)

        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        val mRequestBody = postParam.toString()
        val REFERAL_DETAILS = Api.REFERAL_DETAILS
        // The empty JSONObject passed as the body argument is not what gets sent, because getBody
        // below returns mRequestBody.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST,
            REFERAL_DETAILS,
            JSONObject(),
            Response.Listener<JSONObject> { response ->
                if (response != null) {
                    commonclass!!.clossDialogue(this)
                    try {
                        commonclass!!.clossDialogue(this)
                        // All five values are read before anything is assigned. A missing key
                        // throws JSONException here, so nothing is updated and share_referlink
                        // stays null.
                        val data = response.getJSONObject("data")
                        val referalUrl = data.getString("referalUrl")
                        val referCommissionPercentage = data.getString("referCommissionPercentage")
                        val result = data.getString("referalcount")
                        val myReferId = data.getString("myReferId")
                        sharedPref!!.setuserinfo("u_myReferId", myReferId)
                        referid = myReferId
                        share_referlink = referalUrl
                        findViewById<TextView>(R.id.linktext).text = referalUrl
                        findViewById<TextView>(R.id.ref_comision_percentage).text =
                            "$referCommissionPercentage%"
                        findViewById<TextView>(R.id.ref_count_txt).text = result
                        findViewById<TextView>(R.id.refer_id).text =
                            "Your Referral code: $myReferId"


                    } catch (ignored: Exception) {
                        commonclass!!.clossDialogue(this)

                    }
                }
            },
            Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this@ReferralLinkActivity)
                // Every Volley error, whatever its cause, closes the loader and shows the same
                // toast.
                Toast.makeText(
                    this@ReferralLinkActivity,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
            }
        ) {
            override fun getBodyContentType(): String? {
                return "application/json; charset=utf-8"
            }

            // Sends the user_id and token JSON as UTF-8 bytes with the content type set above.
            override fun getBody(): ByteArray {
                return mRequestBody.toByteArray(Charsets.UTF_8)
            }

            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String> {
                // kb-type is always "android". kb-token is added only when the "an_jt_status"
                // preference equals "1". getJToken then gets an_ex_t parsed as an int, or 50000
                // when an_ex_t is empty. For example, an_ex_t "3000" gives getJToken(3000), and a
                // non-numeric an_ex_t throws at toInt.
                val headers = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers.put("kb-type", "android")

                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            headers.put("kb-type", "android")
                        }
                    } else {
                        headers.put("kb-type", "android")
                    }
                } else {
                    headers.put("kb-type", "android")
                }
                return headers
            }

        }
        // The timeout argument here is 0 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(this)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Posts user_id and token to the referred-friends endpoint. It shows no loader itself but
     * calls clossDialogue on success and error, so it closes the loader commonclass opened in
     * mGetprofile.
     */
    fun refer() {
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        val mRequestBody = postParam.toString()
        val REFERRAL_FRIENDS = Api.REFERRAL_FRIENDS
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST,
            REFERRAL_FRIENDS,
            JSONObject(),
            Response.Listener<JSONObject> { response ->
                try {
                    // Cleared before parsing, so a failed parse leaves the list empty while the
                    // RecyclerView keeps its old adapter.
                    refer_list!!.clear()
                    // getJSONArray throws when "data" is missing or not an array. The outer catch
                    // then swallows it, and neither the list nor the empty-state views change.
                    val data_array = response!!.getJSONArray("data")
                    if (data_array.length() > 0) {
                        commonclass!!.clossDialogue(this)
                        try {
                            findViewById<TextView>(R.id.ref_recycl_nodata).visibility =
                                View.GONE
                            findViewById<ImageView>(R.id.ref_recycl_nodataimj).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.ref_recycl).visibility =
                                View.VISIBLE
                            for (i in 0 until data_array.length()) {
                                val data = data_array.getJSONObject(i)
                                val email = data.getString("email")
                                val createdAt = data.getString("createdAt")
                                val status = data.getString("status")
                                // Each row stores email, createdAt and status, and the third and
                                // fifth constructor arguments are passed empty.
                                refer_list!!.add(
                                    ReferalHistoryModel(email, createdAt, "", status, "")
                                )
                            }
                            // A new adapter and layout manager are set on every successful fetch
                            // instead of notifying the old adapter.
                            ref_adapter = ReferHistoryAdapter(refer_list!!, this)
                            findViewById<RecyclerView>(R.id.ref_recycl).layoutManager =
                                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                            findViewById<RecyclerView>(R.id.ref_recycl).adapter = ref_adapter
                        } catch (ignored: Exception) {
                            commonclass!!.clossDialogue(this)
                        }
                    } else {
                        // An empty array shows the no-data text and image and hides the list. This
                        // branch does not call clossDialogue.
                        findViewById<TextView>(R.id.ref_recycl_nodata).visibility =
                            View.VISIBLE
                        findViewById<ImageView>(R.id.ref_recycl_nodataimj).visibility =
                            View.VISIBLE
                        findViewById<RecyclerView>(R.id.ref_recycl).visibility =
                            View.GONE
                    }
                } catch (ignored: Exception) {
                }
            },
            Response.ErrorListener {
                commonclass!!.clossDialogue(this)
            }
        ) {
            override fun getBodyContentType(): String? {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return mRequestBody.toByteArray(Charsets.UTF_8)
            }

            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers.put("kb-type", "android")

                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            headers.put("kb-type", "android")
                        }
                    } else {
                        headers.put("kb-type", "android")
                    }
                } else {
                    headers.put("kb-type", "android")
                }
                return headers
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = Appclass.queue(this)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Posts user_id and token to the commission endpoint. It shows one row per commission and a
     * multi-line summary with one total per currency in cointxt.
     */
    fun referTrade() {
        // The totals are reset before the request so that values from an earlier fetch are not
        // carried into this one.
        Kbc = 0.0;total = 0.0;amount = 0.0;totalKbc = 0.0;totalshib = 0.0;totalmmit = 0.0
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        val mRequestBody = postParam.toString()
        val REFERRAL_COMMISION = Api.REFERRAL_COMMISION
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST,
            REFERRAL_COMMISION,
            JSONObject(),
            Response.Listener<JSONObject> { response ->
                refer_trade!!.clear()
                // refer_trade is cleared on the line above, and refer_currency here. Clearing both
                // keeps the summary from adding into an earlier fetch's sums.
                refer_currency!!.clear()
                // A reply without a "data" array is treated as an empty list.
                val data_array = response!!.optJSONArray("data") ?: JSONArray()
                if (data_array.length() > 0) {
                    commonclass!!.clossDialogue(this)
                    try {
                        findViewById<TextView>(R.id.ref_trade_recycl_nodata).visibility = View.GONE
                        findViewById<ImageView>(R.id.ref_trade_recycl_nodataimj).visibility =
                            View.GONE
                        findViewById<RecyclerView>(R.id.ref_trade_recycl).visibility = View.VISIBLE
                        for (i in 0 until data_array.length()) {
                            val data = data_array.getJSONObject(i)
                            // optString returns "" for a missing key, so every field is present,
                            // possibly empty.
                            val email = data.optString("email")
                            val status = data.optString("type")
                            val amount = data.optString("amount")
                            val currency = data.optString("currency")
                            val createdAt = data.optString("createdAt")
                            // Sum amounts of the same currency into one entry
                            if (refer_currency!!.any { it.name == currency }) {
                                // The entry for this currency is found by name. It is the same
                                // entry any() matched just above.
                                val coinIndex = refer_currency!!.indexOfFirst { it.name == currency }
                                // Must hold a decimal string, as must the incoming amount. An
                                // empty or non-numeric value makes BigDecimal throw, which jumps
                                // to the catch and leaves the rest of the array and the adapter
                                // unset.
                                val coinAmount = refer_currency!![coinIndex].amount
                                // Running sum per currency, kept as a string in the model.
                                // Example: stored "1.5" plus incoming "2.25" gives 3.75, stored as
                                // "3.75". The sum is exact in decimal and stored in plain form.
                                val sum = BigDecimal(coinAmount).add(BigDecimal(amount))
                                // Overwritten on each merge, so total ends as the last merged
                                // currency's sum, not a grand total.
                                total = sum.toDouble()
                                val amount = sum.toPlainString()
                                refer_currency!![coinIndex] = ReferalCurrencyModel(currency,amount)
                            } else {
                                // The first entry for a currency stores the raw amount string,
                                // without checking that it is a number.
                                refer_currency!!.add(ReferalCurrencyModel(currency, amount))
                            }
                            // This uses the row's own amount from the JSON, because the summed
                            // amount above is scoped to the if block. Each row shows what it
                            // earned, not the running total.
                            refer_trade!!.add(ReferalTradeModel(createdAt, email, amount, currency, status))
                        }

                        // Writes the merged currency list to standard output.
                        println("-----------Final----------" + refer_currency)
                        // The adapter is rebuilt with the freshly filled refer_trade on each
                        // successful response.
                        trade_adapter = ReferTradeAdapter(refer_trade!!, this)
                        findViewById<RecyclerView>(R.id.ref_trade_recycl).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.ref_trade_recycl).adapter = trade_adapter
                    } catch (ignored: Exception) {
                        commonclass!!.clossDialogue(this)

                    }
                } else {
                    // With no rows, the no-data views are shown and the trade list is hidden.
                    // refer_currency stays empty, so cointxt is not touched.
                    findViewById<TextView>(R.id.ref_trade_recycl_nodata).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ref_trade_recycl_nodataimj).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.ref_trade_recycl).visibility = View.GONE

                }
                println("size--->" + refer_currency!!.size)
                // cointxt is updated only when at least one currency was merged, so an empty reply
                // leaves the earlier summary text in place.
                if (refer_currency!!.size > 0) {
                    val size = refer_currency!!.size - 1
                    try {
                        var coinText = ""
                        // Builds one line per currency and puts a newline after every line except
                        // the last. For example, [("X","3.75"),("Y","1E+3")] gives "3.75 X\n1000
                        // Y". The text view is set on each pass, so it ends with the full string.
                        for (i in 0 until  refer_currency!!.size) {
                            val currency = refer_currency!![i].name
                            val price = refer_currency!![i].amount
                            if (size == i) {
                                coinText += BigDecimal(price).toPlainString() + " " + currency
                            } else {
                                coinText += BigDecimal(price).toPlainString() + " " + currency + "\n"
                            }
                            findViewById<TextView>(R.id.cointxt).text = coinText
                        }

                    } catch (ignored: Exception) {
                    }
                }
            },
            Response.ErrorListener {
                // Errors only close the loader. The lists were not cleared, because clearing
                // happens in the success listener.
                commonclass!!.clossDialogue(this)
            }
        ) {
            override fun getBodyContentType(): String? {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return mRequestBody.toByteArray(Charsets.UTF_8)
            }

            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers.put("kb-type", "android")

                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            headers.put("kb-type", "android")
                        }
                    } else {
                        headers.put("kb-type", "android")
                    }
                } else {
                    headers.put("kb-type", "android")
                }
                return headers
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = Appclass.queue(this)
        requestQueue.add(jsonObjectRequest)
    }



    /**
     * Checks for the Telegram package, then a second client package. If neither is installed, it
     * returns a web view intent; otherwise it returns a tg resolve intent. It only builds the
     * intent, and the caller must start it.
     */
    fun telegramIntent(context: Context): Intent {
        try {
            context.packageManager.getPackageInfo("org.telegram.messenger", 0)
        } catch (e: Exception) {
            try {
                context.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
            } catch (e1: java.lang.Exception) {
                return Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.telegram.me/" + "$")
                )
            }
        }
        try {
            return Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + "0"))
        } catch (e: Exception) {
        }
        return Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + "$"))
    }



    /**
     * Flag 0 only asks whether the package exists. A miss prints the stack trace and returns
     * false.
     */
    fun isAppInstalled(context: Context, packagename: String): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(packagename, 0)
            true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Fills the coin spinner from the coin_list array resource and keeps the chosen entry in
     * selectedcoin.
     */
    fun loadSpinner() {
        val statuslist =
            resources.getStringArray(R.array.coin_list)
        val adapter =
            ArrayAdapter(this@ReferralLinkActivity, android.R.layout.simple_spinner_item, statuslist)
        findViewById<Spinner>(R.id.coinspinner).adapter = adapter
        findViewById<Spinner>(R.id.coinspinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // The listener recolours the spinner's first child view black and looks up
            // selectedcoin by the same position in statuslist.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                (parent!!.getChildAt(0) as TextView).setTextColor(resources.getColor(R.color.black))
                selectedcoin = statuslist[position]
                findViewById<Spinner>(R.id.coinspinner).setSelection(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Copies whatever the link view currently shows, so before mGetprofile succeeds it copies the
     * layout's initial text.
     */
    fun copyText() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("note_copy", findViewById<TextView>(R.id.linktext).text.toString())
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }

    fun refercopyText() {
        // Reads the code from preferences, not from the view, so a code saved in an earlier
        // session can be copied before this screen's request returns. Nothing happens when no code
        // is stored.
        if (!sharedPref!!.getuserinfo("u_myReferId").isNullOrEmpty()) {
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("note_copy", sharedPref!!.getuserinfo("u_myReferId"))
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Referral code copied", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * super.onBackPressed runs first. The push case then opens HomeActivity; otherwise it resets
     * the stored "position" to -1 and finishes with the exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(is_from_push=="yes"){
            startActivity(Intent(this,HomeActivity::class.java))
        }else{
            sharedPref!!.setIntData("position",-1)
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }
    }

    /**
     * The getter builds a new HashMap on every access, with three category keys that each map to a
     * list of five names. Because it is a HashMap, iterating it does not follow insertion order.
     */
    object ExpandableListData {
        val data: HashMap<String, List<String>>
            get() {
                val expandableListDetail = HashMap<String, List<String>>()
                val cricket: MutableList<String> = ArrayList()
                cricket.add("MS.Dhoni")
                cricket.add("Sehwag")
                cricket.add("Shane Watson")
                cricket.add("Ricky Ponting")
                cricket.add("Shahid Afridi")
                val football: MutableList<String> = ArrayList()
                football.add("Cristiano Ronaldo")
                football.add("Lionel Messi")
                football.add("Gareth Bale")
                football.add("Neymar JR")
                football.add("David de Gea")
                val tennis: MutableList<String> = ArrayList()
                tennis.add("Roger Federer")
                tennis.add("Rafael Nadal")
                tennis.add("Andy Murray")
                tennis.add("Novak Jokovic")
                tennis.add("Sania Mirza")
                expandableListDetail["CRICKET PLAYERS"] = cricket
                expandableListDetail["FOOTBALL PLAYERS"] = football
                expandableListDetail["TENNIS PLAYERS"] = tennis
                return expandableListDetail
            }
    }

    companion object {
         /**
          * Static and shared by all instances of this activity. It is set from myReferId when a
          * mGetprofile response is parsed.
          */
         var referid: String? = null
    }
}
