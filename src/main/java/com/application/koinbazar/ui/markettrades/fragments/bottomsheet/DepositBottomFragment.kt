/*
 * Shows a bottom sheet for depositing the coin held in Funds_unsigned: it first fetches the coin's
 * available networks, then fetches a deposit address, QR image and optional tag for whichever
 * network the spinner holds. Control runs from onCreateView to nNetworks to loadSpinnerData, whose
 * selection listener calls getCoinAddress. Each new selection cancels the previous address
 * request, so only the latest network's response fills the views. network_list and
 * network_Model_list are filled side by side and must stay index-aligned, because a spinner
 * position is looked up in the model list. The QR image stays unclickable until an address
 * response is parsed, and the sheet can copy the address or tag and open a larger QR preview.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NetworkModel
import com.application.koinbazar.ui.Funds_unsigned
import com.application.koinbazar.ui.Payment_Type_BottomFragment
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.fragment_deposit_bottom.*
import kotlinx.android.synthetic.main.fragment_deposit_bottom.view.*

import org.json.JSONObject

/**
 * Holds the deposit state for one sheet: coin details read from Funds_unsigned, the enabled
 * networks and the currently selected network id.
 */
class DepositBottomFragment : BottomSheetDialogFragment() {
    var dview: View? = null
    var symbol: String? = null
    var cointype: String? = null
    var amount: String? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var name: String? = null
    var mType = "basic"
    var show_content: String? = null
    /**
     * Labels shown in the spinner; entry i describes the same network as entry i of
     * network_Model_list.
     */
    var network_list = ArrayList<String>()
    /**
     * Models for the enabled networks, kept at the same indexes as network_list so a spinner
     * position maps directly to a network id.
     */
    var network_Model_list: ArrayList<NetworkModel>? = null
    /**
     * Network id sent with the address request; it is replaced on every spinner selection.
     */
    var selected_net_type: String? = null
    /**
     * Queue owned by this sheet for address requests only, so they can be cancelled as a group
     * without touching the shared app queue used by nNetworks.
     */
    private var addressQueue: RequestQueue? = null

