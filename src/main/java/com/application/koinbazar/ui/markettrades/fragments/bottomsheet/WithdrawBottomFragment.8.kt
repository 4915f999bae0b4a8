package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

class WithdrawBottomFragment : BottomSheetDialogFragment() {

    var sharedPref: SharedPreference? = null

    private var mview: View? = null
    var commonclass: Commonclass? = null
    private var withdrawfee: String? = null
    private var maxwithdraw: String? = null
    private var minwithdraw: String? = null
    private var withdraw_fixed_fees: String? = null
    private var withdrawfeestype: String? = null
    private var tds_status: String? = null
    private var tds_internal_status: String? = null
    private var tds_fee: String? = null
    private var tds_notes: String? = null
    private var tds_api_request: String = "off"
    private var firstText: String? = ""
    private var secondText:String? = ""
    private var domain_status: String? = ""
    private var selected_radio: String? = ""
    private var name:String? = null
    private var destinationTag:String? = null
    private var tag_status: String? = null
    private var selected_network_id:String? = null
    private var amount_length: String? = null

    // Clears the entry fields, then loads limits, fees, TDS and domain settings
    // for the selected network and applies them to the views.
    private fun getCoinFee(network: String) {
        // This clears values entered for a previously selected network before that network's
        // limits and fees load.
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).setText("")
        mview!!.findViewById<EditText>(R.id.addresstext).setText("")
        mview!!.findViewById<EditText>(R.id.fio_mail_txt).setText("")

        val json = JSONObject()
        json.put("token", sharedPref!!.getToken("token"))
        json.put("user_id", sharedPref!!.getID("loginId"))
        json.put("currency", name)
        json.put("type", "withdraw")
        json.put("network_id",selected_network_id)

        val requestBody = json.toString()
        val url = Api.GET_ADDRESS

