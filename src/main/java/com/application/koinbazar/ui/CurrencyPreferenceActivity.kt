/*
 * Shows a list of currency symbols the user can pick from, along with the currently saved currency
 * and its icon. onCreate applies the stored theme to the status bar, starts coinlistingAPI and
 * fills the current-currency label from SharedPreference. coinlistingAPI posts to Api.COINLIST
 * through a Volley queue held in a field. It shows a loader until the response or error arrives,
 * then hands the symbols to CurrencyPreference_Adapter. onDestroy stops that queue.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.CurrencyPreference_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.coinpreference
import kotlinx.android.synthetic.main.activity_currency_preference.*
import org.json.JSONObject

class CurrencyPreferenceActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Created on the first coinlistingAPI call and stopped and cleared in onDestroy, so one queue
     * serves every request made while this screen lives.
     */
    private var requestQueue: RequestQueue? = null

    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        setContentView(R.layout.activity_currency_preference)
        currencypref_recycler.setLayoutManager(LinearLayoutManager(this))

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        // Light status bar icons are set when the stored theme is "light" or when no theme is
        // stored; any other value keeps the window's default.
        val themee = sharedPref!!.getthme("theme")
        if (!themee.isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light")) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        coinpref_back.setOnClickListener {
            finish()
        }
        // The request runs asynchronously, so the currency label below is filled before the list
        // arrives.
        coinlistingAPI()

        // An unset currency shows "INR" text with the layout's default icon. "INR" and "BTC" get
        // their own icons, and any other stored code, for example "EUR", falls to the USD icon.
        val currency = sharedPref!!.getCurrency("currency")
        if (currency.isNullOrEmpty()) {
            inr_txt.text = "INR"
        } else {
            inr_txt.text = sharedPref!!.getCurrency("currency")
            if (sharedPref!!.getCurrency("currency").equals("INR")) {
                inr_img.setImageResource(R.drawable.inr_coin)
            } else if (sharedPref!!.getCurrency("currency").equals("BTC")) {
                inr_img.setImageResource(R.drawable.btc_coin)
            } else {
                inr_img.setImageResource(R.drawable.usd_coin)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the network check is registered again each time the screen
        // returns to the foreground.
        commonclass!!.networkCheck(this).register()
    }

    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }


    /**
     * Posts an empty JSON object. The loader opened here is closed on success, on a parsing
     * exception and on a Volley error.
     */
    private fun coinlistingAPI() {
        val coinlist = Api.COINLIST
        var coinlistarray = ArrayList<coinpreference>()
        commonclass!!.loaderViewdd(this)
        val body = JSONObject()
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, coinlist,
                body,
                Response.Listener { response: JSONObject? ->

                    if (response != null) {
                        try {
                            commonclass!!.clossDialogue(this)
                            response.optString("responseCode")
                            val jsonArray = response.optJSONArray("currencies")
                            // A missing "currencies" array leaves the list empty, and the adapter
                            // is still attached with no rows.
                            if (jsonArray != null) {
                                val len = jsonArray.length()
                                // Each entry's "symbol" becomes one row, in the array's order.
                                for (i in 0 until len) {
                                    val jObj = jsonArray.getJSONObject(i)
                                    val symbol = jObj.optString("symbol")
                                    coinlistarray.add(coinpreference(symbol))
                                }
                            }
                            currencypref_recycler.layoutManager = LinearLayoutManager(this@CurrencyPreferenceActivity, LinearLayoutManager.VERTICAL, false)
                            val adapter = CurrencyPreference_Adapter(coinlistarray, this@CurrencyPreferenceActivity)
                            currencypref_recycler.adapter = adapter

                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(this)
                        }

                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    commonclass!!.clossDialogue(this)

                }) {
            // kb-type is always "android". kb-token is added only when an_jt_status equals "1".
            // Its getJToken argument is the stored an_ex_t when present, so "300" gives
            // getJToken(300), and 50000 when an_ex_t is empty.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                var len = sharedPref!!.getPreferenz("an_jt_status")!!.length
                if (len > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }

                } else {
                    headers["kb-type"] = "android"
                }
                return headers
            }
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

        }
        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // One request queue is created on the first call and reused afterwards.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        requestQueue!!.add(jsonObjectRequest)
    }


}
