/*
 * Lists the user's support tickets and opens the ticket-creation screen. onCreate wires the back
 * and add buttons, and onResume calls showTickets on every return, so the list reloads after a new
 * ticket is made. showTickets clears ticketlist and posts a paging request that carries the stored
 * bearer token. On success it fills ticketlist from the "content" array and binds a new
 * TicketAdapter to the recycler. A loader dialog opens before each request, and both the success
 * and error callbacks close it.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.TicketAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TicketModel

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_support_ticket_listing.*

import org.json.JSONObject

class SupportTicketListing : AppCompatActivity() {
    lateinit var sharedPref: SharedPreference
    lateinit var commonclass: Commonclass
    /**
     * Shared between showTickets and the adapter it builds. It is cleared at the start of each
     * fetch, so repeated onResume calls do not stack duplicate rows.
     */
    val ticketlist: ArrayList<TicketModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_support_ticket_listing)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass.networkCheck(this)

        //---------- Back button function  -----------------------
        settingsback.setOnClickListener {
            finish()
        }

        //---------------- open the new ticket screen -----------------------
        add_ticket.setOnClickListener {
            startActivity(Intent(this, CreateTicket::class.java))
        }

    }

    /**
     * Fetching here rather than in onCreate lets a ticket created on the CreateTicket screen show
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        showTickets()
        commonclass.networkCheck(this).register()
    }

    //---------------- fetch tickets and list them -----------------------
    fun showTickets() {
        commonclass.loaderViewdd(this)
        ticketlist.clear()
        val weburl: String = Api.TICKET_LISTING
        val jsonObject: JSONObject = JSONObject()
        // Asks for the first page of at most ten tickets, most recently updated first, with no
        // search filter.
        jsonObject.put("pageNum", 0)
        jsonObject.put("pageSize", 10)
        jsonObject.put("search", "")
        jsonObject.put("sortBy", "updatedAt")
        jsonObject.put("sortOrder", "desc")
        jsonObject.put("searchCol", "")
        jsonObject.put("searchVal", "")
        val requestBody = jsonObject.toString()
        // Only an empty object is passed to the constructor. The bytes actually sent come from the
        // getBody override below, which encodes requestBody as UTF-8.
        var params: JSONObject? = JSONObject()

        val listingResponse =
            Response.Listener<JSONObject> { response ->
                if (response != null) {
                    commonclass.clossDialogue(this@SupportTicketListing)
                    val ticketarray = response.getJSONArray("content")

                    // An empty array shows the no-data view and a non-empty one hides it. The hide
                    // matters because the view may still be visible from an earlier failed load.
                    if (ticketarray.length() < 1) {
                        nodata.visibility = View.VISIBLE
                    } else {
                        nodata.visibility = View.GONE
                    }
                    if (ticketarray != null) {
                        for (i in 0 until ticketarray.length()) {
                            val obj = ticketarray.getJSONObject(i)
                            val subject = obj.getString("subject")
                            val updatedAt = obj.getString("updatedAt")
                            val refno = obj.getString("referenceNo")
                            val desc = obj.getString("description")
                            // The status arrives as an int and is stored as text. The TicketModel
                            // arguments go in the order subject, updatedAt, referenceNo, status,
                            // description.
                            val status = obj.getInt("status")
                            ticketlist.add(
                                TicketModel(
                                    subject,
                                    updatedAt,
                                    refno,
                                    status.toString(),
                                    desc
                                )
                            )
                        }
                        // The layout manager and adapter are replaced on every successful fetch
                        // rather than notified of changes. For example, three tickets give a new
                        // adapter over a three-item list.
                        ticket_recycler.layoutManager =
                            LinearLayoutManager(
                                this@SupportTicketListing,
                                LinearLayoutManager.VERTICAL,
                                false
                            )
                        val adapter = TicketAdapter(ticketlist, this@SupportTicketListing)
                        ticket_recycler.adapter = adapter

                    }

                }
            }

        // Closes the loader, so it does not stay open after a network failure, and shows the
        // no-data view.
        val errorlistingResponse =
            Response.ErrorListener { error ->
                commonclass.clossDialogue(this@SupportTicketListing)
                nodata.visibility = View.VISIBLE
            }

        val stringRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Request.Method.POST, weburl, params,
                listingResponse, errorlistingResponse
            ) {

                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    // getHeaders reads the token from SharedPreference under the "token" key when
                    // the request is sent, not when the activity starts.
                    headers["Authorization"] =
                        "Bearer " + sharedPref.getToken("token")

                    return headers
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(charset("utf-8"))
                }

            }
        // Sets a zero initial timeout, one retry and a backoff multiplier of 1.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            1f
        )
        val requestQueue: RequestQueue = Appclass.queue(this@SupportTicketListing)
        requestQueue.add(stringRequest)
    }
}
