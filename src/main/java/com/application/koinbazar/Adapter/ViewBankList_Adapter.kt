/*
 * Shows a user's bank accounts as RecyclerView rows and sends the server requests that delete an
 * account or make it the primary one. onBindViewHolder fills each row through ViewHolder.bindItem
 * and wires the row's delete and primary buttons. A tap stores the row's id in the shared bankid
 * and then calls DeleteBankApi or setPrimary. Those methods POST JSON on one Volley queue shared
 * by every instance, and when the reply has status "1" they call BankList on the
 * BankListingActivity to reload. Both requests depend on onCreateViewHolder having set sharedPref
 * and onBindViewHolder having set commonclass and sharedPreference.
 */
package com.application.koinbazar.Adapter

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.viewbanklist
import com.application.koinbazar.ui.BankListingActivity

import org.json.JSONException
import org.json.JSONObject

class ViewBankList_Adapter(
    val pairlist: ArrayList<viewbanklist>,
    var context: Context,
    var banklist: BankListingActivity
) : RecyclerView.Adapter<ViewBankList_Adapter.ViewHolder>() {

    var bankDialog: Dialog? = null
    var commonclass: Commonclass? = null
    var sharedPreference: SharedPreference? = null
    var currposition: Int = -1
    var selecteditem = 0
    var position_tag = 0
    private var itemList: ArrayList<viewbanklist> = pairlist
    // Looks up the bound view holder for an adapter position once attached to a RecyclerView
    private var getViewHolder: (Int) -> ViewHolder? = { null }

    /**
     * bankid is shared by every adapter instance. It holds the id of the last row whose delete
     * or "Make primary" button was tapped, and setPrimary and DeleteBankApi send whatever it holds
     * when they run.
     */
    companion object{
        var bankid = ""
        /**
         * Built on first use by sharedRequestQueue and then reused, so every adapter instance and
         * both requests go through one queue.
         */
        private var sharedQueue: RequestQueue? = null
    }

    private fun sharedRequestQueue(): RequestQueue {
        // The first call builds the queue from the application context rather than the adapter's
        // context and stores it; later calls return the stored queue.
        return sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
    }

    private var expandedHolderPosition: Int = 0

    var sharedPref: SharedPreference? = null
    var tag = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_banklistrow, parent, false)
        // setPrimary reads the user id and token through this field, so it must be set before any
        // primary tap.
        sharedPref = SharedPreference(context)
        return ViewHolder(inflater)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        getViewHolder = { recyclerView.findViewHolderForAdapterPosition(it) as ViewHolder? }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // These two fields are replaced on every bind; the loader calls and DeleteBankApi go
        // through them, so no request can run before the first bind.
        commonclass = Commonclass()
        sharedPreference = SharedPreference(context)
        // The listeners below capture this item, so a tap acts on the account that was bound to
        // the row when the listener was set.
        val pairData = pairlist[position]
        holder.bindItem(pairlist[position])

        // Tapping delete records this row's id and sends the delete request for it.
        holder.delete.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                bankid = pairData.id.toString()
                DeleteBankApi()
            }
        })
        // The primary account reads "Primary"; tapping "Make primary" on another makes it the primary one.
        holder.primary.text = if (pairData.defaultaccount == "1") "Primary" else "Make primary"
        // The listener is set on primary and non-primary rows alike, so tapping "Primary" also
        // sends the request for that account.
        holder.primary.setOnClickListener {
            bankid = pairData.id
            setPrimary()
        }
    }

    override fun getItemCount(): Int {
        return pairlist.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var desiredTextViewHeight: Int = 0
        var bankname: TextView = itemView.findViewById(R.id.bankname)
        var acholdername: TextView = itemView.findViewById(R.id.acholdername)
        var swiftnum: TextView = itemView.findViewById(R.id.swiftnum)
        var acnumber: TextView = itemView.findViewById(R.id.acnumber)
        var branchaddress: TextView = itemView.findViewById(R.id.branchaddress)
        var current_status = itemView.findViewById<TextView>(R.id.current_status)
        var bankType = itemView.findViewById<TextView>(R.id.actypetxt)
        var reason = itemView.findViewById<TextView>(R.id.rej_reason)
        var delete: TextView = itemView.findViewById(R.id.delete)
        var primary: TextView = itemView.findViewById(R.id.primary)
        var reject: ConstraintLayout = itemView.findViewById(R.id.reject)

        /**
         * Rows are recycled, so the reject block and the delete button are hidden on every bind
         * and shown again only for a "Rejected" status. Only "Verified", "Pending" and "Rejected"
         * get a status colour. For a rejected item whose reason is "Blurred image", the reason
         * line is overwritten to read "Reason - Blurred image".
         */
        fun bindItem(item: viewbanklist) {
            bankname.setText(item!!.bankname)
            acholdername.setText(item!!.acholder_name)
            acnumber.setText(item!!.accnum)
            swiftnum.setText(item!!.swiftnum)
            bankType.setText(item!!.bankType)
            current_status.setText(item!!.bank_status_text)
            branchaddress.setText(item!!.branchaddress)
            reason.setText(item!!.reason)
            reject.visibility = View.GONE
            delete.visibility = View.GONE

            if (item!!.bank_status_text == "Verified") {
                current_status.setTextColor(context.resources.getColor(R.color.app_green))
            }

            if (item!!.bank_status_text == "Pending") {
                current_status.setTextColor(context.resources.getColor(R.color.colorPrimary))
            }

            if (item!!.bank_status_text == "Rejected") {
                current_status.setTextColor(context.resources.getColor(R.color.app_red))
                delete.visibility = View.VISIBLE
                reject.visibility = View.VISIBLE
                reason.setText("Reason - " + item!!.reason)
            }
        }

        private fun hideDescription(animate: Boolean) {
            if (animate) {
                changeHeightWithAnimation(desiredTextViewHeight, 0)
            } else {
                updateDescriptionHeight(0)
            }
        }

        private fun showDescription(animate: Boolean) {
            if (animate) {
                changeHeightWithAnimation(0, desiredTextViewHeight)
            } else {
                updateDescriptionHeight(desiredTextViewHeight)
            }

        }

        private fun updateDescriptionHeight(height: Int) {
        }

        private fun changeHeightWithAnimation(from: Int, to: Int) {
            var valueAnimator = ValueAnimator.ofInt(from, to)
            valueAnimator.duration = 300
            valueAnimator.addUpdateListener {
                updateDescriptionHeight(it.animatedValue as Int)
            }
            valueAnimator.start()
        }

        private val isExpanded: Boolean
            get() {
                return adapterPosition == expandedHolderPosition
            }
    }

    @Throws(JSONException::class)
    fun setPrimary() {
        // Opens the loader; the success listener and the error listener both close it through
        // clossDialogue.
        commonclass!!.loaderViewdd(context!!)

        val jsonBody = JSONObject()
        // The body carries the user id, the token, a fixed device type and the id from the last
        // tap. This method reads them through sharedPref, while the header below uses
        // sharedPreference.
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("device_type", "mobile")
        jsonBody.put("bank_id", bankid)


        val requestBody = jsonBody.toString()
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Api.PRIMARY_BANK_STATUS,
            Response.Listener { response ->

                commonclass!!.clossDialogue(context!!)

                // getString throws when "status" or "message" is missing. The message toast is
                // shown whatever the status, and only "1" triggers a reload of the list.
                val jsonadd = JSONObject(response)
                val status = jsonadd.getString("status")
                val message = jsonadd.getString("message")


                if (status == "1") {
                    banklist.BankList()
                }

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

            }, Response.ErrorListener { error ->
                commonclass!!.clossDialogue(context!!)
                Toast.makeText(context, "Could not update primary account", Toast.LENGTH_SHORT).show()

            }) {
            // Sends the JSON text built above as the body. Kotlin's toByteArray encodes it as
            // UTF-8, which matches the content type declared below.
            override fun getBody(): ByteArray {

                return requestBody.toByteArray()
            }

            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The same stored token goes out twice: in the body and as a Bearer Authorization
                // header.
                params["Authorization"] = "Bearer " + sharedPreference!!.getToken("token")
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }

        // The initial timeout multiplied by zero gives 0 milliseconds, while the retry count and
        // backoff multiplier stay at Volley's defaults.
        stringRequest.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS*0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        val requestQueue = sharedRequestQueue()
        requestQueue.add(stringRequest)
    }

    fun DeleteBankApi() {
        commonclass!!.loaderViewdd(context!!)

        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPreference!!.getID("loginId"))
        jsonBody.put("token", sharedPreference!!.getToken("token"))
        jsonBody.put("device_type", "mobile")
        jsonBody.put("bank_id", bankid)


        val requestBody = jsonBody.toString()

        // This empty object is only the constructor's request argument. The getBody override below
        // replaces it, so the server receives requestBody.
        val jsonadd = JSONObject()

        val b: String? = Api.DELETE_BANK
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST,
            b, jsonadd, Response.Listener { response ->
                try {
                    commonclass!!.clossDialogue(context!!)

                    // JsonObjectRequest hands over the reply already parsed. optString gives an
                    // empty string for a missing key, so a reply without "status" takes the else
                    // branch and toasts the message text.
                    val status: String? = response?.optString("status");
                    val message: String? = response?.optString("message");

                    if (status == "1") {
                        Toast.makeText(context,message, Toast.LENGTH_LONG).show()
                        banklist.BankList()
                    } else {
                        Toast.makeText(context,message, Toast.LENGTH_LONG).show()
                    }

                } catch (e: Exception) {
                    commonclass!!.clossDialogue(context!!)
                }
            }, Response.ErrorListener { error ->
                commonclass!!.clossDialogue(context!!)
                Toast.makeText(context, "Could not delete bank account", Toast.LENGTH_LONG).show()
            }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }

            override fun getHeaders(): Map<String, String> {
                val header = HashMap<String, String>()
                header["Authorization"] = "Bearer " + sharedPreference!!.getToken("token")
                return header
            }

            override fun getBodyContentType(): String? {
                return "application/json; charset=utf-8"
            }
        }

        // Uses the same zero-millisecond initial timeout and default retry settings as setPrimary.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS*0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        sharedRequestQueue().add(jsonObjectRequest)

    }

    /**
     * A single-method interface that receives an adapter position and the row's view. Being a fun
     * interface, it can be given as a lambda.
     */
    fun interface getPosition {
        fun getClickPosition(position: Int, itemView: View)
    }
}
