/*
 * Lists selectable currencies in a RecyclerView, puts a check icon on the row matching the
 * currency stored in SharedPreference, and on a tap stores the chosen name and closes the hosting
 * activity. Data flows from coinpref_list through onBindViewHolder into each ViewHolder. The click
 * handlers write the choice back to SharedPreference, which the next bind reads to move the check.
 * A tap on preference_layout also sends the choice to Api.SAVECOIN through jsonparse, which reads
 * the values just stored, so those writes must come before that call.
 */
package com.application.koinbazar.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.coinpreference
import com.application.koinbazar.ui.HomeActivity

import java.util.ArrayList

import org.json.JSONObject

/**
 * context must be an Activity, since both click handlers cast it in order to finish the screen;
 * any other Context throws on a tap.
 */
class CurrencyPreference_Adapter(val coinpref_list:ArrayList<coinpreference>, var context: Context) : RecyclerView.Adapter<CurrencyPreference_Adapter.ViewHolder>() {

    var sharedPreferences: SharedPreference? = null
    var coinname: String?=null

    var ischecked: Boolean = false

    companion object {
        /**
         * A single Volley queue shared by every instance of this adapter, created on the first
         * save and reused after that.
         */
        private var sharedQueue: RequestQueue? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_currencypreference_row, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coinpreference: coinpreference = coinpref_list[position]

        // A new SharedPreference wrapper is made on every bind, and the click handlers and
        // jsonparse use whichever one was made last.
        sharedPreferences = SharedPreference(context)

        holder.preferencecoin.text = coinpreference.coinname

        // position is captured when the row is bound, so the index stored on a tap is the one the
        // row had at that bind.
        holder.preference_layout.setOnClickListener {
            sharedPreferences!!.setCurrency("currency", coinpreference.coinname)
            sharedPreferences!!.setFiatstatus("fiatz", coinpreference.coinname)
            sharedPreferences!!.setIntData("position", position)
            coinname = coinpref_list[position].coinname
            // Runs after the three writes so that the request body carries the newly chosen
            // currency rather than the previous one.
            jsonparse()
            (context as Activity).finish()
            notifyDataSetChanged()

        }

        // With no currency stored, INR counts as the default and only the INR row is checked;
        // otherwise only the row equal to the stored name is, e.g. a stored "USD" checks the USD
        // row and clears every other row.
        if (sharedPreferences!!.getCurrency("currency").isNullOrEmpty()) {
            if (coinpreference.coinname.equals("INR")) {
                holder.checkimage.visibility = View.VISIBLE
            } else {
                holder.checkimage.visibility = View.INVISIBLE
            }
        } else {
            if (coinpreference.coinname.equals(sharedPreferences!!.getCurrency("currency"))) {
                holder.checkimage.visibility = View.VISIBLE
            } else {
                holder.checkimage.visibility = View.INVISIBLE
            }
        }

        // Stores the same three values as the inner layout's handler but makes no server call, and
        // opens HomeActivity before finishing.
        holder.itemView.setOnClickListener(View.OnClickListener {
            sharedPreferences!!.setCurrency("currency", coinpreference.coinname)
            sharedPreferences!!.setFiatstatus("fiatz", coinpreference.coinname)
            sharedPreferences!!.setIntData("position", position)

            context.startActivity(Intent(context, HomeActivity::class.java))

            notifyDataSetChanged()
            (context as Activity).finish()
        })

    }

    /**
     * Builds a JSON body of user_id, token and currency from SharedPreference and queues it to
     * Api.SAVECOIN; Volley sends it as POST because a non-null JSONObject is passed.
     */
    private fun jsonparse() {

        val jsonObject = JSONObject()
        jsonObject.put("user_id", sharedPreferences!!.getID("loginId"))
        jsonObject.put("token", sharedPreferences!!.getToken("token"))
        jsonObject.put("currency", sharedPreferences!!.getCurrency("currency"))

        val mRequestBody = jsonObject.toString()


        val request: JsonObjectRequest =object :

                JsonObjectRequest(Api.SAVECOIN, JSONObject(), Response.Listener { response ->
                    if (response!=null){
                        response.getString("message")
                    }
                }, Response.ErrorListener {
                }) {

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                // the saved preference is sent as the body instead of the empty request object
                override fun getBody(): ByteArray? {

                    // Kotlin encodes the string as UTF-8 by default, which matches the declared
                    // content type.
                    return mRequestBody.toByteArray()

                }

            }

        // Initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        request.setRetryPolicy(DefaultRetryPolicy(0,1,1f))

        //creating a request queue
        val requestQueue = sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }

        //adding the request to request queue
        requestQueue.add(request)

    }

    override fun getItemCount(): Int {
        return coinpref_list.size
    }

    /**
     * Looks up the row's currency label, check icon and clickable layout once, when the row is
     * inflated.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var preferencecoin: TextView = itemView.findViewById<TextView>(R.id.preferencecoin)

        var checkimage: ImageView = itemView.findViewById<ImageView>(R.id.checkimage)

        var preference_layout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.preference_layout)
    }
}
