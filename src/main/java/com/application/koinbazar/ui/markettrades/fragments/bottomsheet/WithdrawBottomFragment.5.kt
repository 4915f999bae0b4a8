package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NetworkModel
import com.application.koinbazar.ui.BankListingActivity
import com.application.koinbazar.ui.Funds_unsigned
import com.application.koinbazar.ui.Withdraw_DepositHistroy
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale
import kotlin.text.Charsets

import org.json.JSONObject

/**
 * Bottom sheet for withdrawing one coin. The coin, balance and bank lists are read from static
 * fields on Funds_unsigned and BankListingActivity, not from arguments.
 */
class WithdrawBottomFragment : BottomSheetDialogFragment() {

    private var mview: View? = null
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null



    var total: String? = null
    var cointype: String? = null
    var name: String? = null
     var cor_msg: String? = null
      var tag_status: String? = null
      var destinationTag: String? = null
      var currencylist:ArrayList<String> =ArrayList()
    var withdrawfee:String? = null
    var amount_length: String? = null
    var withdrawaddress:String=""
    var bankname_spinnerlist: ArrayList<String> = ArrayList()

      var mType:String?=null
      var fiocryptohandle:String? = null
      var fio_status_text:String?=null
      var network_list:ArrayList<String>? = ArrayList()
    var network_list_model:ArrayList<NetworkModel>? = ArrayList()

      var xrpTagConfim:String?=null

    var symbol:String?=null



    /**
     * Looks up a FIO address for the chosen currency and network. On status "true" it fills the
     * address and tag fields; on "false" it clears the address. The loader opened here is closed
     * on both response and error.
     */
    private fun Fio_Check_Api() {
        commonclass!!.loaderViewdd(requireActivity())
        val jsonOBJ = JSONObject()
        jsonOBJ.put("token",sharedPref!!.getToken("token"))
        jsonOBJ.put( "user_id" , sharedPref!!.getID("loginId"))
        jsonOBJ.put("fioaddress",mview!!.findViewById<EditText>(R.id.fio_mail_txt).text.toString().trim())
        jsonOBJ.put("currency",FundsAdapter.symbol)
        // mType must already hold the selected network; the !! throws before any request is
        // queued.
        jsonOBJ.put("network",mType!!)

        val requestBody = jsonOBJ.toString()
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Api.FIO_CHECK, { result ->
            print(result)
            if(result!=null){
                commonclass!!.clossDialogue(requireActivity())
                try {
                    val resobj= JSONObject(result)
                    val success:String= resobj.optString("status")
                    val message:String= resobj.optString("message")
                    if(success=="true"){
                        val address:String=resobj.optString("address")
                        val tag:String= resobj.optString("tag")
                        mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                        mview!!.findViewById<EditText>(R.id.addresstext).setText(address)
                        mview!!.findViewById<EditText>(R.id.edtag).setText(tag)
                        Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                    }
                    // Any status other than "true" or "false" leaves the fields as they were, and
                    // parse errors are swallowed.
                    if(success=="false"){
                        mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                        Toast.makeText(activity ,message,Toast.LENGTH_LONG).show()

                    }
                }catch (e: Exception) {
                }
            }
        }, { error: VolleyError? ->
            commonclass!!.clossDialogue(requireContext())
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // kb-type is always sent. kb-token is added only when an_jt_status is "1". Its
                // argument comes from an_ex_t, or 50000 when that is empty, and a non-numeric
                // an_ex_t throws NumberFormatException here.
                if(sharedPref?.getPreferenz("an_jt_status")!!.isNotEmpty() && sharedPref?.getPreferenz("an_jt_status")=="1") {
                    if(sharedPref?.getPreferenz("an_ex_t").isNullOrEmpty()) {
                        headers.put("kb-token", commonclass!!.getJToken(50000))
                        headers.put("kb-type", "android")
                    }else{
                        headers.put("kb-token", commonclass!!.getJToken(sharedPref?.getPreferenz("an_ex_t")!!.toInt()))
                        headers.put("kb-type", "android")
                    }
                }else{
                    headers.put("kb-type", "android")
                }
                return headers
            }
            // The JSON is sent as UTF-8 bytes to match the charset declared in getBodyContentType.
            override fun getBody(): ByteArray {
                return  requestBody.toByteArray(Charsets.UTF_8)
            }
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Zero is passed through as the connect and read timeout; for HttpURLConnection a zero
        // timeout means wait without limit.
        val socketTimeout = 0
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        stringRequest.retryPolicy = policy
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(stringRequest)
    }



