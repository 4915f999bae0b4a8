/*
 * A bottom sheet that fetches the deposit networks for the coin held in Funds_unsigned, lists
 * them, and records the one the user picks. onCreateView resets the list and starts nNetworks,
 * which posts the user id, token and currency through Volley. On success it fills network_list and
 * attaches a NetworkAdapter, which calls back getClickPosition with a row position. That callback
 * copies the picked network into companion-object fields that other screens can read, dismisses
 * the sheet, and then shows either cor_msg or DepositBottomFragment, depending on cor_status.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.NetworkAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NetworkModel
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.DepositBottomFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class Payment_Type_BottomFragment : BottomSheetDialogFragment(), NetworkAdapter.getPosition {
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var mview: View? = null

    var network_list: ArrayList<NetworkModel>? = null

    var check_withdraw_status: String? = null

    /**
     * Assigned only in getClickPosition, so reading it before a row is tapped throws.
     */
    lateinit var model: NetworkModel

    var cor_msg: String? = null
    var coinname: String? = null

    private var requestQueue: RequestQueue? = null

    /**
     * Applies the sheet style used for this dialog.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        mview = inflater.inflate(R.layout.fragment_payment_type, container, false)
        // A fresh list on each view creation stops rows from a previous response from being listed
        // twice.
        network_list = ArrayList()
        // The currency sent is whatever Funds_unsigned.coinname holds at this moment.
        coinname = Funds_unsigned.coinname
        nNetworks()

        // A missing or empty payment type defaults to neft.
        if (sharedPref!!.getpaytype("paymenttype").isNullOrEmpty()) {
            sharedPref!!.setpaytype("paymenttype", "neft")
        }
        if (sharedPref!!.getpaytype("paymenttype").equals("neft")) {
        }
        mview!!.findViewById<ImageView>(R.id.close_btm).setOnClickListener {
            dismiss()
        }
        // Setting this listener replaces the one set just above. Tapping close_btm therefore
        // stores neft, opens WthdrawFiat and then dismisses.
        mview!!.findViewById<ImageView>(R.id.close_btm).setOnClickListener {
            sharedPref!!.setpaytype("paymenttype", "neft")
            startActivity(Intent(context!!, WthdrawFiat::class.java))
            dismiss()
        }
        return mview
    }

    fun nNetworks() {
        val body = JSONObject()
        body.put("user_id", sharedPref!!.getID("loginId"))
        body.put("token", sharedPref!!.getToken("token"))
        body.put("type", "deposit")
        body.put("currency", coinname)

        // This string is what getBody sends. Because getBody is overridden, the empty requestBody
        // passed to the constructor does not form the payload.
        val jsonBody = body.toString()
        val url = Api.NETWORKS
        val requestBody: JSONObject = JSONObject()


        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, url, requestBody,
            Response.Listener {


                if (it != null) {
                    try {



                        // The heading and warning text are set before status is checked. They may
                        // then be overwritten with the server message.
                        mview!!.findViewById<TextView>(R.id.descriptionz).text = "Ensure the network you select to deposit matches the withdrawal  network, or assets may be lost"
                        mview!!.findViewById<TextView>(R.id.top_head).text = "Select Network"
                        val status = it.optString("status")
                        // status is compared as a string. With "false", descriptionz shows the
                        // server's message, read through the fragment's own view.
                        if (status == "false") {
                            view!!.findViewById<TextView>(R.id.descriptionz).text = ""
                            var errormsg = it.optString("message")
                            view!!.findViewById<TextView>(R.id.descriptionz).text = "" + errormsg
                        }
                        if (status == "true") {

                            // A missing data object or avail_netwoks array throws here. The empty
                            // catch below swallows it, leaving the sheet without a list.
                            val data = it.optJSONObject("data")!!
                            cor_msg = data!!.optString("cor_msg")

                            val response = data!!.optJSONArray("avail_netwoks")
                            // Rows keep the server's order, so adapter position i maps to
                            // network_list[i] in getClickPosition.
                            for (i in 0 until response!!.length()) {
                                val json = response.optJSONObject(i)
                                val network = json.optString("network")
                                val choose_network = json.optString("choose_network")

                                val id = json.optString("id")
                                val corstatus = json.optString("cor_status")
                                network_list!!.add(NetworkModel(network, choose_network, id,corstatus))
                            }
                            mview!!.findViewById<RecyclerView>(R.id.network_type_recycle).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
                            // This fragment is passed as the adapter's getPosition callback, so
                            // row taps arrive in getClickPosition.
                            val adapter = NetworkAdapter(network_list!!, this,requireContext())
                            mview!!.findViewById<RecyclerView>(R.id.network_type_recycle).adapter =adapter
                        }
                    } catch (e: Exception) {
                    }
                }
            },
            Response.ErrorListener {
                // Every Volley error, whatever its cause, gets this same toast.
                Toast.makeText(context, "Connection in progress", Toast.LENGTH_LONG).show()
            }) {

            // body
            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return jsonBody.toByteArray()
            }

            // header
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // Volley sends these headers. The Content-Type and Build-Number values come from
                // Api.
                val headers = HashMap<String, String>()
                headers["Content-Type"] = Api.contenttype
                headers["Build-Number"] = Api.buildnumber
                return headers
            }
        }

        // Passed as the initial timeout, together with Volley's default retry count and backoff
        // multiplier.
        val MY_SOCKET_TIMEOUT_MS = 0
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            MY_SOCKET_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The queue is created once and reused for later requests from this instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context)
        }
        requestQueue!!.add(jsonObjectRequest)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This assumes the dialog exists by the time the view is created, as it does when the
        // sheet is shown as a dialog.
        dialog!!.window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation

    }

    override fun onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so any later call would build a
        // new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }


    /**
     * The position indexes network_list. Each tap overwrites the shared companion fields.
     */
    override fun getClickPosition(position: Int, view: View) {
        model = network_list!![position]
        selected_network_name = model.network
        selected_network_id = model.id
        choose_network = model.choose_network
        cor_status = model.cor_status
        // The sheet is dismissed first. The toast uses requireActivity, and the next sheet casts
        // context to AppCompatActivity. For example, a cor_status of "0" shows cor_msg, and "1"
        // opens a non-cancelable DepositBottomFragment. Any other value only stores the selection
        // and closes.
        dismiss()
        if(cor_status.equals("0")) {
            Toast.makeText(requireActivity(), cor_msg, Toast.LENGTH_LONG).show()
        }
        if(cor_status.equals("1")) {
            val bottomSheetDialogFragment: BottomSheetDialogFragment = DepositBottomFragment()
            bottomSheetDialogFragment.show((context as AppCompatActivity).supportFragmentManager, "popup")
            bottomSheetDialogFragment.isCancelable = false
        }
    }

    /**
     * These fields live for the whole process and are shared by every instance. They keep the last
     * selection until a later tap replaces it.
     */
    companion object {
        var selected_network_name: String? = null
        var selected_network_id : String? = null
        var choose_network :String? = null
        var cor_status : String? = null
    }


}
