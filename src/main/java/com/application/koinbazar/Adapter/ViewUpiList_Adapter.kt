/*
 * Holds a list of viewupilist rows for a RecyclerView and carries a delete flow for one bank
 * entry. Rows are inflated from upi_row, and onBindViewHolder only creates the Commonclass helper
 * and SharedPreference that the delete request later needs. DeleteBank_dialog asks for
 * confirmation, and OK calls DeleteBankApi. DeleteBankApi posts the user id, token and the shared
 * bankid to Api.DELETE_BANK through a Volley queue. A status of "1" makes BankListingActivity run
 * removeImage, and each response or error path closes the loader dialog.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.viewupilist
import com.application.koinbazar.ui.BankListingActivity

import java.util.ArrayList

import org.json.JSONObject

class ViewUpiList_Adapter (val upilist: ArrayList<viewupilist>, var context:Context, var upiActivity: BankListingActivity)
    : RecyclerView.Adapter<ViewUpiList_Adapter.ViewHolder>() {
    /**
     * Both helpers stay null until the first onBindViewHolder call; DeleteBankApi dereferences
     * them with !!, so at least one row must be bound before it runs or it throws a
     * NullPointerException.
     */
    var commonclass: Commonclass? = null
    var sharedPreference:SharedPreference?=null
    companion object {
        /**
         * Kept in the companion, so one value is shared by every instance of this adapter; it must
         * hold the target bank's id before DeleteBankApi is called.
         */
        var bankid = ""
    }
    var position_tag = 0
    var tag = 0
    var currposition = -1
    private val requestQueue by lazy { Volley.newRequestQueue(context.applicationContext) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.upi_row, parent, false)
        position_tag = 0
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = upilist[position]
        // A new Commonclass and SharedPreference replace the fields on every bind, and
        // DeleteBankApi uses whichever pair was created last.
        commonclass= Commonclass()
        sharedPreference =SharedPreference(context)

    }

    override fun getItemCount(): Int {
        return upilist.size

    }
    interface getPosition{
        fun getClickPosition(position:Int, deleteicn: View)

    }
    fun DeleteBankApi() {
        commonclass!!.loaderViewdd(context)
        // The fields are serialized once into body; the request sends this string rather than the
        // empty JSONObject given to its constructor, because getBody is overridden below.
        val params  = JSONObject()
        params.put("user_id", sharedPreference!!.getID("loginId"))
        params.put("token", sharedPreference!!.getToken("token"))
        params.put("device_type", "mobile")
        params.put("bank_id", bankid)
        val body = params.toString()
        val url = Api.DELETE_BANK
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, JSONObject(),
            Response.Listener { response ->
                try {
                    commonclass!!.clossDialogue(context)
                    val status = response?.optString("status")
                    val responsecode = response?.optString("responseCode")
                    val message = response?.optString("message")
                    // Only a status of exactly "1" counts as success; responseCode is read but
                    // never affects the branch, and any other status, including a missing one,
                    // shows the server's message.
                    if(status == "1"){
                        Toast.makeText(context,context.resources.getString(R.string.deletesuccess),Toast.LENGTH_LONG).show()
                        upiActivity!!.removeImage()
                    }else{
                        Toast.makeText(context,message,Toast.LENGTH_LONG).show()
                    }

                }catch (e:Exception){
                    // A failure while handling the response only dismisses the loader, with no
                    // message shown.
                    commonclass!!.clossDialogue(context)

                }
            },
            Response.ErrorListener {
                    // Network and HTTP errors dismiss the loader and show the Volley error's text.
                    volleyError ->
                commonclass!!.clossDialogue(context)
                Toast.makeText(context,volleyError.toString(),Toast.LENGTH_LONG).show()

            }) {

            override fun getBody(): ByteArray {
                return body.toByteArray()
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> =
                    HashMap()
                // The same stored token is sent both in the body and as a Bearer Authorization
                // header.
                headers["Authorization"] = "Bearer "+sharedPreference!!.getToken("token")
                return headers;
            }
        }
        // The initial timeout argument is 0, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // The adapter's request queue is created on first use and reused for later calls.
        requestQueue.add(jsonObjectRequest)
    }
    /**
     * Only the OK button leads to DeleteBankApi; CANCEL just closes the dialog with no request.
     */
    private fun DeleteBank_dialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.alert))
        builder.setMessage(context.resources.getString(R.string.suretodelete))
        builder.setIcon(R.drawable.logo)
        builder.setPositiveButton("OK") {_,_->
            DeleteBankApi()

        }
        builder.setNegativeButton("CANCEL", null)
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Looks up the upi_row text views once per holder, so rebinding a recycled row does not search
     * the layout again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var acholdername = itemView.findViewById(R.id.acholdername) as TextView
        var swiftnum = itemView.findViewById(R.id.swiftnum) as TextView
        var acnumber = itemView.findViewById(R.id.acnumber) as TextView
        var bankType= itemView.findViewById<TextView>(R.id.actypetxt)

    }

}
