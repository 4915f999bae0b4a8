/*
 * Shows a list of upcoming contests in a RecyclerView and lets the user join one over the network.
 * onBindViewHolder copies each UpcomingModel into the row views, reformats its start and end
 * timestamps, and wires the row, leaderboard and read-more taps to open LeaderBoardActivity with
 * the contest's id and type. The join tap calls joinApi, which posts the user id, token and
 * contest id as JSON through a Volley queue shared by every adapter instance. joinApi relies on
 * commonclass and sharedPref, which onCreateViewHolder sets before any row can be tapped.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UpcomingModel
import com.application.koinbazar.ui.LeaderBoardActivity
import com.application.koinbazar.ui.open_trade_contest_fragment
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * uplist is held by reference and read by index on each bind, so changes to it show only after a
 * notify call.
 */
class UpcomingAdapter(
    val uplist: ArrayList<UpcomingModel>,
    var context: Context
) : RecyclerView.Adapter<UpcomingAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder and dereferenced with !! in joinApi; both are replaced with new
     * instances each time a holder is created.
     */
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null

    companion object {
        /**
         * Lives in the companion object, so one queue serves all adapters; it stays null until the
         * first join request.
         */
        private var sharedQueue: RequestQueue? = null
    }

    /**
     * Looks up the row views once per inflated row, so each bind only assigns values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_fromdate: TextView = itemView.findViewById(R.id.tv_fromdate)
        var tv_todate: TextView = itemView.findViewById(R.id.tv_todate)
        var timee: TextView = itemView.findViewById(R.id.timee)
        var en_timee: TextView = itemView.findViewById(R.id.en_timee)
        var tv_conName: TextView = itemView.findViewById(R.id.tv_conName)
        var tv_pricepool: TextView = itemView.findViewById(R.id.tv_pricepool)
        var tv_totalprice: TextView = itemView.findViewById(R.id.tv_totalprice)
        var join: TextView = itemView.findViewById(R.id.join)
        var leaderboard: TextView = itemView.findViewById(R.id.leaderboard)
        var readmore: TextView = itemView.findViewById(R.id.readmore)
        var tv_Pair: TextView = itemView.findViewById(R.id.tv_Pair)
        var to_name: TextView = itemView.findViewById(R.id.to_name)
        var color_dot: TextView = itemView.findViewById(R.id.color_dot)
        var from_icon: ImageView = itemView.findViewById(R.id.from_icon)
        var to_icon: ImageView = itemView.findViewById(R.id.to_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.upcoming_row, parent, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model: UpcomingModel = uplist[position]

        holder.tv_conName.text = model.contest_name
        holder.tv_pricepool.text = model.prize
        holder.tv_totalprice.text = model.total_ranks

        // Only the part before the first slash is shown; pair must contain a slash, otherwise
        // coinPair[1] throws IndexOutOfBoundsException.
        val coinPair = model.pair.split("/")
        val coin1 = coinPair[0]
        val coin2 = coinPair[1]
        holder.tv_Pair.text = coin1
        holder.to_name.text = model.sec_pair_name

        // Glide loads from_currency and to_currency as image sources asynchronously into the two
        // icon views.
        Glide.with(context).load(model.from_currency).into(holder.from_icon)
        Glide.with(context).load(model.to_currency).into(holder.to_icon)

        if (position%2 == 0) {
            holder.color_dot.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }else{
            holder.color_dot.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }

        val stt_date = model.start_date
        val en_date = model.end_date

        // Both timestamps must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException, which is
        // not caught here. The output pattern gives the day, short month name and two-digit year
        // in the device's default locale.
        val inputdf: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val dd: SimpleDateFormat = SimpleDateFormat("dd-MMM-yy")
        var sttdate: String = dd.format(inputdf.parse(stt_date))
        val enddate = dd.format(inputdf.parse(en_date))

        holder.tv_fromdate.text = sttdate.toString()
        holder.tv_todate.text = enddate

        val inputdff: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Re-parses the same strings for a 12-hour clock, so 18:30:00 becomes 06.30 PM, with the
        // AM/PM marker taken from the default locale.
        val tt: SimpleDateFormat = SimpleDateFormat("hh.mm aa")
        var start_time: String = tt.format(inputdff.parse(stt_date))
        val end_time = tt.format(inputdff.parse(en_date))

        holder.timee.text = start_time
        holder.en_timee.text = end_time

        // The listener is set regardless of join_status; whether the button can be tapped depends
        // only on the visibility chosen below.
        holder.join.setOnClickListener {
            joinApi(model.contest_id, holder)
        }

        // contest_type 1 hides the join button; any other value shows it.
        if (model.contest_type.equals("1")){
            holder.join.visibility = View.GONE
        }else{
            holder.join.visibility = View.VISIBLE
        }

        // Only join_status 0 reads Join; every other value reads Joined.
        if (model.join_status.equals("0")){
            holder.join.text = "Join"
        }else{
            holder.join.text = "Joined"
        }

        // The leaderboard button, the whole row and read more all open the same screen with
        // identical extras: contest id, show=price, type=upcoming and the contest type.
        holder.leaderboard.setOnClickListener {
            val MyIntent = Intent(context, LeaderBoardActivity::class.java)
            MyIntent.putExtra("contest_id",model.contest_id)
            MyIntent.putExtra("show","price")
            MyIntent.putExtra("type","upcoming")
            MyIntent.putExtra("contest_type",model.contest_type)
            context.startActivity(MyIntent)
        }

        holder.itemView.setOnClickListener {
            val MyIntent = Intent(context, LeaderBoardActivity::class.java)
            MyIntent.putExtra("contest_id",model.contest_id)
            MyIntent.putExtra("show","price")
            MyIntent.putExtra("type","upcoming")
            MyIntent.putExtra("contest_type",model.contest_type)
            context.startActivity(MyIntent)
        }
        holder.readmore.setOnClickListener {
            val MyIntent = Intent(context, LeaderBoardActivity::class.java)
            MyIntent.putExtra("contest_id",model.contest_id)
            MyIntent.putExtra("show","price")
            MyIntent.putExtra("type","upcoming")
            MyIntent.putExtra("contest_type",model.contest_type)
            context.startActivity(MyIntent)
        }
    }

    override fun getItemCount(): Int {
        return uplist.size
    }

    /**
     * Shows a loader, then queues the join request. Both the success and error listeners close the
     * loader, so every reply path ends it. The holder is captured so its button text can be
     * updated directly on success.
     */
    fun joinApi(contest_id: String,holder: ViewHolder) {
        commonclass!!.loaderViewdd(this.context)
        val jsonBody = JSONObject()
        // Credentials are read from SharedPreference at call time under the keys loginId and
        // token.
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("contest_id", contest_id)

        val requestBody = jsonBody.toString()

        // Overrides the body and content type so Volley sends JSON rather than form parameters;
        // the error listener only closes the loader and shows nothing.
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Api.JOIN_API,
                Response.Listener { response ->
                    try {
                        val jsonResponse = JSONObject(response)
                        // getString throws if status or message is missing, which routes to the
                        // catch block and shows the exception text as a toast.
                        val status = jsonResponse.getString("status")
                        val message = jsonResponse.getString("message")
                        commonclass!!.clossDialogue(context)
                        // Status 1 means success: the button text is set directly and the list is
                        // redrawn. Any other status shows only the server's message.
                        if (status.equals("1")) {
                            Log.d("joinApi_tsz", jsonResponse.toString())
                            holder.join.text = "Joined"
                            Toast.makeText(context?.applicationContext,
                                message,
                                Toast.LENGTH_LONG).show()
                            notifyDataSetChanged()
                        } else {
                            Toast.makeText(context?.applicationContext,
                                message,
                                Toast.LENGTH_LONG).show()
                        }
                        // Runs for both statuses, calling UpcomingOrders on the instance returned
                        // through open_trade_contest_fragment.
                        open_trade_contest_fragment.getInstance().getInstance()!!.UpcomingOrders()
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        // A parse or refresh failure still closes the loader and shows the
                        // exception message, falling back to toString when the message is null.
                        Log.d("joinApi_tsz", e.toString())
                        commonclass!!.clossDialogue(context)
                        Toast.makeText(context.applicationContext,
                            e.message ?: e.toString(),
                            Toast.LENGTH_LONG).show()
                        notifyDataSetChanged()
                    }

                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(context)
                }
            ) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                // sends the JSON payload as the raw request body
                override fun getBody(): ByteArray {
                    val body = StringBuilder()
                    try {
                        body.append(requestBody)
                    } catch (e: Exception) {
                        Log.d("Exception", e.toString())
                    }
                    // toByteArray encodes as UTF-8, matching the charset declared in
                    // getBodyContentType.
                    return body.toString().toByteArray()
                }
            }

        // The first argument is the initial timeout in milliseconds; retries and backoff use
        // Volley's defaults.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // All joins share one request queue, built on first use.
        val requestQueue = sharedQueue
            ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts.
        requestQueue.add(stringRequest)
    }

}
