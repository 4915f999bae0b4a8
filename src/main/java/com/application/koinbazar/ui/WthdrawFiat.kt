/*
 * Runs the INR withdrawal screen. It loads the user's fee and minimum and maximum limits and their
 * registered bank account from the server. It checks the typed amount against those limits, and
 * against the available balance while typing, then submits the withdrawal with the code typed into
 * the otp field. onCreate reads the balance and symbol from Funds_unsigned, then queues the limits
 * request and the bank request without waiting on either. Their callbacks fill the shared fields
 * minwithdraw, maxwithdraw, withdrawfee, acnum and swiftcode, which the click handlers and the
 * amount watcher read later. For Email-secured users the OTP button must be tapped before Withdraw
 * is accepted, tracked by clicktag, and a successful submission leads to the withdrawal history
 * screen.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class WthdrawFiat : AppCompatActivity() {
    var bankname: String? = null
    var cointype: String? = null
    var symbol: String? = null
    var name: String? = null
    var total: String? = null
    var coinname: String? = null
    var commonclass: Commonclass? = null
    var myClipboard: ClipboardManager? = null
    var currency: String? = null
    var sharedPref: SharedPreference? = null
    var s3_url = ""
    var bank_id = ""
    var currencylist = ArrayList<String>()
    var testlist = ArrayList<String>()
    var withdrawaddress: String? = ""
    var bankname_spinnerlist = ArrayList<String>()
    /**
     * The limits arrive as text from the limits response and stay null until it returns. A
     * Withdraw or OTP tap before then throws on maxwithdraw!! inside the handler's try, and the
     * tap silently does nothing.
     */
    var minwithdraw: String? = null
    /**
     * Flat fee in INR that is subtracted from the typed amount for the net and remaining totals.
     * It is first taken from Funds_unsigned, then overwritten by withdraw_fees from the limits
     * response.
     */
    var withdrawfee: String? = null
    var maxwithdraw: String? = null
    var inputText = ""
    var amount: String? = null
    var totalamount: String? = null
    /**
     * Account number and IFSC parsed from the BankListing_API response. acnum is sent as
     * account_number on submit, and both values appear in the confirmation dialog and the credited
     * and ifscno labels.
     */
    var acnum: String? = null
    var swiftcode: String? = null
    var upiId: String? = null
    /**
     * Maximum count of digits allowed after the decimal point in the amount field, enforced in
     * afterTextChanged by comparing it as a Double.
     */
    var amount_length = "2"
    var big_deci: BigDecimal? = null
    var big_deci_format: BigDecimal? = null
    /**
     * Text of the selected withdraw-type entry. It starts as the first array entry and is updated
     * by the spinner listener.
     */
    var spin_sel_txt: String? = null
    var userTFAStatus: String? = null
    var userSMSStatus: String? = null
    var userKYCStatus: String? = null
    var backround_service: Boolean? = false
    /**
     * Typed amount minus withdrawfee, recomputed on each edit once the amount reaches minwithdraw,
     * and shown in remaining_total.
     */
    var remain_with_amount: Double? = 0.0
    var securetype: String? = null
    var currencyname: String? = null
    /**
     * Gate for the Withdraw button: 0 means the user must request a code first, and 1 allows
     * submission. It is set to 1 up front for non-Email security types, and after a valid OTP
     * request for Email users.
     */
    var clicktag = 0
    /**
     * Last message from the withdraw endpoint, shown in the snackbar, the toast or the success
     * popup.
     */
    var withdraw_responz_message = ""


    /**
     * Preferences and Commonclass are created before anything else because getIntentData,
     * gettingvalue and every request read them. The limits and bank details load asynchronously,
     * so the handlers attached below may run before those fields are filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_withdraw__fiat)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        myClipboard = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        getIntentData()
        // Runs after getIntentData because it formats the symbol and total that getIntentData just
        // copied.
        gettingvalue()
        // Both requests are added to the Volley queue at once, so their callbacks may finish in
        // either order.
        mGet_INR_Min_Max()
        BankListing_API()
        // The status bar gets dark icons for the light theme and also when no theme has been
        // saved. Any other stored theme keeps the default.
        val theme = sharedPref!!.getthme("theme")
        if (theme != null && !theme.isEmpty()) {
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val withList = resources.getStringArray(R.array.withdraw_list)
        // Email users get the send-OTP button and clicktag stays 0. Every other security type
        // hides that button, asks for the 2FA code instead and sets clicktag to 1, so Withdraw is
        // accepted without requesting a code.
        if (sharedPref!!.getuserinfo("u_main_securityType") == "Email") {
            findViewById<TextView>(R.id.withdraw_otp).visibility = View.VISIBLE
            findViewById<EditText>(R.id.otp).hint = resources.getString(R.string.enter_otp)

        } else {
            findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
            findViewById<EditText>(R.id.otp).hint = resources.getString(R.string.enter_2fa)
            clicktag = 1
        }

        // Spinner Withdraw type  - - - - - -

        if (findViewById<Spinner>(R.id.withdraw_type_spin) != null) {
            val aa = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item, withList
            )
            findViewById<Spinner>(R.id.withdraw_type_spin).adapter = aa
            // The first entry is preselected so spin_sel_txt has a value before any selection
            // event.
            spin_sel_txt = withList[0]
            findViewById<Spinner>(R.id.withdraw_type_spin).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        l: Long
                    ) {
                        (parent!!.getChildAt(0) as TextView).setTextColor(resources.getColor(R.color.black))
                        findViewById<Spinner>(R.id.withdraw_type_spin).setSelection(position)
                        // Positions 0 and 1 map to their own entries and every other position maps
                        // to the third, so withdraw_list must hold at least three items.
                        when (position) {
                            0 -> {
                                spin_sel_txt = withList[0]
                            }
                            1 -> {
                                spin_sel_txt = withList[1]
                            }
                            else -> {
                                spin_sel_txt = withList[2]
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        }
        // Validates the typed amount and, if it passes, submits the withdrawal. The checks run in
        // order: maximum, minimum, then the OTP gate, and the first failing check shows a snackbar
        // and stops.
        findViewById<TextView>(R.id.withdraw).setOnClickListener {
            val animscaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<TextView>(R.id.withdraw).startAnimation(animscaleUp)
            // Parse errors such as a lone '.' and limits not yet loaded both throw inside this try
            // and are swallowed, so the tap then shows nothing.
            try {
            if (findViewById<EditText>(R.id.userw_amount).text != null && !findViewById<EditText>(
                    R.id.userw_amount
                ).text.isEmpty()
            ) {
                // With min 100 and max 50000, typing 60000 reports the maximum, typing 50 reports
                // the minimum as formatted 100 followed by INR, and typing 500 with clicktag 0
                // asks the user to send an OTP first.
                if (findViewById<EditText>(R.id.userw_amount).text.toString()
                        .toDouble() > maxwithdraw!!.toDouble()
                ) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.userw_amount),
                        getString(R.string.maxalertwithdraw) + " " + maxwithdraw,
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.userw_amount).text.toString()
                        .toDouble() < minwithdraw!!.toDouble()
                ) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.userw_amount),
                        getString(R.string.minalertwithdraw) + " " + commonclass!!.changeFiatFormat(
                            minwithdraw!!.toDouble()
                        ) + " INR", resources.getColor(R.color.rose)
                    )
                } else if (clicktag == 0) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.userw_amount),
                        getString(R.string.click_sendotp),
                        resources.getColor(R.color.rose)
                    )

                } else {
                    // The button is disabled before the request so a second tap cannot submit
                    // twice. Every outcome except success turns it back on; on success the screen
                    // moves on.
                    findViewById<TextView>(R.id.withdraw).setEnabled(false)
                    findViewById<TextView>(R.id.withdraw).setClickable(false)
                    withdraw_Fiat_Api()
                }
            } else {
                commonclass!!.onSNACK1(
                    findViewById(R.id.withdraw_fiat),
                    getString(R.string.enteramount),
                    resources.getColor(R.color.rose)
                )
            }
            } catch (e: Exception) {
            }
            // Hiding the keyboard needs a focused view. With no focus, currentFocus!! throws and
            // the catch skips this step.
            try {
                val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }
        }
        findViewById<ImageView>(R.id.upiback).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.userw_amount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {}
                // Recomputes the net amount on every edit. Amounts above max or below min leave
                // fiattotal as it was, and amounts above the balance show a snackbar. Any other
                // amount is stored in amount and shown minus the fee, so 1000 typed with a fee of
                // 10 gives 990, trimmed to two decimals.
                override fun onTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {
                    try {
                        val amount_value = findViewById<EditText>(R.id.userw_amount).text.toString()
                        if (amount_value.isNotEmpty()) {
                            // Once the field has content, its key listener allows digits, a sign
                            // and a decimal point.
                            findViewById<EditText>(R.id.userw_amount).keyListener =
                                DigitsKeyListener.getInstance(true, true)
                            if (findViewById<EditText>(R.id.userw_amount).text.toString()
                                    .toDouble() > maxwithdraw!!.toDouble()
                            ) {

                            } else if (findViewById<EditText>(R.id.userw_amount).text.toString()
                                    .toDouble() < minwithdraw!!.toDouble()
                            ) {

                            } else if (findViewById<EditText>(R.id.userw_amount).text.toString()
                                    .toDouble() > total!!.toDouble()
                            ) {

                                commonclass!!.onSNACK1(
                                    findViewById(R.id.userw_amount),
                                    getString(R.string.enoughbal),
                                    resources.getColor(R.color.rose)
                                )
                            } else {
                                amount = s.toString()
                                totalamount =
                                    commonclass!!.trimDecimals(
                                        amount!!.toDouble() - withdrawfee!!.toDouble(),
                                        2,
                                        Locale.ENGLISH
                                    )

                                // Converting through BigDecimal and toPlainString keeps the
                                // trimmed value out of scientific notation on screen.
                                findViewById<TextView>(R.id.fiattotal).text =
                                    BigDecimal(totalamount!!).toPlainString()
                                Log.d("WonTextChanged", totalamount!!)
                            }
                        } else {
                            // An empty field resets the net total to 0.00.
                            findViewById<TextView>(R.id.fiattotal).text = "0.00"
                        }
                        // Remaining balance after the withdraw fee
                        if (s!!.isNotEmpty()) {
                            if (s.toString().toDouble() >= minwithdraw!!.toDouble()){
                                findViewById<TextView>(R.id.remaining_total).visibility = View.VISIBLE

                                remain_with_amount = s.toString().toDouble() - withdrawfee!!.toDouble()
                                findViewById<TextView>(R.id.remaining_total).text =
                                    commonclass!!.trimDecimals(remain_with_amount!!, 2, Locale.ENGLISH) + " INR"

                            }else{
                                findViewById<TextView>(R.id.remaining_total).visibility = View.GONE
                            }
                        }else{
                            findViewById<TextView>(R.id.remaining_total).visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }

                // Caps the fraction at amount_length digits by dropping the last character. For
                // 12.345 the part after the dot has 3 digits, more than 2, so the text becomes
                // 12.34 and the cursor moves to the end. setText re-enters this watcher, which
                // then counts 2 digits and stops.
                override fun afterTextChanged(editable: Editable?) {
                    if (findViewById<EditText>(R.id.userw_amount).text.toString()
                            .contains(".")
                    ) {
                        val i =
                            findViewById<EditText>(R.id.userw_amount)
                                .text.toString()
                                .substring(findViewById<EditText>(R.id.userw_amount).text.toString()
                                    .indexOf(".") + 1).length.toDouble()
                        if (i > amount_length.toDouble()) {
                            findViewById<EditText>(R.id.userw_amount).setText(
                                findViewById<EditText>(R.id.userw_amount)
                                    .text.toString()
                                    .substring(
                                        0,
                                        findViewById<EditText>(R.id.userw_amount).text.toString().length - 1
                                    )
                            )
                            findViewById<EditText>(R.id.userw_amount).setSelection(
                                findViewById<EditText>(R.id.userw_amount).text.length
                            )

                        }
                    }
                }
            })

        // This watcher has no behaviour. The code in otp is read only when the withdrawal is
        // submitted.
        findViewById<EditText>(R.id.otp).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        //------------------------------- Otp Code ----------------------------------
        findViewById<TextView>(R.id.withdraw_otp).setOnClickListener {
            // The keyboard is hidden in its own try, so a missing focus cannot stop the OTP
            // request below.
            try {
                val inputManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    this.currentFocus!!.windowToken,
                    0
                )
            } catch (e: java.lang.Exception) {
            }
            try {
                if (findViewById<EditText>(R.id.userw_amount).text != null && !findViewById<EditText>(
                        R.id.userw_amount
                    ).text.isEmpty()
                ) {
                    // Uses the same maximum and minimum checks as the Withdraw button but skips
                    // the clicktag gate, since this tap is what opens it.
                    if (findViewById<EditText>(R.id.userw_amount).text.toString()
                            .toDouble() > maxwithdraw!!.toDouble()
                    ) {
                        commonclass!!.onSNACK1(
                            findViewById(R.id.userw_amount),
                            getString(R.string.maxalertwithdraw) + " " + maxwithdraw,
                            resources.getColor(R.color.rose)
                        )
                    } else if (findViewById<EditText>(R.id.userw_amount).text.toString()
                            .toDouble() < minwithdraw!!.toDouble()
                    ) {
                        commonclass!!.onSNACK1(
                            findViewById(R.id.userw_amount),
                            getString(R.string.minalertwithdraw) + " " + commonclass!!.changeFiatFormat(
                                minwithdraw!!.toDouble()
                            ) + " INR", resources.getColor(R.color.rose)
                        )
                    } else {

                        // clicktag is set right after the timer starts and before the code request
                        // returns, independent of that request's outcome.
                        WithdrawOtpTimer(this).start()
                        clicktag = 1
                        sendCode()
                    }
                } else {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.withdraw_fiat),
                        getString(R.string.enteramount),
                        resources.getColor(R.color.rose)
                    )
                }
            } catch (e: Exception) {
            }
        }
        // ----------------------- Resend otp ---------------------------------------------------------------
        findViewById<TextView>(R.id.withdraw_resendotp).setOnClickListener {
            // Resend skips the amount checks and leaves clicktag unchanged. It only restarts its
            // own timer and asks for a new code.
            ResendOtpTimer(this).start()
            sendCode()
        }

        findViewById<ImageView>(R.id.with_paste).setOnClickListener {
            pasteText()

        }

    }

    /**
     * Shows the registered account number and IFSC for the user to confirm. OK only closes the
     * dialog, while the negative button finishes the whole activity. It is called from the
     * BankListing_API callback, so it appears only after that response parses.
     */
    private fun upialert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.credited)
        builder.setMessage("Account number : \t" + acnum + "\n\nIFSC CODE " + "\t\t\t\t\t\t:" + "\t\t" + swiftcode)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.setNegativeButton("NO, GO BACK") { _: DialogInterface?, _: Int ->
            finish()
        }
        val alertDialog = builder.create()
        val window: Window = (alertDialog.window)!!
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.windowAnimations = R.style.DialogAnimation
        alertDialog.show()
    }

    /**
     * Copies the coin's name, symbol, balance and fee from Funds_unsigned. It runs before the
     * limits request, so minwithdraw and maxwithdraw are still null here. The labels show only
     * their prefixes until the limits callback rewrites them.
     */
    private fun getIntentData() {
        cointype = Funds_unsigned.dataname
        symbol = Funds_unsigned.coinsym_name
        name = Funds_unsigned.coinname
        total = Funds_unsigned.total
        coinname = Funds_unsigned.coinname
        withdrawfee = Funds_unsigned.withdrawfee
        findViewById<TextView>(R.id.minamt).text = getString(R.string.minamt) + (minwithdraw ?: "")
        findViewById<TextView>(R.id.maxamt).text = getString(R.string.maxamt) + (maxwithdraw ?: "")
    }

    /**
     * Registers Commonclass's network check each time the screen returns to the foreground, on top
     * of the check made in onCreate.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Pastes the first clipboard item into the OTP field only if it is non-empty and made only of
     * the digits 0 to 9. An empty clipboard, empty text or any other character, such as a space or
     * a dash, gets the Paste a valid number toast.
     */
    fun pasteText() {

        val item = myClipboard?.primaryClip?.getItemAt(0)
        if (item != null) {
            if (!TextUtils.isEmpty(item.text.toString())) {
                if (onlyDigits(item.text.toString(), item.text.length)) {
                    findViewById<EditText>(R.id.otp).setText(item.text)
                    Toast.makeText(applicationContext, "Text Pasted", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Paste a valid number",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    "Paste a valid number",
                    Toast.LENGTH_SHORT
                ).show()
            }

        } else {
            Toast.makeText(applicationContext, "Paste a valid number", Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * Checks only the first n characters, so the caller passes the full length. An n of 0 returns
     * true, which is why pasteText rules out empty text before calling it.
     */
    fun onlyDigits(str: String, n: Int): Boolean {
        // Traverse the string from zero to n-1
        for (i in 0 until n) {
            // Check if the character is invalid
            if (str[i] < '0' || str[i] > '9') return false
        }
        return true
    }

    /******************** MIN AND MAX LIMIT API -- -- -- -- -- -- CALACULATION ***************/
    private fun mGet_INR_Min_Max() {
        // Fetches the INR withdraw fee and limits. The loader opened here is closed for a non-null
        // response, for a parse failure and for a network error.
        commonclass!!.loaderViewdd(this)
        val jsonObject = JSONObject()
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("currency", "INR")
        jsonObject.put("type", "withdraw")
        jsonObject.put("network_id", "0")
        val requestBody = jsonObject.toString()
        val url = Api.GET_ADDRESS
        val jsonRequest: Request<String> = object : StringRequest(
            Method.POST, url,
            Response.Listener { response: String? ->
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this)
                        val jsonObj = JSONObject(response)
                        val dataObj = jsonObj.getJSONObject("data")
                        withdrawfee = dataObj.optString("withdraw_fees")
                        minwithdraw = dataObj.optString("min_withdraw_limit")
                        maxwithdraw = dataObj.optString("max_withdraw_limit")

                        findViewById<TextView>(R.id.minim).text = minwithdraw
                        findViewById<TextView>(R.id.maxim).text = maxwithdraw!!
                        findViewById<TextView>(R.id.minamt).text = getString(R.string.minamt) + minwithdraw
                        findViewById<TextView>(R.id.maxamt).text = getString(R.string.maxamt) + maxwithdraw
                        findViewById<TextView>(R.id.inr_fee).text = "$withdrawfee INR"
                        findViewById<TextView>(R.id.withdrawfees).text =
                            getString(R.string.withdraw_fee) + commonclass!!.changeFiatFormat(
                                withdrawfee!!.toDouble()
                            )
                        // Html.fromHtml renders the server's withdraw_content markup into the
                        // notes view.
                        findViewById<TextView>(R.id.inr_with_notes).text =
                            Html.fromHtml(dataObj.optString("withdraw_content"))
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)
                    }
                }
            },
            Response.ErrorListener {
                commonclass!!.clossDialogue(this)
            }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        // Sets an initial timeout of 0 ms, one retry and a backoff multiplier of 1. The withdraw,
        // sendCode and BankListing_API requests use the same settings.
        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(this).add(jsonRequest)
    }

    /**
     * Requests one page of up to 10 bank entries sorted in descending order, then fills the bank
     * and currency spinners from the response's content array.
     */
    private fun Load_bankname_spinner() {
        val jsonObj = JSONObject()
        jsonObj.put("pageNum", "0")
        jsonObj.put("pageSize", "10")
        jsonObj.put("search", "")
        jsonObj.put("sortBy", "1")
        jsonObj.put("sortOrder", "desc")
        jsonObj.put("searchVal", "")
        jsonObj.put("searchCol", "")
        val requestBody = jsonObj.toString()
        val url = Api.BANKLIST
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, JSONObject(),
            Response.Listener<JSONObject> { response ->
                try {
                    commonclass!!.clossDialogue(this)
                    // Bank names and currencies are appended in the same loop, so index i in
                    // bankname_spinnerlist and currencylist refers to the same entry. The lists
                    // are not cleared first, so another call appends the entries again.
                    val listObj = response!!.getJSONArray("content");
                    if (listObj != null) {
                        for (i in 0 until listObj.length()) {
                            val currency = listObj.getJSONObject(i)
                                .getString("currency")
                            val bankName = listObj.getJSONObject(i)
                                .getString("bankName")
                            bankname_spinnerlist.add(bankName)
                            currencylist.add(currency)
                        }
                        val aa1 = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item, bankname_spinnerlist
                        )
                        findViewById<Spinner>(R.id.bank_spinner).adapter = aa1
                        findViewById<Spinner>(R.id.bank_spinner).onItemSelectedListener = BankNameSpinnerListener(this)

                        val aa = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item, currencylist
                        )
                        findViewById<Spinner>(R.id.currency_spinner).adapter = aa
                        findViewById<Spinner>(R.id.currency_spinner).onItemSelectedListener = CurrencySpinnerListener(this)

                    }
                } catch (e: java.lang.Exception) {
                    commonclass!!.clossDialogue(this)
                }
            },
            Response.ErrorListener {
                commonclass!!.clossDialogue(this)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // This request authenticates with a bearer token from preferences, not with the kb
                // headers used by the other requests.
                headers["Authorization"] = "Bearer " + sharedPref!!.getToken("token")
                return headers
            }

            // getBody replaces the empty JSONObject passed to the constructor, so the paging JSON
            // built above is what gets sent.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        val requestQueue = Appclass.queue(this)
        requestQueue.add(jsonRequest)
    }

    /**
     * Shows a non-cancelable, full-width popup with a transparent background. The server message
     * replaces the layout's default text only when it is non-empty. OK opens the withdrawal
     * history with the extra withdraw=withdrawal, finishes this screen and dismisses the dialog.
     * Because back cannot cancel the popup, OK is the exit.
     */
    fun successpopup() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.success_popup)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        if (withdraw_responz_message.isNotEmpty()) {
            dialog.findViewById<TextView>(R.id.alerttxtmsg).text =
                withdraw_responz_message
        }
        dialog.show()

        val ok = dialog.findViewById<TextView>(R.id.okbtn)
        if (ok != null) {
            ok.setOnClickListener {
                try {
                    val intent = Intent(this, Withdraw_DepositHistroy::class.java)
                    intent.putExtra("withdraw", "withdrawal")
                    startActivity(intent)
                    finish()
                    dialog.dismiss()
                } catch (e: Exception) {
                    dialog.dismiss()
                }
            }
        }
    }


    //  -----------------------------Withdraw Fiat Api--------------------------------
    private fun withdraw_Fiat_Api() {
        // Submits the withdrawal with the raw amount text, the code typed in otp sent as tfa, the
        // comment, and the account number from BankListing_API.
        commonclass!!.loaderViewdd(this)
        val jsonObject = JSONObject()
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("amount", findViewById<EditText>(R.id.userw_amount).text.toString())
        jsonObject.put("currency", "INR")
        jsonObject.put("tfa", findViewById<EditText>(R.id.otp).text.toString())
        jsonObject.put("comments", findViewById<EditText>(R.id.mComment).text.toString())
        // If the bank response has not filled acnum yet, JSONObject.put with a null value leaves
        // account_number out of the body.
        jsonObject.put("account_number", acnum)
        jsonObject.put("requestFrom", "Andriod")
        val jsonRequestBody = jsonObject.toString()
        val urltfa = Api.WITHDRAW_FIAT
        val jsonRequest: Request<String> = object : StringRequest(
            Method.POST, urltfa,
            Response.Listener { response: String? ->
                try {
                    // The loader is closed only for a non-null response, and the status string
                    // then picks the branch.
                    if (response != null) {
                        commonclass!!.clossDialogue(this)
                    }
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optString("status")
                    val message = jsonObject.optString("message")
                    withdraw_responz_message = message
                    jsonObject.optString("responseCode")
                    // Only status true keeps the button disabled and opens the success popup.
                    // false re-enables it and shows the message as a snackbar. Any other value
                    // re-enables it and shows a toast, including a missing status, for which
                    // optString gives an empty string.
                    if (status == "true") {
                        successpopup()
                    } else if (status == "false") {
                        findViewById<TextView>(R.id.withdraw).setEnabled(true)
                        findViewById<TextView>(R.id.withdraw).setClickable(true)
                        commonclass!!.onSNACK1(
                            findViewById(R.id.userw_amount),
                            withdraw_responz_message,
                            resources.getColor(R.color.rose)
                        )
                    } else {
                        findViewById<TextView>(R.id.withdraw).setEnabled(true)
                        findViewById<TextView>(R.id.withdraw).setClickable(true)
                        Toast.makeText(
                            this,
                            withdraw_responz_message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: java.lang.Exception) {
                    // Unparsable JSON and network errors both close the loader and re-enable the
                    // button so the user can submit again.
                    commonclass!!.clossDialogue(this)
                    findViewById<TextView>(R.id.withdraw).setEnabled(true)
                    findViewById<TextView>(R.id.withdraw).setClickable(true)
                }
            },
            Response.ErrorListener {
                commonclass!!.clossDialogue(this)
                findViewById<TextView>(R.id.withdraw).setEnabled(true)
                findViewById<TextView>(R.id.withdraw).setClickable(true)
            }) {
            override fun getBody(): ByteArray {
                return jsonRequestBody.toByteArray(Charsets.UTF_8)
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(this).add(jsonRequest)
    }


    private fun gettingvalue() {
        try {
            if (findViewById<TextView>(R.id.withdrawfiat) != null){
                findViewById<TextView>(R.id.withdrawfiat).text = "Withdraw\t$symbol"
            }
            if (findViewById<TextView>(R.id.availbalance) != null){
                findViewById<TextView>(R.id.availbalance).text = commonclass!!.trimDecimals(
                    total!!.toDouble(),
                    2,
                    Locale.ENGLISH
                ) + "\tINR"
            }
        } catch (e: java.lang.Exception) {
        }
    }
    //------------------------------- Otp Code ----------------------------------
    private fun sendCode() {
        // Asks the server to send a withdraw code. getBody sends the JSON built here as
        // application/json rather than the empty JSONObject given to the constructor.
        commonclass!!.loaderViewdd(this)
        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("type", "withdraw")
        jsonObject.put("status", "1")
        val jsonRequestBody = jsonObject.toString()
        val urltfa = Api.WITHDRAW_OTP
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, urltfa, JSONObject(),
            Response.Listener<JSONObject> { response ->
                if (response != null) {
                    commonclass!!.clossDialogue(this)
                    try {
                        val message = response.getString("message")
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)
                    }
                }
            },
            Response.ErrorListener {
                commonclass!!.clossDialogue(this)
            }) {
            // kb-type is always android. kb-token is added only when the an_jt_status preference
            // equals 1; its argument is an_ex_t as an Int, or 50000 when that preference is null
            // or empty. A non-numeric an_ex_t makes toInt throw. getbankDetails and
            // BankListing_API repeat this header logic, so any change must be made in all three.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                val jstatus = sharedPref!!.getPreferenz("an_jt_status")!!
                if (jstatus.isNotEmpty()) {
                    val jStatus = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (jStatus == "1") {
                        val jTime = sharedPref!!.getPreferenz("an_ex_t")
                        if (jTime.isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz(
                                    "an_ex_t"
                                )!!.toInt()
                            )
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }
                } else {
                    headers["kb-type"] = "android"
                }
                return headers
            }

            override fun getBody(): ByteArray {
                return jsonRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(this).add(jsonRequest)
    }

    /**
     * Sends a GET with the currency as a query parameter and the same kb headers as sendCode. The
     * loader is closed for any non-null response and on error.
     */
    fun getbankDetails(currency: String) {
        commonclass!!.loaderViewdd(this)
        val url = "${Api.WITHDRAWBANKDETAILS}?currency=$currency"
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.GET, url, JSONObject(),
            Response.Listener<JSONObject> { response ->
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this)
                        if (response.getBoolean("success")) {
                            response.getJSONObject("userbank")
                        }
                    } catch (e: java.lang.Exception) {
                        commonclass!!.clossDialogue(this)
                    }
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                commonclass!!.clossDialogue(this)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                val jstatus = sharedPref!!.getPreferenz("an_jt_status")!!
                if (jstatus.isNotEmpty()) {
                    val jStatus = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (jStatus == "1") {
                        val jTime = sharedPref!!.getPreferenz("an_ex_t")
                        if (jTime.isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz(
                                    "an_ex_t"
                                )!!.toInt()
                            )
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }
                } else {
                    headers["kb-type"] = "android"
                }
                return headers
            }
        }
        Appclass.queue(this).add(jsonRequest)
    }





    /**
     * Loads the user's bank and UPI details. getJSONObject throws if res_bank, res_upi or either
     * data object is missing; the labels then stay unset, upialert is not shown, and the catch
     * closes whatever loader is open. A network error reaches an empty listener and leaves acnum
     * null.
     */
    @SuppressLint("SetTextI18n")
    fun BankListing_API() {
        val jsonObj = JSONObject()
        jsonObj.put("user_id", sharedPref!!.getID("loginId"))
        jsonObj.put("token", sharedPref!!.getToken("token"))
        jsonObj.put("type","all")
        val requestBody = jsonObj.toString()
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, Api.TFA_DETAILS, JSONObject(),
            Response.Listener<JSONObject> { response ->
                try {
                    val object1 = response!!.getJSONObject("res_bank")
                    val jsonArrayBank = response.getJSONObject("res_upi")
                    val jsonObject2 = object1.getJSONObject("data")
                    if (jsonObject2 != null){
                        swiftcode = jsonObject2.optString("ifsc")
                        acnum = jsonObject2.optString("account_number")
                        upiId = jsonArrayBank.getJSONObject("data").optString("upi_id")
                        findViewById<TextView>(R.id.credited).text = getString(R.string.credited) + "\t" + acnum
                        findViewById<TextView>(R.id.ifscno).text = getString(R.string.ifsc) + "\t" + swiftcode
                        // upialert runs only after acnum and swiftcode are set, so the dialog
                        // shows the values just parsed.
                        upialert()

                    }

                } catch (e: java.lang.Exception) {
                    commonclass!!.clossDialogue(this)
                }
            },
            Response.ErrorListener { error: VolleyError? ->

            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                val jstatus = sharedPref!!.getPreferenz("an_jt_status")!!
                if (jstatus.isNotEmpty()) {
                    val jStatus = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (jStatus == "1") {
                        val jTime = sharedPref!!.getPreferenz("an_ex_t")
                        if (jTime.isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz(
                                    "an_ex_t"
                                )!!.toInt()
                            )
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }
                } else {
                    headers["kb-type"] = "android"
                }
                return headers
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Appclass.queue(this).add(jsonRequest)
    }



}
