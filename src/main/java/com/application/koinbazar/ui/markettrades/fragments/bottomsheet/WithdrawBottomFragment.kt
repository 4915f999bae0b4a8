/*
 * Runs the crypto withdrawal bottom sheet. onCreateView reads the coin, name and balance from
 * static fields of other screens and fetches the coin's networks into a spinner. Picking a network
 * runs getCoinFee, which stores that network's limits, fees, TDS and domain settings in fields the
 * rest of the class reads. When the amount, address or TDS checkbox changes, Address_Check_Api,
 * address_calculation and withdrawCalculation derive the fee label and the final amount from those
 * fields, so they give no result until getCoinFee has answered. Submission passes a fixed chain of
 * client checks and an OTP or 2FA step before posting to Api.WITHDRAW_CRYPTO. Each StringRequest
 * and JsonObjectRequest built here sends kb-type "android", plus a kb-token header when the stored
 * an_jt_status is "1".
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.NetworkModel
import com.application.koinbazar.ui.BankListingActivity
import com.application.koinbazar.ui.Funds_unsigned
import com.application.koinbazar.ui.MarketFragment
import com.application.koinbazar.ui.RegisterRequest
import com.application.koinbazar.ui.ScanActivity
import com.application.koinbazar.ui.Withdraw_DepositHistroy
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.text.Charsets
import kotlinx.android.synthetic.main.fragment_withdraw_bottom.view.*
import org.json.JSONObject

/**
 * All views come from one inflated layout held in mview, and the call order in onCreateView
 * matters: getAmountLength sets amount_length before gettingvalue and every later formatter use
 * it, and loadNetworks must fill the spinner before any network-specific request can run.
 */
class WithdrawBottomFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView before any request. Every request body built here takes loginId and
     * token from it, and every header block reads an_jt_status and an_ex_t from it.
     */
    lateinit var sharedPref: SharedPreference
    lateinit var commonclass: Commonclass

    lateinit var mview: View
    var totalamount: String? = null
    /**
     * "Amount" means a flat fee; any other value is treated as a percentage fee. It is set by
     * getCoinFee or mGetInfo_Api and read by both calculators and every fee label.
     */
    var withdrawfeestype: String? = null
    var selected_net_type: String? = null
    /**
     * Id of the chosen NetworkModel, sent as network_id by getCoinFee and nickName; for the
     * placeholder row it is an empty string.
     */
    var selected_network_id: String? = null
    var withdrawfee: String? = null
    /**
     * Stays 0 until a code has been requested, and the submit handler refuses with click_sendotp
     * while it is 0. Security types other than Email start at 1, because their 2FA code needs no
     * send step.
     */
    var clicktag = 0
    private var myClipboard: ClipboardManager? = null
    var coin_symbol: String? = null
    var minwithdraw: String? = null
    var maxwithdraw: String? = null
    var mindeposit: String? = null
    var maxdeposit: String? = null
    var userSMSStatus: String? = null
    var userTFAStatus: String? = null
    var userKYCStatus: String? = null

    var cointype: String? = null
    var name: String? = null
    /**
     * The raw amount string the calculators last read from withdrawcryptoamount.
     */
    var amount: String? = null
    var symbol: String? = null
    var currency: String? = null
    /**
     * Balance string from Funds_unsigned.total. withdrawall copies it into the amount field, and
     * the submit and OTP checks refuse any amount above it.
     */
    var total: String? = null
    /**
     * The network field of the chosen NetworkModel. The calculators branch on "basic", "bep20" or
     * anything else, and the withdrawal sends it as withdraw_coin_token.
     */
    var mType: String? = null

    var withdraw_fixed_fees: String? = null
    var bep_withdrawfee: String? = null
    var bep_maxwithdraw: String? = null
    var bep_minwithdraw: String? = null

    /**
     * Becomes "1" once the user acknowledges the XRP tag popup, after which an empty destination
     * tag no longer blocks submission. Nothing here resets it, so the acknowledgement lasts as
     * long as the fragment.
     */
    var xrpTagConfim: String? = null
    /**
     * Message from the networks response, shown when the user picks a network whose cor_status is
     * "0".
     */
    var cor_msg: String? = null
    var securetype: String? = null
    var currencyname: String? = null
    /**
     * getIntentData replaces it with BankListingActivity.currencylist, and the fiat currency
     * spinner uses it.
     */
    var currencylist = ArrayList<String>()
    var testlist = ArrayList<String>()
    /**
     * onCreateView and gettingvalue write it into addresstext.
     */
    var withdrawaddress: String? = ""

    var bankname_spinnerlist = ArrayList<String>()
    var bankname: String? = null
    var content: String = ""
    var fiocryptohandle: String? = null
    /**
     * Decimal count, kept as a string, for every trimmed amount. getAmountLength replaces the
     * default "8" with the coin's market setting, and digitsLength parses it with toInt on each
     * call.
     */
    var amount_length: String? = "8"
    /**
     * Status string from Address_Check_Api. "true" shows "0 Fee" for the address; "false" sends
     * the amount through address_calculation.
     */
    var address_status: String? = null
    /**
     * The server's TDS switch for the network, "on" or "off". TDS is deducted only when this and
     * tds_checkbox_status are both "on".
     */
    var tds_status: String? = null
    /**
     * Sent as fio_handle: "on" while the FIO switch is checked and "off" after it is cleared. It
     * stays null if the coin has no FIO row and the switch is never touched.
     */
    var fio_status_text: String? = null
    /**
     * Starts "on". Checking tds_check turns it "off", which stops the calculators from deducting
     * TDS; it always moves opposite to tds_api_request.
     */
    var tds_checkbox_status: String = "on"
    /**
     * Sent as tds_user_status. onCreateView sets it "off" for users whose u_country is India and
     * "on" for all others. Both the opt-out checkbox and a tds_status of "off" from getCoinFee set
     * it "on".
     */
    var tds_api_request: String = "off"
    /**
     * Labels of the two domain radio buttons, taken from domain_array. firstText means typing or
     * scanning a plain address, and secondText means resolving a name through nickName. secondText
     * also appears in the toast for an empty name.
     */
    var firstText: String? = ""
    var secondText: String? = ""

    /**
     * Sent with the withdrawal. A value of "1" from getCoinFee shows the radio row.
     */
    var domain_status: String = ""
    /**
     * Label of the chosen radio button, sent as selected_field. It defaults to the first
     * domain_array entry and keeps its value across later getCoinFee responses.
     */
    var selected_radio: String = ""
    /**
     * TDS percentage as a string: "1" deducts 1 % of the amount left after fees, and "0" hides the
     * TDS row.
     */
    var tds_fee: String? = null
    var tds_notes: String? = null
    /**
     * The last computed TDS amount, also shown in tdsfee_txt.
     */
    var tds_amount: Double? = null
    /**
     * Gate that Address_Check_Api checks for zero-fee addresses. It is null until getCoinFee
     * answers, so the !! there throws and that handler's catch leaves the views unchanged.
     */
    var tds_internal_status: String? = null

    private val CAMERA = 5

    /**
     * On API 33 (TIRAMISU) and above only CAMERA is requested; below it the two storage
     * permissions are requested too. askForPermissions splits on SDK_INT > S_V2, which is the same
     * boundary.
     */
    private val PERMISSIONS =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

    /**
     * Request code for the ScanActivity result. REQUEST_CODE below is the one used for permission
     * requests.
     */
    val REQUESTCODE = 100
    /**
     * Copied from edtag just before submit and sent as destination_tag. It is cleared whenever the
     * network reports no tag.
     */
    var destinationTag = ""

    /**
     * Spinner labels and the models behind them are filled in the same loop, each with a
     * placeholder at index 0, so one spinner position indexes both lists.
     */
    var network_list = ArrayList<String>()
    var network_list_model = ArrayList<NetworkModel>()
    /**
     * A value of "1" shows the destination tag row. loadNetworks sets it, and getCoinFee sets it
     * again for the chosen network.
     */
    var tag_status: String? = "0"
    val REQUEST_CODE = 123
    /**
     * Message from the last withdraw response. The success popup shows it when it is not empty.
     */
    var withdraw_responz_message: String = ""
    /**
     * Market list copied from MarketFragment. getAmountLength searches it for this coin's
     * amount_length.
     */
    var clone_market_model_item: ArrayList<MarketModelItem>? = ArrayList()

    /**
     * The sheet's size and state can only be changed once the dialog's views exist, which is why
     * the work is done in the show listener. The listener makes the sheet container transparent,
     * stretches it to full height and opens it expanded.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetInternal = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)

            val d = dialogInterface as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                setupFullHeight(bottomSheet)
                // Without STATE_EXPANDED the behavior would first show the sheet at its peek
                // height, even though its height is MATCH_PARENT.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            this.dialog!!.setCancelable(true)
        }
        return dialog
    }

    /**
     * The layout params must be assigned back to the view for the new MATCH_PARENT height to take
     * effect.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Preferences and helpers are set up first, then coin data, amount_length, the labels and the
     * asynchronous networks request, and finally all the click, focus and text listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mview =inflater.inflate(R.layout.fragment_withdraw_bottom, container, false)
        sharedPref=SharedPreference(requireContext())
        commonclass= Commonclass()
        // The TDS opt-out flag starts "off" for Indian users and "on" for everyone else. The
        // tds_check listener and getCoinFee can change it later.
        tds_api_request = if(sharedPref!!.getuserinfo("u_country")=="India"){
            "off"
        }else{
            "on"
        }
        Activity()
        myClipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        try {
            clone_market_model_item = MarketFragment.getInstance()!!.market_model_item!!

        }catch (e:Exception){

        }

        // getAmountLength runs before gettingvalue so that the balance label uses the coin's
        // decimal count. loadNetworks returns at once, and its response fills the spinner later.
        getIntentData()
        getAmountLength()
        gettingvalue()
        loadNetworks()
        // The amount, address and domain watchers are attached only here, once per view.
        calculateTotal(mview!!)
        mview!!.findViewById<EditText>(R.id.addresstext).setText(withdrawaddress)
        // Email users must press withdraw_otp to get a code. Other security types type a 2FA code
        // instead, so the send button is hidden and clicktag starts at 1.
        if (sharedPref!!.getuserinfo("u_main_securityType").equals("Email")){
            mview!!.findViewById<TextView>(R.id.withdraw_otp).visibility = View.VISIBLE
            mview!!.findViewById<EditText>(R.id.otp).setHint(resources.getString(R.string.enter_otp))
        }else{
            mview!!.findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
            mview!!.findViewById<EditText>(R.id.otp).setHint(resources.getString(R.string.enter_2fa))
            clicktag = 1
        }

        mview!!.withdrawclose.setOnClickListener {
            dismiss()
        }

        // An empty name is refused with a toast naming secondText; otherwise nickName resolves the
        // name into the address field.
        mview!!.domain_submit.setOnClickListener {
            if (mview!!.domain_name.text.toString().length==0){
                Toast.makeText(context?.applicationContext,"Enter the "+secondText, Toast.LENGTH_SHORT).show()
            }else{
                nickName()
            }
        }
        mview!!.tfa_paste.setOnClickListener {
            pasteText()
        }

        mview!!.withdraw_back.setOnClickListener {
            this.dismiss()
        }

        // Copies the raw balance string without trimming it to amount_length.
        mview!!.withdrawall.setOnClickListener {
            mview!!.withdrawcryptoamount.setText(total)
        }
        // Toggles the TDS note card. The icon is disabled while the placeholder network is
        // selected.
        mview!!.tds_note_imj.setOnClickListener {
            if (mview!!.tds_note_card.visibility==View.VISIBLE) {
                mview!!.tds_note_card.visibility = View.GONE
            }else{
                mview!!.tds_note_card.visibility = View.VISIBLE
            }
        }
        // The FIO switch works only after a network is chosen, because Fio_Check_Api sends mType;
        // with the placeholder selected the switch snaps back off. Turning it off also clears the
        // address and the handle.
        mview!!.fio_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!mview!!.network_type_spin.selectedItem.equals("Select Network")){
                if (mview!!.fio_switch.isChecked){
                    mview!!.fio_mail_lay.visibility=View.VISIBLE
                    fio_status_text = "on"
                }else{
                    mview!!.fio_mail_lay.visibility=View.GONE
                    mview!!.addresstext.setText("")
                    mview!!.fio_mail_txt.setText("")
                    fio_status_text = "off"
                }
            } else{
                mview!!.fio_switch.isChecked = false
                mview!!.fio_mail_lay.visibility=View.GONE
                Toast.makeText(context?.applicationContext, "Kindly choose the Network", Toast.LENGTH_LONG).show()
            }}
        mview!!.withdrawcrypto.setOnClickListener {
            try {
                mview!!.withdrawcrypto.startAnimation(AnimationUtils.loadAnimation(context,R.anim.scale_down))
                if (mview!!.fio_switch.isChecked){
                    if (mview!!.fio_mail_txt.text.toString().length == 0){
                        Toast.makeText(context?.applicationContext,"FIO Crypto Handle field should not be empty", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                }
                if (mview!!.network_type_spin.selectedItem.equals("Select Network")){
                    Toast.makeText(context?.applicationContext,"Kindly choose the Network", Toast.LENGTH_LONG).show()
}
                else if(mview!!.addresstext.text.toString().length==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.addr_empty), Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().length==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.withdrawamountnot_empty), Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()<minwithdraw!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.minalertwithdraw)+" "+minwithdraw, Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()>maxwithdraw!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.maxalertwithdraw)+" "+maxwithdraw, Toast.LENGTH_LONG).show()
                }
                else if(mview!!.withdrawcryptoamount.text.toString().toDouble() > total!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enoughbal), Toast.LENGTH_LONG).show()
                }else if(clicktag==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.click_sendotp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.isNullOrEmpty()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_otp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.length<6){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_validotp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.isNullOrEmpty()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_otp), Toast.LENGTH_LONG).show()
                }
                else if(coin_symbol == "XRP"){
                    if(requireView().findViewById<EditText>(R.id.edtag).text.isNullOrEmpty()){
                        if(xrpTagConfim != "1"){
                            // xrp popup
                            xrpPopup()
                        }else{
                            Withdraw_Crypto_Api(mview!!)
                        }
                    }else{
                        Withdraw_Crypto_Api(mview!!)
                    }
                }else{
                    Withdraw_Crypto_Api(mview!!)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // A non-empty address is sent to the server before the checks below run, whatever their
        // outcome. The same amount checks as submit then gate the code request.
        mview!!.withdraw_otp.setOnClickListener{
            if (mview!!.addresstext.text.toString().length!=0) {

                Address_Check_Api()
            }
            if(mview!!.addresstext.text.toString().length==0){
                Toast.makeText(context?.applicationContext,getString(R.string.addr_empty), Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().length==0){
                Toast.makeText(context?.applicationContext,getString(R.string.withdrawamountnot_empty), Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()<minwithdraw!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.minalertwithdraw)+" "+minwithdraw, Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()>maxwithdraw!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.maxalertwithdraw)+" "+maxwithdraw, Toast.LENGTH_LONG).show()
            }
            else if(mview!!.withdrawcryptoamount.text.toString().toDouble() > total!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.enoughbal), Toast.LENGTH_LONG).show()
            }else {
                // The countdown starts before the request is sent. clicktag becomes 1 whatever the
                // send result, so from then on submission depends only on the typed code.
                WithdrawOtpCountdown(this@WithdrawBottomFragment).start()
                clicktag = 1
                sendCode()
            }
        }

        // Resend skips every address and amount check and does not change clicktag.
        mview!!.withdraw_resendotp.setOnClickListener{
            ResendOtpCountdown(this@WithdrawBottomFragment).start()
            sendCode()
        }

        // Losing focus with a non-empty address asks the server about that address, and the reply
        // refreshes the fee and final amount.
        mview!!.addresstext.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){

                }else{
                    if (mview!!.addresstext.text.toString().length != 0){
                        Address_Check_Api()
                    }
                }
            }

        })
        // Losing focus with a typed handle resolves it through Fio_Check_Api into the address and
        // tag fields.
        mview!!.fio_mail_txt.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){

                }else{
                    if (mview!!.fio_mail_txt.text.toString().length != 0){
                        Fio_Check_Api()
                    }
                }
            }

        })

        // askForPermissions returns true only when every entry of PERMISSIONS is already granted.
        // Otherwise this tap only asks for permission, and the scanner opens on a later tap.
        mview!!.qrcode.setOnClickListener {
            if (askForPermissions(requireActivity())) {
                startActivityForResult(Intent(context, ScanActivity::class.java), REQUESTCODE)
            }
        }

        // Checking the box opts out of TDS: the percentage row hides, tds_checkbox_status goes
        // "off" and tds_api_request goes "on". Unchecking reverses both, and either way
        // withdrawCalculation recomputes the amounts.
        mview!!.tds_check.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                mview!!.tds_percentage_lay.visibility = View.GONE
                tds_checkbox_status = "off"
                tds_api_request = "on"
                withdrawCalculation()
            }
            else
            {
                mview!!.tds_percentage_lay.visibility = View.VISIBLE
                tds_checkbox_status = "on"
                tds_api_request = "off"
                withdrawCalculation()
            }
        }
        return mview
    }

    /**
     * Returns true only if every listed permission is granted. Called with no permissions, all
     * returns true.
     */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {

        return permissions.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Requests whatever is absent and returns false when it had to ask; true means nothing was
     * requested. Above S_V2 only CAMERA is checked, and below it CAMERA and
     * WRITE_EXTERNAL_STORAGE.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            val cameraPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }

            // The permission request is answered later, so false tells the caller not to go on
            // during this call.
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }
            return true
        } else {
            val readPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val cameraPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }
            return true
        }
    }

    /**
     * Returns false whenever any permission is absent. It first either shows the settings dialog,
     * when the system reports that a rationale should be shown, or requests the whole PERMISSIONS
     * set.
     */
    fun askForPermissions(context: Activity): Boolean {
        if (!isPermissionsAllowed(context, *PERMISSIONS)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.CAMERA
                    )
                ) {
                    showPermissionDeniedDialog()
                } else {
                    ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_CODE)
                }
            } else {
                // Below API 33, a rationale for READ_EXTERNAL_STORAGE or for CAMERA is enough to
                // show the dialog instead of the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.CAMERA
                    )
                ) {
                    showPermissionDeniedDialog()
                } else {
                    ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_CODE)
                }
            }
            return false
        }
        return true
    }

    /**
     * The settings button opens this app's details page, addressed by a package: URI built from
     * the app's own package name. Cancel just closes the dialog.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialogInterface, i ->
                // send to app settings if permission is denied permanently
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Binds network_list to the network spinner and handles selection. loadNetworks calls it once
     * both lists are filled, and the outer catch ignores any failure while binding.
     */
    fun loadSpinnerData() {
        try {
            val tradeTypes = resources.getStringArray(R.array.Tradetypes)
            // Create an ArrayAdapter with the list of network names
            val spinnerAdapter = ArrayAdapter<String>(
                requireContext(),
                R.layout.spinner_text,
                R.id.tv_spinner,
                network_list
            )
            spinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            // Set the adapter for the Spinner
            mview!!.findViewById<Spinner>(R.id.network_type_spin).adapter = spinnerAdapter
            val spinnerPosition = spinnerAdapter.getPosition("Limit")
            mview!!.findViewById<Spinner>(R.id.network_type_spin).setSelection(spinnerPosition)

            mview!!.findViewById<Spinner>(R.id.network_type_spin)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                // position also indexes network_list_model. This works because loadNetworks gave
                // both lists their placeholder at index 0.
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    selected_net_type = parent.getItemAtPosition(position).toString()
                    // Choosing Bep20 shows the load() alert before the rest of the handling runs.
                    if (selected_net_type.equals("Bep20")) load()
                    val selecteditem = selected_net_type!!.decapitalize()
                    mType = network_list_model[position].network
                    selected_network_id = network_list_model[position].id

                    // The placeholder disables and clears the withdraw inputs and the domain name,
                    // and hides the domain radio row.
                    if (selected_net_type.equals("Select Network")) {
                        mview!!.findViewById<RelativeLayout>(R.id.radio_lay).visibility = View.GONE
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setClickable(false);
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setEnabled(false);
                        mview!!.findViewById<EditText>(R.id.domain_name).text.clear()
                        disableLayouts()
                    } else {
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setClickable(true);
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setEnabled(true);
                        enableLayouts()
                        // cor_status "1" loads the network's limits and fees through getCoinFee.
                        // That request reads selected_network_id, so it must be assigned above
                        // before this call.
                        if (network_list_model[position].cor_status
                                .equals("1")
                        ) getCoinFee(selecteditem)
                        // cor_status "0" snaps back to the placeholder and shows cor_msg. The
                        // reselection fires this listener again with position 0, which runs
                        // disableLayouts. Any other cor_status leaves the inputs enabled without
                        // loading fees.
                        if (network_list_model[position].cor_status
                                .equals("0")
                        ) {
                            mview!!.findViewById<Spinner>(R.id.network_type_spin)
                                .setSelection(0)
                            Toast.makeText(activity, cor_msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Requests the given permission if it is not granted yet and opens the QR scanner
     * @param permission Permission to be requested
     * @param requestCode Request Code to be used
     */
    private fun askForPermission(permission: String, requestCode: Int?) {

        // When the permission is not held, it is requested in both branches, and ScanActivity is
        // then started at once. When the permission is already held, neither step runs. A null
        // requestCode makes the !! throw.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {

                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission),
                    requestCode!!
                )
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission),
                    requestCode!!
                )
            }
            startActivityForResult(Intent(requireContext(), ScanActivity::class.java), REQUESTCODE)
        }
    }

    /**
     * Any result that carries data is treated as a scan, whatever the request or result code. The
     * barcode extra is cleaned and written into addresstext.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            var barcode = data.getStringExtra("barcode")
            // post defers the write until the view's message queue runs it.
            requireView().findViewById<EditText>(R.id.addresstext).post {
                // Example: "bitcoin:abc123?amount=0.1" becomes "abc123". The scheme prefix is
                // removed first, then everything from the first "?" to the end.
                barcode = barcode!!.replace("bitcoin:", "")

                //substring to remove the unnecessory part of the qrcode
                val end = barcode!!.length
                if (barcode!!.indexOf("?") != -1) {
                    barcode = barcode!!.removeRange(barcode!!.indexOf("?"), end)
                }
                requireView().findViewById<EditText>(R.id.addresstext).setText(barcode)
            }
        }
    }

    /**
     * Re-reads the coin and balance each time the sheet resumes, and hides the TDS row for users
     * outside India. A null country makes the !! throw, and the empty catch ignores it.
     */
    override fun onResume() {
        super.onResume()
        getIntentData()
        try {
            if (!sharedPref!!.getuserinfo( "u_country")!!.equals("India")) {
                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
            }
        } catch (Ex: Exception) {
        }
    }

    /**
     * Writes the first clipboard item's text into the code field. With no clip, textToPaste is
     * null and the field is set from null, and the toast still shows.
     */
    fun pasteText() {
        var textToPaste = myClipboard?.primaryClip?.getItemAt(0)

        mview!!.findViewById<EditText>(R.id.otp).setText(textToPaste?.text)
        Toast.makeText(activity, "Text Pasted", Toast.LENGTH_SHORT).show()
    }

    //Alert box shown when the Bep20 network is selected
    fun load() {
        // The dialog has no buttons, so the user closes it with back or by tapping outside it.
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())

        //set title for alert dialog
        builder.setTitle("Withdraw Alert!")

        //set message for alert dialog
        builder.setMessage("The network you have selected is Bep20.")
        builder.setIcon(R.drawable.logo)

        // Create the AlertDialog
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()

        // Show the Alert Dialog box
        alertDialog.show()
    }

    /**
     * Runs only if the layout has wd_bank_spinner, and stores each choice in bankname. Setting the
     * same position again inside onItemSelected does not change the selection, so it does not
     * loop.
     */
    private fun Load_bankname_spinner() {
        if (mview!!.findViewById<Spinner?>(R.id.wd_bank_spinner) != null) {
            val arrayAdapter = ArrayAdapter<String?>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                bankname_spinnerlist
            )
            mview!!.findViewById<Spinner>(R.id.wd_bank_spinner).adapter = arrayAdapter
            mview!!.findViewById<Spinner>(R.id.wd_bank_spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    bankname =
                        parent.getItemAtPosition(position).toString()
                    mview!!.findViewById<Spinner>(R.id.wd_bank_spinner)
                        .setSelection(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    /**
     * Same pattern as Load_bankname_spinner, here for currencylist, storing each choice in
     * currencyname.
     */
    private fun Load_currencyspinner() {
        if (mview!!.findViewById<Spinner?>(R.id.wd_currency_spinner) != null) {
            val arrayAdapter = ArrayAdapter<String?>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                currencylist
            )
            mview!!.findViewById<Spinner>(R.id.wd_currency_spinner).adapter = arrayAdapter
            mview!!.findViewById<Spinner>(R.id.wd_currency_spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    currencyname =
                        parent.getItemAtPosition(position).toString()
                    mview!!.findViewById<Spinner>(R.id.wd_currency_spinner)
                        .setSelection(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    /**
     * Non-cancelable popup after a successful withdrawal. Its OK button is the only way out and
     * leads to the withdrawal history. If starting that screen throws, only the popup closes and
     * the sheet stays open.
     */
    fun successpopup() {
        val dialog = Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.success_popup);
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        );

        val message = dialog.findViewById<TextView>(R.id.alerttxtmsg)
        // With an empty server message, the layout's own text stays.
        if (withdraw_responz_message.orEmpty().length > 0)
            message.text = withdraw_responz_message
        dialog.show()

        val okbtn = dialog.findViewById<TextView>(R.id.okbtn)
        okbtn?.setOnClickListener {
            try {
                val intent = Intent(context, Withdraw_DepositHistroy::class.java)
                // The history screen gets extra "withdraw" = "withdrawal", whereas go() passes
                // "withdraw" = "withdraw".
                intent.putExtra("withdraw", "withdrawal")
                startActivity(intent)
                dialog.dismiss()
                dismiss()
            } catch (ex: Exception) {
                dialog.dismiss()
            }
        }

    }

    /**
     * Sends the withdrawal while the loader shows, and the response picks the success popup, a
     * snackbar or a custom toast. The mview parameter shadows the field. view!! below is the
     * fragment's root view, the same inflated layout.
     */
    private fun Withdraw_Crypto_Api(mview: View) {
        // The tag is read at submit time, so a tag typed after the last network load is still
        // sent.
        destinationTag = mview.findViewById<EditText>(R.id.edtag).text.toString()
        commonclass!!.loaderViewdd(requireContext())
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        postParam.put("amount", view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString())
        // currency comes from the static FundsAdapter.symbol, not from this fragment's own symbol
        // field.
        postParam.put("currency",FundsAdapter.symbol)
        postParam.put("tfa", view!!.findViewById<EditText>(R.id.otp).text.toString())
        postParam.put("address", view!!.findViewById<EditText>(R.id.addresstext).text.toString())
        postParam.put("destination_tag", destinationTag)
        postParam.put("comments", view!!.findViewById<EditText>(R.id.remarks).text.toString())
        postParam.put("withdraw_coin_token", mType)
        postParam.put("type", "Withdraw")
        postParam.put("payment_id", "")
        postParam.put("memo", "")
        postParam.put("fio_handle", fio_status_text)
        postParam.put("fio_address", mview.findViewById<EditText>(R.id.fio_mail_txt).text.toString().trim { it <= ' ' })
        postParam.put("device_browser", Build.BRAND)
        postParam.put("device_os", Build.BRAND)
        postParam.put("device_osversion", Build.MODEL)
        postParam.put("device_model", Build.DEVICE)
        postParam.put("device_type", "android")
        postParam.put("requestFrom", "Andriod")
        postParam.put("domain_status", domain_status)
        postParam.put("selected_field", selected_radio)
        // Carries the TDS opt-out state: "on" after the box is checked, after tds_status "off", or
        // for non-Indian users.
        postParam.put("tds_user_status", tds_api_request)
        // trim { it <= ' ' } strips leading and trailing spaces and control characters from the
        // name.
        postParam.put("nickname", mview.findViewById<EditText>(R.id.domain_name).text.toString().trim { it <= ' ' })
        val requestBody = postParam.toString()
        // The loader closes only for a non-null response or on a network error.
        val jsonObjectRequest: StringRequest = object : StringRequest(Request.Method.POST, Api.WITHDRAW_CRYPTO, Response.Listener { response: String? ->
            if (response != null) {
                commonclass!!.clossDialogue(requireActivity())
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optString("status")
                    withdraw_responz_message = jsonObject.optString("message")
                    // "true" opens successpopup with the message stored above, and "false" shows
                    // the message in a rose-colored snackbar. Any other value, including an absent
                    // status, for which optString gives "", shows the custom toast.
                    if (status == "true") {
                        successpopup()
                    } else if (status == "false") {
                        commonclass!!.onSNACK1(
                            mview.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                            withdraw_responz_message,
                            resources.getColor(R.color.rose)
                        )
                    } else {
                        Toast(requireContext()).showCustomToast(withdraw_responz_message,requireActivity())
                    }
                } catch (e: Exception) {
                    // A response that is not valid JSON only reaches this catch, so the user sees
                    // no message.
                    commonclass!!.clossDialogue(requireContext())
                }
            }
        }, Response.ErrorListener { error: VolleyError? -> commonclass!!.clossDialogue(requireContext()) }) {
            // Runs for each send, so a changed an_ex_t applies to the next request. If
            // getPreferenz returns null for an_jt_status, the !! throws, and a non-numeric an_ex_t
            // makes toInt throw.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                // Token header only when enabled; "an_ex_t" overrides the default expiry
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {

                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                        if (!sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            val expireTk: Int =
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            params["kb-token"] = commonclass!!.getJToken(expireTk)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {
                    params["kb-type"] = "android"
                }

                return params
            }

            // The body string is fixed when the request is built, so later edits to the fields do
            // not change what is sent.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Initial timeout of 0 ms, one retry, backoff multiplier 1.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(context)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Extension that swaps the toast's view for the withdraw_custom_toast layout, centered with a
     * vertical offset of 40 and shown for LENGTH_SHORT.
     */
    fun Toast.showCustomToast(message: String,activity: Activity){
        val layout : View = activity.layoutInflater.inflate(R.layout.withdraw_custom_toast, activity.findViewById(R.id.m_toast_container))
        layout.findViewById<TextView>(R.id.m_toast_text).text = message
        setGravity(Gravity.CENTER, 0, 40)
        duration = Toast.LENGTH_SHORT
        view = layout
        show()
    }

    /**
     * Closes the soft keyboard attached to the given view's window.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    /**
     * Asks the server about the typed address for FundsAdapter.symbol without showing a loader.
     * "true" shows "0 Fee" and a final amount reduced at most by TDS. "false" hands the math to
     * address_calculation, and any other status changes nothing.
     */
    internal fun Address_Check_Api() {
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        postParam.put("currency",FundsAdapter.symbol)
        postParam.put("address", view!!.findViewById<EditText>(R.id.addresstext).text.toString())
        val requestBody = postParam.toString()
        val jsonObjectRequest: StringRequest = object : StringRequest(
            Method.POST,
            com.application.koinbazar.controller.Api.CHECK_ADDRESS,
            Response.Listener { response: String? ->
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        address_status = jsonObject.optString("status")
                        if (address_status.equals("true")) {
                            mview!!.findViewById<TextView>(R.id.withdrawfee).text = "0 Fee"
                            // TDS applies to such an address only when tds_internal_status, the
                            // India check, the opt-out checkbox, tds_status and a positive tds_fee
                            // all allow it. Every other path shows the entered amount as the final
                            // amount.
                            if (tds_internal_status!! == "on") {
                                val country = sharedPref!!.getuserinfo("u_country")
                                if (country!! == "India") {
                                    if (tds_checkbox_status=="on"){
                                        if (tds_status!! == "on") {
                                            if (tds_fee!!.toDouble() > 0) {
                                                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility =
                                                    View.VISIBLE
                                                if (tds_fee!!.isNotEmpty()) {
                                                    val inputamount =
                                                        view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                            .toDouble()
                                                    // Example: tds_fee "1" and amount 100 give a
                                                    // tds_amount of 1.0 and a final amount of 99, each
                                                    // trimmed to amount_length decimals.
                                                    tds_amount =
                                                        tds_fee!!.toDouble() / 100 * inputamount
                                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text =
                                                        eightDigits(tds_amount!!)
                                                    val finalAmount = inputamount - tds_amount!!
                                                    mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                        digitsLength(finalAmount)
                                                }
                                            } else {
                                                mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                    mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                        .toDoubleOrNull()?.let { digitsLength(it) }
                                            }
                                        } else {
                                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                    .toDoubleOrNull()?.let { digitsLength(it) }
                                        }
                                    } else{
                                        mview!!.findViewById<TextView>(R.id.finalamount).text =
                                            mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                .toDoubleOrNull()?.let { digitsLength(it) }
                                    }
                                } else {
                                    mview!!.findViewById<TextView>(R.id.finalamount).text =
                                        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                            .toDoubleOrNull()?.let { digitsLength(it) }
                                }
                            } else {
                                mview!!.findViewById<TextView>(R.id.finalamount).text =
                                    mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                        .toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                        // Any parse error, or a !! on a field getCoinFee has not filled yet, lands
                        // in the catch below, which leaves the views as they were.
                        if (address_status.equals("false")) {
                            address_calculation()
                        }
                    } catch (e: Exception) {
                    }
                }
            },
            Response.ErrorListener { error: VolleyError? -> commonclass!!.clossDialogue(requireContext()) }) {

            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {

                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                        if (!sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            val expireTk: Int =
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            params["kb-token"] = commonclass!!.getJToken(expireTk)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {
                    params["kb-type"] = "android"
                }

                return params
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Same retry policy as the withdrawal: a 0 ms initial timeout and one retry.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        val requestQueue = Appclass.queue(context)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Resolves the FIO handle for the chosen network into an address and a tag. On "true" both
     * fields are filled from the response; on "false" the address is cleared; in both cases the
     * server's message is toasted.
     */
    private fun Fio_Check_Api() {
        commonclass!!.loaderViewdd(requireActivity())
        val jsonOBJ = JSONObject()
        jsonOBJ.put("token",sharedPref!!.getToken("token"))
        jsonOBJ.put( "user_id" , sharedPref!!.getID("loginId"))
        jsonOBJ.put("fioaddress",mview!!.findViewById<EditText>(R.id.fio_mail_txt).text.toString().trim())
        jsonOBJ.put("currency",FundsAdapter.symbol)
        // mType!! throws before any request is built if no network is set. The switch can only be
        // on once one is.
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
                        // Each setText, including the clearing one, fires the address watchers
                        // attached in calculateTotal.
                        mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                        mview!!.findViewById<EditText>(R.id.addresstext).setText(address)
                        mview!!.findViewById<EditText>(R.id.edtag).setText(tag)
                        Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                    }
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
            // Same header rule as the other requests, with the two an_jt_status checks joined in
            // one condition. A null an_jt_status throws at its !!.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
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
            override fun getBody(): ByteArray {
                return  requestBody.toByteArray(Charsets.UTF_8)
            }
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Zero initial timeout, with Volley's default retry count and backoff multiplier.
        val socketTimeout = 0
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        stringRequest.retryPolicy = policy
        val requestQueue = Appclass.queue(context)
        requestQueue.add(stringRequest)
    }

    /**
     * Opens the withdrawal history screen with the "withdraw" extra set to "withdraw".
     */
    fun go(){
        val gos= Intent(requireContext(), Withdraw_DepositHistroy::class.java)
        gos.putExtra("withdraw","withdraw")
        startActivity(gos)
    }

  /**
   * Shows the non-cancelable XRP tag notice. Its OK button closes it and records the
   * acknowledgement in xrpTagConfim, but does not resubmit, so the user taps withdraw again.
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
     * Copies coin type, symbol, name and balance from static Funds_unsigned fields, and the bank
     * and currency lists from BankListingActivity. "Crypto" shows the crypto layout, and "fiat"
     * fills both fiat spinners and shows the fiat layout. Both comparisons are case-sensitive, so
     * any other value leaves both layouts unchanged.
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
            if(cointype=="fiat"){
                Load_currencyspinner()
            Load_bankname_spinner()
                mview?.findViewById<LinearLayout>(R.id.withdraw_crptolay)?.visibility=View.GONE
                mview?.findViewById<LinearLayout>(R.id.withdraw_fiatlay)?.visibility=View.VISIBLE
        }

    }
    /**
     * Fills the header and balance labels. The balance is trimmed to amount_length decimals and
     * followed by a tab and the coin name. A null total makes that step throw, and the catch then
     * skips every label after it.
     */
    @SuppressLint("SetTextI18n")
    private fun gettingvalue(){
        try {
            mview?.findViewById<TextView>(R.id.withdrawcoin)?.text = "Withdraw" + "\t" + symbol
            Log.d("totalzzzz", total.toString())
            mview?.findViewById<TextView>(R.id.totalamount)
                ?.setText((commonclass!!.trimDecimals(total!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)) + "\t" + name)
            mview?.findViewById<EditText>(R.id.addresstext)?.setText(withdrawaddress)
            mview?.findViewById<TextView>(R.id.withdrawfiat)?.text = "Withdraw" + "\t" + symbol
            mview?.findViewById<TextView>(R.id.balanceamount)?.text = total
            mview?.findViewById<TextView>(R.id.fiatfeeamount)?.text = withdrawfee + "\t" + name
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

  /**
   * Fetches the coin's withdraw networks and rebuilds both lists from scratch, so repeated calls
   * do not duplicate entries. The constructor is given an empty JSONObject, and the real body is
   * the string built below, sent by the getBody override.
   */
  private fun loadNetworks(){
      network_list?.clear()
      network_list_model?.clear()
      val jsonBody = JSONObject().apply {
          put("user_id", sharedPref!!.getID("loginId"))
          put("token", sharedPref!!.getToken("token"))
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
                          // tag_status "1" shows the destination tag row and takes the current
                          // edtag text; any other value hides the row and clears destinationTag.
                          if(this.tag_status=="1"){
                              destinationTag = mview!!.findViewById<EditText>(R.id.edtag).text.toString()
                              mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.VISIBLE
                          }else{
                              destinationTag =""
                              mview!!.findViewById<RelativeLayout>(R.id.rvtag).visibility = View.GONE
                          }
                          // with_note shows withdraw_content parsed as HTML.
                          mview!!.findViewById<TextView>(R.id.with_note).setText( Html.fromHtml(curr_details?.optString("withdraw_content")))
                          fiocryptohandle = curr_details?.optString("fiocryptohandle")
                          // fiocryptohandle "1" shows the FIO switch row and records the switch's
                          // current state, and "0" hides the row. Any other value leaves the row
                          // as it was.
                          if(fiocryptohandle=="1"){
                              mview!!.findViewById<RelativeLayout>(R.id.switch_lay).visibility = View.VISIBLE
                              fio_status_text=if(mview!!.findViewById<Switch>(R.id.fio_switch).isChecked){
                                  "on"
                              }else{
                                  "off"
                              }
                          }
                          if(fiocryptohandle=="0"){
                              mview!!.findViewById<RelativeLayout>(R.id.switch_lay).visibility = View.GONE
                          }

                          // Putting the placeholder first in both lists keeps label and model
                          // positions equal. Its empty NetworkModel is what selecting the
                          // placeholder reads.
                          network_list?.add("Select Network")
                          network_list_model?.add(NetworkModel("", "", "", ""))
                          // If avail_netwoks is absent, the !! throws, the catch hides the
                          // progress bar, and the spinner keeps its previous adapter.
                          val networkCount = networksArray!!.length()
                          for (i in 0 until networkCount) {
                              val networkObj = networksArray.optJSONObject(i)
                              val network: String = networkObj.optString("network")
                              val chooseNetwork: String = networkObj.optString("choose_network")
                              val id: String = networkObj.optString("id")
                              val corStatus: String = networkObj.optString("cor_status")
                              network.capitalize()
                              // The spinner shows choose_network, while the model keeps network,
                              // which becomes mType, along with id and cor_status.
                              network_list!!.add(chooseNetwork)
                              network_list_model?.add(NetworkModel(network, chooseNetwork, id, corStatus))
                          }
                          loadSpinnerData()
                      }
                  } catch (e: Exception) {
                      // Parse failures and network errors both end by hiding the progress bar.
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
              override fun getBody(): ByteArray {
                  return requestBody.toByteArray(Charsets.UTF_8)
              }
          }
      // Zero initial timeout with Volley's default retries and backoff.
      jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
      val requestQueue = Appclass.queue(activity)
      requestQueue.add(jsonObjectRequest)
  }

    /**
     * Computes the fee label and final amount for an address whose status is "false". Outside the
     * limits it only shows the fee and zeroes the final amount. Inside them it subtracts the
     * percentage or flat fee, the fixed fee for percentage fees, and TDS when tds_status and
     * tds_checkbox_status are both "on". It has no catch of its own, and Address_Check_Api calls
     * it inside one.
     */
    fun address_calculation() {
        if(address_status.equals("false")){

            // Example with minwithdraw "0.01": an amount of 0.005 lands here, showing only the fee
            // and a final amount of 0.00000000.
            if(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() < minwithdraw!!.toDouble()){
                // withfee is the fee trimmed to eight decimals, used only for the flat-fee label.
                var withfee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)

                // Any type other than "Amount" is a percentage. The label reads e.g. "0.5% + 1"
                // when a fixed fee is set, otherwise "0.5%".
                if(!withdrawfeestype.equals("Amount"))
                {
                    if(withdraw_fixed_fees!!.toDouble()>0.00){
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                    }else{
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                    }
                }
                else
                {
                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withfee.toDoubleOrNull()?.let { digitsLength(it) }
                }
                // The zero here always has eight decimals, whatever amount_length is.
                mview!!.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
            }else if(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() > maxwithdraw!!.toDouble()){
                var withfee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)
                if(!withdrawfeestype.equals("Amount")) // percentage fee
                {
                    if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                    }
                    else{
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                    }
                }
                else
                {
                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withfee.toDoubleOrNull()?.let { digitsLength(it) }
                }
                mview!!.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
            }else{
                // Within the limits the result depends on mType. The basic, bep20 and other
                // branches compute the same formula, with the TDS conditions written either nested
                // or joined.
                amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()

                if(mType.equals("basic"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        val amountpercentage = amount!!.toDouble()*withdrawfee!!.toDouble()/100.0
                        commonclass!!.trimDecimals(amountpercentage,8, Locale.ENGLISH)

                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        var calculatedamount = amount!!.toDouble() - amountpercentage
                        var decimalFormat = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                        // Rounds to eight decimals before the fixed fee is taken off, so the fixed
                        // fee acts on the rounded value. Example: amount 100, fee 0.5% gives 0.5,
                        // then 99.5, formatted "99.50000000", minus fixed fee 1 gives 98.5.
                        val calculatedamountminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()

                        // TDS is taken from the amount left after both fees, so it is never
                        // charged on the fee part.
                        if(!tds_status!!.equals("on")){
                            val rtdsamount =   digitsLength(calculatedamountminfee)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(calculatedamountminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        // Continuing the example above: 98.5 with tds_fee "1"
                                        // gives a TDS of 0.985 and a final amount of 97.515.
                                        tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamountminfee
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = calculatedamountminfee - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(calculatedamountminfee)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                }

                            }
                        }

                    }
                    else
                    {
                        // Flat fee: withdrawfee is subtracted directly, and no fixed fee is taken
                        // from the amount. Example: 10 with a fee of 0.1 leaves 9.9; TDS at 1 %
                        // then takes 0.099, leaving 9.801.
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        if(!tds_status!!.equals("on")){
                            val rtdsamount =   digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                        }
                         else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * result
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = result - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                }
                            }
                        }
                        // For flat fees the label shows withdraw_fixed_fees when it is positive,
                        // otherwise withdrawfee.
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            if(withdrawfee!!.length > 0)
                            {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                    }
                }

                // Same percentage formula as basic. Example: amount 50 at 2 % gives a fee of 1,
                // leaving 49, and a fixed fee of 0.5 leaves 48.5.
                if(mType.equals("bep20"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        val amountpercentage = amount!!.toDouble()*(withdrawfee!!.toDouble()/100.0)

                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        val calculatedamount = amount!!.toDouble() - amountpercentage
                        val decimalFormat = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                        val calculatedamountminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()

                        if(!tds_status!!.equals("on")) {
                            val rtdsamount = digitsLength(calculatedamountminfee)
                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                java.math.BigDecimal(rtdsamount).toPlainString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(calculatedamountminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamountminfee
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = calculatedamountminfee - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(calculatedamountminfee)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                }

                            }
                        }

                    }
                    else
                    {
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        if(!tds_status!!.equals("on")) {
                            val rtdsamount = digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                java.math.BigDecimal(rtdsamount).toPlainString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * result
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = result - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                }

                            }
                        }
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                    }
                }

                // Networks that are neither basic nor bep20 use the same formulas with both TDS
                // conditions joined.
                if(!mType.equals("basic") && !mType.equals("bep20"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        val amountpercentage = amount!!.toDouble()*withdrawfee!!.toDouble()/100.0

                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        val calculatedamount = amount!!.toDouble() - amountpercentage
                        val decimalFormat = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                        val calculatedamountminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()

                        // Checking both TDS conditions together here has the same effect as the
                        // nested checks in the branches above.
                        if(tds_status!!.equals("on") && tds_checkbox_status.equals("on")){
                            if(tds_fee!!.toDouble() > 0.00){
                                if(tds_fee!!.length > 0){
                                    tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamountminfee
                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                    val result = calculatedamountminfee - tds_amount!!
                                    val rtdsamount = digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                                }
                            }
                            else{
                                val rtdsamount =   digitsLength(calculatedamountminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }

                        }
                        else{
                            val rtdsamount =   digitsLength(calculatedamountminfee)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                        }

                    }
                    else
                    {
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        if(tds_status!!.equals("on") && tds_checkbox_status.equals("on")){
                            if(tds_fee!!.toDouble() > 0.00){
                                if(tds_fee!!.length > 0){
                                    tds_amount = (tds_fee!!.toDouble() / 100) * result
                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                    val result = result - tds_amount!!
                                    val rtdsamount = digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()

                                }
                            }
                            else{
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                            }

                        }
                        else{
                            val rtdsamount =   digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString()
                        }
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            if(withdrawfee!!.length > 0)
                            {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                    }
                }
            }
        }

        // Zero-fee status: only TDS can reduce the amount.
        if(address_status.equals("true")){
            mview!!.findViewById<TextView>(R.id.withdrawfee).text = "0 Fee"

            if(tds_status!!.equals("on")){
                if(tds_checkbox_status!!.equals("on")){
                    if(tds_fee!!.toDouble() > 0.00){
                        if(tds_fee!!.length > 0){
                            val txn_amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            tds_amount = (tds_fee!!.toDouble() / 100) * txn_amount.toDouble()
                            mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                            val result = txn_amount.toDouble() - tds_amount!!
                            // Here the result goes through BigDecimal(result.toString()) without
                            // amount_length trimming, so 100 minus 1 % shows as 99.0.
                            mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(result.toString()).toPlainString()
                        }
                        // return keeps the plain final amount below from overwriting the TDS
                        // result.
                        return
                    }
                }
            }
            // With a non-numeric amount the let yields null, its string "null" makes BigDecimal
            // throw, and the caller's catch takes over.
            mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString()
        }
    }

    /**
     * Attaches a CalculateTotalWatcher, given the view and this fragment, to the amount and the
     * address fields, and a plain watcher to domain_name.
     */
    fun calculateTotal(view: View) {
        val withdrawcryptoamount: TextView = view.findViewById(R.id.withdrawcryptoamount)
        withdrawcryptoamount.addTextChangedListener(CalculateTotalWatcher(view, this))
        val personal_address: TextView = view.findViewById(R.id.addresstext)

        personal_address.addTextChangedListener(CalculateTotalWatcher(view, this))

        val domain_name: TextView = view.findViewById(R.id.domain_name)
        domain_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // A new domain name invalidates any address already entered
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    /**
     * Loads limits and fees through RegisterRequest from Api.GET_ADDRESS. It uses the basic keys
     * when mType is exactly "basic" and the bep20 keys for every other mType, and the later bep20
     * block stores the same values again.
     */
    private fun mGetInfo_Api() {
        val jsonParams = JSONObject()
        jsonParams.put("user_id", sharedPref!!.getID("loginId"))
        jsonParams.put("token", sharedPref!!.getToken("token"))
        jsonParams.put("currency_symbol", FundsAdapter.symbol)
        val jsonObj = RegisterRequest(jsonParams.toString(), this, Api.GET_ADDRESS, { response ->
            System.out.print(response)
            if (response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    val data = jsonObject.getJSONObject("data")
                    if (mType.equals("basic",false)) {
                        minwithdraw = data.optString("min_withdraw_limit")
                        maxwithdraw = data.optString("max_withdraw_limit")
                        withdrawfee = data.optString("withdraw_fees")
                        withdrawfeestype = data.optString("withdraw_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_fees")
                    } else {
                        minwithdraw = data.optString("min_withdraw_bep20_limit")
                        maxwithdraw = data.optString("max_withdraw_bep20_limit")
                        withdrawfee = data.optString("withdraw_bep20_fees")
                        withdrawfeestype = data.optString("withdraw_bep20_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_bep_fees")
                    }
                    if (mType.equals("bep20", false)) {
                        minwithdraw = data.optString("min_withdraw_bep20_limit")
                        maxwithdraw = data.optString("max_withdraw_bep20_limit")
                        withdrawfee = data.optString("withdraw_bep20_fees")
                        withdrawfeestype = data.optString("withdraw_bep20_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_bep_fees")
                    }
                    val content = data.optString("withdraw_content")
                    view!!.findViewById<TextView>(R.id.with_note).text = Html.fromHtml(content)
                    // int_fee comes from the raw fee before withdrawfee is replaced by cutDown2's
                    // result. The flat-fee label uses int_fee, and the percentage label uses the
                    // replaced value.
                    val int_fee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)
                    withdrawfee = commonclass!!.cutDown2(withdrawfee!!.toDouble())
                    // Percentage fees are shown with "%", plus the fixed part when there is one
                    if (!withdrawfeestype.equals("Amount",false)) {
                        if (withdraw_fixed_fees!!.toDouble() > 0) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    "${withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }}% + $withdraw_fixed_fees"
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    "${withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }}%"
                        }
                    } else {
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text = int_fee.toDoubleOrNull()?.let { digitsLength(it) }
                    }
                } catch (e: Exception) {
                }
            }
        }, {})
        // Zero initial timeout, one retry.
        jsonObj.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(activity).add(jsonObj)

    }

    // Clears the entry fields, then loads limits, fees, TDS and domain settings
    // for the selected network and applies them to the views.
    private fun getCoinFee(network: String) {
        // Clearing these fields fires their watchers and keeps amounts typed for the previous
        // network from carrying over.
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).setText("")
        mview!!.findViewById<EditText>(R.id.addresstext).setText("")
        mview!!.findViewById<EditText>(R.id.fio_mail_txt).setText("")

        val json = JSONObject()
        json.put("token", sharedPref!!.getToken("token"))
        json.put("user_id", sharedPref!!.getID("loginId"))
        json.put("currency", name)
        json.put("type", "withdraw")
        // The network is chosen by id, while the currency is sent by name.
        json.put("network_id",selected_network_id)

        val requestBody = json.toString()
        val url = Api.GET_ADDRESS

        // As in loadNetworks, the empty JSONObject is only a placeholder, and getBody below sends
        // the real body.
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
                        // alert_withdraw "1" shows the notice card with alert_with_message reduced
                        // to plain text and trimmed.
                        if(alert_withdraw == "1"){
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
                        // With TDS off for the network, the request flag is set "on", the same
                        // value the opt-out checkbox sets.
                        if(tds_status.equals("off")){
                            tds_api_request = "on"
                        }

                        domain_status =jsonObject.optString("domain_status")
                        // domain_array needs at least two entries. With fewer, get(1) throws, the
                        // catch swallows it, and the radio listener, TDS labels, fee label and
                        // limits below are not updated for this response.
                        if(domain_status == "1"){
                            val domainArray =  jsonObject.optJSONArray("domain_array")

                            // The first option is preselected only when nothing was chosen yet, so
                            // a choice survives switching networks.
                            if(selected_radio.isNullOrEmpty()){
                                selected_radio = domainArray!!.get(0).toString()

                            }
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

                        // The listener is replaced on each response. Any change clears the name
                        // and the address. firstText enables typing or scanning an address; any
                        // other label shows the name field and locks the address for nickName to
                        // fill.
                        mview!!.findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { group, checkedId ->
                            val radioButton = group.findViewById<RadioButton>(checkedId)
                            selected_radio  = radioButton.text.toString()
                            mview!!.findViewById<EditText>(R.id.domain_name).setText("")
                            mview!!.findViewById<EditText>(R.id.addresstext).setText("")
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

                        // The TDS row shows only for India when TDS is on, tds_status "off" hides
                        // it, and tds_fee "0" hides it again below.
                        if(tds_status.equals("on")){
                            val country = sharedPref!!.getuserinfo("u_country")
                            if(country!! == "India"){
                                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.VISIBLE
                            }
                        }

                        if(tds_status.equals("off")){
                            mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
                        }
                        // The label reads e.g. "TDS (1%)". The TDS on any amount already typed is
                        // previewed in tdsfee_txt.
                        if(tds_fee!!.isNotEmpty()){
                            mview!!.findViewById<TextView>(R.id.tdsfee).text = "TDS ("+tds_fee!! +"%)"

                             if(view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().isNotEmpty() ) {
                                 val amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble()
                                 val tdsamount = (tds_fee!!.toDouble() / 100) * amount
                                 mview!!.findViewById<TextView>(R.id.tdsfee_txt)
                                     .setText("" + eightDigits(tdsamount))
                             }
                        }
                        // This is a string comparison, so "0.0" or "0.00" does not hide the row.
                        if(tds_fee!! == "0"){
                            mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
                        }

                        val withdraw_content = jsonObject.optString("withdraw_content")
                        view!!.findViewById<TextView>(R.id.with_note).text= Html.fromHtml(withdraw_content)
                        val withdrawfee1  = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)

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
                        // The limits are shown trimmed to amount_length decimals, while the submit
                        // checks compare against the untrimmed strings.
                        mview!!.findViewById<TextView>(R.id.minim).text = commonclass!!.trimDecimals(minwithdraw!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                        mview!!.findViewById<TextView>(R.id.maxim).text = commonclass!!.trimDecimals(maxwithdraw!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { error ->

            }) {
            // Header rule shared with the other requests: kb-type always, kb-token only when
            // an_jt_status is "1", with an_ex_t or 50000 as the expiry argument.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                if(sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1"){
                        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                            headers.put("kb-token", commonclass!!.getJToken(50000))
                            headers["kb-type"] = "android"
                        }
                        else{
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

            // toByteArray without a charset uses UTF-8 in Kotlin, and the content type is
            // JsonObjectRequest's default JSON type.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }

        // Set retry policy for the request
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        Appclass.queue(activity).add(jsonObjectRequest)
    }

    /**
     * Resolves the typed domain name for the selected network. The empty error listener means
     * network errors produce no message.
     */
    private fun nickName() {
        try {
        commonclass!!.loaderViewdd(requireContext())
        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref.getToken("token"))
        jsonObject.put("user_id", sharedPref.getID("loginId"))
        jsonObject.put("currency", name)
        jsonObject.put("domain_name", mview.findViewById<EditText>(R.id.domain_name).text.toString())
        jsonObject.put("network_id", selected_network_id)
        val requestBody = jsonObject.toString()
        val nickName = object : JsonObjectRequest(
            Request.Method.POST, Api.NICK_NAME, JSONObject(), Response.Listener { response: JSONObject? ->
                try {
                    commonclass!!.clossDialogue(requireContext())
                    if (response != null) {
                        val status = response.optString("status")
                        val msg = response.optString("message")
                        if (status.equals("true")) {
                            // On "true" the message field holds the resolved address. It goes into
                            // addresstext, and the field is then locked until a radio change or
                            // network reload re-enables it.
                            mview.findViewById<EditText>(R.id.addresstext)
                                .setText(response.optString("message"))
                            mview.findViewById<EditText>(R.id.addresstext).isClickable = false
                            mview.findViewById<EditText>(R.id.addresstext).isEnabled = false
                            mview.findViewById<EditText>(R.id.domain_name).clearFocus()
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                }

            }, Response.ErrorListener { }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Adds a kb-token header when token auth is on, using the stored expiry or 50000 by default
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {
                    params["kb-type"] = "android"
                }
                return params
            }
        }
        nickName.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(activity).add(nickName)
        } catch (throwable: Throwable) {
            throw throwable
        }
    }

    /**
     * Asks the server to send a withdrawal code, and both withdraw_otp and withdraw_resendotp call
     * it. The body carries only the user, the token, type "withdraw" and status "1", not the
     * amount or the address. The server's message is toasted.
     */
    private fun sendCode() {
        try {
        commonclass!!.loaderViewdd(requireContext())
        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref.getToken("token"))
        jsonObject.put("user_id", sharedPref.getID("loginId"))
        jsonObject.put("type", "withdraw")
        jsonObject.put("status", "1")
        val requestBody = jsonObject.toString()
        val sendCode = object : JsonObjectRequest(
            Method.POST,
            Api.WITHDRAW_OTP, JSONObject(),
            Response.Listener { response ->
                if (response != null) {
                    commonclass!!.clossDialogue(requireActivity())
                    try {
                        // getString throws if message is absent, and the catch then only closes
                        // the loader again.
                        val message = response.getString("message")
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(requireContext())
                    }
                }
            }, Response.ErrorListener {
                commonclass!!.clossDialogue(requireContext())
            }) {
            // Adds a kb-token header when token auth is on, using the stored expiry or 50000 by default
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {
                    params["kb-type"] = "android"
                }
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        sendCode.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(requireContext()).add(sendCode)
        } catch (throwable: Throwable) {
            throw throwable
        }
    }

    /**
     * Recomputes the fee label and final amount when the TDS checkbox changes, with the same rules
     * as address_calculation, then checks the address with the server again. For a "false" address
     * that reply runs address_calculation, so the views are computed twice: once now and once
     * after the reply. All failures are swallowed by the outer catch.
     */
    public fun withdrawCalculation() {
        try {
            // An empty amount skips the fee math and shows 0.00000000.
            if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().isNotEmpty()) {

                // Fee math runs here only for an address whose stored status is "false".
                if (address_status.equals("false")) {
                    if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            .toDouble() < minwithdraw!!.toDouble()
                    ) {
                        val fee_value = commonclass.trimDecimals(
                            withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        if (withdrawfeestype.equals("Amount")) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                fee_value.toDoubleOrNull()?.let { digitsLength(it) }
                        } else {
                            if (withdraw_fixed_fees!!.toDouble() > 0) {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()
                                        ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }
                            } else {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                            }
                        }
                        mview.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                    } else if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            .toDouble() > maxwithdraw!!.toDouble()
                    ) {
                        val fee_value = commonclass.trimDecimals(
                            withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        if (withdrawfeestype.equals("Amount")) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                fee_value.toDoubleOrNull()?.let { digitsLength(it) }
                        } else {
                            if (withdraw_fixed_fees!!.toDouble() > 0) {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()
                                        ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }
                            } else {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                            }
                        }
                        mview.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                    } else {
                        amount = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        if (mType == "basic") {
                            if (withdrawfeestype!! != "Amount") {
                                // Example: 200 at 1 % gives a fee of 2, leaving 198, and a fixed
                                // fee of 0.5 leaves 197.5. TDS at 1 % then takes 1.975, showing
                                // 195.525.
                                val fee_amount =
                                    ((amount!!.toDouble() * withdrawfee!!.toDouble()) / 100.0)
                                val minus_value = commonclass.trimDecimals(
                                    fee_amount,
                                    8,
                                    Locale.ENGLISH
                                )
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                // The value is rounded to eight decimals through a string before
                                // the fixed fee is subtracted.
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue = finalvalue.minus(
                                    withdraw_fixed_fees!!
                                        .toDouble()
                                )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString()
                                    )
                                }
                            } else {
                                // Flat fee: finalvalue holds the amount minus withdrawfee as a
                                // string, and is parsed again each time it is used.
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString()
                                    )
                                }
                                // The label shows withdraw_fixed_fees when it is positive,
                                // otherwise withdrawfee when it is non-empty.
                                if(withdraw_fixed_fees!!.toDouble() > 0){
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }

                                }else if(withdrawfee!!.length > 0){
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }

                                }

                            }
                        }

                        // bep20 uses the same steps as basic, with the percentage computed as
                        // amount times fee/100.
                        if (mType == "bep20") {
                            if (withdrawfeestype!! != "Amount") {
                                val fee_amount =
                                    amount!!.toDouble() * (withdrawfee!!.toDouble() / 100)
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue =
                                    finalvalue.minus(
                                        withdraw_fixed_fees!!
                                            .toDouble()
                                    )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount = tds_fee!!.toDouble() / 100 * finalvalue
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString()
                                    )
                                }
                            } else {
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString()
                                    )
                                }
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else if (withdrawfee!!.length > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) }
                                }
                            }
                        }

                        // Any other network type follows the basic formulas unchanged.
                        if (mType != "basic" && mType != "bep20") {
                            if (withdrawfeestype!! != "Amount") {
                                val fee_amount =
                                    ((amount!!.toDouble() * withdrawfee!!.toDouble()) / 100.0)
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue = finalvalue.minus(
                                    withdraw_fixed_fees!!
                                        .toDouble()
                                )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString()
                                    )
                                }
                            } else {
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString()
                                    )
                                }
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else if (withdrawfee!!.length > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) }
                                }
                            }
                        }
                    }
                }
                // Runs when the stored address status is exactly "1", a value separate from the
                // "true" handled in Address_Check_Api.
                if (address_status.equals("1")) {
                    mview.findViewById<TextView>(R.id.withdrawfee).setText("0 Fee")
                    if(tds_status!! == "on" && tds_checkbox_status== "on") {
                        if (tds_fee!!.toDouble() > 0.0 && tds_fee!!.length > 0) {

                            val entered_amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble()
                            tds_amount = tds_fee!!.toDouble() / 100 * entered_amount
                            mview.findViewById<TextView>(R.id.tdsfee_txt).setText(eightDigits( tds_amount!!))
                            mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal((entered_amount.minus(tds_amount!!)).toString()).toPlainString())
                        }else{
                            mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString())
                        }}else{
                        mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString())

                    }
                    // the final amount always ends up as the entered amount
                    mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString())
                }
            } else {
                mview.findViewById<TextView>(R.id.finalamount).setText("0.00000000")
            }
            // A non-empty address triggers a fresh server check, whose reply may recompute the
            // views set above.
            if (mview.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()) {
                if (mview.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()) {
                    if (mview.findViewById<EditText>(R.id.addresstext).text.toString()
                            .isNotEmpty()
                    ) {
                        Address_Check_Api()
                    }
                }
            }
        } catch (e: Exception) {}
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    // Disable the withdraw input controls
    fun disableLayouts() {
        // Used when the placeholder network is selected. The withdrawcrypto button is not in this
        // list.
        mview!!.findViewById<EditText>(R.id.addresstext).isEnabled = false
        mview!!.findViewById<ImageView>(R.id.qrcode).isEnabled = false
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).isEnabled = false
        mview!!.findViewById<TextView>(R.id.withdrawall).isEnabled = false
        mview!!.findViewById<RelativeLayout>(R.id.w_fee).isEnabled = false
        mview!!.findViewById<RelativeLayout>(R.id.w_f_amount).isEnabled = false
        mview!!.findViewById<EditText>(R.id.edtag).isEnabled = false
        mview!!.findViewById<CheckBox>(R.id.tds_check).isEnabled = false
        mview!!.findViewById<EditText>(R.id.otp).isEnabled = false
        mview!!.findViewById<TextView>(R.id.withdraw_otp).isEnabled = false
        mview!!.findViewById<ImageView>(R.id.tfa_paste).isEnabled = false
        mview!!.findViewById<EditText>(R.id.remarks).isEnabled = false

        // Clear all of the withdraw input fields
        mview!!.findViewById<EditText>(R.id.addresstext).text.clear()
        // Clearing the amount and the address fires the watchers attached in calculateTotal.
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.clear()
        mview!!.findViewById<EditText>(R.id.edtag).text.clear()
        mview!!.findViewById<EditText>(R.id.otp).text.clear()
        mview!!.findViewById<EditText>(R.id.remarks).text.clear()

        // Clear the limit and fee labels below the amount field
        mview!!.findViewById<TextView>(R.id.minim).text = ""
        mview!!.findViewById<TextView>(R.id.maxim).text = ""
        mview!!.findViewById<TextView>(R.id.withdrawfee).text = ""
        mview!!.findViewById<TextView>(R.id.finalamount).text = ""
    }

    // Re-enable all of the withdraw input controls
    fun enableLayouts() {
        mview!!.findViewById<EditText>(R.id.addresstext).isEnabled = true
        mview!!.findViewById<ImageView>(R.id.qrcode).isEnabled = true
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).isEnabled = true
        mview!!.findViewById<TextView>(R.id.withdrawall).isEnabled = true
        mview!!.findViewById<RelativeLayout>(R.id.w_fee).isEnabled = true
        mview!!.findViewById<RelativeLayout>(R.id.w_f_amount).isEnabled = true
        mview!!.findViewById<CheckBox>(R.id.tds_check).isEnabled = true
        mview!!.findViewById<EditText>(R.id.edtag).isEnabled = true
        mview!!.findViewById<EditText>(R.id.otp).isEnabled = true
        mview!!.findViewById<TextView>(R.id.withdraw_otp).isEnabled = true
        mview!!.findViewById<ImageView>(R.id.tfa_paste).isEnabled = true
        mview!!.findViewById<EditText>(R.id.remarks).isEnabled = true
        // Unlike disableLayouts, this also enables the withdrawcrypto button.
        mview!!.findViewById<TextView>(R.id.withdrawcrypto).isEnabled = true
    }

    // Trim the trailing decimals from an amount value
    fun digitsLength(number: Double): String {
        // amount_length is parsed on each call, so a non-numeric value throws here and in every
        // label that uses it. Example: with amount_length "4", 1.23456789 goes to trimDecimals
        // with 4 digits.
        return commonclass!!.trimDecimals(
            number,
            amount_length!!.toInt(),
            Locale.ENGLISH
        )
    }

    // Trim a value to the currency's amount length
    fun eightDigits(number: Double): String {
        // Same call as digitsLength; the digit count is amount_length, not a fixed eight.
        return commonclass!!.trimDecimals(
            number,
            amount_length!!.toInt(),
            Locale.ENGLISH
        )
    }

    // Read the currency's allowed decimal length from the market list
    private fun getAmountLength() {
        // Retries the copy from MarketFragment when onCreateView's attempt left the list empty.
        // Here, outside any try, a null instance or list makes the !! throw.
        if (clone_market_model_item!!.isEmpty()) {
            clone_market_model_item =
                MarketFragment.getInstance()!!.market_model_item!!
        }
        if (clone_market_model_item!!.isNotEmpty() && clone_market_model_item != null) {
            // The first market entry is skipped. In each other entry, the first data item whose
            // from_symbol equals the coin name sets amount_length, so a later match overwrites an
            // earlier one. With no match the default "8" stays.
            clone_market_model_item!!.drop(1).forEach { model ->
                model.data.firstOrNull {
                    it.from_symbol == name
                }?.let {
                    amount_length = it.amount_length
                }
            }
        }
    }

}