    override fun onDestroy() {
        // Stopping the queue drops pending address requests, so no response arrives for views that
        // no longer exist.
        addressQueue?.stop()
        addressQueue = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window animation is set here because the dialog and its window already exist once
        // the view is created.
        dialog!!.window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.apply {
            // The bottom sheet container exists only after the dialog is shown, so its background
            // is cleared in the show listener. This leaves only the inflated layout's own
            // background visible.
            setOnShowListener {
                val bottomSheetInternal =
                    findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheetInternal.setBackgroundResource(android.R.color.transparent)
            }
        }
        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         dview = inflater.inflate(R.layout.fragment_deposit_bottom, container, false)
        sharedPref= SharedPreference(context)
        commonclass= Commonclass()
        network_Model_list=ArrayList()
        // The QR preview stays disabled until an address response has been parsed and a QR image
        // requested.
        dview!!.depositqr.isClickable=false
        dview!!.depositqr.isEnabled=false
        // Starts the chain of requests. The spinner, the address request and the QR image all
        // follow from this response.
        nNetworks()
        try{
            commonclass!!.dismisDialogue()
        }catch (e:Exception){}
        // Coin name, type, amount and symbol must be read before gettingvalue, which builds the
        // heading from the symbol.
        getIntentData(dview!!)
        gettingvalue(dview!!)
        dview!!.closepage.setOnClickListener {
            dismiss()
        }
        dview!!.closepage.setOnClickListener{
            dismiss()

        }
        // Copies the tag shown in the tag row, which is only visible when the address response
        // carried a non-empty tag.
        dview!!.copytag.setOnClickListener{
            val systemService: Any? = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
            val clipboard: ClipboardManager =systemService as ClipboardManager
            val clip = ClipData.newPlainText("note_copy",tag_text.text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_LONG).show()


        }
        // Copies the deposit address text exactly as it was set by the last address response.
        dview!!.copy.setOnClickListener {
            val systemService: Any? = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
            val clipboard: ClipboardManager = systemService as ClipboardManager
            val clip = ClipData.newPlainText("Address",qraddress_text.text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_LONG).show()
        }
        /* Image Preview */
        dview!!.depositqr.setOnClickListener {
            imagePreview()
        }
        return dview!!
    }
    private fun getIntentData(dview: View) {
        // These values are read from static fields on Funds_unsigned, so they reflect whatever
        // that screen last stored.
        name = Funds_unsigned.coinname
        cointype = Funds_unsigned.dataname
        amount = Funds_unsigned.total
        symbol = Funds_unsigned.coinsym_name
        // Only "coin" and "fiat" switch layouts; any other type leaves both layouts with the
        // visibility set in the inflated layout.
        if (cointype == "coin") {
            dview.deposit_cryptolay.visibility = View.VISIBLE
            dview.deposit_fiatlay.visibility = View.GONE
        }
        if (cointype == "fiat") {
            dview.deposit_cryptolay.visibility = View.GONE
            dview.deposit_fiatlay.visibility = View.VISIBLE
        }


    }
    fun alertPopup(){
        try {
            // Builds a full-screen-style popup that cannot be cancelled by back or outside taps;
            // only the acknowledge button closes it.
            val tryAgain = Dialog(requireContext())
            tryAgain.window!!.attributes.windowAnimations = R.style.SlideDialogAnimation
            tryAgain.requestWindowFeature(Window.FEATURE_NO_TITLE)
            tryAgain.setCancelable(false)
            tryAgain.setContentView(R.layout.deposit_alert)
            tryAgain.window.let {
                tryAgain.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
            tryAgain.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            tryAgain.show()
            //show popup with content
            if(show_content!!.isNotEmpty()){
                tryAgain.findViewById<TextView>(R.id.tv_Des).text=show_content
            }
            val acknowledge = tryAgain.findViewById<Button>(R.id.acknowledge_btn)
            acknowledge?.setOnClickListener {
                tryAgain.dismiss()
            }

        }catch (e:Exception){
            Log.d("alertPopup", e.toString())
        }
    }
    private fun gettingvalue(dview:View) {
        // For example, the symbol "BTC" gives the heading "Deposit\t BTC".
        dview.depositcrypto.text = "Deposit"+"\t "+ symbol

    }
    /**
     * Posts the user id, token, coin name, type "deposit" and network id, then fills the address,
     * QR, tag, minimum-deposit and alert views from the "data" object of the reply.
     */
    private fun getCoinAddress(selected_net_type: String) {
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("currency", name)
        jsonBody.put("type", "deposit")
        jsonBody.put( "network_id", selected_net_type)

        val requestBody = jsonBody.toString()
        // The empty object passed to the constructor is never sent, because getBody below returns
        // the serialised jsonBody instead.
        val post = JSONObject()
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(Method.POST, Api.GET_ADDRESS, post,
                Response.Listener { response ->
                    if (null != response) {
                        try {
                            // A reply without "data" throws here, and the catch below only hides
                            // the progress bar, leaving the previous views unchanged.
                            val data = response.getJSONObject("data")
                            val alert_deposit = data.optString("alert_deposit")
                            val alert_message = data.optString("alert_message")
                            val min_deposit_msg = data.optString("min_alert_message")
                            dview!!.min_value.text = min_deposit_msg

                            // The alert card is shown only when alert_deposit is exactly "1". Its
                            // HTML is reduced to plain text and trimmed before display.
                            if (alert_deposit == "1") {
                                dview!!.h2.text = Html.fromHtml(alert_message).toString().trim()
                                dview!!.noti_card.visibility = View.VISIBLE
                            } else {
                                dview!!.noti_card.visibility = View.GONE
                            }
                            val deposit_address = data.optString("deposit_address")
                            val deposit_qr_img = data.optString("deposit_qr_img")
                            val tag = data.optString("tag")
                            val showpp = data.optString("show_alert")
                            show_content = data.optString("show_content")

                            // The popup reads show_content, so show_content must be assigned
                            // before this call.
                            if (showpp == "1") {
                                alertPopup()
                            }
                            // Glide loads the image asynchronously, so the QR view may still be
                            // empty after the button is enabled below. imagePreview handles that
                            // case by returning early.
                            Glide.with(requireActivity()).load(deposit_qr_img)
                                .into(requireView().depositqr)
                            dview!!.qraddress_text.text = deposit_address
                            // A missing or empty tag hides both the tag label and the tag row, so
                            // the copy-tag button cannot be reached.
                            if (tag.isNullOrEmpty() || tag == "") {
                                tvtag.visibility = View.GONE
                                taglay.visibility=View.GONE
                            } else {
                                tvtag.visibility=View.VISIBLE
                                taglay.visibility=View.VISIBLE
                                tag_text.text = tag
                            }
                            // Re-enabling the QR view here means a preview is possible only after
                            // a reply with a readable "data" object.
                            requireView().depositqr.isClickable=true
                            requireView().depositqr.isEnabled=true




                        } catch (e: Exception) {
                            dview!!.progressbar.visibility=View.GONE
                        }


                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    dview!!.qraddress_text.text = ""
                    // The toast is skipped when the fragment is no longer attached to a context.
                    context?.let { Toast.makeText(it, "Unable to load deposit address", Toast.LENGTH_LONG).show() }
                }) {

                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    // Every request carries kb-type "android". A kb-token is added only when the
                    // stored an_jt_status is "1".
                    val headers: MutableMap<String, String> =
                        HashMap()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                            // If an_ex_t is empty, the token is built with 50000. Otherwise the
                            // stored value is parsed as an Int and used instead.
                            if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                headers["kb-token"] = commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            }else {
                                headers["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                                headers["kb-type"] = "android"
                            }
                        } else {
                            headers["kb-type"] = "android"
                        }
                    }else{
                        headers["kb-type"] = "android"
                    }

                    return headers
                }
                // The JSON string is sent as UTF-8 bytes. The content type is left to
                // JsonObjectRequest's default.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
            }
        // Uses a zero initial timeout together with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The queue is created lazily on the first address request and reused until onDestroy
        // stops it.
        val queue = addressQueue ?: Volley.newRequestQueue(activity).also { addressQueue = it }
        // Cancelling everything before adding means that when the user switches networks quickly,
        // an older network's reply cannot overwrite the newer one's address.
        queue.cancelAll(RequestQueue.RequestFilter { true })
        queue.add(jsonObjectRequest)
    }
    fun load() {
        val dialog = AlertDialog.Builder(requireActivity())

        dialog.setTitle("Deposit Alert!")
        dialog.setMessage(
            "The network you have selected is Bep20."
        )
        dialog.setIcon(R.drawable.logo)
        val alertDialog: AlertDialog = dialog.create()
        alertDialog.show()
    }

    fun imagePreview(){
        // The preview needs a drawable already on the QR view; while Glide has not filled it, the
        // tap does nothing.
        val qr_state = depositqr.drawable?.constantState ?: return
        // The preview dialog can be dismissed with back or an outside tap, unlike the deposit
        // alert popup.
        val previewdialog = Dialog(requireActivity())
        previewdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        previewdialog.setCancelable(true)
        previewdialog.setContentView(R.layout.image_preview)
        previewdialog.window.let {
            previewdialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        }
        previewdialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        previewdialog.show()
        // The copy comes from constantState, so the preview gets its own drawable instead of
        // sharing the one on screen. Nothing opens while the QR view has no drawable yet.
        val qr_image: Drawable = qr_state.newDrawable()
        Glide.with(requireActivity()).load(qr_image).into(previewdialog.findViewById<ImageView>(R.id.preview_image))
    }
    fun loadSpinnerData() {
        try {
            // Application of the Array to the Spinner
            val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_text,R.id.tv_spinner, network_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            dview!!.network_type_spin.adapter = adapter
            // Preselects the label stored in Payment_Type_BottomFragment.choose_network, so the
            // sheet opens on the network chosen on that screen.
            dview!!.network_type_spin.setSelection(adapter.getPosition(Payment_Type_BottomFragment.choose_network!!))
            dview!!.network_type_spin
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // The preview is disabled again until the reply for the newly selected network
                    // has been parsed.
                    dview!!.depositqr.isClickable=false
                    dview!!.depositqr.isEnabled=false
                   selected_net_type=position.toString()
                    selected_net_type!!.decapitalize()
                    // The id comes from the model list at the same position. For example, if the
                    // reply lists networks A, B and C and B has cor_status "0", the lists hold [A,
                    // C], so position 1 sends C's id.
                    selected_net_type=network_Model_list!![position].id
                    getCoinAddress(selected_net_type!!)
                }
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

        }catch (e:Exception){}

    }
    fun nNetworks() {
        // Asks for the deposit networks of the current coin and keeps only those whose cor_status
        // is "1".
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("type", "deposit")
        jsonBody.put("currency", Funds_unsigned.coinname)
        val requestBody = jsonBody.toString()
        val post = JSONObject()
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(Method.POST, Api.NETWORKS, post,
                Response.Listener { response ->
                    if (null != response) {
                        try {
                            // Only a status of the string "true" is processed. Any other reply
                            // leaves the spinner empty, and no address is ever requested.
                            if (response.optString("status") == "true") {
                                val data = response.optJSONObject("data")!!
                                val coin_list = data.optJSONArray("avail_netwoks")
                                val curr_details = data.optJSONObject("curr_details")
                                // The label and its model are added together inside the same
                                // check, which keeps the two lists index-aligned for the spinner
                                // listener.
                                for (i in 0 until coin_list!!.length()) {
                                    val json_objectdetail = coin_list.optJSONObject(i)
                                    val networks = json_objectdetail.optString("network")
                                    val choose_networks = json_objectdetail.optString("choose_network")
                                    val network_id = json_objectdetail.optString("id")
                                    val status = json_objectdetail.optString("cor_status")
                                   choose_networks.capitalize()
                                    if (status == "1") {
                                        network_list.add(choose_networks)
                                        network_Model_list!!.add(NetworkModel(networks, choose_networks, network_id,status))
                                    }
                                }
                                // The spinner is bound only after the loop, so it never shows a
                                // partially filled list.
                                loadSpinnerData()


                                // The coin's deposit note is rendered from the HTML in
                                // curr_details.deposit_content.
                                dview!!.dep_note.text = Html.fromHtml(curr_details?.optString("deposit_content"))

                            }


                        } catch (e: Exception) {

                        }


                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    val act = activity ?: return@ErrorListener
                    commonclass!!.clossDialogue(act)
                    Toast.makeText(act, "Connection in progress", Toast.LENGTH_LONG)
                        .show()

                }) {

                // Only this request declares its JSON content type explicitly. Its body, like the
                // address request, is the serialised jsonBody.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

            }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // This request goes through the app-wide queue, so onDestroy's queue stop does not cancel
        // it.
        val queue = Appclass.queue(requireActivity())
        queue.add(jsonObjectRequest)
    }


}
