/*
 * Runs the sign-in screen: opening it clears the stored session and profile keys and starts a
 * public-IP lookup and an FCM token fetch. It then refills the form from saved "remember me"
 * values and wires the buttons. On submit, validate() checks the fields and calls loginApi(),
 * which makes sure an FCM token was requested and then posts the credentials and device details
 * through a Volley queue. The response's status, dev_verify_status and main_verification values
 * pick the next screen: home, email OTP, two-factor login, or ForgetPasswordActivity. Credentials,
 * token and IP live in activity fields that loginApi() reads and passes on in intents.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.GetPublicIP
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment
import com.google.firebase.messaging.FirebaseMessaging

import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Tracks whether the password is shown as plain text; show_btn flips it, and it starts false
     * to match the hidden icon set in onCreate.
     */
    var eye = false
    /**
     * Filled by validate() just before loginApi(), which sends both values and forwards them to
     * the follow-up screens; the email is trimmed, the password is not.
     */
    var login_mail = ""
    var login_pswd = ""
    var commonclass : Commonclass? = null
    /**
     * Sent as deviceInfo in the login body and forwarded to ForgetPasswordActivity.
     */
    val versionName  =  "3.0.70"
    lateinit var database: MarketDatabase
    var sharedPref : SharedPreference? = null
    /**
     * One bottom sheet instance is kept for the whole activity, so the isVisible checks in
     * loginApi() stop it being shown twice.
     */
    var popup = ServerMaintanence_BottomFragment()
    /**
     * Set by either token callback, from onCreate, updateFCMToken() or loginApi(); it is sent
     * under both device_key and deviceToken.
     */
    var fcmToken : String? = null
    /**
     * Both come from the "data" object of a response whose status is not "0"; dev_uid is forwarded
     * only when dev_verify_status is "true".
     */
    var dev_uid : String? = null
    var dev_verify_status : String? = null
    var publicIp: GetPublicIP? = null
    /**
     * Read once in onCreate from the "IP" preference and then sent with every login attempt, so it
     * may hold a value cached on an earlier run or stay null.
     */
    var ipAddress: String? = null
    var useIPv4 : Boolean? = null
    /**
     * Allows loginApi() one token fetch per attempt, so a token that keeps failing cannot cause a
     * retry loop.
     */
    private var fcmTokenRequested = false
    /**
     * Created on the first login request and reused for later ones; onDestroy stops it.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Builds the screen and resets the session. The "an_jt_status" flag is set to "1" before any
     * request so getHeaders() will attach a kb-token. About thirty login, PIN, fingerprint and
     * profile keys are removed, loginstatus is set to "false" and isLogout to true, so nothing
     * from an earlier session survives. The remember-me keys are not among those removed, so
     * changeRemembermedata() can still read them at the end.
     */
    @SuppressLint("CommitPrefEdits", "CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_login)

        this.sharedPref = SharedPreference(this@LoginActivity)

        commonclass = Commonclass()

        sharedPref!!.setPreferenz("an_jt_status","1")

        setLocale(this, Locale.ENGLISH)
        // The token arrives asynchronously; if the user submits before it lands, loginApi()
        // fetches it itself instead of sending an empty device_key.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->

            if (task.isSuccessful) {
                fcmToken = task.result
                FirebaseMessaging.getInstance().subscribeToTopic("To_All_Users").addOnCompleteListener { subTask ->
                    if (subTask.isSuccessful) {

                    } else {

                    }
                }
            }
        }
        // First IP lookup; the block below may start a second one when the static
        // GetPublicIP.publicIP is still empty.
        publicIp = GetPublicIP(this)
        publicIp!!.execute()

        commonclass!!.networkCheck(this)

        // Must be assigned before clickEvents(), whose background job reads database.
        database = MarketDatabase.getInstance(this@LoginActivity)

        // Each removal is applied on its own; the loginstatus and isLogout setters below mark the
        // user as signed out.
        sharedPref!!.editor.remove("loginId").apply()

        sharedPref!!.editor.remove("token").apply()

        sharedPref!!.setloginstatus("loginstatus", "false")

        sharedPref!!.editor.remove("pinstatus").apply()

        sharedPref!!.editor.remove("fingerstatus").apply()

        sharedPref!!.editor.remove("fingerpin").apply()

        sharedPref!!.editor.remove("isCheckedFinger").apply()

        sharedPref!!.editor.remove("pin").apply()

        sharedPref!!.editor.remove("pins").apply()

        sharedPref!!.editor.remove("pin_starts").apply()

        sharedPref!!.editor.remove("currency").apply()

        sharedPref!!.editor.remove("p_username").apply()

        sharedPref!!.editor.remove("p_firstname").apply()

        sharedPref!!.editor.remove("p_middlename").apply()

        sharedPref!!.editor.remove("p_lastname").apply()

        sharedPref!!.editor.remove("p_dob").apply()

        sharedPref!!.editor.remove("p_mobile").apply()

        sharedPref!!.editor.remove("p_zipcode").apply()

        sharedPref!!.editor.remove("p_address").apply()

        sharedPref!!.editor.remove("gender").apply()

        sharedPref!!.editor.remove("u_firstname").apply()

        sharedPref!!.editor.remove("u_lastname").apply()

        sharedPref!!.editor.remove("u_address").apply()

        sharedPref!!.editor.remove("u_img").apply()

        sharedPref!!.editor.remove("u_country").apply()

        sharedPref!!.editor.remove("askpin").apply()

        sharedPref!!.editor.remove("isChecked").apply()

        sharedPref!!.editor.remove("isCheckedFinger").apply()

        // The intro flag is set here, so reaching the login screen counts as having passed the
        // intro.
        sharedPref!!.setintrostatus("intro","fine")

        sharedPref!!.setIsloggedout("isLogout", true)

        // Matches eye = false, so the first tap on show_btn reveals the password.
        show_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)

        // A lookup started just above may not have finished, so publicIP can still be empty here;
        // in that case the stored "IP" from an earlier run, or null, is used. Any exception leaves
        // ipAddress unchanged.
        try {
            if (GetPublicIP.publicIP.isNullOrEmpty()) {
                publicIp = GetPublicIP(this)
                publicIp!!.execute()

            } else {
                sharedPref!!.setIp("IP", GetPublicIP.publicIP)
            }

            ipAddress = sharedPref!!.getIp("IP")
        }catch (e:Exception) {

        }
        // Registers listeners and also starts clearing the local user table in the background.
        clickEvents()

        // Runs last, after the prefs reset, and fills the fields from the remember-me keys that
        // the reset leaves in place.
        changeRemembermedata()
    }

    /**
     * Registers whatever networkCheck returns on every resume, not only on first creation.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Stopping the queue keeps pending login callbacks from running against a destroyed activity.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Refetches the FCM token and resubscribes to "To_All_Users" in the same way onCreate does,
     * only updating fcmToken when the task succeeds.
     */
    fun updateFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->

            if (task.isSuccessful) {
                fcmToken = task.result
                FirebaseMessaging.getInstance().subscribeToTopic("To_All_Users").addOnCompleteListener { subTask ->
                    if (subTask.isSuccessful) {

                    } else {

                    }
                }
            } else {
                // fcmToken stays empty here; loginApi() requests it again
            }

        }
    }

    /**
     * Refills the form from what rememberMe() saved on the last submit. Nothing happens if
     * "RememberMe" was never written. When it is "off", rememberMe() stored empty strings, so the
     * fields end up blank and only the switch state matters.
     */
    fun changeRemembermedata(){
        if(!sharedPref!!.getStringData("RememberMe").isNullOrEmpty()) {
            if (sharedPref!!.getStringData("RememberMe").equals("on")) {
                login_mail_edt.setText(sharedPref!!.getStringData("RememberMeemail"))
                login_pswd_edt.setText(sharedPref!!.getStringData("RememberMepassword"))
                reminder_switch.isChecked = true
            } else {
                login_mail_edt.setText(sharedPref!!.getStringData("RememberMeemail"))
                login_pswd_edt.setText(sharedPref!!.getStringData("RememberMepassword"))
                reminder_switch.isChecked = false
            }
        }
    }

    /**
     * Wires the register, show-password, sign-in, forgot-password and back controls, then clears
     * the local user table.
     */
    fun clickEvents() {

        // Scale mode 1 with 15f, 50 ms press and 125 ms release give the pressed-button effect;
        // the same settings are used for signin below.
        PushDownAnim.setPushDownAnimTo(registerbtn)
            .setScale(1, 15.0f)
            .setDurationPush(50)
            .setDurationRelease(125)
            .setOnClickListener {
                // The signup screen opens from the end action of an empty animate() call, so it
                // starts only once that animation has finished.
                registerbtn.animate().withEndAction {
                    startActivity(Intent(this@LoginActivity, SignupActivity::class.java))
                }.start()
            }

        // Switches between the two transformation methods; the cursor and text are unchanged and
        // only the masking differs.
        show_btn.setOnClickListener {
            if(!eye) {
                show_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                login_pswd_edt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                eye = true
            }else {
                show_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                login_pswd_edt.transformationMethod = PasswordTransformationMethod.getInstance()
                eye = false
            }
        }

        PushDownAnim.setPushDownAnimTo(signin)
            .setScale(1, 15.0f)
            .setDurationPush(50)
            .setDurationRelease(125)
            .setOnClickListener {
                // currentFocus is null when no view has focus, which throws; the catch lets
                // validation run anyway.
                try {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }catch (e:Exception){
                }
                validate()
            }
        forget_pswd_txt.setOnClickListener{
            val intent = Intent(this, ForgetPasswordActivity::class.java)
            intent.putExtra("from", "forgetpassword")
            startActivity(intent)
        }

        // Same branching as onBackPressed(): when "loginback" was set, the flag is cleared and
        // Home is opened over a cleared task, otherwise the activity just finishes. This path
        // leaves out FLAG_ACTIVITY_NEW_TASK.
        login_back.setOnClickListener {
            val loginback = sharedPref!!.getIsloggedout("loginback")!!
            if(loginback){
                sharedPref!!.setIsloggedout("loginback", false)
                val intent = Intent(this, HomeActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else{
                finish()
            }
        }
        // Runs on a background coroutine because Room DAO calls are not allowed on the main
        // thread; it is started once per onCreate, not per click.
        GlobalScope.launch {
            database.userDao().delAll()
        }
    }

    /**
     * Saves the switch state together with the current email and password when the switch is on;
     * when it is off, it stores "off" and empty strings so changeRemembermedata() restores blank
     * fields.
     */
    fun rememberMe() {
        if (reminder_switch.isChecked) {
            sharedPref!!.setStringData("RememberMe","on")
            sharedPref!!.setStringData("RememberMeemail",login_mail_edt.text.toString())
            sharedPref!!.setStringData("RememberMepassword",login_pswd_edt.text.toString())
        } else {
            sharedPref!!.setStringData("RememberMe","off")
            sharedPref!!.setStringData("RememberMeemail","")
            sharedPref!!.setStringData("RememberMepassword","")
        }
    }

    /**
     * Checks the fields in order and shows only the first failing check as a rose snackbar. For
     * example, an empty email gives enter_email even when the password is also empty.
     */
    fun validate() {
        // A new lookup starts on every submit, whether or not the form is valid.
        publicIp = GetPublicIP(this)
        publicIp!!.execute()
        if (login_mail_edt.text.toString().isNullOrEmpty()) {
            commonclass!!.onSNACK1(login_mail_edt,getString(R.string.enter_email), resources.getColor(R.color.rose))
        }
        else if(!commonclass!!.isValidEmail((login_mail_edt.text.toString().trim()))) {
            commonclass!!.onSNACK1(login_mail_edt,getString(R.string.enter_validemail), resources.getColor(R.color.rose))
        }
        else if (login_pswd_edt.text.toString().isNullOrEmpty()) {
            commonclass!!.onSNACK1(login_mail_edt,getString(R.string.enter_pass), resources.getColor(R.color.rose))
        }
        else {
            // The email is trimmed both for the isValidEmail check and for sending; the password
            // is kept exactly as typed.
            login_mail = login_mail_edt.text.toString().trim()
            login_pswd =  login_pswd_edt.text.toString()
            // loginApi() only queues work, so rememberMe() runs right away and saves the switch
            // state whatever the server answers.
            loginApi()
            rememberMe()
        }
    }

    /**
     * When "loginback" is true the flag is cleared and Home is started with CLEAR_TOP, CLEAR_TASK
     * and NEW_TASK, so this screen does not stay under it; otherwise the activity just finishes.
     */
    override fun onBackPressed() {
        val loginback = sharedPref!!.getIsloggedout("loginback")!!
        if(loginback){
            sharedPref!!.setIsloggedout("loginback", false)
            val intent = Intent(this, HomeActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else{
            finish()
        }

    }

    /**
     * Sends the login request and routes by its response. When no token has been requested yet, it
     * fetches one and calls itself again from the callback. The second call finds
     * fcmTokenRequested true, so it goes on even if the fetch failed and fcmToken is still empty,
     * and it resets the flag for the next attempt. The isFinishing check stops that second call
     * once the activity is closing.
     */
    @SuppressLint("SuspiciousIndentation", "SetTextI18n")
    fun loginApi() {
            val jsonlogin = JSONObject()

        if(fcmToken.isNullOrEmpty() && !fcmTokenRequested){
            fcmTokenRequested = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    fcmToken = task.result
                }
                if (!isFinishing) loginApi()
            }
            return
        }
        // Cleared so that the next submit can ask for a token again if this one is still missing.
        fcmTokenRequested = false
            jsonlogin.put("usernameOrEmail",login_mail)
            jsonlogin.put("password",login_pswd)
            // device_key and deviceToken both carry fcmToken; if it is null, JSONObject.put
            // removes the key instead of sending null.
            jsonlogin.put("device_key",fcmToken)
            jsonlogin.put("deviceType","android")
            jsonlogin.put("deviceInfo",versionName)
            jsonlogin.put("device_browser",Build.BRAND)
            jsonlogin.put("device_os",Build.BRAND)
            jsonlogin.put("device_osversion",Build.MODEL)
            jsonlogin.put("device_model",Build.MODEL)
            jsonlogin.put("ipAddress",ipAddress)
            jsonlogin.put("deviceToken",fcmToken)
            jsonlogin.put("device_verification","false")

            // This string, not jsonobj, is what goes on the wire, because getBody() below is
            // overridden to return it.
            val requestBody = jsonlogin.toString()

            // Shows the loading dialog; the success and error listeners each close it with
            // clossDialogue.
            commonclass!!.loaderViewdd(this)
            val url = Api.LOGIN_NEW
            val jsonobj = JSONObject()

            // jsonobj is empty and is passed only to satisfy the constructor; the real payload
            // comes from getBody().
            val jsonLoginRequest = object : JsonObjectRequest(Method.POST, url, jsonobj, Response.Listener { response ->

                if (response != null) {
                    try {
                        // The dialog is closed and the session flags are written before status is
                        // checked, so they change even on a failed login.
                        commonclass!!.clossDialogue(this)
                        sharedPref!!.setuserinfo("profileloader","show_loader")
                        sharedPref!!.setIsloggedout("isLogout", false)
                        // commit() is synchronous here, unlike the apply() calls in onCreate.
                        sharedPref!!.editor.remove("pins").commit()
                        sharedPref!!.editor.remove("pin_starts").commit()
                        var login_msg =""
                        login_msg = response.optString("message")

                        // Status "0" is a rejected login. Any other value, including a missing one
                        // (optString gives ""), goes to the branch that expects a "data" object.
                        val responseStatus = response.optString("status")
                        if(responseStatus.equals("0")){ //"0"- not success

                            // "Bad credentials" clears both fields and shows a fixed text.
                            // "Invalid login credentials!" clears only the password. Any other
                            // message is shown as it is.
                            if(login_msg.equals("Bad credentials")){
                                login_mail_edt.setText("")
                                login_pswd_edt.setText("")
                                val toast = Toast(this)
                                toast.showCustomToast(
                                    "Invalid login credentials!",
                                    this
                                )
                            }
                            else if(login_msg.equals("Invalid login credentials!")){
                                login_pswd_edt.setText("")
                                Toast.makeText(this, login_msg, Toast.LENGTH_LONG).show()
                                val toast = Toast(this)
                                toast.showCustomToast(login_msg, this)

                            }
                            else{
                                val toast = Toast(this)
                                toast.showCustomToast(login_msg, this)
                            }
                        }else{
                            // A missing "data" object throws here, and the outer catch shows
                            // "Unable to process login response".
                            val data = response.optJSONObject("data")!!
                            dev_verify_status = data.optString("dev_verify_status")
                                                dev_uid = data.optString("dev_uid")

                            // "true" sends the user to device verification unless the message is
                            // one of the two credential errors; any other value goes to the
                            // main_verification routing.
                            if(dev_verify_status == "true"){

                                if(login_msg.equals("Bad credentials")){
                                    login_mail_edt.setText("")
                                    login_pswd_edt.setText("")
                                    val toast = Toast(this)
                                    toast.showCustomToast(
                                        "Invalid login credentials!",
                                        this
                                    )
                                }
                                else if(login_msg.equals("Invalid login credentials!")){
                                    login_pswd_edt.setText("")
                                    val toast = Toast(this)
                                    toast.showCustomToast(login_msg, this)
                                }
                                else {
                                    // This toast shows the server's message just before
                                    // ForgetPasswordActivity is opened.
                                    val toast = Toast(this)
                                    toast.showCustomToast(login_msg, this)

                                    sharedPref!!.setloginstatus("loginstatus", "false")

                                    // With "from" = "loginresponse", the screen receives the
                                    // device user id and everything needed to repeat the login,
                                    // and it replaces this task.
                                    val intent = Intent(this, ForgetPasswordActivity::class.java)

                                    intent.putExtra("from","loginresponse")
                                    intent.putExtra("de_usr_id",dev_uid!!)
                                    intent.putExtra("usernameOrEmail",login_mail)
                                    intent.putExtra("password",login_pswd)
                                    intent.putExtra("device_key",fcmToken)
                                    intent.putExtra("deviceInfo",versionName)
                                    intent.putExtra("ipAddress",ipAddress)
                                    intent.putExtra("deviceToken",fcmToken)
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                }
                            }
                            else{

                                // Both values are read as strings; missing keys give "", which
                                // matches none of the branches below.
                                val appmaintenance = response.optString("appmaintenance")
                                val main_verification = response.optString("main_verification")

                                // Hides the inline loader view, which is separate from the dialog
                                // closed above.
                                login_loader.visibility = View.GONE

                                // "2" opens email OTP verification, "0" stores id and token and
                                // goes home, and "1" opens the two-factor screen. Any other value
                                // falls through to the message checks.
                                if(main_verification.equals("2")){
                                    sharedPref!!.setemail("email",login_mail)
                                    val intent = Intent(this, EmailVerifyActivity::class.java)
                                    intent.putExtra("useremail", login_mail)
                                    intent.putExtra("password", login_pswd)
                                    intent.putExtra("ipAddress", ipAddress)
                                    intent.putExtra("deviceToken", fcmToken)
                                    sharedPref!!.setemail("email",login_mail)
                                    intent.putExtra("from", "login")
                                    intent.putExtra("secureType", "1")
                                    intent.putExtra("loginId", response.getString("id"))
                                    intent.putExtra("type", "login")

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                    finish()
                                    val toast = Toast(this)
                                    toast.showCustomToast("Please Enter the OTP Code", this)
                                }
                                else if(main_verification.equals("0")){
                                        // This is the only path that stores the token and sets
                                        // loginstatus "true"; here getString throws if "id" or
                                        // "token" is missing, which ends in the catch toast.
                                        sharedPref!!.setemail("email",login_mail)
                                        sharedPref!!.setID("loginId",response.getString("id"))
                                        sharedPref!!.setToken("token",response.getString("token"))
                                        sharedPref!!.setloginstatus("loginstatus","true")
                                        startActivity(Intent(this, HomeActivity::class.java))
                                        finish()
                                }
                                else if(main_verification.equals("1")){

                                    // The two-factor screen gets the credentials and login id but,
                                    // unlike the email OTP path, no "from" or "type" extras.
                                    sharedPref!!.setemail("email",login_mail)
                                    val intent = Intent(this, TFALoginActivity::class.java)
                                    intent.putExtra("useremail", login_mail)
                                    intent.putExtra("password", login_pswd)
                                    intent.putExtra("ipAddress", ipAddress)
                                    intent.putExtra("deviceToken", fcmToken)
                                    intent.putExtra("loginId", response.getString("id"))

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                    finish()
                                    val toast = Toast(this)
                                    toast.showCustomToast("Please Enter the OTP Code", this)
                                }
                                else if(login_msg.equals("Bad credentials")){
                                    login_mail_edt.setText("")
                                    login_pswd_edt.setText("")
                                    val toast = Toast(this)
                                    toast.showCustomToast(
                                        "Invalid login credentials!",
                                        this
                                    )
                                }
                                else if(login_msg.equals("Invalid login credentials!")){
                                    login_pswd_edt.setText("")
                                    val toast = Toast(this)
                                    toast.showCustomToast(login_msg, this)
                                }
                                else{
                                    val toast = Toast(this)
                                    toast.showCustomToast(login_msg, this)
                                }
                                // This runs after every main_verification branch, because finish()
                                // does not stop the code here. "1" shows the bottom sheet as
                                // non-cancelable, "0" dismisses it, and any other value leaves it
                                // as it is.
                                if(appmaintenance.equals("1")){
                                    if(!popup.isVisible){
                                        popup.show(supportFragmentManager, "popup")
                                        popup.isCancelable = false
                                    }
                                }else if(appmaintenance.equals("0")){
                                    if(popup.isVisible){
                                        popup.dismiss()
                                    }
                                }
                                // getString throws when "id" is absent, so a response without one
                                // ends in the catch toast after the routing above has already run.
                                val loginId = response.getString("id")
                                if(loginId != null)
                                    sharedPref!!.setUserid("userid", loginId)
                            }

                        }
                    }catch (e: Exception){
                        // Catches JSON errors, null asserts and any other exception in the
                        // handling above, so one fixed message stands for all of them.
                        val toast = Toast(this)
                        toast.showCustomToast("Unable to process login response", this)
                    }
                }
            }, Response.ErrorListener{
                // Volley errors of any kind, such as a timeout, no connection or an HTTP error
                // status, close the dialog and show the same message.
                commonclass!!.clossDialogue(this)
                val toast = Toast(this)
                toast.showCustomToast("Connection in progress", this)
            }) {
                // Sends the JSON built from jsonlogin as UTF-8 bytes by default, matching the
                // declared content type.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray()
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                // Every request gets kb-type "android". A kb-token is added only when
                // "an_jt_status" is "1", which onCreate always sets. The token is made from
                // "an_ex_t" when that is stored and from 50000 when it is not.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    // The !! throws if the preference returns null, and that happens while Volley
                    // is building the request.
                    val jt_status = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (!jt_status.isNullOrEmpty()) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                            val token_expiry = sharedPref!!.getPreferenz("an_ex_t")
                            if (token_expiry.isNullOrEmpty()) {
                                headers["kb-token"] = commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            } else {
                                // The stored "an_ex_t" text must parse as an Int; a non-numeric
                                // value makes toInt() throw a NumberFormatException.
                                headers["kb-token"] =
                                    commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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
            // Uses Volley's default retry count and backoff multiplier with an initial timeout of
            // 0.
            jsonLoginRequest.retryPolicy =
                DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Created on first use and stopped in onDestroy.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
            requestQueue!!.add(jsonLoginRequest)
    }


    /**
     * Copies the current configuration, sets its locale to Locale.ENGLISH and writes it back to
     * the context's resources, so strings load in English.
     */
    fun setLocale(context: Context, locale: Locale){
        val config = Configuration(context.resources.configuration)

        config.setLocale(Locale.ENGLISH)
        if (Build.VERSION.SDK_INT >= 24) {
            context.createConfigurationContext(config)
        }
        // This call changes the context's own resources in place.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * Extension on Toast that shows the message in the custom_toast_layout view, centred and 40 px
     * down, for LENGTH_LONG. It is called on a fresh Toast(this) for every message.
     */
    @SuppressLint("InflateParams")
    fun Toast.showCustomToast(message: String, activity: Activity){
        // With a non-null toast_container as root, inflate attaches the layout to it and returns
        // that root; if the activity has no such view, the root is null and the inflated layout
        // itself is returned.
        val layout = activity.layoutInflater.inflate(R.layout.custom_toast_layout, activity.findViewById<ViewGroup>(R.id.toast_container))
        val text = layout.findViewById<TextView>(R.id.toast_text)

        text.text = message

        this.apply {
            setGravity(Gravity.CENTER, 0, 40)
            duration = Toast.LENGTH_LONG
            view = layout
            show()
        }
    }

}