    fun go(){
        val gos= Intent(requireContext(), Withdraw_DepositHistroy::class.java)
        gos.putExtra("withdraw","withdraw")
        startActivity(gos)
    }

  /**
   * Not cancelable, so only the OK button closes it. xrpTagConfim stays null until OK is pressed,
   * then becomes "1".
   */
  fun xrpPopup(){
      val dialog= Dialog(requireActivity())
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
      dialog.setCancelable(false)
      dialog.setContentView(R.layout.xrptag)
      dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      dialog.show()
      val xrpok=dialog.findViewById<TextView>(R.id.xrpokbtn)
      if(xrpok!=null){
          xrpok.setOnClickListener{
              try {
                  dialog.dismiss()
                  xrpTagConfim="1"
              }catch (e:ActivityNotFoundException){}
          }
      }
  }

    /**
     * The checks are case-sensitive: only "Crypto" and "fiat" switch layouts, and any other value
     * leaves both layouts as inflated.
     */
    private  fun getIntentData(){
        cointype = Funds_unsigned.dataname
        symbol= Funds_unsigned.coinsym_name
        name=Funds_unsigned.coinname
        total= Funds_unsigned.total
        bankname_spinnerlist=BankListingActivity.banknamelist
        currencylist=BankListingActivity.currencylist
        if(cointype=="Crypto"){
            mview?.findViewById<LinearLayout>(R.id.withdraw_crptolay)?.visibility=View.VISIBLE
            mview?.findViewById<LinearLayout>(R.id.withdraw_fiatlay)?.visibility=View.GONE
        }
            // Spinners are filled before the fiat layout is shown.
            if(cointype=="fiat"){
                Load_currencyspinner()
            Load_bankname_spinner()
                mview?.findViewById<LinearLayout>(R.id.withdraw_crptolay)?.visibility=View.GONE
                mview?.findViewById<LinearLayout>(R.id.withdraw_fiatlay)?.visibility=View.VISIBLE
        }

    }
    @SuppressLint("SetTextI18n")
    private fun gettingvalue(){
        try {
            mview?.findViewById<TextView>(R.id.withdrawcoin)?.text = "Withdraw" + "\t" + symbol
            Log.d("totalzzzz", total.toString())
            mview?.findViewById<TextView>(R.id.totalamount)
                ?.setText((commonclass!!.trimDecimals(total!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)) + "\t" + name)
            mview?.findViewById<EditText>(R.id.addresstext)?.setText(withdrawaddress)
            mview?.findViewById<TextView>(R.id.withdrawfiat)?.text = "Withdraw" + "\t" + symbol
            // Shows total as received, while totalamount shows the trimmed value.
            mview?.findViewById<TextView>(R.id.balanceamount)?.text = total
            mview?.findViewById<TextView>(R.id.fiatfeeamount)?.text = withdrawfee + "\t" + name
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


  /**
   * Both lists are cleared first so repeated calls do not stack entries. They stay empty if the
   * response is not "true".
   */
  private fun loadNetworks(){
      network_list?.clear()
      network_list_model?.clear()
      val jsonBody = JSONObject().apply {
          put("user_id", sharedPref!!.getID("loginId"))
          put("token", sharedPref!!.getToken("token"))
          // Sends the coin name as currency, whereas the FIO check sends FundsAdapter.symbol.
          put("currency", name)
          put("type", "withdraw")
      }
      val requestBody = jsonBody.toString()
      val jsonObject = Api.NETWORKS
      val jsonObjectRequest =
          object : JsonObjectRequest(Method.POST, jsonObject, JSONObject(), Response.Listener { response: JSONObject? ->
              if (response != null) {
                  try {
                      val status: String = response.optString("status")
                      if (status == "false") {
                      }
                      if (status == "true") {
                          val data = response.optJSONObject("data")
                          cor_msg = data?.optString("cor_msg")
                          tag_status = data?.optString("tag_status")
                          val networksArray = data!!.optJSONArray("avail_netwoks")
                          val curr_details = data.optJSONObject("curr_details")
                          // destinationTag takes what the tag field holds when the response
                          // arrives, not what is typed afterwards.
                          if(this.tag_status=="1"){
                              destinationTag = mview!!.findViewById<EditText>(R.id.edtag).text.toString()
                              mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.VISIBLE
                          }else{
                              destinationTag =""
                              mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.GONE
                          }
                          mview!!.findViewById<TextView>(R.id.with_note).setText( Html.fromHtml(curr_details?.optString("withdraw_content")))
                          fiocryptohandle = curr_details?.optString("fiocryptohandle")
                          if(fiocryptohandle=="1"){
                              mview!!.findViewById<RelativeLayout>(R.id.switch_lay).visibility = View.VISIBLE
                              // The switch state is read once here; later toggles do not update
                              // fio_status_text.
                              fio_status_text=if(mview!!.findViewById<Switch>(R.id.fio_switch).isChecked){
                                  "on"
                              }else{
                                  "off"
                              }
                          }
                          if(fiocryptohandle=="0"){
                              mview!!.findViewById<RelativeLayout>(R.id.switch_lay).visibility = View.GONE
                          }

                          // Index 0 is a placeholder in both lists, so spinner position i always
                          // maps to network_list_model[i].
                          network_list?.add("Select Network")
                          network_list_model?.add(NetworkModel("", "", "", ""))
                          // A missing avail_netwoks array throws here and ends in the catch below,
                          // with only the placeholder added.
                          val networkCount = networksArray!!.length()
                          for (i in 0 until networkCount) {
                              val networkObj = networksArray.optJSONObject(i)
                              val network: String = networkObj.optString("network")
                              val chooseNetwork: String = networkObj.optString("choose_network")
                              val id: String = networkObj.optString("id")
                              val corStatus: String = networkObj.optString("cor_status")
                              network.capitalize()
                              network_list!!.add(chooseNetwork)
                              network_list_model?.add(NetworkModel(network, chooseNetwork, id, corStatus))
                          }
                          loadSpinnerData()
                      }
                  } catch (e: Exception) {
                      // Entries added before a failing element remain in both lists.
                      mview?.findViewById<ProgressBar>(R.id.progressbar)!!.visibility=View.GONE
                  }
              }}, error@{ error: VolleyError? ->
              mview?.findViewById<ProgressBar>(R.id.progressbar)!!.visibility=View.GONE
          }) {
              override fun getHeaders(): MutableMap<String, String> {
                  val headers: MutableMap<String, String> = HashMap()
                  if(sharedPref?.getPreferenz("an_jt_status")!!.isNotEmpty() && sharedPref?.getPreferenz("an_jt_status")=="1") {
                      if(sharedPref?.getPreferenz("an_ex_t").isNullOrEmpty()) {
                          headers.put("kb-token", commonclass!!.getJToken(50000))
                          headers.put("kb-type", "android")
                      }else{
                          headers.put("kb-token", commonclass!!.getJToken(sharedPref?.getPreferenz("an_ex_t")!!.toInt()))
                          headers.put("kb-type", "android")
                      }
                  }else{
                      headers.put("kb-type", "android")
                  }
                  return headers
              }
              // This replaces the empty JSONObject given to the constructor, so the real payload
              // is what gets sent.
              override fun getBody(): ByteArray {
                  return requestBody.toByteArray(Charsets.UTF_8)
              }
          }
      // Same zero (unbounded) timeout as the FIO check.
      jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
      val requestQueue = Volley.newRequestQueue(activity)
      requestQueue.add(jsonObjectRequest)
  }

}
