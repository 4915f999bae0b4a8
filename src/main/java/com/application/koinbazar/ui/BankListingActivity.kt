/*
 * Shows the user's saved bank accounts from a server and lets the user pick or photograph an image
 * and upload it. onCreate builds the SharedPreference, Commonclass and Volley helpers, then calls
 * BankList, which posts to Api.BANK_LIST, refills banklist and binds a new ViewBankList_Adapter to
 * the RecyclerView. onResume subscribes to BankModel events on KBus so that a bank value of "1"
 * reloads the list, and onDestroy disposes that subscription and stops the activity's queue. The
 * image path runs showpic, then launchPhotoPicker or a permission check and openCamera, then
 * onActivityResult, getRealPathFromURI and callUploadImage, which stores bank_hash and
 * mProf_image. Each network call opens the Commonclass loader first and closes it from its
 * response or error callback.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.ViewBankList_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.BankModel
import com.application.koinbazar.model.ImageResponse
import com.application.koinbazar.model.viewbanklist
import com.application.koinbazar.model.viewupilist
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * Implements ViewBankList_Adapter.getPosition, so the activity can be passed as the callback
 * argument when the adapter is built. Implements AWSUtil.AWSAction, so onImageUploaded can receive
 * an uploaded image URL.
 */
class BankListingActivity : AppCompatActivity(), ViewBankList_Adapter.getPosition,
    AWSUtil.AWSAction {
    /**
     * These values are shared by every instance for the life of the process. Each BankListing_API
     * response appends one entry to banknamelist and one to currencylist, and this activity never
     * clears either list, so both keep growing across calls and screens. currency is read here but
     * never assigned.
     */
    companion object{
        var currency = ""
        var currencylist = ArrayList<String>()
        var banknamelist = ArrayList<String>()
    }


    /**
     * onCreate sets this to the first entry of R.array.pay_list.
     */
    private var selected_payment: String? = null
    private var bankDialog: Dialog? = null
    /**
     * Holds "bank" or "upi" after the matching tab is tapped and stays null before that. The add
     * buttons forward it as the "type" extra to AddBankActivity.
     */
    private var selected_type: String? = null
    private var upiId: String? = null
    /**
     * BankListing_API sets this to 1 when the response has a usable account_name and to 0
     * otherwise.
     */
    private var flag = 0
    private var upiflag = 0
    /**
     * Tracks the visible tab: 0 for bank and 1 for UPI.
     */
    private var currentflag = 0
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null
    /**
     * The activity's own Volley queue. Only BankList sends through it, and onDestroy stops it.
     * upi_delete_Api and BankListing_API use Appclass.queue instead.
     */
    private var mRequestQueue: RequestQueue? = null
    private val banklist = ArrayList<viewbanklist>()
    private val upilist = ArrayList<viewupilist>()
    private var bankstatus: String = ""
    /**
     * Both REQUEST_CODE and REQUESTCODE equal 100. Gallery picks and every permission request use
     * REQUEST_CODE, so onActivityResult and onRequestPermissionsResult tell them apart only by
     * which callback runs.
     */
    private val REQUEST_CODE = 100
    /**
     * The camera result code. It has the same value as REQUESTCODE1.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    private val coinlist = ArrayList<String>()
    private val REQUESTCODE = 100
    private val REQUESTCODE1 = 1001
    /**
     * onActivityResult uploads a picked or captured image only while this equals "", which is its
     * starting value. Setting any other text, or null, turns uploads off, because a null String?
     * compared with "" through equals gives false.
     */
    private var text1: String? = ""
    private var upi_status: String? = ""
    private var upi_id_status: String? = ""
    /**
     * BankList fills this field and bank_limit_range from optString, so a missing key leaves "".
     */
    private var bank_details_pending: String? = ""
    private var bank_limit_range: String? = ""

    fun getSharedPref(): SharedPreference? {
        return sharedPref
    }

    fun setSharedPref(sharedPref: SharedPreference?) {
        this.sharedPref = sharedPref
    }


    /**
     * Returns the same list object that each new adapter receives, not a copy.
     */
    fun getBanklist(): ArrayList<viewbanklist> {
        return banklist
    }

    fun getUpilist(): ArrayList<viewupilist> {
        return upilist
    }


    fun getBankstatus(): String {
        return bankstatus
    }

    fun setBankstatus(bankstatus: String) {
        this.bankstatus = bankstatus
    }

    fun getREQUEST_CODE(): Int {
        return REQUEST_CODE
    }

    /**
     * Holds "Gallery" or "Camera" and is set by showpic before any permission request.
     * onRequestPermissionsResult dereferences it with !!, so it must be set before a REQUEST_CODE
     * permission result arrives.
     */
    private var select_from: String? = null
    fun getSelect_from(): String? {
        return select_from
    }

    fun setSelect_from(select_from: String?) {
        this.select_from = select_from
    }

    /**
     * openCamera sets this to a newly inserted MediaStore row. openGalleryForImage passes it as
     * EXTRA_OUTPUT.
     */
    private var image_uri: Uri? = null
    fun getImage_uri(): Uri? {
        return image_uri
    }

    fun setImage_uri(image_uri: Uri?) {
        this.image_uri = image_uri
    }

    /**
     * Holds the URL from the last successful upload (callUploadImage or onImageUploaded).
     * BankListing_API sets it to the text "null" when the bank is missing or rejected, and
     * removeImage sets it to "".
     */
    private var mProf_image: String? = null
    fun getMProf_image(): String? {
        return mProf_image
    }

    fun setMProf_image(mProf_image: String?) {
        this.mProf_image = mProf_image
    }

    /**
     * Holds the hash returned by callUploadImage. It is always reset together with mProf_image.
     */
    private var bank_hash: String? = null
    fun getBank_hash(): String? {
        return bank_hash
    }

    fun setBank_hash(bank_hash: String?) {
        this.bank_hash = bank_hash
    }

    fun getCommonclass(): Commonclass? {
        return commonclass
    }

    fun setCommonclass(commonclass: Commonclass?) {
        this.commonclass = commonclass
    }

    fun getCoinlist(): ArrayList<String> {
        return coinlist
    }

    fun getSelected_payment(): String? {
        return selected_payment
    }

    fun setSelected_payment(selected_payment: String?) {
        this.selected_payment = selected_payment
    }

    fun getUpiId(): String? {
        return upiId
    }

    fun setUpiId(upiId: String?) {
        this.upiId = upiId
    }

    fun getSelected_type(): String? {
        return selected_type
    }

    fun setSelected_type(selected_type: String?) {
        this.selected_type = selected_type
    }

    fun getFlag(): Int {
        return flag
    }

    fun setFlag(flag: Int) {
        this.flag = flag
    }

    fun getUpiflag(): Int {
        return upiflag
    }

    fun setUpiflag(upiflag: Int) {
        this.upiflag = upiflag
    }

    fun getCurrentflag(): Int {
        return currentflag
    }

    fun setCurrentflag(currentflag: Int) {
        this.currentflag = currentflag
    }

    fun getREQUESTCODE(): Int {
        return REQUESTCODE
    }

    fun getREQUESTCODE1(): Int {
        return REQUESTCODE1
    }

    fun getText1(): String? {
        return text1
    }

    fun setText1(text1: String?) {
        this.text1 = text1
    }

    fun getUpi_status(): String? {
        return upi_status
    }

    fun setUpi_status(upi_status: String?) {
        this.upi_status = upi_status
    }

    fun getUpi_id_status(): String? {
        return upi_id_status
    }

    fun setUpi_id_status(upi_id_status: String?) {
        this.upi_id_status = upi_id_status
    }

    fun getBank_details_pending(): String? {
        return bank_details_pending
    }

    fun setBank_details_pending(bank_details_pending: String?) {
        this.bank_details_pending = bank_details_pending
    }

    fun getBank_limit_range(): String? {
        return bank_limit_range
    }

    fun setBank_limit_range(bank_limit_range: String?) {
        this.bank_limit_range = bank_limit_range
    }

    private var listAdapter: ViewBankList_Adapter? = null
    fun getListAdapter(): ViewBankList_Adapter? {
        return listAdapter
    }

    fun setListAdapter(listAdapter: ViewBankList_Adapter?) {
        this.listAdapter = listAdapter
    }
    private val CAMERA = 5
    /**
     * The number passed to commonclass.getJToken for uploads. It is 50000 when the "an_ex_t"
     * preference is empty; otherwise it is that preference parsed with toInt, which throws
     * NumberFormatException on non-numeric text.
     */
    private var ex_ms = 0
    fun getEx_ms(): Int {
        return ex_ms
    }

    fun setEx_ms(ex_ms: Int) {
        this.ex_ms = ex_ms
    }

    fun getBankDialog(): Dialog? {
        return bankDialog
    }

    fun setBankDialog(bankDialog: Dialog?) {
        this.bankDialog = bankDialog
    }

    /**
     * Sets up the view, the theme-dependent status bar and images, and the click handlers for the
     * tabs, the add buttons and the back arrow.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_bank_listing)
        sharedPref = SharedPreference(this@BankListingActivity)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // BankList is called only after sharedPref, commonclass and mRequestQueue are assigned,
        // because it dereferences all three with !!.
        mRequestQueue = Volley.newRequestQueue(this)
        Log.d("BankList", "onCreate: BankList")
        BankList()
        // The status bar gets light icons when no theme is stored or the theme is "light". With
        // "dark" or any other value, the decor flags are left unchanged.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (sharedPref!!.getthme("theme").equals("light")) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        // Only the exact value "dark" shows the dark empty-state image. Every other value, null
        // included, shows the light one.
        if (sharedPref?.getthme("theme") == "dark") {
            findViewById<ImageView>(R.id.no_image).visibility = View.GONE
            findViewById<ImageView>(R.id.no_image_dark).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.no_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.no_image_dark).visibility = View.GONE
        }
        // This button finishes the screen after starting AddBankActivity, so coming back creates a
        // new instance that loads the list again in onCreate.
        findViewById<TextView>(R.id.addbank).setOnClickListener {
            val i = Intent(this@BankListingActivity, AddBankActivity::class.java)
            i.putExtra("type", selected_type)
            startActivity(i)
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }

        // This button leaves the screen on the back stack. When the user returns, onResume
        // subscribes again, and a BankModel event with bank "1" reloads the list.
        findViewById<TextView>(R.id.txt_add_bank).setOnClickListener {
            val i = Intent(this@BankListingActivity, AddBankActivity::class.java)
            i.putExtra("type", selected_type)
            startActivity(i)
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        }

        findViewById<ImageView>(R.id.bankdetails_back).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }

        // Switches to the bank tab: green label, underline visible, bank list shown, UPI list
        // gone, and currentflag set to 0.
        findViewById<TextView>(R.id.bank).setOnClickListener {
            selected_type = "bank"
            findViewById<TextView>(R.id.addbank).setText("Add Bank Account")
            findViewById<TextView>(R.id.bank).setTextColor(resources.getColor(R.color.green))
            findViewById<TextView>(R.id.upi).setTextColor(resources.getColor(R.color.black))
            findViewById<View>(R.id.bankview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.upiviewlay).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.bank_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.upi_list).visibility = View.GONE
            currentflag = 0
        }


        // Mirror of the bank tab. It marks UPI, swaps the visible list and sets currentflag to 1.
        findViewById<TextView>(R.id.upi).setOnClickListener {
            selected_type = "upi"
            findViewById<TextView>(R.id.addbank).setText("Add UPI")
            findViewById<TextView>(R.id.bank).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.upi).setTextColor(resources.getColor(R.color.green))
            findViewById<View>(R.id.bankview).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.upiviewlay).visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.bank_list).visibility = View.GONE
            findViewById<LinearLayout?>(R.id.bank_list).visibility = View.GONE
            findViewById<LinearLayout?>(R.id.upi_list).visibility = View.VISIBLE
            currentflag = 1
        }
        val stringdefaultpayment = resources.getStringArray(R.array.pay_list)
        val adapter: ArrayAdapter<*> = ArrayAdapter<Any?>(
            this,
            R.layout.spinner_text, R.id.tv_spinner, stringdefaultpayment
        )
        adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        // Defaults the payment choice to the first pay_list item. An empty array would throw
        // ArrayIndexOutOfBoundsException here.
        selected_payment = stringdefaultpayment[0]
    }

    /**
     * Applies the same exit animation that the back arrow uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    /**
     * Only "yes" calls upi_delete_Api. "No" has a null listener, so the dialog just closes.
     */
    fun confirmdialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning!")
        builder.setMessage("Are you sure want to delete ?")
        builder.setIcon(R.drawable.logo)
        builder.setPositiveButton("yes") { dialog, which -> upi_delete_Api() }
        builder.setNegativeButton("No", null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Posts user_id and token as a JSON body to Api.REMOVE_UPI. The empty JSONObject given to the
     * constructor is not what gets sent, because getBody supplies mRequestBody instead. Any
     * non-null JSON reply is treated as success: it shows a toast and writes "0" to the
     * "upistatus" preference without reading the reply. The list is not reloaded afterward.
     */
    private fun upi_delete_Api() {
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        val mRequestBody = jsonBody.toString()
        val requestresponses: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST,
            Api.REMOVE_UPI, JSONObject(), { response: JSONObject? ->
                if (response != null) {
                    commonclass!!.clossDialogue(this@BankListingActivity)
                    try {
                        Toast.makeText(baseContext, "UPI deleted Successfully", Toast.LENGTH_SHORT)
                            .show()
                        sharedPref!!.setupistatus("upistatus", "0")
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@BankListingActivity)
                    }
                }
            },
            { error: VolleyError? ->
                commonclass!!.clossDialogue(this@BankListingActivity)
            }) {
            // The declared content type matches the UTF-8 JSON text that getBody returns.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            // Converts the prepared JSON string to bytes. If the encoding step fails, it logs
            // through VolleyLog and sends an empty body.
            override fun getBody(): ByteArray {
                try {
                    return mRequestBody.toByteArray(StandardCharsets.UTF_8)
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        mRequestBody,
                        "utf-8"
                    )
                    return ByteArray(0)
                }
            }
        }

        // Sent through the application-level queue from Appclass rather than mRequestQueue.
        val requestQueue = Appclass.queue(this)
        requestQueue.add<JSONObject>(requestresponses)
    }

    /**
     * Clears the uploaded image URL and hash so that no image remains attached.
     */
    fun removeImage() {
        mProf_image = ""
        bank_hash = ""
    }

    /**
     * Runs on every resume: it registers the network check and then replaces any earlier KBus
     * subscription with a new one.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
        // The subscription of an earlier resume is replaced, so one event reloads the list once.
        KBus.disposables.remove(this)?.dispose()
        // Receives every BankModel posted on the KBus subject. Only bank equal to "1" triggers
        // BankList; a null bank compares false, and any exception is swallowed.
        val disposable: Disposable = KBus.publishSubject.ofType(BankModel::class.java)
            .subscribe { coinlayermodel: BankModel ->
                try {
                    val bank: String? = coinlayermodel.bank
                    Log.d("BANK", "onResume: $bank")
                    if (bank.equals("1")) {
                        BankList()
                    }
                } catch (e: Exception) {
                }
            }
        // One CompositeDisposable per subscriber, created on first use
        var disposables = KBus.disposables[this]
        if (disposables == null) {
            disposables = CompositeDisposable()
            KBus.disposables[this] = disposables
        }
        // Adding the subscription to the per-subscriber composite lets a single dispose call in
        // onDestroy, or in the next onResume, end it.
        disposables.add(disposable)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Removing and disposing the composite ends the subscription, so later bus events no longer
     * call BankList on this instance. Stopping mRequestQueue halts its dispatchers for any pending
     * BankList request.
     */
    override fun onDestroy() {
        super.onDestroy()
        KBus.disposables.remove(this)?.dispose()
        mRequestQueue?.stop()
    }

    override fun getClickPosition(position: Int, view: View) {
        banklist[position].id
    }

    /**
     * Posts type "bank" to Api.TFA_DETAILS with a Bearer token header and reads data.bank as a
     * single object, not an array. It writes the UPI status preference, sets flag and the title,
     * and replaces banklist with exactly one row before binding a new adapter. A missing data or
     * bank key, or a null response, throws inside the try, which only closes the loader.
     */
    @Throws(JSONException::class)
    fun BankListing_API() {
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("type", "bank")
        val requestBody = jsonBody.toString()
        val jsonObjectRequest = object : JsonObjectRequest(
            Method.POST, Api.TFA_DETAILS, JSONObject(), { response: JSONObject? ->
                try {
                    commonclass!!.clossDialogue(this@BankListingActivity)
                    val data = response!!.getJSONObject("data")
                    val banklisting_obj = data.getJSONObject("bank")
                    // An empty bank object shows "Add Bank" and sets the image state to "null".
                    // The account_name check further down sets the title, list visibility and flag
                    // again, so that later check decides the final state.
                    if (banklisting_obj.length() < 1) {
                        findViewById<TextView>(R.id.banktittle).text = "Add Bank"
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.GONE
                        mProf_image="null"
                        bank_hash="null"
                        flag = 0
                    } else {
                        findViewById<TextView>(R.id.banktittle).text = "Linked Bank"
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.VISIBLE
                        flag = 1
                    }
                    // optString returns "" for a missing key and the text "null" for a JSON null.
                    // That is why the account_name check below rejects both values.
                    val bank_name = banklisting_obj.optString("bank_name")
                    val ba_ifsc = banklisting_obj.optString("ifsc")
                    val account_name = banklisting_obj.optString("account_name")
                    val branch = banklisting_obj.optString("branch")
                    val account_number = banklisting_obj.optString("account_number")
                    val status = banklisting_obj.optString("status")
                    val current_status = banklisting_obj.optString("bank_status")
                    val ba_account = banklisting_obj.optString("account")
                    val userbank_image = banklisting_obj.optString("bank_statement")
                    val reason = banklisting_obj.optString("reject_reason")
                    val upi_reason = banklisting_obj.optString("upi_reason")
                    upiId = banklisting_obj.optString("upi_id")
                    upi_id_status = banklisting_obj.optString("upi_id_status")
                    upi_status = banklisting_obj.optString("upi_status")

                    // Maps upi_id_status onto the "upistatus" preference. "Pending" or "Verified"
                    // writes "1", "Rejected" writes "0", and any other value leaves the stored
                    // preference unchanged.
                    if (upi_id_status.equals("Pending")) {
                        sharedPref!!.setupistatus("upistatus", "1")
                    }

                    if (upi_id_status.equals("Verified")) {
                        sharedPref!!.setupistatus("upistatus", "1")
                    }
                    if (upi_id_status.equals("Rejected")) {
                        sharedPref!!.setupistatus("upistatus", "0")
                    }

                    if (status.equals("Rejected")) {
                    }
                    if (userbank_image != null && !userbank_image.equals("") && !userbank_image.equals(
                            "null"
                        )
                    ) {
                    }


                    if (account_name != null && !account_name.equals("") && !account_name.equals("null")) {
                        findViewById<TextView>(R.id.banktittle).text = "Linked Bank"
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.VISIBLE
                        flag = 1
                    } else {
                        findViewById<TextView>(R.id.banktittle).text = "Add Bank"
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.GONE
                        flag = 0
                    }
                    // This local variable shadows the bankstatus field, so the value read by
                    // getBankstatus is not updated here. For example, "Verified" becomes
                    // R.string.accountverifed and shows the recycler, "Rejected" also resets the
                    // image state, and an empty status becomes "Not Upload".
                    val bankstatus: String
                    if (status.equals("Pending")) {
                        bankstatus = resources.getString(R.string.pending)
                    } else if (status.equals("Verified")) {
                        bankstatus = resources.getString(R.string.accountverifed)
                        findViewById<RecyclerView>(R.id.banklisting_recycler).visibility =
                            View.VISIBLE
                    } else if (status.equals("Rejected")) {
                        bankstatus = resources.getString(R.string.rejected)
                        mProf_image="null"
                        bank_hash="null"
                    } else {
                        bankstatus = "Not Upload"
                    }
                    val ba_image = banklisting_obj.optString("userBankImg")
                    val bank_id = banklisting_obj.optString("id")
                    // These companion lists gain one entry on every successful parse, even when
                    // the bank object is empty, because bank_name is then "".
                    banknamelist.add(bank_name)
                    currencylist.add(currency)
                    // Clears the list before adding the single row, so repeated responses do not
                    // stack rows in banklist.
                    banklist.clear()
                    val vbankobj = viewbanklist(
                        bank_id,
                        bankstatus,
                        currency,
                        account_name,
                        bank_name,
                        ba_ifsc,
                        account_number,
                        branch,
                        ba_image,
                        upiId!!,
                        "primary",
                        ba_account,
                        current_status,
                        reason
                    )
                    banklist.add(vbankobj)
                    // A new layout manager and a new adapter are bound on every response; the
                    // existing adapter is not notified.
                    findViewById<RecyclerView>(R.id.banklisting_recycler).layoutManager =
                        LinearLayoutManager(this@BankListingActivity, RecyclerView.VERTICAL, false)
                    listAdapter = ViewBankList_Adapter(banklist, this@BankListingActivity, this)
                    findViewById<RecyclerView>(R.id.banklisting_recycler).adapter = listAdapter
                } catch (ignored: Exception) {
                    commonclass!!.clossDialogue(this@BankListingActivity)
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                commonclass!!.clossDialogue(
                    this@BankListingActivity
                )
            }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Authorization"] = "Bearer " + sharedPref!!.getToken("token")
                return headers
            }
        }
        // The first attempt gets a 0 ms timeout. Volley's default HTTP stack passes this to the
        // connection, where 0 means no limit. A maxNumRetries of 1 allows one retry, and a
        // multiplier of 1 keeps the timeout unchanged.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        val requestQueue = Appclass.queue(this)
        requestQueue.add<JSONObject>(jsonObjectRequest)
    }

    /**
     * Posts user_id, token and device_type "mobile" to Api.BANK_LIST, with a kb-token header built
     * from the stored preferences. On success it shows bank_limit_range, toggles the empty and
     * filled layouts, and rebuilds banklist from the bank_details array.
     */
    fun BankList() {
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("device_type", "mobile")
        val requestBody = jsonBody.toString()
        val jsonObjectRequest = object : JsonObjectRequest(
            Method.POST, Api.BANK_LIST, JSONObject(), { response: JSONObject? ->
                try {
                    // The list is cleared before parsing. If a parse fails part-way, banklist
                    // keeps only the rows read so far, and no new adapter is bound.
                    banklist.clear()
                    commonclass!!.clossDialogue(this@BankListingActivity)
                    val data = response!!.getJSONObject("data")
                    bank_limit_range = data.optString("bank_limit_range")
                    bank_details_pending = data.optString("bank_details_pending")
                    val banklisting_arr = data.getJSONArray("bank_details")
                    // count_txt shows bank_limit_range exactly as received, or "" when the key is
                    // absent.
                    findViewById<TextView>(R.id.count_txt).text = bank_limit_range
                    // An empty bank_details array shows the add-bank prompt and the bottom layout
                    // and hides the list. One or more entries do the reverse.
                    if (banklisting_arr.length() < 1) {
                        findViewById<LinearLayout>(R.id.add_bank_list).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.bottom_lay).visibility = View.VISIBLE;
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.add_bank_list).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.bottom_lay).visibility = View.GONE;
                        findViewById<LinearLayout>(R.id.bank_list).visibility = View.VISIBLE
                    }
                    // Each array element becomes one row. Missing fields come through as "" from
                    // optString, and a JSON null comes through as the text "null".
                    for (i in 0 until banklisting_arr.length()) {
                        val banklisting_obj = banklisting_arr.getJSONObject(i)
                        val bank_id = banklisting_obj.optString("id")
                        val bank_name = banklisting_obj.optString("bank_name")
                        val ba_ifsc = banklisting_obj.optString("bank_ifsc")
                        val account_name = banklisting_obj.optString("bank_account_name")
                        val branch = banklisting_obj.optString("bank_branch")
                        val account_number = banklisting_obj.optString("bank_account_number")
                        val bankcountry = banklisting_obj.optString("bank_country")
                        val bankstatus = banklisting_obj.optString("bank_status")
                        val bankaccounttype = banklisting_obj.optString("bank_account_type")
                        val defaultaccount = banklisting_obj.optString("default_account")
                        val bankstatustext = banklisting_obj.optString("bank_status_text")
                        val reason = banklisting_obj.optString("reason")
                        val vbankobj = viewbanklist(
                            bank_id,
                            bankstatus,
                            "currency",
                            account_name,
                            bank_name,
                            ba_ifsc,
                            account_number,
                            branch,
                            bankcountry,
                            "upiId",
                            defaultaccount,
                            bankaccounttype,
                            bankstatustext,
                            reason
                        )
                        banklist.add(vbankobj)
                    }
                    findViewById<RecyclerView>(R.id.banklisting_recycler).layoutManager =
                        LinearLayoutManager(this@BankListingActivity, RecyclerView.VERTICAL, false)
                    listAdapter = ViewBankList_Adapter(banklist, this@BankListingActivity, this)
                    findViewById<RecyclerView>(R.id.banklisting_recycler).adapter = listAdapter
                } catch (ignored: Exception) {
                    commonclass!!.clossDialogue(this@BankListingActivity)
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                commonclass!!.clossDialogue(
                    this@BankListingActivity
                )
            }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Worked cases: with an_jt_status "1" and an_ex_t empty, the headers are
            // kb-token=getJToken(50000) and kb-type "android". With an_ex_t "30000", the token
            // uses getJToken(30000). With an_jt_status "" or any value other than "1", only
            // kb-type is sent. A non-numeric an_ex_t throws NumberFormatException from toInt.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val token = sharedPref!!.getPreferenz("an_jt_status")!!
                if (token.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t")
                                .isNullOrEmpty()
                        ) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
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
        // Same retry settings as BankListing_API. This request goes through mRequestQueue, which
        // requires onCreate to have run and is the queue that onDestroy stops.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        mRequestQueue!!.add<JSONObject>(jsonObjectRequest)
    }

    /**
     * Starts a generic image pick. The result returns to onActivityResult under REQUEST_CODE.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * On API 33 and above, this uses the system photo picker limited to one image; older versions
     * use ACTION_PICK filtered to images. Both return under REQUEST_CODE, the same code that
     * onActivityResult uploads from.
     */
    private fun launchPhotoPicker() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
        } else {
            intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Inserts an empty MediaStore row and keeps its URI in image_uri. The capture intent is sent
     * without EXTRA_OUTPUT, so the camera returns a thumbnail bitmap in the "data" extra, and
     * onActivityResult reads that bitmap.
     */
    private fun openCamera() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
        image_uri =
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE)
    }

    /**
     * "Gallery" launches the picker at once without any permission check. "Camera" opens the
     * camera only if checkAndRequestPermissions reports everything granted; otherwise a request is
     * made, and onRequestPermissionsResult continues the flow using select_from.
     */
    fun showpic() {
        val pictureDialog = android.app.AlertDialog.Builder(this)
        pictureDialog.setTitle("Choose Your Option")
        val pictureDialogItems =
            arrayOf<String>("Gallery", "Camera")
        pictureDialog.setItems(
            pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> {
                    select_from = "Gallery"
                    launchPhotoPicker()
                }

                1 -> {
                    select_from = "Camera"
                    if ((checkAndRequestPermissions(this))) {
                        openCamera()
                    }
                }
            }
        }
        pictureDialog.show()
    }

    /**
     * Checks READ_EXTERNAL_STORAGE only. It is the condition askForPermissions tests.
     */
    fun isPermissionsAllowed(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Returns true only when no permission is missing. Otherwise it requests the missing ones
     * under REQUEST_CODE and returns false. Above API 32 only CAMERA is checked; at API 32 and
     * below WRITE_EXTERNAL_STORAGE is checked too. Example: on API 30 with camera granted and
     * storage denied, it requests only WRITE_EXTERNAL_STORAGE and returns false.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) { // Android 13 and above
            val cameraPermission =
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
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
        } else { // Below Android 13
            val writePermission = ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val cameraPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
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
     * When READ_EXTERNAL_STORAGE is missing, it either shows the settings dialog, if the system
     * wants a rationale, or requests read, write and camera together. Both paths return false;
     * true means the read permission is already granted.
     */
    fun askForPermissions(): Boolean {
        if (!isPermissionsAllowed()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDeniedDialog()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ),
                    REQUEST_CODE
                )
            }
            return false
        }
        return true
    }

    /**
     * On API 33 and above, grantResults is not read. "Gallery" relaunches the picker regardless of
     * the outcome, and "Camera" checks the live permission state: without CAMERA a toast appears,
     * and because a missing WRITE_EXTERNAL_STORAGE leads to openCamera, only CAMERA matters there.
     * Below API 33, only the first result is checked. Example: a request for [CAMERA,
     * WRITE_EXTERNAL_STORAGE] with camera granted and write denied still opens the camera.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (select_from!!.equals("Gallery")) {
                    launchPhotoPicker()
                }
                if (select_from!!.equals("Camera")) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        Toast.makeText(
                            applicationContext,
                            "Requires Access to Camara.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            openCamera()
                        } else {
                            Toast.makeText(
                                applicationContext, "Requires Access to Your Storage.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        openCamera()
                    }
                }
            } else {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (select_from!!.equals("Gallery")) {
                        launchPhotoPicker()
                    }
                    if (select_from!!.equals("Camera")) {
                        openCamera()
                    }
                } else {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    /**
     * The positive button opens this app's system details page, where the user can grant the
     * denied permissions by hand.
     */
    private fun showPermissionDeniedDialog() {
        android.app.AlertDialog.Builder(this).setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialogInterface, i ->
                val intent: Intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }.setNegativeButton("Cancel", null).show()
    }

    /**
     * MediaStore.Images.Media.insertImage stores the bitmap as a new gallery image titled "Title"
     * and returns its content URI as a string, which is then parsed into a Uri.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(
            inContext.contentResolver,
            inImage,
            "Title",
            null
        )
        return Uri.parse(path)
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. A null URI gives
     * null, and a null cursor falls back to uri.path. The cursor is closed in finally, even if
     * reading the column throws.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val projection =
            arrayOf<String>(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        return if (cursor != null) {
            try {
                val column_index: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                cursor.getString(column_index)
            } finally {
                cursor.close()
            }
        } else uri.path
    }

    /**
     * Both branches require RESULT_OK, so a cancelled pick or capture uploads nothing. The camera
     * branch saves the returned thumbnail to MediaStore first, because callUploadImage needs a
     * file path rather than a bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == RESULT_OK) && (requestCode == IMAGE_CAPTURE_CODE) && (text1.equals(""))) {
            val  bp = data!!.extras!!["data"]
            val tempUri =
                getImageUri(this, bp as Bitmap)
            callUploadImage("file-to-upload", getRealPathFromURI(tempUri).toString())
        }
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE) && (text1.equals(""))) {
            val uri = data!!.data!!
            callUploadImage("file-to-upload", getRealPathFromURI(uri).toString())
        }
    }

    /**
     * Uploads the file at the given path as a multipart part named "file" with type image/jpeg,
     * together with a kb-token, the type "android" and the fixed category "bank". On success it
     * stores the returned hash and image URL. On failure it only closes the loader, leaving the
     * earlier bank_hash and mProf_image in place.
     */
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this)
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val file = File(image)
        val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestFile
        )

        Commonclass().createRestAdaptorForMulti()!!.uploadImage(
            commonclass!!.getJToken(ex_ms),
            "android",
            "bank",
            body
        ).enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(
                call: Call<ImageResponse?>,
                response: retrofit2.Response<ImageResponse?>
            ) {
                // The loader is closed before the body is read, so a null body, which throws at
                // the !! and is caught, still leaves no loader showing.
                try {
                    val imageResponse = response.body()
                    commonclass!!.clossDialogue(this@BankListingActivity)
                    bank_hash = imageResponse!!.message.hash
                    mProf_image = imageResponse.message.imageurl
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@BankListingActivity)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    /**
     * Loads the URL into the view with Glide. Both listener callbacks close the loader and return
     * false, so Glide still applies the image or its error handling to the target as usual.
     */
    fun loadImage(url: String, imageview: ImageView){
       try {
            Glide.with(this)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@BankListingActivity)
                        return false
                    }
                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@BankListingActivity)
                        return false
                    }
                }).into(imageview)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Callback from AWSUtil: it stores the uploaded URL as mProf_image and closes the loader.
     * bank_hash is left unchanged.
     */
    override fun onImageUploaded(imageUrl: String, filename: String) {
        mProf_image=imageUrl
        commonclass!!.clossDialogue(this)
    }

}
