/*
 * Displays two server-paged lists: referral commissions and trade commissions. It also shows the
 * user's referral ID and link, and lets the user copy the link. onCreate fires both POST requests
 * back to back through the queue from Appclass.queue. Each request has its own success callback,
 * which fills its own list and RecyclerView, so the responses can arrive in either order without
 * affecting each other. Two header TextViews act as tabs: they swap which result layout is visible
 * and which indicator bar is green.
 */
package com.application.koinbazar.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.ReferHistoryAdapter
import com.application.koinbazar.Adapter.ReferTradeAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ReferalHistoryModel
import com.application.koinbazar.model.ReferalTradeModel
import org.json.JSONObject

class ReferalHistoryActivity : AppCompatActivity() {
    /**
     * Rows are only ever appended here and never cleared, so each further call to refer() would
     * add its page after the earlier rows.
     */
    var refer_list: ArrayList<ReferalHistoryModel>? = null
    var refer_trade: ArrayList<ReferalTradeModel>? = null
    var id: String? = null
    var ref_adapter: ReferHistoryAdapter? = null
    var trade_adapter: ReferTradeAdapter? = null
    /**
     * Assigned in onCreate before either request is queued; the Volley callbacks and getHeaders
     * dereference these with !!.
     */
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_referal_history)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this)
        refer_list = arrayListOf()
        refer_trade = arrayListOf()
        // The starting tab state matches what the referral-commission tab listener sets: vi_1 is
        // green, vi_2 is grey, and only refer_com_lay is visible.
        findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.green))
        findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.grey))
        findViewById<ConstraintLayout>(R.id.refer_com_lay).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).visibility = View.GONE
        // Both loads start together on creation and do not depend on which tab is showing; the
        // hidden tab's list is filled in the background.
        refer()
        referTrade()
        // Tab switch: show referral commissions
        findViewById<TextView>(R.id.ref_com_hd_txt).setOnClickListener {
            findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.green))
            findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.grey))
            findViewById<ConstraintLayout>(R.id.refer_com_lay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).visibility = View.GONE
        }
        // Tab switch: show trade commissions
        findViewById<TextView>(R.id.ref_trade_txt).setOnClickListener {
            findViewById<View>(R.id.vi_1).setBackgroundColor(resources.getColor(R.color.grey))
            findViewById<View>(R.id.vi_2).setBackgroundColor(resources.getColor(R.color.green))
            findViewById<ConstraintLayout>(R.id.refer_com_lay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.refer_trade_com_lay).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.ref_id_tit).text = "Referral ID: " + ReferralLinkActivity.referid
        // The link is Api.REFERLINK with the referral ID appended; copyText reads this TextView,
        // so whatever is shown here is exactly what is copied.
        findViewById<TextView>(R.id.linktext).text = Api.REFERLINK+ReferralLinkActivity.referid
        findViewById<ImageView>(R.id.copy_refer).setOnClickListener {
            copyText()
        }
    }

    fun copyText() {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text is read from the view at click time rather than rebuilt, so it always matches
        // the displayed link; "note_copy" is only the clip's label.
        val clipData = ClipData.newPlainText("note_copy", findViewById<TextView>(R.id.linktext).text.toString())
        clipboardManager.setPrimaryClip(clipData)

        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }

    fun refer() {
        val json = JSONObject()
        // These paging fields request the first page (pageNum 0) of up to 10 rows, sorted
        // descending, with every search field left empty.
        json.put("pageNum","0")
        json.put("pageSize","10")
        json.put("search","")
        json.put("sortBy","1")
        json.put("sortOrder","desc")
        json.put("searchCol","")
        json.put("searchVal","")
        val requestBody = json.toString()
        val jsonRequest = JSONObject()
        // The empty jsonRequest is never sent, because getBody below is overridden to return
        // requestBody, the paging JSON built above.
        val finalJsonRequest = object : JsonObjectRequest(Request.Method.POST, Api.REFER_USER, jsonRequest, {
            val head_ob = it.optJSONArray("content")
            // If the response has no "content" array, nothing happens: clossDialogue is not called
            // and no adapter is attached.
            if (head_ob!=null)
            {
                commonclass!!.clossDialogue(this)
                try
                {
                    val count = head_ob.length()
                    var i = 0
                    while (i < count) {
                        val jsonObject = head_ob.getJSONObject(i)
                        val email = jsonObject.getString("email")
                        val status = jsonObject.getString("status")
                        val comm = jsonObject.getString("commission")
                        val dt = jsonObject.getString("updatedAt")
                        // The arguments go in the order email, date, commission, status, then an
                        // empty string, and this must match ReferalHistoryModel's constructor. For
                        // example,
                        // {"email":"a@x","status":"PAID","commission":"5","updatedAt":"t"} yields
                        // the model ("a@x","t","5","PAID","").
                        refer_list!!.add(ReferalHistoryModel(email,dt,comm,status,""))
                        i++
                    }

                    // The adapter is created only after every row parses. If getString throws
                    // partway through, the catch runs, the rows already added stay in refer_list,
                    // and ref_recycl never gets an adapter.
                    ref_adapter = ReferHistoryAdapter(refer_list!!,this)
                    findViewById<RecyclerView>(R.id.ref_recycl).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.ref_recycl).adapter = ref_adapter
                }
                catch (e: Exception) {
                    // This is reached when an element is not an object or is missing one of the
                    // four keys, since getJSONObject and getString throw in those cases.
                    commonclass!!.clossDialogue(this)
                    Toast.makeText(this, "Could not load referral history", Toast.LENGTH_LONG).show()
                }
            }

        }, {
            // On a network or HTTP error, this only calls clossDialogue; the user sees no message
            // and the list stays empty.
            commonclass!!.clossDialogue(this)
        }
        )  {

            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The token is read each time Volley asks for headers, so it uses whatever value
                // SharedPreference holds when the request is sent.
                params["Authorization"] = "Bearer " + sharedPref!!.getToken("token").toString()
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // This sets the initial timeout to 0 ms and keeps Volley's default retry count and backoff
        // multiplier.
        finalJsonRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        val requestQueue = Appclass.queue(this)
        requestQueue.add(finalJsonRequest)
    }

    /**
     * This follows the same request, parse and bind pattern as refer(), but it calls
     * Api.REFER_TRADE and fills refer_trade and ref_trade_recycl instead.
     */
    fun referTrade() {
        val json = JSONObject()
        json.put("pageNum","0")
        json.put("pageSize","10")
        json.put("search","")
        json.put("sortBy","1")
        json.put("sortOrder","desc")
        json.put("searchCol","")
        json.put("searchVal","")
        val requestBody = json.toString()
        val jsonRequest = JSONObject()
        val finalJsonRequest = object : JsonObjectRequest(Request.Method.POST, Api.REFER_TRADE, jsonRequest, {
            val head_ob = it.optJSONArray("content")
            if (head_ob!=null)
            {
                commonclass!!.clossDialogue(this)
                try
                {
                    val count = head_ob.length()
                    var i = 0
                    while (i < count) {
                        val jsonObject = head_ob.getJSONObject(i)
                        val email = jsonObject.getString("email")
                        // Each trade row carries two separate commission amounts, one under
                        // "commissionKBC" and one under "commissionUSDT". Both are read as
                        // strings.
                        val comm_kbc = jsonObject.getString("commissionKBC")
                        val comm_usdt = jsonObject.getString("commissionUSDT")
                        val dt = jsonObject.getString("updatedAt")
                        // The argument order here is date first, then email, then the two
                        // commissions, which differs from the order used in refer(). It must match
                        // ReferalTradeModel's constructor.
                        refer_trade!!.add(ReferalTradeModel(dt,email,comm_kbc,comm_usdt,""))
                        i++
                    }

                    // As in refer(), a parsing failure skips this block, so ref_trade_recycl shows
                    // nothing even if some rows were added to refer_trade.
                    trade_adapter = ReferTradeAdapter(refer_trade!!,this)
                    findViewById<RecyclerView>(R.id.ref_trade_recycl).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.ref_trade_recycl).adapter = trade_adapter
                }
                catch (e: Exception) {
                    commonclass!!.clossDialogue(this)
                    Toast.makeText(this, "Could not load trade commissions", Toast.LENGTH_LONG).show()
                }
            }

        }, {
            // This is the same silent error handling as in refer(): it only calls clossDialogue.
            commonclass!!.clossDialogue(this)
        }
        )  {

            // Kotlin's toByteArray() encodes the string as UTF-8, which matches the charset
            // declared in getBodyContentType.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = "Bearer " + sharedPref!!.getToken("token").toString()
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        finalJsonRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Both requests go onto the queue returned by Appclass.queue, so their callbacks run only
        // after each response has been delivered.
        val requestQueue = Appclass.queue(this)
        requestQueue.add(finalJsonRequest)
    }
}