        // Errors are ignored, and any exception in the success listener is swallowed. Either way
        // the views keep whatever the previous response set, apart from the three fields cleared
        // above.
        val jsonObjectRequest = object : JsonObjectRequest(
            Method.POST, url, JSONObject(),
            Response.Listener { response ->
                try {
                    if (response != null) {
                        val jsonObject = response.getJSONObject("data")
                        val alert_withdraw = jsonObject.optString("alert_withdraw")
                        val alert_with_message = jsonObject.optString("alert_with_message")
                         tag_status = jsonObject.optString("tag_status")
                        if(tag_status.equals("1")){
                            destinationTag = mview!!.findViewById<EditText>(R.id.edtag).text.toString()
                            mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.VISIBLE
                        }
                        else{
                            destinationTag = ""
                            mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.GONE
                        }
                        if(alert_withdraw == "1"){
                            // toString() drops the HTML spans, so this banner shows plain trimmed
                            // text. The notes and withdraw content below keep their formatting.
                            mview!!.findViewById<TextView>(R.id.h2_with).text = Html.fromHtml(alert_with_message).toString().trim()
                            mview!!.findViewById<CardView>(R.id.noti_card_with).visibility =View.VISIBLE
                        }
                        else{
                            mview!!.findViewById<CardView>(R.id.noti_card_with).visibility =View.GONE
                        }
                        minwithdraw = jsonObject.optString("min_withdraw_limit")
                        maxwithdraw = jsonObject.optString("max_withdraw_limit")
                        withdrawfee = jsonObject.optString("withdraw_fees")
                        withdrawfeestype = jsonObject.optString("withdraw_fees_type")
                        withdraw_fixed_fees = jsonObject.optString("withdraw_fixed_fees")
                        tds_status = jsonObject.optString("tds_status")
                        tds_internal_status = jsonObject.optString("tds_internal_status")
                        tds_fee = jsonObject.optString("tds_fee")

                        tds_notes = jsonObject.optString("tds_notes")
                        if(tds_notes!!.isNotEmpty()){
                            mview!!.findViewById<TextView>(R.id.tds_notes).text = Html.fromHtml(tds_notes)
                        }
                        // tds_api_request only ever changes to "on" here. This method never sets
                        // it back to "off" when a later response reports TDS on.
                        if(tds_status.equals("off")){
                            tds_api_request = "on"
                        }

                        domain_status =jsonObject.optString("domain_status")
                        if(domain_status == "1"){
                            val domainArray =  jsonObject.optJSONArray("domain_array")

                            // The first domain is the default only when nothing is selected yet. A
                            // choice made earlier survives a reload for another network.
                            if(selected_radio.isNullOrEmpty()){
                                selected_radio = domainArray!!.get(0).toString()

                            }
                            // domain_array must exist and hold at least two entries. Otherwise the
                            // !! or get(1) throws, the catch swallows it, and nothing below this
                            // point is applied, including fees and limits.
                            firstText = domainArray!!.get(0).toString()
                            secondText = domainArray!!.get(1).toString()
                            mview!!.findViewById<RadioButton>(R.id.radioButton1).text = firstText
                            mview!!.findViewById<RadioButton>(R.id.radioButton2).text = secondText
                            if(domain_status == "1"){
                                mview!!.findViewById<RelativeLayout>(R.id.radio_lay).visibility = View.VISIBLE
                            }
                            else{
                                mview!!.findViewById<RelativeLayout>(R.id.radio_lay).visibility = View.GONE
                            }
                        }

                        // Each response registers this listener again, replacing the previous one.
                        // firstText and secondText are read when a button is checked, so they
                        // reflect the latest response.
                        mview!!.findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { group, checkedId ->
                            val radioButton = group.findViewById<RadioButton>(checkedId)
                            selected_radio  = radioButton.text.toString()
                            mview!!.findViewById<EditText>(R.id.domain_name).setText("")
                            mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                            // Choosing the first domain text allows typing an address and shows
                            // the QR icon. Any other choice shows the domain field and disables
                            // the address field, which was just cleared.
                            if (radioButton.text.toString() ==firstText) {
                                mview!!.findViewById<RelativeLayout>(R.id.domain_).visibility = View.GONE
                                mview!!.findViewById<ImageView>(R.id.qrcode).visibility = View.VISIBLE
                                mview!!.findViewById<EditText>(R.id.addresstext).isEnabled =true
                                mview!!.findViewById<EditText>(R.id.addresstext).isClickable =true

                            } else {
                                mview!!.findViewById<RelativeLayout>(R.id.domain_).visibility = View.VISIBLE
                                mview!!.findViewById<ImageView>(R.id.qrcode).visibility = View.GONE
                                mview!!.findViewById<EditText>(R.id.domain_name).hint = secondText
                                mview!!.findViewById<EditText>(R.id.addresstext).isEnabled =false
                                mview!!.findViewById<EditText>(R.id.addresstext).isClickable =false
                            }

                        }

                        if(tds_status.equals("on")){
                            val country = sharedPref!!.getuserinfo("u_country")
                            if(country!! == "India"){
                                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.VISIBLE
                            }
                        }


                        if(tds_status.equals("off")){
                            mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
                        }
                        if(tds_fee!!.isNotEmpty()){
                            mview!!.findViewById<TextView>(R.id.tdsfee).text = "TDS ("+tds_fee!! +"%)"

                             // The amount field was cleared at the start of this method. This
                             // branch only fills in a value if the user typed an amount before the
                             // response arrived. For example, tds_fee "1" and amount 250 give 2.5.
                             if(view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().isNotEmpty() ) {
                                 val amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble()
                                 val tdsamount = (tds_fee!!.toDouble() / 100) * amount
                                 mview!!.findViewById<TextView>(R.id.tdsfee_txt)
                                     .setText("" + eightDigits(tdsamount))
                             }
                        }
                        // This runs after the India check, so a fee of exactly "0" hides the TDS
                        // row even when TDS is on.
                        if(tds_fee!! == "0"){
                            mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
                        }

                        val withdraw_content = jsonObject.optString("withdraw_content")
                        view!!.findViewById<TextView>(R.id.with_note).text= Html.fromHtml(withdraw_content)
                        val withdrawfee1  = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)


                        // For "Amount" the fee is shown as one number. Otherwise it is a
                        // percentage, with the fixed part appended only when it is above 0, shaped
                        // like "0.5% + 2".
                        if( withdrawfeestype.equals("Amount"))
                        {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.setText(withdrawfee1.toDoubleOrNull()?.let { digitsLength(it) })
                        }else{
                            if(withdraw_fixed_fees!!.toDouble()> 0.0){
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.setText("${withdrawfee?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }}% + ${withdraw_fixed_fees?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }}")
                            }else{
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.setText("${withdrawfee?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }}%")
                            }
                        }
                        // amount_length must already hold integer text. If it is null or not a
                        // number, this throws inside the try, and the min and max labels keep
                        // their old values.
                        mview!!.findViewById<TextView>(R.id.minim).text = commonclass!!.trimDecimals(minwithdraw!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                        mview!!.findViewById<TextView>(R.id.maxim).text = commonclass!!.trimDecimals(maxwithdraw!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { error ->

            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // kb-type is always sent. kb-token is added only when an_jt_status is "1", and
                // getJToken then gets an_ex_t as an Int, or 50000 when an_ex_t is unset.
                if(sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1"){
                        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                            headers.put("kb-token", commonclass!!.getJToken(50000))
                            headers["kb-type"] = "android"
                        }
                        else{
                            // an_ex_t must be integer text, otherwise toInt throws while the
                            // headers are being built.
                            headers.put("kb-token", commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt()))
                            headers["kb-type"] = "android"
                        }

                    }
                    else{
                        headers["kb-type"] = "android"
                    }

                }
                else{
                    headers["kb-type"] = "android"
                }
                return headers
            }

            // The request is built with an empty JSONObject, so this override is what sends the
            // real payload. Without it the server would receive an empty object instead of token,
            // user_id, currency, type and network_id.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }

        // Set retry policy for the request
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        Volley.newRequestQueue(activity).add(jsonObjectRequest)
    }

}
