/*
 * Binds order records into homeorders_list rows, showing amount, pair, price, total, fees, TDS
 * fee, stop price, formatted time and a Buy/Sell label. The status label also acts as the cancel
 * control: when it reads "Cancel", a tap disables it and passes the order id, type, pair and
 * holder to the supplied Open_order_fragment's cacelTrade. cancelTrade is a second route that
 * POSTs the id as JSON to Api.CANCEL through Appclass's shared queue. On success for type
 * "OpenOrders", it asks the same fragment to reload through OpenOrders(). notify and notifyLatest
 * swap in a new list and redraw every row.
 */
package com.application.koinbazar.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.ui.Open_order_fragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class AllopenOrdersAdapter(
    var pairlist: ArrayList<AllOpenorders>,
    var context: Context,
    var tradeMyordersFragment: Open_order_fragment
) :
    RecyclerView.Adapter<AllopenOrdersAdapter.ViewHolder?>() {
    /**
     * Assigned again from context on every bind.
     */
    var sharedPreference: SharedPreference? = null
    var openorder: TradeMyordersFragment? = null
    var loader: Commonclass? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.homeorders_list, parent, false)
        return ViewHolder(convertView)
    }


    var commonclass: Commonclass? = null


    /**
     * Fills one recycled row, so the TDS and stop price rows set their visibility in both branches
     * and a reused row never keeps the previous order's state.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Created before anything reads it, so the changeOrdersTime call further down can rely on
        // the non-null assertion.
        commonclass = Commonclass()
        val model = pairlist[position]

        sharedPreference = SharedPreference(context)
        openorder = TradeMyordersFragment()

        holder.mainbalamount.text = model.amount
        holder.pairsvalue.text = model.pairs

        // Any exception here is swallowed. Fields set before the failing line keep their values,
        // and the stop price, time, click listener and side steps below still run.
        try {
            // Text is written only when non-empty. A "0" fee is written and then hidden by the
            // check that follows.
            if (model.tds_fee.isNotEmpty()) {
                holder.tds_fee.text = model.tds_fee
            }
                if (model.tds_fee.equals("0")||model.tds_fee.equals("")){
                    holder.tds_fee.visibility=View.GONE
                    holder.tds_titl.visibility=View.GONE
                }
                else{
                    holder.tds_fee.visibility=View.VISIBLE
                    holder.tds_titl.visibility=View.VISIBLE
                }

            if (model.pairs.contains("INR")) {
                if (model.pairs.contains("SAITAMA")) {
                    holder.total.text = model.total
                    holder.price.text = model.price
                } else {
                    holder.total.text = model.total
                    holder.price.text = model.price
                }
            } else {
                holder.total.text = model.total
                holder.price.text = model.price

            }

            // "CLOSED" shows as green "COMPLETED". Any other status shows as-is on red, and the
            // click handler acts only when that text is exactly "Cancel".
            if (model.status.equals("CLOSED")) {
                holder.cancel.text = "COMPLETED"
                holder.cancel.backgroundTintList =
                    context.resources.getColorStateList(R.color.app_green)
            } else {
                holder.cancel.text = model.status
                holder.cancel.backgroundTintList =
                    context.resources.getColorStateList(R.color.app_red)
            }

            // "" or "0" hides the fee title and value. The literal string "null" only blanks the
            // text and leaves visibility as the last bind set it. Any other value is shown.
            if (model.fees.equals("") || model.fees.equals("0")) {
                holder.all_feez.visibility = View.GONE
                holder.fee_titl.visibility = View.GONE
            } else if (model.fees.equals("null")) {
                holder.all_feez.text = ""

            } else {
                holder.all_feez.visibility = View.VISIBLE
                holder.fee_titl.visibility = View.VISIBLE
                if (model.pairs.contains("INR")) {
                        if (model.ordertype.equals("Buy")) {
                            holder.all_feez.text=model.fees

                        } else {
                            holder.all_feez.text=model.fees
                        }

                } else {

                    holder.all_feez.text = model.fees
                }
            }


        } catch (e: Exception) {

        }

        // The stop price title and value appear only when stopprice is non-empty.
        if (model.stopprice.equals("")) {
            holder.stoppricetittle.visibility = View.GONE
            holder.stopprice.visibility = View.GONE
        } else {
                holder.stoppricetittle.visibility = View.VISIBLE
                holder.stopprice.visibility = View.VISIBLE
                holder.stopprice.text = model.stopprice

        }

        val type: String = model.type
        val pair: String = model.pairs
        // Formats the raw order time through Commonclass before display.
        holder.time.text = commonclass!!.changeOrdersTime(model.time)

        // Only a "Cancel" label triggers the cancel request; any other status text ignores the click.
        holder.cancel.setOnClickListener {
            if (holder.cancel.text.toString().equals("Cancel")) {
                // Disabling the label first blocks repeat taps from sending duplicate cancel
                // requests for the same order while the fragment handles this one.
                holder.cancel.isEnabled = false
                tradeMyordersFragment.cacelTrade(model.id, type, pair, holder)
            }
        }
        // Only an exact lowercase "buy" gives the green "Buy" label. Every other value, including
        // "Buy" or empty, shows the red "Sell" label.
        if (model.ordertype.equals("buy")) {
            holder.ordertype.text = "Buy"
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_green))
        } else {
            holder.ordertype.text = "Sell"
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_red))
        }
    }


    /**
     * Keeps the passed list itself as the backing data and redraws every row.
     */
    fun notify(list: ArrayList<AllOpenorders>) {
        this.pairlist = list
        notifyDataSetChanged()
    }

    /**
     * Does exactly what notify does: it replaces the list reference and redraws every row.
     */
    fun notifyLatest(list: ArrayList<AllOpenorders>) {
        this.pairlist = list
        notifyDataSetChanged()
    }

    /**
     * The count follows whichever list the latest notify or notifyLatest call installed.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }

    /**
     * Looks up each view once per inflated row. The non-null assertions make inflation fail at
     * once if homeorders_list lacks any of these ids.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var time = itemView.findViewById<TextView>(R.id.time)!!

        var cancel = itemView.findViewById<TextView>(R.id.cancel)!!

        var ordertype = itemView.findViewById<TextView>(R.id.ordertype)!!
        var mainbalamount = itemView.findViewById<TextView>(R.id.mainbalamount)!!

        var peramount = itemView.findViewById<TextView>(R.id.peramount)!!
        var price = itemView.findViewById<TextView>(R.id.price)!!
        var total = itemView.findViewById<TextView>(R.id.total)!!
        var frompairname = itemView.findViewById<TextView>(R.id.frompairname)!!
        var topairname = itemView.findViewById<TextView>(R.id.topairname)!!
        var pairsvalue = itemView.findViewById<TextView>(R.id.pairs)!!
        var stopprice = itemView.findViewById<TextView>(R.id.stopprice)!!
        var all_feez = itemView.findViewById<TextView>(R.id.all_feez)!!
        var fee_titl = itemView.findViewById<TextView>(R.id.fee_titl)!!
        var stoppricetittle = itemView.findViewById<TextView>(R.id.stoppricetittle)!!
        var tds_titl = itemView.findViewById<TextView>(R.id.tds_titl)!!
        var tds_fee = itemView.findViewById<TextView>(R.id.tds_fee)!!

    }

    /**
     * Sends {"id": id} and reads "success" from the reply as a string. For "true" it shows the
     * cancelled toast and reloads through the fragment only when type is "OpenOrders", so
     * "StopLimit" and any other type just get the toast. Any other value shows the not-cancelled
     * toast. Network errors reach the empty error listener, so no message is shown.
     */
    @SuppressLint("SetTextI18n")
    @Throws(JSONException::class)
    fun cancelTrade(id: String, type: String) {
        val jsonBody = JSONObject()
        jsonBody.put("id", id)
        val requestBody = jsonBody.toString()

        val listener = Response.Listener<String> { response ->
            val object1 = JSONObject(response)
            if (object1.getString("success").equals("true")) {
                Toast.makeText(context, R.string.canceltrade, Toast.LENGTH_LONG).show()
                if (!type.equals("StopLimit")) {
                    if (type.equals("OpenOrders")) {
                        tradeMyordersFragment.OpenOrders()
                    }
                }

            } else {
                Toast.makeText(context, R.string.notcanceltrade, Toast.LENGTH_LONG).show()
            }
        }
        val errorListener = Response.ErrorListener { }

        // Overriding the content type and body makes Volley send the raw UTF-8 JSON string instead
        // of form-encoded params.
        val registerRequest = object : StringRequest(Request.Method.POST, Api.CANCEL, listener, errorListener) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }

        val requestQueue = Appclass.queue(context)
        requestQueue.add(registerRequest)
    }


}
