/*
 * Shows in-progress trading contests as RecyclerView rows and lets the user join a contest or open
 * its leaderboard. onBindViewHolder fills each upcoming_row from an InprogressModel, turns the
 * start and end timestamps into short date and time labels, and wires three clicks that each open
 * LeaderBoardActivity with the same extras. The join click calls joinApi, which POSTs a JSON body
 * through a Volley queue. A successful join is stored in joinedIds, so later binds show "Joined"
 * even while the model still reports join_status "0". commonclass and sharedPref are created in
 * onCreateViewHolder, so joinApi relies on a holder having been created first.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.InprogressModel
import com.application.koinbazar.ui.LeaderBoardActivity
import com.application.koinbazar.ui.inprogress_trade_contest_fragment
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.ArrayList

import org.json.JSONObject

/**
 * Binds InprogressModel items to rows; inlist is read by position and is not copied, so changes to
 * it need a notify call to appear.
 */
class InprodressAdapter(
    val inlist: ArrayList<InprogressModel>,
    var context: Context
) : RecyclerView.Adapter<InprodressAdapter.ViewHolder>() {

    /**
     * Replaced by a new instance on every onCreateViewHolder call; joinApi uses it to show and
     * close the loading dialog.
     */
    var commonclass: Commonclass? = null;
    var sharedPref: SharedPreference? = null;
    /**
     * Contest ids joined successfully during this adapter's life, checked in onBindViewHolder
     * alongside model.join_status.
     */
    private val joinedIds = HashSet<String>()
    /**
     * Built on first access, which is the first joinApi call.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(context.applicationContext) }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.upcoming_row, parent, false)
        commonclass = Commonclass();
        sharedPref = SharedPreference(context!!)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model: InprogressModel = inlist.get(position)
        holder.tv_conName.setText(model.contest_name)
        holder.tv_pricepool.setText(model.prize)
        holder.tv_totalprice.setText(model.total_ranks)

        holder.live.setVisibility(View.VISIBLE);
        Glide.with(context).load(model.from_currency).into(holder.from_icon);
        Glide.with(context).load(model.to_currency).into(holder.to_icon);

        // The pair is expected to hold a "/" separator, since index 1 is read; for "BTC/USDT" the
        // label shows "BTC".
        var pair_split = model.pair.split("/").toTypedArray()
        var pair_one=pair_split[0]
        var pair_two=pair_split[1]
        holder.tv_Pair.setText(pair_one);
        holder.to_name.setText(model.sec_pair_name);


        if (position %2 ==0)
        {
            if (holder.color_dot != null) {
                holder.color_dot.setBackgroundColor(context!!.resources.getColor(R.color.colorPrimary))
            };
        } else {
            if (holder.color_dot != null) {
                holder.color_dot.setBackgroundColor(context!!.resources.getColor(R.color.colorPrimary))
            };
        }
            var start_date = model.start_date;
            var end_date = model.end_date;
            // The first parse only supplies the day shown as dd-MMM-yy, for example a day 5 in
            // March becomes "05-Mar-" plus the two-digit year.
            val inputPattern:String = "yyyy-MM-dd hh:mm:ss"
            val outputPattern:String = "dd-MMM-yy"
            val inputFormat:SimpleDateFormat  = SimpleDateFormat(inputPattern);
            val outputFormat:SimpleDateFormat  = SimpleDateFormat(outputPattern);
            // SimpleDateFormat.parse throws ParseException if the text does not match the pattern,
            // and that aborts the bind.
            var dateFrom= inputFormat.parse(start_date)
            var dateTo = inputFormat.parse(end_date)


            // The second parse uses the 24-hour pattern for the clock label, so an hour of 14 and
            // minute of 30 is shown as "02.30 PM".
            val inputPattern_time:String = "yyyy-MM-dd HH:mm:ss"
            val outputPattern_time:String = "hh.mm aa"
            val inputFormat_time:SimpleDateFormat  = SimpleDateFormat(inputPattern_time);
            val outputFormat_time:SimpleDateFormat  = SimpleDateFormat(outputPattern_time);
            var timeFrom= inputFormat_time.parse(start_date)
            var timeTo = inputFormat_time.parse(end_date)

            holder.tv_fromdate.setText(outputFormat.format(dateFrom))
            holder.tv_todate.setText(outputFormat.format(dateTo))
            holder.timee.setText(outputFormat_time.format(timeFrom))
            holder.en_timee.setText(outputFormat_time.format(timeTo))


        // Type "1" contests show no join button; every other value shows it.
        if (model.contest_type .equals ("1"))
        {
            holder!!.join.setVisibility(View.GONE)
        }
        else
        {
            holder!!.join.setVisibility(View.VISIBLE)
        }

        // The listener passes this holder so the response can update the button text directly.
        holder!!.join.setOnClickListener {

            joinApi( model.contest_id,holder)

        }


        // A row shows "Joined" if the server reports a status other than "0" or the id was joined
        // locally, which covers rows rebound before the list is reloaded.
        if (model.join_status .equals("0") && !joinedIds.contains(model.contest_id))
        {
            holder.join.setText("Join")
        }
        else
            {
                holder.join.setText("Joined")
            }



        // The leaderboard label, the whole row and readmore all send the same four extras, so a
        // change to one must be copied to the others.
        holder.leaderboard.setOnClickListener {


            var intent = Intent(context, LeaderBoardActivity::class.java);
            intent.putExtra("contest_id", model.contest_id);
            intent.putExtra("show", "leader");
            intent.putExtra("type", "inprogress");
            intent.putExtra("contest_type", model.contest_type);
            context.startActivity(intent);

        }

        holder.itemView.setOnClickListener {

            var intent = Intent(context, LeaderBoardActivity::class.java);
            intent.putExtra("contest_id", model.contest_id);
            intent.putExtra("show", "leader");
            intent.putExtra("type", "inprogress");
            intent.putExtra("contest_type", model.contest_type);
            context.startActivity(intent);
        }

        holder.readmore.setOnClickListener {

            var intent = Intent(context, LeaderBoardActivity::class.java);
            intent.putExtra("contest_id", model.contest_id);
            intent.putExtra("show", "leader");
            intent.putExtra("type", "inprogress");
            intent.putExtra("contest_type", model.contest_type);
            context.startActivity(intent);

        }
    }


    override fun getItemCount(): Int {

        return inlist.size
    }


    /**
     * Shows a loader, then POSTs user_id, token and contest_id read from SharedPreference to
     * Api.JOIN_API. Every outcome closes the loader. This includes a JSON parse failure in the
     * catch and a network failure in the error listener. Only status "1" records the join.
     */
    fun joinApi(contest_id: String, holder: InprodressAdapter.ViewHolder) {
        commonclass!!.loaderViewdd(context);
        var jsonBody: JSONObject? = null
        jsonBody = JSONObject();
        jsonBody.put("user_id", sharedPref!!.getID("loginId"));
        jsonBody.put("token", sharedPref!!.getToken("token"));
        jsonBody.put("contest_id", contest_id);
        val requestBody = jsonBody.toString()

        var Url = Api.JOIN_API;
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Url,
            Response.Listener { response ->

                try {
                    // getString throws JSONException if status, responseCode or message is
                    // missing, which sends control to the catch block with no toast.
                    val jsonObject = JSONObject(response)
                    val status: String = jsonObject.getString("status")
                    var responseCode: String? = jsonObject.getString("responseCode")
                    var message: String = jsonObject.getString("message")

                    commonclass!!.clossDialogue(context)
                    if (status.equals("1")) {

                        // Recorded before the refresh so the following notifyDataSetChanged
                        // rebinds this row as "Joined".
                        joinedIds.add(contest_id)
                        holder.join.setText("Joined")
                        Toast.makeText(context?.applicationContext, message, Toast.LENGTH_LONG)
                            .show();
                        notifyDataSetChanged()
                    } else {

                        Toast.makeText(context?.applicationContext, message, Toast.LENGTH_LONG)
                            .show();
                    }
                    // Runs after any parsed response, success or not, asking the in-progress
                    // fragment instance to reload its contests through UpcomingOrders.
                    inprogress_trade_contest_fragment.getInstance().getInstance().UpcomingOrders();
                    notifyDataSetChanged()

                } catch (e: Exception) {
                    commonclass!!.clossDialogue(context)
                }
            }, Response.ErrorListener { error ->
                commonclass!!.clossDialogue(context)

            }) {
            // Sends the JSON payload as the raw request body
            override fun getBody(): ByteArray {
                // Kotlin's toByteArray encodes the JSON string as UTF-8 by default.
                return requestBody.toByteArray()

            }
        }

        // Sets a 0 ms initial timeout with Volley's default retry count and backoff multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Joins share one request queue built from the application context.
        requestQueue.add(stringRequest)
    }


    /**
     * Looks up every child view once per holder, so binds reuse the stored references instead of
     * searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_fromdate: TextView
        var tv_todate: TextView
        var tv_conName: TextView
        var tv_pricepool: TextView
        var tv_totalprice: TextView
        var join: TextView
        var leaderboard:TextView
        var readmore:TextView
        var tv_Pair: TextView
        var to_name:TextView;
        var live :TextView;
        /**
         * Declared lateinit but assigned in init together with the other views, so it is set
         * before any bind.
         */
        lateinit var timee: TextView
        lateinit var en_timee: TextView
        var color_dot: TextView
        var from_icon: ImageView;
        var to_icon: ImageView;


        init {
            tv_fromdate = itemView.findViewById(R.id.tv_fromdate)
            tv_todate =itemView.findViewById(R.id.tv_todate)
            tv_conName =itemView.findViewById(R.id.tv_conName)
            tv_pricepool =itemView.findViewById(R.id.tv_pricepool)
            tv_totalprice =itemView.findViewById(R.id.tv_totalprice)
            join =itemView.findViewById(R.id.join)
            leaderboard =itemView.findViewById(R.id.leaderboard)
            readmore =itemView.findViewById(R.id.readmore)
            tv_Pair=itemView.findViewById(R.id.tv_Pair)
            to_name=itemView.findViewById(R.id.to_name)
            live=itemView.findViewById(R.id.live)
            timee =itemView.findViewById(R.id.timee)
            en_timee =itemView.findViewById(R.id.en_timee)
            color_dot =itemView.findViewById(R.id.color_dot)
            from_icon=itemView.findViewById(R.id.from_icon)
            to_icon=itemView.findViewById(R.id.to_icon)

        }

    }

}
