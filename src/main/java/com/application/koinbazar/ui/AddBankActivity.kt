/*
 * Collects a user's bank account or UPI ID and sends it to the backend, with a proof image for
 * manual verification when the server asks for one. onCreate wires the form: entering an
 * 11-character IFSC code starts a lookup that fills in bank name and branch, and the submit button
 * checks the fields in a fixed order before it picks an endpoint. Submission starts in automatic
 * mode through autoBankAPI. If the server answers isAuto false, the form locks, the upload area
 * appears and isAutomatic flips, so the next submit goes to manualBankAPI, which needs bank_hash.
 * bank_hash and mProf_image are set only by the upload callbacks, reached from showpic through the
 * picker or camera, the permission flow, onActivityResult and optional compression. Results appear
 * in showBankDialog, whose success button posts a BankModel on KBus and closes the screen.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.compressor.Luban
import com.application.koinbazar.compressor.OnCompressListener
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.BankModel
import com.application.koinbazar.model.ImageResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * Form state lives in mutable fields. The network callbacks, permission results and activity
 * results below read and write these fields, so they are the shared state that carries data from
 * one step to the next.
 */
class AddBankActivity: AppCompatActivity() {


    var s3_url :String = ""

    val coinlist: ArrayList<String> = ArrayList()
    var bankDialog: Dialog? = null
    /**
     * Permissions this screen may ask for, split at API 33 (TIRAMISU): from 33 only CAMERA, below
     * it storage read and write plus CAMERA. checkAndRequestPermissions builds its own list with a
     * similar split.
     */
    private val PERMISSIONS = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.CAMERA,
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
        )
    }
    /**
     * Request code shared by the photo picker and runtime permission requests. The two do not
     * clash because their results arrive through different callbacks, onActivityResult and
     * onRequestPermissionsResult.
     */
    val REQUEST_CODE = 100
    private val PERMISSION_CODE = 1000
    /**
     * Request code for camera capture. onActivityResult uses it to read the photo from photoLink
     * instead of from the returned Intent.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    var bank_id: String ="";

    /**
     * Volley queue created in onCreate and used only by ifscAPI, which clears its cache before
     * each lookup. The bank and UPI submissions go through Appclass.queue instead.
     */
    private var mRequestQueue: RequestQueue? = null
    var currency: String? = null
    /**
     * Note text read from preferences. When it is null or empty, onCreate shows a built-in
     * instruction instead.
     */
    var str_bank_notes :String? = ""
    /**
     * Chooses the endpoint on submit: true calls autoBankAPI, false calls manualBankAPI. It starts
     * true and is set false only by a server response (isAuto false, or responseCode fail on the
     * manual call), so once the screen has fallen back to manual it stays manual.
     */
    var isAutomatic: Boolean = true
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Holds "Gallery" or "Camera", set in showpic before any permission request, so that
     * onRequestPermissionsResult knows which action to resume.
     */
    var select_from: String? = null
    /**
     * Image URL returned by a successful upload. It is null until then and is sent as image_upload
     * by both verification requests.
     */
    var mProf_image: String? = null
    /**
     * Absolute path of the file handed to the camera. A capture with EXTRA_OUTPUT returns no path
     * in its result, so onActivityResult reads the photo from here.
     */
    var photoLink: String? = null
    var fileUri: Uri? = null
    /**
     * Hash returned by the image upload. Manual submission is refused until this is non-empty and
     * is not the text "null".
     */
    var bank_hash: String? = null
    /**
     * Existing bank count read from stored user info. "0" makes the verification requests send
     * bank_add_type single; any other value, including null, sends multiple.
     */
    var bank_count :String? = null
    /**
     * isAuto flag from the latest automatic verification response. optBoolean returns false when
     * the key is missing, and that also moves the screen into manual mode.
     */
    var isAuto: Boolean = true
    var image_uri: Uri? = null
    /**
     * Text of the chosen account-type entry, sent as "account". It starts at the first pay_list
     * entry.
     */
    var selected_payment: String? = null
    /**
     * Intent extra "type". It decides which layout is shown and whether submit goes to AddUpi or
     * to the bank checks.
     */
    var selected_type: String? = null
    /**
     * Integer passed to commonclass.getJToken for each upload. It is read from preference an_ex_t
     * and set to 50000 when that preference is empty.
     */
    var ex_ms: Int = 0

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_add__bank)

        sharedPref = SharedPreference(this)

        // Status bar icon style follows the stored theme. No stored theme, or "light", sets
        // light-status-bar mode; any other value clears all system UI flags; an exception falls
        // back to light mode. The API check is there because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // exists from API 23 (M).
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if (!sharedPref!!.getthme("theme").equals("light")) {
                    window.decorView.systemUiVisibility = 0
                } else {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        } catch (e: java.lang.Exception) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        mRequestQueue = Volley.newRequestQueue(this)



        selected_type = getIntent().getStringExtra("type");

        // Read once when the screen opens; autoBankAPI and manualBankAPI compare this value with
        // "0".
        bank_count = sharedPref!!.getuserinfo("u_bank_counts");

        str_bank_notes = sharedPref!!.getPreferenz("bank_notes");

        // A null or empty stored note falls back to the fixed instruction text; otherwise the
        // stored note is shown as is.
        if(str_bank_notes.isNullOrEmpty()){
            findViewById<TextView>(R.id.bank_notes).setText("Upload a picture of your bank's cheque leaf or bank\nstatement; showing the account holder's name, account\nnumber, and IFSC code.")
        }else{
            findViewById<TextView>(R.id.bank_notes).setText(str_bank_notes!!)
        }
        
        // The bank form is the default. "bank", the literal text "null", an empty string, and a
        // missing extra all show bank_lay; a missing extra is null and is caught by isNullOrEmpty,
        // because Kotlin's equals on a null receiver returns false. "upi" shows upi_lay. Any other
        // value leaves both layouts as the layout file sets them.
        if (selected_type.equals("bank") || selected_type.equals("null") || selected_type.equals("")) {
            findViewById<LinearLayout>(R.id.bank_lay).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.upi_lay).visibility=View.GONE
        }else if (selected_type.isNullOrEmpty()) {

            findViewById<LinearLayout>(R.id.bank_lay).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.upi_lay).visibility=View.GONE
        }
        if (selected_type.equals("upi")) {
            findViewById<LinearLayout>(R.id.bank_lay).visibility=View.GONE
            findViewById<LinearLayout>(R.id.upi_lay).visibility=View.VISIBLE
        }

        // The preview image and the upload box open the same Gallery/Camera chooser, so tapping
        // the current image lets the user replace it.
        findViewById<ImageView>(R.id.bank_uploaded_image).setOnClickListener {
            showpic()
        }
        findViewById<RelativeLayout>(R.id.rl_upload).setOnClickListener {
            showpic()
        }
        findViewById<EditText>(R.id.swift_edt).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The lookup runs whenever the text is exactly 11 characters long after a change:
            // typing the 11th character, pasting an 11-character code, or replacing one character
            // of a full code. A 10- or 12-character entry never queries. Clearing the field blanks
            // bank name and branch, so old lookup results are not submitted.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length==11){
                    ifscAPI( findViewById<EditText>(R.id.swift_edt).text.toString())
                }
                if (s.length==0){
                    findViewById<EditText>(R.id.bankname_edt).setText("")
                    findViewById<EditText>(R.id.branch_edt).setText("")
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        findViewById<EditText>(R.id.acname_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) return

                // Prevent starting with space
                if (s.isNotEmpty() && s.startsWith(" ")) {
                    // Changing the Editable in place calls afterTextChanged again, so a pasted "
                    // A" loses one leading space per pass until none are left.
                    s.replace(0, 1, "")
                }

                // Remove multiple spaces
                val noMultipleSpace = s.toString().replace("\\s{2,}".toRegex(), " ")
                // A run such as "A   B" becomes "A B". setText calls this watcher again, but that
                // second pass finds no run of two or more whitespace characters and makes no
                // further change.
                if (noMultipleSpace != s.toString()) {
                    findViewById<EditText>(R.id.acname_edt).setText(noMultipleSpace)
                    findViewById<EditText>(R.id.acname_edt).setSelection(noMultipleSpace.length) // keep cursor at end
                }
            }
        })
        // Cancelling the preview only clears the image and brings back the upload box. bank_hash
        // and mProf_image keep the last upload, so a manual submit still passes its bank_hash
        // check.
        findViewById<ImageView>(R.id.pan_preview_cancel).setOnClickListener {
            findViewById<ImageView>(R.id.bank_uploaded_image).setImageDrawable(null)
            findViewById<RelativeLayout>(R.id.rl_upload).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_preview).visibility = View.GONE
        }

        // UPI submissions skip every bank-field check and go straight to AddUpi, which sends
        // upi_edt as typed.
        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (selected_type.equals("upi")) {
                AddUpi()
                return@setOnClickListener
            }

            findViewById<EditText>(R.id.acname_edt).clearFocus()
            findViewById<EditText>(R.id.accnum_edt).clearFocus()
            findViewById<EditText>(R.id.confirm_edt).clearFocus()
            findViewById<EditText>(R.id.swift_edt).clearFocus()
            findViewById<EditText>(R.id.bankname_edt).clearFocus()
            findViewById<EditText>(R.id.branch_edt).clearFocus()
            // Both branches run the same checks in the same order and stop at the first failure:
            // account name, account number, confirmation, matching numbers, IFSC, bank name,
            // branch, account type. Submit is disabled on entry so another tap cannot start a
            // second request. Each failure enables it again and shows a snackbar anchored on
            // accnum_edt.
            if(isAutomatic){
                findViewById<TextView>(R.id.submit).setEnabled(false);
                if(findViewById<EditText>(R.id.acname_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.acname_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.accnum_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.accnum_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.confirm_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.con_accnum_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.accnum_edt).text.toString()!=findViewById<EditText>(R.id.confirm_edt).text.toString()){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.acc_mismatch),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.swift_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.swiftcode_need),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.bankname_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.bankname_need),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.branch_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.bankbranch_need),resources.getColor(R.color.rose))
                }else if (selected_payment.equals("Select your account type")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.selectaccounttype),resources.getColor(R.color.rose))
                }else{
                    // All checks passed in automatic mode. autoBankAPI enables submit again in its
                    // response and error callbacks.
                    autoBankAPI()
                }
            }else{
                findViewById<TextView>(R.id.submit).setEnabled(false);
                if(findViewById<EditText>(R.id.acname_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.acname_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.accnum_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.accnum_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.confirm_edt).text.toString().equals("")){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.con_accnum_need),resources.getColor(R.color.rose))
                }else if(findViewById<EditText>(R.id.accnum_edt).text.toString()!=findViewById<EditText>(R.id.confirm_edt).text.toString()){
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.acc_mismatch),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.swift_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.swiftcode_need),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.bankname_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.bankname_need),resources.getColor(R.color.rose))
                }else if (findViewById<EditText>(R.id.branch_edt).text.toString().equals("")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.bankbranch_need),resources.getColor(R.color.rose))
                }else if (selected_payment.equals("Select your account type")) {
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.selectaccounttype),resources.getColor(R.color.rose))
                }else if(!bank_hash.isNullOrEmpty() && !bank_hash.equals("null") ){
                    Log.d("AddBankXX","manualBankAPICAlled ")
                    manualBankAPI()
                }else{
                    findViewById<TextView>(R.id.submit).setEnabled(true);
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt),getString(R.string.needpassbook),resources.getColor(R.color.rose))
                }
            }
        }
        // The exit transition is set before finish, the same as on the other exits from this
        // screen.
        findViewById<ImageView>(R.id.editbankdetails_back).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }
        // bank_spinner_text styles the closed spinner and dropdown_spinnertext styles the list
        // rows; tv_spinner is the TextView inside the item layout that receives each string.
        val stringArray = resources.getStringArray(R.array.pay_list)
        val adapter = ArrayAdapter<String>(this, R.layout.bank_spinner_text, R.id.tv_spinner,stringArray)
        adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        findViewById<Spinner>(R.id.bank_type_spinner).setAdapter(adapter)
        // Set before any selection event, so the account-type check sees the first entry even
        // before the listener has fired.
        selected_payment = stringArray[0]
        findViewById<Spinner>(R.id.bank_type_spinner).setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                TODO("Not yet implemented")
            }

            // Keeps selected_payment in step with the spinner by indexing the same array the
            // adapter shows.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                findViewById<Spinner>(R.id.bank_type_spinner).setSelection(position)
                selected_payment = stringArray[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

        })


    }
    /**
     * Runs on every return to this screen, after the networkCheck call made in onCreate, and calls
     * register on its result.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Sends only user_id, token and upi_id from upi_edt. The loader opened here is closed on every
     * path: success, server failure, parse exception and network error.
     */
    @Throws(JSONException::class)
    private fun AddUpi(){
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("upi_id", findViewById<EditText>(R.id.upi_edt).text.toString())
        val requestBody = jsonBody.toString()

        val version = Api.ADD_UPI
        // The JSONObject given to the constructor is empty. getBody is overridden to send
        // requestBody, so the fields built above are what reach the server.
        val sr: JsonObjectRequest =
            object :JsonObjectRequest(Request.Method.POST, version, JSONObject(), Response.Listener { response ->
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this@AddBankActivity)
                        // getString throws JSONException when responseCode, status or message is
                        // missing. That jumps to the catch, which closes the loader and shows
                        // nothing.
                        val resp = response.getString("responseCode")
                        val status = response.getString("status")
                        val message = response.getString("message")
                        // On success the field is cleared and upistatus "1" is stored, but the
                        // screen stays open for further input.
                        if (status == "1") {
                            Toast.makeText(this@AddBankActivity,message,Toast.LENGTH_LONG).show()
                            findViewById<EditText>(R.id.upi_edt).setText("")
                            sharedPref!!.setupistatus("upistatus","1")

                        }

                        if (status == "0") {
                            commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt), message , resources.getColor(R.color.rose))
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@AddBankActivity)
                    }
                }
            }, Response.ErrorListener { commonclass!!.clossDialogue(this@AddBankActivity) }) {
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray()
                }
            }
        val socketTimeout = 0 // 0 seconds.

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the number of retries and
        // the backoff multiplier. A multiplier of 1f keeps the timeout the same between retries.
        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
        sr.retryPolicy = policy

        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(this)

        // Add the request to the RequestQueue.
        requestQueue.add(sr)


    }

  @Throws(JSONException::class)
  private fun AddBankAPI(){
      // Builds a bank-add request that sends bank_hash twice, as bank_statement and as bank_hash,
      // with image_upload fixed to "1".
      commonclass!!.loaderViewdd(this)
      val jsonBody = JSONObject()
      jsonBody.put("user_id", sharedPref!!.getID("loginId"))
      jsonBody.put("token", sharedPref!!.getToken("token"))
      jsonBody.put("account_number", findViewById<EditText>(R.id.accnum_edt).text.toString())
      jsonBody.put("bank_name", findViewById<EditText>(R.id.bankname_edt).text.toString())
      jsonBody.put("ifsc", findViewById<EditText>(R.id.swift_edt).text.toString())
      jsonBody.put("branch", findViewById<EditText>(R.id.branch_edt).text.toString())
      jsonBody.put("account", selected_payment)
      jsonBody.put("bank_statement", bank_hash)
      jsonBody.put("bank_hash", bank_hash)
      jsonBody.put("account_name", findViewById<EditText>(R.id.acname_edt).text.toString())
      jsonBody.put("image_upload", "1")
      val requestBody = jsonBody.toString()

      val version = Api.ADDBANK
      val sr: JsonObjectRequest =
          object :JsonObjectRequest(Request.Method.POST, version, JSONObject(), Response.Listener { response ->
              if (response != null) {
                  try {
                      commonclass!!.clossDialogue(this@AddBankActivity)
                      // optString returns "" for a missing key, so a response without status or
                      // responseCode matches neither branch and only the loader is closed.
                      val status = response.optString("status")
                      val resp = response.optString("responseCode")
                      val message = response.optString("message")
                      if (status == "1") {


                          // On success the screen finishes with the exit transition and then
                          // starts BankListingActivity.
                          Toast.makeText(this@AddBankActivity, R.string.bankadded, Toast.LENGTH_LONG).show()

                          overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                          finish()
                          startActivity(Intent(this@AddBankActivity, BankListingActivity::class.java))
                      }

                      if (resp == "fail") {
                          commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt), message, resources.getColor(R.color.rose))
                      }
                  } catch (e: Exception) {
                      commonclass!!.clossDialogue(this@AddBankActivity)
                  }
              }
          }, Response.ErrorListener { commonclass!!.clossDialogue(this@AddBankActivity) }) {
              override fun getBody(): ByteArray {
                  return requestBody.toByteArray()
              }
          }
      val socketTimeout = 0 // 0 seconds.

      val policy: RetryPolicy =
          DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
      sr.retryPolicy = policy

      val requestQueue = Appclass.queue(this)

      // Add the request to the RequestQueue.
      requestQueue.add(sr)


  }

    /**
     * After the default back handling, the exit animation is applied, matching the back arrow and
     * the success paths.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    @SuppressWarnings("deprecation")
    private fun autoBankAPI() {
        findViewById<TextView>(R.id.submit).setEnabled(false);
        commonclass!!.loaderViewdd(this)
        val jsonBody1 = JSONObject()
        jsonBody1.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody1.put("token", sharedPref!!.getToken("token"))
        jsonBody1.put("device_type", "mobile")
        // For example, bank_count "0" gives single, while "2" or null gives multiple. The separate
        // bank_count key is always sent as "0".
        if(bank_count.equals("0")){
            jsonBody1.put("bank_add_type", "single")
        }else{
            jsonBody1.put("bank_add_type", "multiple")
        }
        jsonBody1.put("bank_count",  "0")
        jsonBody1.put("bank_name", findViewById<EditText>(R.id.bankname_edt).text.toString())
        // bank_city and branch both take their value from branch_edt.
        jsonBody1.put("bank_city", findViewById<EditText>(R.id.branch_edt).text.toString())
        jsonBody1.put("account_name", findViewById<EditText>(R.id.acname_edt).text.toString())
        jsonBody1.put("account_number", findViewById<EditText>(R.id.accnum_edt).text.toString())
        jsonBody1.put("branch", findViewById<EditText>(R.id.branch_edt).text.toString())
        jsonBody1.put("account", selected_payment)
        // Before any upload, mProf_image and bank_hash are null. org.json's put with a null value
        // removes the key, so image_upload and bank_statement are simply left out of the body.
        jsonBody1.put("image_upload", mProf_image)
        jsonBody1.put("ifsc", findViewById<EditText>(R.id.swift_edt).text.toString())
        jsonBody1.put("bank_statement", bank_hash)
        val requestBody1 = jsonBody1.toString()
        // The session token is left out of the log
        Log.d("AddBankXX","Auto"+JSONObject(requestBody1).apply { remove("token") })

        val version = Api.AUTO_VERIFY_BANK;

        val sr =
            object :JsonObjectRequest(Request.Method.POST, version, JSONObject(), Response.Listener { response ->
                if (response != null) {
                    try {
                        Log.d("AddBankXX","Auto"+response)
                        commonclass!!.clossDialogue(this@AddBankActivity)
                        findViewById<TextView>(R.id.submit).setEnabled(true);
                        val status = response.optString("status")
                        val resp = response.optString("responseCode")
                        val message = response.optString("message")
                        // isAuto true enables all six fields again. false locks them, shows the
                        // upload container, label and note card, hides the keyboard, and flips
                        // isAutomatic, so the next submit goes to manualBankAPI with the uploaded
                        // image.
                        isAuto = response.optBoolean("isAuto")
                        if (isAuto==true) {
                            findViewById<EditText>(R.id.acname_edt).setEnabled(true)
                            findViewById<EditText>(R.id.accnum_edt).setEnabled(true)
                            findViewById<EditText>(R.id.confirm_edt).setEnabled(true)
                            findViewById<EditText>(R.id.swift_edt).setEnabled(true)
                            findViewById<EditText>(R.id.bankname_edt).setEnabled(true)
                            findViewById<EditText>(R.id.branch_edt).setEnabled(true)
                        }else{
                            isAutomatic = false
                            findViewById<EditText>(R.id.acname_edt).setEnabled(false)
                            findViewById<EditText>(R.id.accnum_edt).setEnabled(false)
                            findViewById<EditText>(R.id.confirm_edt).setEnabled(false)
                            findViewById<EditText>(R.id.swift_edt).setEnabled(false)
                            findViewById<EditText>(R.id.bankname_edt).setEnabled(false)
                            findViewById<EditText>(R.id.branch_edt).setEnabled(false)
                            findViewById<ConstraintLayout>(R.id.container_upload_image).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txt_upload_document).visibility = View.VISIBLE
                            findViewById<CardView>(R.id.bank_note_card).visibility = View.VISIBLE
                            hideSoftKeyboard(this@AddBankActivity, findViewById(R.id.accnum_edt))
                        }
                        // These two checks are separate. A response with status "1" and
                        // responseCode "fail" opens two dialogs, and the second one replaces the
                        // reference held in bankDialog.
                        if (status == "1") {
                            showBankDialog(this@AddBankActivity, message.toString(), "1")

                        }
                        if (resp == "fail") {
                            showBankDialog(this@AddBankActivity, message.toString(), "0")
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@AddBankActivity)
                    }
                }
            }, Response.ErrorListener  {
                Log.d("AddBankXX","AutoException:"+it.message)
                commonclass!!.clossDialogue(this@AddBankActivity)
                findViewById<TextView>(R.id.submit).setEnabled(true);
            }) {
                override fun getBody(): ByteArray {
                    return requestBody1.toByteArray()
                }
            }
        val socketTimeout = 0 // 0 seconds.

        val policy1: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
        sr.retryPolicy = policy1

        val requestQueue1 = Appclass.queue(this)

        // Add the request to the RequestQueue.
        requestQueue1.add(sr)
    }

    /**
     * Sends the same body as autoBankAPI to the manual endpoint. It is reached only when
     * isAutomatic is false and bank_hash holds an upload hash.
     */
    private fun manualBankAPI() {
        findViewById<TextView>(R.id.submit).setEnabled(false);
        commonclass!!.loaderViewdd(this)
        val jsonBody1 = JSONObject()
        jsonBody1.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody1.put("token", sharedPref!!.getToken("token"))
        jsonBody1.put("device_type", "mobile")
        if(bank_count.equals("0")){
            jsonBody1.put("bank_add_type", "single")
        }else{
            jsonBody1.put("bank_add_type", "multiple")
        }
        jsonBody1.put("bank_count",  "0")
        jsonBody1.put("bank_name", findViewById<EditText>(R.id.bankname_edt).text.toString())
        jsonBody1.put("bank_city", findViewById<EditText>(R.id.branch_edt).text.toString())
        jsonBody1.put("account_name", findViewById<EditText>(R.id.acname_edt).text.toString())
        jsonBody1.put("account_number", findViewById<EditText>(R.id.accnum_edt).text.toString())
        jsonBody1.put("branch", findViewById<EditText>(R.id.branch_edt).text.toString())
        jsonBody1.put("account", selected_payment)
        jsonBody1.put("image_upload", mProf_image)
        jsonBody1.put("ifsc", findViewById<EditText>(R.id.swift_edt).text.toString())
        jsonBody1.put("bank_statement", bank_hash)
        val requestBody1 = jsonBody1.toString()
        // The session token is left out of the log
        Log.d("AddBankXX","manual "+JSONObject(requestBody1).apply { remove("token") })

        val version = Api.MANUAL_VERIFY_BANK;

        val sr =
            object :JsonObjectRequest(Request.Method.POST, version, JSONObject(), Response.Listener { response ->
                Log.d("AddBankXX","manual null "+response)

                if (response != null) {
                    try {
                        Log.d("AddBankXX","manual "+response)
                        commonclass!!.clossDialogue(this@AddBankActivity)
                        findViewById<TextView>(R.id.submit).setEnabled(true);
                        val status = response.optString("status")
                        val resp = response.optString("responseCode")
                        val message = response.optString("message")
                        // Any status other than "1" shows the failure dialog with the server
                        // message. The success dialog ignores its desc argument, so "" is passed.
                        if (status == "1") {
                            showBankDialog(this@AddBankActivity, "", "1")


                        } else {
                            showBankDialog(this@AddBankActivity, message.toString(), "0")
                        }
                        // A responseCode of fail also shows the message as a snackbar under the
                        // failure dialog, hides the keyboard and keeps the screen in manual mode.
                        if (resp == "fail") {
                            isAutomatic = false
                            hideSoftKeyboard(this@AddBankActivity, findViewById(R.id.accnum_edt))
                            commonclass!!.onSNACK1(findViewById<EditText>(R.id.accnum_edt), message, resources.getColor(R.color.rose))
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@AddBankActivity)
                    }
                }
            }, Response.ErrorListener  {
                Log.d("AddBankXX","ManualException:"+it.message)
                commonclass!!.clossDialogue(this@AddBankActivity)
                findViewById<TextView>(R.id.submit).setEnabled(true);
            }) {
                override fun getBody(): ByteArray {
                    return requestBody1.toByteArray()
                }
            }
        val socketTimeout = 0 // 0 seconds.

        val policy1: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
        sr.retryPolicy = policy1

        val requestQueue1 = Appclass.queue(this)

        // Add the request to the RequestQueue.
        requestQueue1.add(sr)
    }

    //region compress image
    private fun compressImage(imagePath: String) {
        // Luban compresses the file at gear 1. onStart opens the loader, onSuccess uploads the
        // result through compressCall, and onError only closes the loader. A null file on success
        // uploads nothing.
        Luban.compress(this, File(imagePath))
            .putGear(1)
            .launch(object : OnCompressListener {
                override fun onStart() {
                    commonclass!!.loaderViewdd(this@AddBankActivity)
                }

                override fun onSuccess(file: File?) {
                    file?.let { compressCall("file-to-upload", it) }
                }

                override fun onError(e: Throwable?) {
                    commonclass!!.clossDialogue(this@AddBankActivity)
                }
            })
    }
    //endregion


    fun callUploadImage(folder:String, image:String) {
        // Uploads the file at path image as a multipart part named "file" with type image/jpeg. On
        // a response, message.hash goes into bank_hash and message.imageurl into mProf_image, then
        // loadImage shows the preview.
        commonclass!!.loaderViewdd(this)

        // an_ex_t must hold a decimal integer for toInt. When it is missing or empty, 50000 is
        // used.
        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        }else{
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val videoFile = File(image)
        val requestFile = videoFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", videoFile.name, requestFile)
        // A new Commonclass builds the multipart adapter. The call runs asynchronously and reports
        // through onResponse or onFailure.
        val requestapi = Commonclass().createRestAdaptorForMulti()!!
        val call = requestapi.uploadImage(commonclass!!.getJToken( ex_ms),"android", "bank", body)
        call.enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: retrofit2.Response<ImageResponse?>) {
                try {
                    // Retrofit returns a null body for non-2xx responses. The !! then throws, the
                    // catch prints the stack trace, and bank_hash and mProf_image keep their
                    // previous values.
                    val imageResponse = response.body()
                    commonclass!!.clossDialogue(this@AddBankActivity)
                    bank_hash = imageResponse!!.message.hash
                    mProf_image=imageResponse.message.imageurl
                    loadImage(mProf_image!!, findViewById(R.id.bank_uploaded_image))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A transport failure only closes the loader; the preview and any earlier hash stay as
            // they were.
            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@AddBankActivity)
                } catch (e: Exception) {

                }
            }
        })
    }
    /**
     * Performs the same upload as callUploadImage but takes a File instead of a path. It receives
     * the output of compressImage.
     */
    fun compressCall(folder:String, file:File) {
        commonclass!!.loaderViewdd(this)

        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        }else{
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val requestapi = Commonclass().createRestAdaptorForMulti()!!
        val call = requestapi.uploadImage(commonclass!!.getJToken( ex_ms),"android", "bank", body)
        call.enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: retrofit2.Response<ImageResponse?>) {
                try {
                    val imageResponse = response.body()
                    commonclass!!.clossDialogue(this@AddBankActivity)
                    bank_hash = imageResponse!!.message.hash
                    mProf_image=imageResponse.message.imageurl
                    loadImage(mProf_image!!, findViewById(R.id.bank_uploaded_image))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@AddBankActivity)
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Swaps the upload box for the preview before loading. Both listener methods close the loader
     * and return false, which lets Glide go on to set the image, or its failure state, on
     * imageview.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {
            findViewById<RelativeLayout>(R.id.rl_upload).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_preview).visibility = View.VISIBLE
            Glide.with(this)
                .load(url)
                .listener(object : RequestListener<Drawable?> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {

                        commonclass!!.clossDialogue(this@AddBankActivity)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {


                        commonclass!!.clossDialogue(this@AddBankActivity)
                        return false
                    }
                })
                .into(imageview)
        } catch (e: Exception) {

        }
    }

    /**
     * Inserts photo into the MediaStore image collection with the title "Title" and returns the
     * content URI parsed from the string that insertImage returns.
     */
    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(applicationContext.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }


    @SuppressWarnings("deprecation")
    fun showpic() {
        val options = arrayOf<CharSequence>("Gallery", "Camera")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Your Option")
        builder.setItems(options) { dialog, option ->
            if (option == 0) {
                select_from = "Gallery";
                launchPhotoPicker()
            } else if (option == 1) {
                select_from = "Camera"
                if (checkAndRequestPermissions(this)) {
                    openCamera();
                }
            }
        }
        builder.show()
    }

    /**
     * Picks an image with ACTION_PICK under REQUEST_CODE. The chooser in showpic calls
     * launchPhotoPicker instead.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }

    private fun launchPhotoPicker() {
        // From API 33 the system photo picker is used with a limit of one image, and it needs no
        // storage permission. Older versions use ACTION_PICK filtered to images. Both report back
        // under REQUEST_CODE with the chosen URI in data.
        val photoPickerIntent = if (Build.VERSION.SDK_INT >= 33) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
            }
        }else {
            Intent(Intent.ACTION_PICK).apply {
                setType("image/*")
            }
        }
        startActivityForResult(photoPickerIntent, REQUEST_CODE)
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The file is not created here; the camera app writes into it through fileUri. The
        // millisecond timestamp gives each capture its own name.
        val file = getPhotoFileUri(System.currentTimeMillis().toString() + ".png")
        photoLink = file.absolutePath

        // The authority packageName + ".provider" must match a FileProvider declared for this app
        // with a path that covers the chosen directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        fileUri = FileProvider.getUriForFile(this, packageName + ".provider", file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        if (Build.VERSION.SDK_INT <= 21) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(intent, IMAGE_CAPTURE_CODE)
    }

    @SuppressWarnings("deprecation")
    fun getPhotoFileUri(fileName: String): File {
        var mediaStorageDir: File
        if (Build.VERSION.SDK_INT >= 30) {
            mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath, "KoinBX")
        } else {
            mediaStorageDir = File(Environment.getExternalStorageDirectory().absolutePath, "KoinBX")


        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create target location
        if (!mediaStorageDir.exists()) {
            mediaStorageDir =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath, "KoinBX")
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath)
            mediaStorageDir.mkdirs()
        }

        // Return the file target for the photo based on filename
        return File(mediaStorageDir.path + File.separator + fileName)
    }


    /**
     * Offers to open this app's system settings page, built from a package URI, where denied
     * permissions can be granted. Cancel just closes the dialog.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialogInterface, i ->
                // send to app settings
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }


    /**
     * Returns false at the first permission that is not granted. It returns true when all are
     * granted, and also when no permissions are passed.
     */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    /**
     * From API 33 only CAMERA is checked; below it CAMERA and WRITE_EXTERNAL_STORAGE are checked.
     * Missing ones are requested together under REQUEST_CODE and false is returned, so the caller
     * waits for onRequestPermissionsResult. true means everything was already granted. context
     * must not be null.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (android.os.Build.VERSION.SDK_INT > 32) {
            val permission_cam =
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)

            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (permission_cam != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context, listPermissionsNeeded.toTypedArray(), REQUEST_CODE
                )
                return false
            }
        } else {
            val permission_read = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val permission_cam =
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)

            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (permission_cam != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (permission_read != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context, listPermissionsNeeded.toTypedArray(), REQUEST_CODE
                )
                return false
            }
        }
        return true
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // From API 33 the result arrays are not used and CAMERA is checked again directly.
            // Gallery relaunches the picker. For Camera, a denied CAMERA shows a toast; otherwise
            // the camera opens, because on these versions the storage branch also leads to
            // openCamera.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (select_from!! == "Gallery") {
                    launchPhotoPicker()
                }
                if (select_from!! == "Camera") {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        Toast.makeText(applicationContext, "Requires Access to Camara.", Toast.LENGTH_SHORT).show()
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        if (android.os.Build.VERSION.SDK_INT > 32) {
                            openCamera()
                        } else {
                            Toast.makeText(applicationContext, "Requires Access to Your Storage.", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        openCamera()
                    }
                }
            }else {
                // Below API 33 only grantResults[0] is read. It belongs to the first permission
                // requested: CAMERA when that was missing, otherwise WRITE_EXTERNAL_STORAGE. For
                // example, with the camera already granted and only storage requested, the storage
                // answer decides. A denial shows the settings dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (select_from!! == "Gallery") {
                        launchPhotoPicker()
                    }
                    if (select_from!! == "Camera") {
                        openCamera()
                    }
                }else {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    /**
     * Both branches choose between compressing and uploading by size. length divided by 1024*1024
     * gives megabytes, so a 5,242,880-byte file gives 5.0, which is above 4 and is compressed
     * first, while a 3 MB file is uploaded as is. Any exception is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
                val img_file = File(photoLink)
                val img_size_in_kb = img_file.length().toDouble() / (1024.0 * 1024.0)
                if (img_size_in_kb > 4) {
                    compressImage(photoLink.toString())
                } else {
                    callUploadImage("file-to-upload", photoLink.toString())
                }
            }

            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
                // A picker result without data.data returns with no upload. The URI is copied into
                // a cache file first because the upload methods take a file path, which a content
                // URI does not give.
                val uri = data?.data ?: return // Handle null URI
                val realPath = copyUriToFile(uri)

                val img_file: File = File(realPath)
                val img_size_in_kb = img_file.length().toDouble() / (1024.0 * 1024.0)
                if (img_size_in_kb > 4) {
                    compressImage(realPath)
                } else {
                    callUploadImage("file-to-upload", realPath)
                }
            }
        } catch (e: Exception) {

        }
    }

    @Throws(IOException::class)
    fun copyUriToFile(uri: Uri): String {
        val inputStream = contentResolver.openInputStream(uri)
        // Each call creates a new, uniquely named temp file under cacheDir with a fixed .jpg
        // suffix, whatever the source format. use closes both streams once the copy finishes.
        val outputFile = File.createTempFile("upload_", ".jpg", cacheDir)
        val outputStream = FileOutputStream(outputFile)
        inputStream?.use { input -> outputStream.use { output -> input.copyTo(output) } }
        return outputFile.absolutePath
    }
    /**
     * Reads the MediaStore DATA column from the first row for uri. It returns uri.path when the
     * query gives no cursor, and null when uri is null.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) return null
        val cursor: Cursor? = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        if (cursor != null) cursor.use {
            val idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(idx)
        }
        return uri.path
    }


    private fun ifscAPI(ifsccode : String){
        // Clearing the cache makes a repeat lookup for the same code go to the network instead of
        // being answered from Volley's cache.
        mRequestQueue!!.cache.clear()
        commonclass!!.loaderViewdd(this)
        // The code is appended, as typed, to the lookup base built by Api.local.
        val version = Api.local("https://ifsc.razorpay.com/") + ifsccode


        // No body, so Volley sends the lookup as a GET, the only method the IFSC service answers.
        val sr: JsonObjectRequest = object : JsonObjectRequest(version, null, Response.Listener { response ->
            if (response != null) {
                try {
                    commonclass!!.clossDialogue(this@AddBankActivity)
                    // getString throws when BRANCH or BANK is missing. The catch then unlocks
                    // branch_edt so the branch can be typed by hand.
                    val branch = response.getString("BRANCH")
                    val bankname = response.getString("BANK")

                    // Each field is blanked and then set, and bank name is unlocked afterwards, so
                    // a field locked by the automatic flow can still be edited.
                    findViewById<EditText>(R.id.branch_edt).setText("")
                    findViewById<EditText>(R.id.branch_edt).setText(branch)
                    findViewById<EditText>(R.id.bankname_edt).setText("")
                    findViewById<EditText>(R.id.bankname_edt).setText(bankname)
                    findViewById<EditText>(R.id.bankname_edt).setEnabled(true)
                    findViewById<EditText>(R.id.bankname_edt).setClickable(true)

                } catch (e: Exception) {
                    commonclass!!.clossDialogue(this@AddBankActivity)
                    findViewById<EditText>(R.id.branch_edt).setEnabled(true)
                    findViewById<EditText>(R.id.branch_edt).setClickable(true)
                }
            }else{
                findViewById<EditText>(R.id.branch_edt).setEnabled(true)
                findViewById<EditText>(R.id.branch_edt).setClickable(true)
            }

        }, Response.ErrorListener  {
            // On a network or HTTP error, both fields are blanked and unlocked for manual entry,
            // so nothing from an earlier lookup remains.
            commonclass!!.clossDialogue(this@AddBankActivity)
            findViewById<EditText>(R.id.branch_edt).setEnabled(true)
            findViewById<EditText>(R.id.branch_edt).setClickable(true)
            findViewById<EditText>(R.id.bankname_edt).setText("")
            findViewById<EditText>(R.id.branch_edt).setText("")
            findViewById<EditText>(R.id.bankname_edt).setEnabled(true)
            findViewById<EditText>(R.id.bankname_edt).setClickable(true)
         }) {}
        val socketTimeout = 0 // 0 seconds.

        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f)
        sr.retryPolicy = policy

        val requestQueue = mRequestQueue!!

        requestQueue.add(sr)
    }

    fun validateUpi(upi: String): Boolean {
        // Create a Pattern object
        val pattern = Pattern.compile("^(.+)@(.+)$", Pattern.CASE_INSENSITIVE)

        // Now create matcher object.
        val m = pattern.matcher(upi)
        return m.find()
    }

    /* Hides input window */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        // The window token of view picks the window whose keyboard is closed. Flags 0 also hides a
        // keyboard that was opened explicitly.
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    @SuppressLint("MissingInflatedId")
    fun showBankDialog(
        context: Context,
        desc: String, type: String,
    ) {
        // Each call builds a new Dialog and stores it in bankDialog, replacing the reference to
        // any earlier one. The transparent background and MATCH_PARENT width let bank_dialog set
        // its own shape.
        bankDialog = Dialog(this)
        bankDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bankDialog!!.setContentView(R.layout.bank_dialog)
        bankDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bankDialog!!.window?.setLayout(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.WRAP_CONTENT
        )
        val button: Button = bankDialog!!.findViewById<Button>(R.id.btnContinueBank)
        val close: ImageView = bankDialog!!.findViewById<ImageView>(R.id.close_bank)
        val tvTitle: TextView = bankDialog!!.findViewById<TextView>(R.id.tvTitle)
        val tvMessage: TextView = bankDialog!!.findViewById<TextView>(R.id.tvMessage)
        val imagepayoutstatus: ImageView = bankDialog!!.findViewById<ImageView>(R.id.imagebank)
        // Type "1" shows fixed success text and ignores desc. It hides the close icon and turns
        // off cancelling, so only the button can dismiss it. Any other type shows desc as the
        // failure message and can be cancelled.
        if(type=="1"){
            imagepayoutstatus.setImageResource(R.drawable.bank)
            tvTitle.setText("Bank Submitted Successfully")
            tvMessage.setText("We are securely verifying your bank details. This may take a few seconds.")
            button.setText("Done")
            close.visibility = View.GONE
            bankDialog!!.setCancelable(false)
        }else{
            imagepayoutstatus.setImageResource(R.drawable.reject_bank)
            tvTitle.setText("Bank Verification Failed")
            tvMessage.setText(desc)
            button.setText("Okay")
            close.visibility = View.VISIBLE
            bankDialog!!.setCancelable(true)

        }

        close.setOnClickListener {
            bankDialog!!.dismiss()
        }
        // The success button dismisses the dialog, posts BankModel("1") on KBus for its
        // subscribers, and finishes the screen. The failure button only dismisses, leaving the
        // form as it was for correction.
        button.setOnClickListener {
            if(type=="1"){
                bankDialog!!.dismiss()
                overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                KBus.post(BankModel("1"))
                finish()
            }else{
                bankDialog!!.dismiss()
            }

        }
        if (!bankDialog!!.isShowing) {
            bankDialog!!.show()
        }
    }

}
