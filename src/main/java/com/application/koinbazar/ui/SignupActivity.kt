/*
 * Runs a sign-up form: it fetches countries from the server into a searchable spinner, tidies the
 * name fields while the user types, checks the fields in a fixed order when the sign-up button is
 * tapped, and posts the data to the signup endpoint. The country reply fills a list of country
 * models plus name and code lists that start with a placeholder row. A spinner selection is mapped
 * back to a server id by getCountryID. validate copies the checked fields into activity properties
 * and SignupApi reads only those properties, so SignupApi depends on validate having run first. On
 * a successful reply the same values go as extras to MobileVerifyActivity.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.countryModel
import com.application.koinbazar.searchablespinnerlibrary.SearchableSpinner

import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

class SignupActivity : AppCompatActivity() {
    /**
     * commonclass and sharedPref are created in onCreate and dereferenced with !! everywhere else,
     * so every method here assumes onCreate has already run.
     */
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    private var spinnertypeArray: ArrayAdapter<String>? = null
    private var codetypeArray: ArrayAdapter<String>? = null
    /**
     * eye and confirmeye record whether the password and confirm-password fields currently show
     * plain text; each tap on the matching icon flips the flag together with the icon and the
     * transformation method.
     */
    var eye = false
    var confirmeye = false
    /**
     * These strings are a snapshot of the form taken by validate once all checks pass; SignupApi
     * reads them rather than the views, so it must run only after validate has filled them.
     */
    var name="";var firstName="";var lastName="";var mail="";var mobil="";var pasword=""
    /**
     * mGetcountryID is empty until a selection happens, holds the placeholder text "Select
     * Country" when the first spinner row is chosen, and otherwise holds the id the server sent
     * for the chosen country; validate treats the first two states as no country chosen.
     */
    var mGetcountryID="";var  c_code = "";var referal=""
    /**
     * countrylist holds one entry per country from the server, while countrynamelist and codelist
     * carry an extra placeholder at index 0, so spinner row i+1 corresponds to countrylist[i].
     */
    var countrylist =mutableListOf<countryModel>()
    val countrynamelist= ArrayList<String>()
    val codelist= ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_signup)

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // The country request is queued before the listeners below are attached; Volley delivers
        // its response on the main thread after onCreate returns, so the spinner listener is
        // already in place when the adapter arrives.
        countryApi()
        val locale = Locale.ENGLISH
        // Forces English on the resources before the remaining setup reads its strings for the
        // spans.
        setLocale(this,locale)
        findViewById<TextView>(R.id.signup).setOnClickListener {
            try {
                findViewById<TextView>(R.id.signup).startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scale_down))
                // currentFocus is null when no view has focus, which makes the !! throw; the empty
                // catch swallows that and any animation failure alike, so validate still runs on
                // every tap.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }catch (e:Exception){}
            validate()
        }
        findViewById<ImageView>(R.id.signup_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.terms_txt).setOnClickListener {
            var intent= Intent(this,Terms_ConditionActivity::class.java)
            intent.putExtra("checkintent","terms")
            intent.putExtra("ntype","terms-conditions")
            startActivity(intent)
        }
        privacyLink()
        termsandConditionsLink()
        findViewById<TextView>(R.id.signin_txt).setOnClickListener {
            startActivity(Intent(this,LoginActivity::class.java))
        }
        findViewById<ImageView>(R.id.show_btn).setOnClickListener { view: View? ->
            if (!eye)
            {
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them; the icon and flag change together so
                // the next tap takes the other branch.
                findViewById<ImageView>(R.id.show_btn).setImageResource(R.drawable.ic_visibility_black_24dp)
                findViewById<EditText>(R.id.pasword_edt).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                eye = true
            } else {
                findViewById<ImageView>(R.id.show_btn).setImageResource(R.drawable.ic_visibility_off_black_24dp)
                findViewById<EditText>(R.id.pasword_edt).setTransformationMethod(PasswordTransformationMethod.getInstance())
                eye = false
            }
        }
        findViewById<ImageView>(R.id.conshow_btn).setOnClickListener { view: View? ->
            if (!confirmeye)
            {
                // Same toggle as the password field, driven by its own flag so the two fields
                // switch independently.
                findViewById<ImageView>(R.id.conshow_btn).setImageResource(R.drawable.ic_visibility_black_24dp)
                findViewById<EditText>(R.id.conpasword_edt).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                confirmeye = true
            } else {
                findViewById<ImageView>(R.id.conshow_btn).setImageResource(R.drawable.ic_visibility_off_black_24dp)
                findViewById<EditText>(R.id.conpasword_edt).setTransformationMethod(PasswordTransformationMethod.getInstance())
                confirmeye = false
            }
        }

        findViewById<EditText>(R.id.full_name_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any text whose first character is a space is wiped entirely, so the full name
                // can never begin with whitespace; typing a space into an empty field leaves it
                // empty.
                if (findViewById<EditText>(R.id.full_name_edt).getText().toString().startsWith(" ")) {
                    findViewById<EditText>(R.id.full_name_edt).setText("")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.firstname_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            // isReplacing stops recursion: the setText below fires onTextChanged again on this
            // same watcher, and the flag makes that nested call do nothing.
            var isReplacing = false
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!isReplacing) {
                    isReplacing = true
                    val originalString = s.toString()
                    // Every run of whitespace, tabs and newlines included, becomes one space.
                    // Example: "Ann  Lee" with the cursor at 5 becomes "Ann Lee" and the cursor is
                    // moved to 4.
                    val modifiedString = originalString.replace("\\s+".toRegex(), " ")
                    if (originalString != modifiedString) {
                        val selectionStart = findViewById<EditText>(R.id.firstname_edt).selectionStart
                        val selectionEnd = findViewById<EditText>(R.id.firstname_edt).selectionEnd

                        findViewById<EditText>(R.id.firstname_edt).setText(modifiedString)
                        // Both selection ends move one place left to make up for a removed
                        // character, and coerceIn keeps them within 0..length so setSelection
                        // stays in bounds; when several characters collapse at once the cursor
                        // still moves back only one place.
                        findViewById<EditText>(R.id.firstname_edt).setSelection((selectionStart - 1).coerceIn(0, modifiedString.length), (selectionEnd - 1).coerceIn(0, modifiedString.length))
                    }
                    isReplacing = false
                }
            }
            override fun afterTextChanged(s: Editable) { }
        })
        findViewById<EditText>(R.id.lastname_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            // Same whitespace-collapsing guard as the first-name watcher, applied to the last-name
            // field.
            var isReplacing = false
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!isReplacing) {
                    isReplacing = true
                    val originalString = s.toString()
                    val modifiedString = originalString.replace("\\s+".toRegex(), " ")
                    if (originalString != modifiedString) {
                        val selectionStart = findViewById<EditText>(R.id.lastname_edt).selectionStart
                        val selectionEnd = findViewById<EditText>(R.id.lastname_edt).selectionEnd
                        findViewById<EditText>(R.id.lastname_edt).setText(modifiedString)
                        findViewById<EditText>(R.id.lastname_edt).setSelection((selectionStart - 1).coerceIn(0, modifiedString.length), (selectionEnd - 1).coerceIn(0, modifiedString.length))
                    }
                    isReplacing = false
                }
            }
            override fun afterTextChanged(s: Editable) { }
        })

        findViewById<com.application.koinbazar.searchablespinnerlibrary.SearchableSpinner>(R.id.country_edt).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                var con: String = parent!!.getItemAtPosition(position).toString()
                // Every selection clears the mobile number, so a number typed for one country is
                // not kept under another country's code.
                findViewById<EditText>(R.id.mobile_edt).setText("")
                // The placeholder row stores the sentinel and blanks the code label; any real row
                // goes to getCountryID, which finds the country by its displayed name.
                if (con == "Select Country") {
                    mGetcountryID="Select Country"
                    findViewById<TextView>(R.id.country_code).setText("")
                }
                val result = parent.getItemAtPosition(position)
                result as String
                if (con!="Select Country")
                {
                    getCountryID()
                }

            }
            override fun onNothingSelected(p0: AdapterView<*>?) { }
        }
        findViewById<ConstraintLayout>(R.id.corporate_signup).setOnClickListener {
            val url = "https://www.exchange.example/corporate-register"
            // Tapping the corporate layout hands a fixed address to openWebPage instead of opening
            // another screen of this app.
            openWebPage(url)
        }
    }

    /**
     * The ACTION_VIEW intent lets the system pick an app for the URI; startActivity throws
     * ActivityNotFoundException when none can handle it, and the empty catch makes that a silent
     * no-op.
     */
    fun openWebPage(url: String) {
        try {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * Turns characters 9 up to, but not including, 14 of the accept_terms string into a green
     * tappable link to the terms screen; the offsets are fixed, so rewording that string means
     * moving them, and a string shorter than 14 characters makes setSpan throw.
     */
    fun termsandConditionsLink(){
        val ss = SpannableString(getString(R.string.accept_terms))
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                var intent= Intent(this@SignupActivity,Terms_ConditionActivity::class.java)
                intent.putExtra("checkintent","terms")
                intent.putExtra("ntype","terms-conditions")
                startActivity(intent)
            }
        }
        ss.setSpan(clickableSpan1, 9, 14, 0)
        ss.setSpan(
            ForegroundColorSpan(Color.GREEN), 9, 14,
            0
        )
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would show but do nothing; BufferType.SPANNABLE keeps the spans on the text.
        findViewById<TextView>(R.id.terms_conditions_txt).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.terms_conditions_txt).setText(ss, TextView.BufferType.SPANNABLE)
        findViewById<TextView>(R.id.terms_conditions_txt).setSelected(true)
    }

    /**
     * Same approach as termsandConditionsLink for characters 0 to 7 of accept_privacy, opening the
     * same screen with ntype privacy-policy instead of terms-conditions.
     */
    fun privacyLink(){

        val ss = SpannableString(getString(R.string.accept_privacy))
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(textView: View) {
                var intent= Intent(this@SignupActivity,Terms_ConditionActivity::class.java)
                intent.putExtra("checkintent","terms")
                intent.putExtra("ntype","privacy-policy")
                startActivity(intent)
            }
        }
        ss.setSpan(clickableSpan1, 0, 7, 0)
        ss.setSpan(
            ForegroundColorSpan(Color.GREEN), 0, 7,
            0
        )
        findViewById<TextView>(R.id.privacypolic_txt).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.privacypolic_txt).setText(ss, TextView.BufferType.SPANNABLE)
        findViewById<TextView>(R.id.privacypolic_txt).setSelected(true)
    }

    override fun onBackPressed() {
        super.onBackPressed();finish()
    }

    fun countryApi() {
        try {
            // The lists are cleared before the request rather than in the reply, so they stay
            // empty until the response arrives and any lookup made meanwhile finds nothing.
            countrynamelist.clear();codelist.clear();countrylist.clear()
            val jsonBody = JSONObject()
            val requestBody = jsonBody.toString()
            val stringRequest = object : StringRequest(
                Method.GET, Api.getCountry,
                Response.Listener { response ->
                    var obj1 = JSONObject(response)
                    // Placeholder rows go in first, so spinner index 0 is always "Select Country"
                    // even when the server returns no countries.
                    countrynamelist.add("Select Country")
                    codelist.add("Choose")
                    val profile = obj1.optJSONArray("message") ?: JSONArray()
                    // A response without a "message" array is treated as an empty list.
                    for (i in 0 until profile!!.length()) {
                        val post = profile.getJSONObject(i)
                        countrynamelist.add(post.optString("country_name"))
                        // Only the display list gets the "+" prefix: a phonecode of 44 is listed
                        // as "+44", while countryModel keeps the raw 44.
                        codelist.add("+" + post.optString("phonecode"))
                        countrylist.add(countryModel(post.optString("id"), post.optString("country_name"),post.optString("phonecode")))

                    }
                    println("size==" + countrylist.size)

                    spinnertypeArray =
                        ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, countrynamelist)
                    codetypeArray=
                        ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, codelist)
                    spinnertypeArray!!.setDropDownViewResource(R.layout.dropdown_spinnertext)
                    // Setting the adapter is what makes the placeholder-plus-countries list
                    // appear; before the reply the spinner has no rows to choose.
                    findViewById<com.application.koinbazar.searchablespinnerlibrary.SearchableSpinner>(R.id.country_edt).adapter =
                        spinnertypeArray
                    findViewById<com.application.koinbazar.searchablespinnerlibrary.SearchableSpinner>(R.id.country_edt).setTitle("")
                },
                Response.ErrorListener { error ->
                    var view: View =findViewById<EditText>(R.id.full_name_edt)
                    var colour= resources.getColor(R.color.rose)
                    // On failure no adapter is set and countryApi is called only from onCreate, so
                    // no country can be picked on this screen and validate stops at the country
                    // check.
                    commonclass!!.onSNACK1(view, "Unable to load the country list. Please try again.", colour)
                }) {
                // kb-type is always android. A kb-token is added only when the stored an_jt_status
                // is exactly "1"; getJToken then gets the stored an_ex_t parsed as an Int, or
                // 50000 when that value is null or empty. A non-numeric an_ex_t makes toInt throw
                // NumberFormatException, and the !! on an_jt_status throws if it is null.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                            if (sharedPref!!.getPreferenz("an_ex_t")
                                    .isNullOrEmpty()
                            ) {
                                headers["kb-token"] =
                                    commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            } else {
                                headers["kb-token"] = commonclass!!.getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!
                                        .toInt()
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
                    // The body is the JSON text of an empty object encoded as UTF-8, and
                    // getBodyContentType labels it as JSON.
                    return requestBody.toByteArray(charset("utf-8"))
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry
            // count and the backoff multiplier: here 0, one retry and 1.
            stringRequest.retryPolicy =
                DefaultRetryPolicy(
                    0,
                    1,
                    1f
                )
            // The try/catch covers only building and queueing the request; the listeners run
            // later, outside it.
            Appclass.queue(this).add(stringRequest)
        } catch (e: Exception) {
            Log.d("countryApiii", e.toString())
        }
    }

    /**
     * Scans every country, comparing its name with the spinner's selected item; on a match it
     * stores the id, shows "+" plus the code and saves the raw code under countryprefix. The loop
     * does not stop at a match, so with duplicate names the last one wins; with no match nothing
     * changes and mGetcountryID keeps its previous value.
     */
    fun getCountryID(){
        if (countrylist.size != 0) {
            for (i in 0..countrylist.size - 1) {
                if (countrylist.get(i).getName() == findViewById<SearchableSpinner>(R.id.country_edt).getSelectedItem().toString()) {
                      mGetcountryID = countrylist.get(i).getID()
                    println("mGetcountryID==" + mGetcountryID)
                    val prefix = countrylist.get(i).getPhonecode()
                    findViewById<TextView>(R.id.country_code).setText("+"+prefix)
                    sharedPref!!.setPrefix("countryprefix",prefix)
                 }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground calls networkCheck again and register() on its result,
        // besides the plain networkCheck call in onCreate.
        commonclass!!.networkCheck(this)
            .register()
    }

    /**
     * The checks run in a fixed order and only the first failing one shows a snackbar, always
     * anchored to the full-name field, so the user sees one problem per tap. Full name and
     * referral code are never checked here and may be empty.
     */
    fun validate()
    {

        if(findViewById<EditText>(R.id.firstname_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.firstname_need)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.lastname_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.lastname_need)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.email_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_email)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(!commonclass!!.isValidEmail(findViewById<EditText>(R.id.email_edt).getText().toString()))
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_validemail)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.pasword_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_pass)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if((!isValidPassword(findViewById<EditText>(R.id.pasword_edt).getText().toString()))
            ||findViewById<EditText>(R.id.pasword_edt).getText().toString().length < 8)
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = "Password must be a minimum of 8 characters in length and must contain at least one lowercase letter, one uppercase letter, one numeric digit, and one special character except (:;'*<>?,\\\"()[]{})."
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.conpasword_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_conpass)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.conpasword_edt).getText().toString()
            != findViewById<EditText>(R.id.pasword_edt).getText().toString())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_validconfirmpassword)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }

        else if(mGetcountryID.isEmpty()|| mGetcountryID.equals("Select Country"))
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.country_need)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(findViewById<EditText>(R.id.mobile_edt).getText().toString().isEmpty())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.enter_mobile)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }
        else if(!findViewById<CheckBox>(R.id.terms_conditions).isChecked())
        {
            var view: View =findViewById<EditText>(R.id.full_name_edt)
            var message: String = getString(R.string.accept_terms_alert)
            var colour= resources.getColor(R.color.rose)
            commonclass!!.onSNACK1(view, message, colour)
        }

        else{

            name = findViewById<EditText>(R.id.full_name_edt).getText().toString().trim()
            mail =  findViewById<EditText>(R.id.email_edt).getText().toString().trim()
            mobil =  findViewById<EditText>(R.id.mobile_edt).getText().toString().trim()
            // The password is copied untrimmed; the regex has already rejected any whitespace in
            // it.
            pasword =  findViewById<EditText>(R.id.pasword_edt).getText().toString()
            firstName =  findViewById<EditText>(R.id.firstname_edt).getText().toString().trim()
            lastName =  findViewById<EditText>(R.id.lastname_edt).getText().toString().trim()
            referal =findViewById<EditText>(R.id.referral_edt).getText().toString().trim()

            // Only the country whose id is the string 99 gets a length rule; any other country
            // submits any nonempty number. EditText.length() counts the raw text, so " 123456789"
            // passes as 10 characters while mobil holds the 9 trimmed characters.
            if (mGetcountryID=="99"){
                if (findViewById<EditText>(R.id.mobile_edt).length() == 10)
                {
                    SignupApi()
                }else{
                    var view: View =findViewById<EditText>(R.id.full_name_edt)
                    var message: String = getString(R.string.enter_validmobile)
                    var colour= resources.getColor(R.color.rose)
                    commonclass!!.onSNACK1(view, message, colour)
                }
            }else{
                SignupApi()
            }

        }
    }

    /**
     * Posts the snapshot as JSON to Api.SIGNUP_SEND_MOBILE_OTP after showing a loader through
     * commonclass; both the response and error handlers close that dialog, and a successful reply
     * opens MobileVerifyActivity with the same values as extras.
     */
    fun SignupApi() {
        val jsonBody = JSONObject()
        jsonBody.put("first_name",firstName)
        jsonBody.put("last_name",lastName)
        jsonBody.put("email",mail.trim())
        jsonBody.put("password",pasword)
        jsonBody.put("cpassword",pasword)   // confirm password
        jsonBody.put("refer_code",referal)
        jsonBody.put("country",mGetcountryID)
        jsonBody.put("mobile_number",mobil)
        // digits is the same fixed number in every request; nothing on this screen changes it.
        jsonBody.put("digits",6)
        jsonBody.put("deviceType","android")
        val requestBody = jsonBody.toString()
        commonclass!!.loaderViewdd(this)
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, Api.SIGNUP_SEND_MOBILE_OTP,
            Response.Listener { response ->
                findViewById<View>(R.id.signup_loader).setVisibility(View.GONE)
                val json = JSONObject(response)
                commonclass!!.clossDialogue(this)
                val responseCode = json.optString("responseCode")
                val msg = json.optString("message")
                val type = json.optString("redirection")
                // responseCode must equal "success" exactly; any other value, including a missing
                // one, shows the server's message in a snackbar, which is empty when the reply has
                // no message.
                if(responseCode == "success") {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    // Every success opens the verification screen; type is "Email" only when
                    // redirection is exactly "Email", and "Mobile" for "Mobile", for any other
                    // value and for an empty one.
                    if (type.isNotEmpty()){                            if (type == "Mobile"){
                        startActivity(Intent(this,MobileVerifyActivity::class.java)
                            .putExtra("firstName",firstName).putExtra("lastName",lastName).putExtra("mail",mail).putExtra("pasword",pasword).putExtra("refer_code",referal)
                            .putExtra("mGetcountryID",mGetcountryID).putExtra("mobil",mobil).putExtra("type","Mobile"))
                    }else if (type == "Email"){
                        startActivity(Intent(this,MobileVerifyActivity::class.java)
                            .putExtra("firstName",firstName).putExtra("lastName",lastName).putExtra("mail",mail).putExtra("pasword",pasword).putExtra("refer_code",referal)
                            .putExtra("mGetcountryID",mGetcountryID).putExtra("mobil",mobil).putExtra("type","Email"))
                    }else{
                        startActivity(Intent(this,MobileVerifyActivity::class.java)
                            .putExtra("firstName",firstName).putExtra("lastName",lastName).putExtra("mail",mail).putExtra("pasword",pasword).putExtra("refer_code",referal)
                            .putExtra("mGetcountryID",mGetcountryID).putExtra("mobil",mobil).putExtra("type","Mobile"))                        }

                }
                    else {
                        startActivity(Intent(this,MobileVerifyActivity::class.java)
                            .putExtra("firstName",firstName).putExtra("lastName",lastName).putExtra("mail",mail).putExtra("pasword",pasword).putExtra("refer_code",referal)
                            .putExtra("mGetcountryID",mGetcountryID).putExtra("mobil",mobil).putExtra("type","Mobile")) }
                }
                else{
                    var view: View =findViewById<EditText>(R.id.full_name_edt)
                    var message: String = msg
                    var colour= resources.getColor(R.color.rose)
                    commonclass!!.onSNACK1(view, message, colour)
                }
            },
            Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this)
                // Network or HTTP errors show a fixed message instead of anything the server sent.
                var view: View =findViewById<EditText>(R.id.full_name_edt)
                var colour= resources.getColor(R.color.rose)
                commonclass!!.onSNACK1(view, "Signup failed. Please try again.", colour)
            }) {
            // Same header rules as in countryApi: kb-type always, kb-token only when an_jt_status
            // is "1".
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t")
                                .isNullOrEmpty()
                        ) {
                            headers["kb-token"] =
                                commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!
                                    .toInt()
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
                return requestBody.toByteArray(charset("utf-8"))
            }

            override fun getBodyContentType(): String? {
                return "application/json; charset=utf-8"
            }
        }
        // Same retry settings as the country request: a 0 ms initial timeout, one retry and a
        // multiplier of 1.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1f
            )
        )
        val requestQueue = Appclass.queue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Copies the current resource configuration, sets its locale to English and writes it back
     * through updateConfiguration, so strings loaded from these resources afterwards come from the
     * English set.
     */
    fun setLocale(context: Context, locale: Locale) {
        var Langsplit = Locale.ENGLISH
        var config = Configuration(context.getResources().getConfiguration())
        config.setLocale(Locale.ENGLISH)
        if (Build.VERSION.SDK_INT >= 24) {
            val context = context.createConfigurationContext(config)
        }
        context.getResources()
            .updateConfiguration(config, context.getResources().getDisplayMetrics())

    }

    fun isValidPassword(password: String):Boolean{
        // The lookaheads demand at least one digit, one lowercase letter, one uppercase letter and
        // one of @#$%^&+=, and (?=\S+$) forbids whitespace anywhere; .{4,} then needs four or more
        // characters.
        val passwordPattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\S+\$).{4,}\$"

        val pattern = Pattern.compile(passwordPattern)
        val matcher = pattern.matcher(password)
        // matches() tests the whole string rather than searching inside it, and the pattern is
        // compiled again on each call.
        return matcher.matches()
    }


}
