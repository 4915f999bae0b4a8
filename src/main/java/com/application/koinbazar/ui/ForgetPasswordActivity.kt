/*
 * Runs one screen in two modes chosen by the "from" extra: a password-reset form that posts the
 * entered email, and a device-authentication form that posts a mailed code and, once the server
 * confirms the device, repeats the login with credentials passed in through the intent. Each
 * Volley call is a POST with a hand-built JSON body sent through one lazily created queue, and
 * each opens the shared loader before sending and closes it in its callbacks. All three Volley
 * requests build the same headers from the an_jt_status and an_ex_t preferences. A separate
 * Retrofit call fills an optional notice card. After a device is confirmed, the login reply's
 * main_verification value decides which screen comes next.
 */
package com.application.koinbazar.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import java.util.HashMap

import kotlin.text.Charsets

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : AppCompatActivity() {

    /**
     * Set once in onCreate and read only by pasteText when the paste icon is tapped.
     */
    private var myClipboard: ClipboardManager?=null
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    /**
     * Filled by validate only after the address passes both checks, then sent by forgetPasswordApi
     * and handed to VerifyResetEmail as the "datas" extra.
     */
    var forget_mail  : String = ""
    /**
     * This field and the five after it are filled only in the "loginresponse" mode;
     * device_Auth_Api sends de_usr_id and loginApi replays the rest, so in the other mode they
     * stay null.
     */
    var de_usr_id:String? = null
    var login_mail:String? = null
    var login_pswd:String? = null
    var fcmToken:String? = null
    var versionName:String? = null
    var ipAddress:String? = null
    /**
     * Holds the "from" extra; onCreate uses it to pick the visible layout and onBackPressed reads
     * it again.
     */
    var check_intent:String? = null
    private var volleyQueue: RequestQueue? = null

    /**
     * Creates the queue on first use and reuses it afterwards, so all requests from this screen
     * share it; after onDestroy nulls the field, a later call would build a fresh queue.
     */
    private fun queue(): RequestQueue {
        if (volleyQueue == null) volleyQueue = Volley.newRequestQueue(this)
        return volleyQueue!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_forget_password)
        val mContext: Context = this@ForgetPasswordActivity
        sharedPref = SharedPreference(mContext)
        commonclass = Commonclass()
        commonclass!!.networkCheck(mContext)
        myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        check_intent = intent.getStringExtra("from")
        // In "loginresponse" mode the credentials from the login screen are kept for loginApi, and
        // only the device-code form is shown, without a back arrow. A "from" value other than the
        // two handled here leaves the layout's default visibility.
        if(check_intent!! == "loginresponse"){
            de_usr_id = intent.getStringExtra("de_usr_id")
            login_mail = intent.getStringExtra("usernameOrEmail")
            login_pswd = intent.getStringExtra("password")
            fcmToken = intent.getStringExtra("device_key")
            versionName = intent.getStringExtra("deviceInfo")
            ipAddress = intent.getStringExtra("ipAddress")
            findViewById<ConstraintLayout>(R.id.device_auth_lay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.forget_pswd_lay).visibility = View.GONE
            findViewById<ImageView>(R.id.forget_back).visibility = View.GONE
        }
        if(check_intent!! == "forgetpassword"){
            findViewById<ConstraintLayout>(R.id.device_auth_lay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.forget_pswd_lay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.forget_back).visibility = View.VISIBLE
        }
        // Hides the keyboard before validating; when nothing has focus, currentFocus is null and
        // the empty catch skips hiding so that validate still runs.
        findViewById<Button>(R.id.recover_pasword).setOnClickListener{
            try {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.getWindowToken(), 0)
            } catch (e: Exception) {
            }
            validate()
        }
        findViewById<ImageView>(R.id.forget_back).setOnClickListener{
            finish()
        }
        findViewById<Button>(R.id.dev_auth_btn).setOnClickListener{
            // An empty code is rejected locally with a snackbar and no request is sent; a code
            // that is not empty goes to the server as typed, trimmed only of surrounding spaces.
            if(findViewById<EditText>(R.id.dev_auth_edt_otp).text.toString().isEmpty()){
                commonclass!!.onSNACK1(findViewById(R.id.dev_auth_edt_otp),"kindly enter the device authentication code sent to your registered email address",resources.getColor(R.color.rose))
            }else{
                device_Auth_Api()
            }
        }
        findViewById<ImageView>(R.id.dev_auth_paste).setOnClickListener{
            pasteText()
        }
        // Runs in both modes, so the notice card can appear above either form.
        notes_Api()
    }

    /**
     * Fetches a notice through the Retrofit model's withdrawNotes call and shows its
     * withdraw_block_content text in the forgot_notes card. The stored an_ex_t value is parsed at
     * the start, but the result is not used by the request.
     */
    private fun notes_Api() {
        val user_id = sharedPref!!.getPreferenz("an_ex_t")
        if(!user_id.isNullOrEmpty())
            Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)

        val api = Commonclass().userModal()
        val call: Call<ResponseBody> = api!!.withdrawNotes("")
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only successful HTTP replies are read; a null body, malformed JSON or a missing
                // data object throws inside the try and is swallowed, leaving the card as the
                // layout set it. Network failures are ignored the same way.
                if (response.isSuccessful) try {
                    val responses = response.body()!!.string()
                    val json = JSONObject(responses)
                    val status = json.optString("status")
                    if (status == "1") {
                        val joData = json.optJSONObject("data")
                        val withdraw_block_content = joData!!.optString("withdraw_block_content")
                        // A status of "1" with empty content leaves the card untouched, while any
                        // other status hides it.
                        if(withdraw_block_content.isNotEmpty()){
                            findViewById<CardView>(R.id.forgot_notes_lay).visibility= View.VISIBLE
                            findViewById<TextView>(R.id.forgot_notes).text= withdraw_block_content
                        }

                    } else {
                        findViewById<CardView>(R.id.forgot_notes_lay).visibility= View.GONE
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {}
        })
    }

    /**
     * Copies the text of the first clipboard item into the code field and moves the cursor to its
     * end. With an empty clipboard each step yields null and the field is cleared, since TextView
     * treats null text as empty.
     */
    fun pasteText() {
        val concatenatedText = myClipboard?.primaryClip
        val items = concatenatedText?.getItemAt(0)
        val s =items?.text
        findViewById<EditText>(R.id.dev_auth_edt_otp).setText(s)
        findViewById<EditText>(R.id.dev_auth_edt_otp).setSelection(findViewById<EditText>(R.id.dev_auth_edt_otp).length())
    }

    /**
     * Checks run in order and stop at the first failure: empty field, then
     * Commonclass.isValidEmail. For example "a@b" is sent only if isValidEmail accepts it; the
     * text is stored untrimmed before forgetPasswordApi is called.
     */
    fun validate(){
        if(findViewById<EditText>(R.id.forget_mail_edt).text.toString().isEmpty()){
            commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),getString(R.string.enter_email),resources.getColor(R.color.rose))
        }else if(!commonclass!!.isValidEmail(findViewById<EditText>(R.id.forget_mail_edt).text.toString())){
            commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),getString(R.string.enter_validemail),resources.getColor(R.color.rose))
        }else{
            forget_mail = findViewById<EditText>(R.id.forget_mail_edt).text.toString()
            forgetPasswordApi()
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls networkCheck again on each resume and registers its result, so the check is
        // renewed whenever the screen returns to the foreground.
        commonclass!!.networkCheck(this@ForgetPasswordActivity).register()
    }

    /**
     * Posts the email and device type as JSON to Api.RESET_PASWORD. The loader opened here is
     * closed in every callback path, including a network error, which shows a fixed retry message
     * under the email field.
     */
    fun forgetPasswordApi() {
        val jo_body = JSONObject()
        jo_body.put("email",forget_mail)
        jo_body.put("deviceType","android")
        val requestBody = jo_body.toString()
        commonclass!!.loaderViewdd(this)
        val reset_paswword_url = Api.RESET_PASWORD
        val reset_pass_request = object : StringRequest(Request.Method.POST,reset_paswword_url
            ,{response->
                val jo     = JSONObject(response)
                val status = jo.optString("status")
                val message   = jo.optString("message")
                // On success the field is cleared and the screen hands over to the code screen for
                // the mailed reset code. On failure the server message is shown under the field,
                // and the field stays open for retry.
                if(status == "1"){
                    commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                    Toast.makeText(this@ForgetPasswordActivity,message,Toast.LENGTH_LONG).show()
                    findViewById<EditText>(R.id.forget_mail_edt).text.clear()
                    startActivity(Intent(this@ForgetPasswordActivity, VerifyResetEmail::class.java).putExtra("datas", forget_mail))
                    finish()
                }else{
                    commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                    commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),message,resources.getColor(R.color.rose))
                }
            }
            ,{error->
                commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),"Unable to request the password reset. Please try again.",resources.getColor(R.color.rose))
            })
        {
            // Every request carries kb-type "android"; kb-token is added only when an_jt_status is
            // exactly "1". Example: with an_ex_t empty the token is getJToken(50000), and with
            // an_ex_t "120" it is getJToken(120). A non-numeric an_ex_t makes parseInt throw while
            // Volley builds the headers.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        val user_id = sharedPref!!.getPreferenz("an_ex_t")
                        if (user_id.isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]= "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(
                                Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
                            )
                            params["kb-type"]= "android"
                        }
                    }else {
                        params["kb-type"]= "android"
                    }
                } else {
                    params["kb-type"]= "android"
                }
                return params
            }
            // Volley StringRequest sends no body for a POST by default, so the prepared JSON
            // string is returned here as UTF-8 bytes.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // A timeout value of 0 ms, one retry and a backoff multiplier of 1.0; the same policy is
        // set on all three Volley requests.
        reset_pass_request.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The activity's shared request queue is used for each call.
        val requestQueue = queue()
        requestQueue.add(reset_pass_request)
    }

    /**
     * Sends the user id from the intent and the typed code to Api.DEVICE_TFALOGIN. Only status "1"
     * together with data.dev_verify_status "true" continues to loginApi; any other reply shows the
     * server message under the email field. Errors thrown while building the request are swallowed
     * by the outer catch, and a network error only closes the loader.
     */
    fun device_Auth_Api() {
        try {
            val jo_body = JSONObject()
            jo_body.put("de_usr_id",de_usr_id)
            jo_body.put("de_usr_type","android")
            jo_body.put("de_usr_otp",findViewById<EditText>(R.id.dev_auth_edt_otp).text.toString().trim().toString())
            jo_body.put("de_usr_status","active")
            val requestBody = jo_body.toString()
            commonclass!!.loaderViewdd(this)
            val device_da_url = Api.DEVICE_TFALOGIN
            val device_vaidation_request = object : StringRequest(Request.Method.POST,device_da_url
                ,{response->
                    val jo     = JSONObject(response)
                    val status = jo.optString("status")
                    val message   = jo.optString("message")
                    commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                    // The loader is already closed above, so the later closing call in the else
                    // branch runs a second time.
                    if(status == "1"){
                        val je_data    = jo.optJSONObject("data")
                        val de_msg     = je_data.optString("dev_verify_status")
                        // The flag is compared as the string "true"; a reply of status "1" with no
                        // data object throws here inside Volley's listener, because je_data is
                        // then null.
                        if(de_msg=="true"){
                            loginApi()
                        }else{
                            commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),message,resources.getColor(R.color.rose))
                        }
                    }else{
                        commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                        commonclass!!.onSNACK1(findViewById(R.id.forget_mail_edt),message,resources.getColor(R.color.rose))
                    }
                }
                ,{error->
                    commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                })
            {
                override fun getHeaders(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                            val user_id = sharedPref!!.getPreferenz("an_ex_t")
                            if (user_id.isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!.getJToken(50000)
                                params["kb-type"]= "android"
                            } else {
                                params["kb-token"] = commonclass!!.getJToken(Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!))
                                params["kb-type"]= "android"
                            }
                        }else {
                            params["kb-type"]= "android"
                        }
                    } else {
                        params["kb-type"]= "android"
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
            device_vaidation_request.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
            // Shares the same queue as the reset request, so onDestroy stops both.
            queue().add(device_vaidation_request)
        }catch (e: Exception) {}
    }

    /**
     * Repeats the login with the stored credentials plus device details, marking
     * device_verification as "true", then routes on the reply's main_verification value.
     */
    @Throws(JSONException::class)
    fun loginApi() {
        val jo_body = JSONObject()
        jo_body.put("usernameOrEmail",login_mail)
        jo_body.put("password",login_pswd)
        jo_body.put("device_key",fcmToken)
        jo_body.put("deviceType", "android")
        jo_body.put("deviceInfo",versionName)
        // Build.BRAND fills both device_browser and device_os, and Build.MODEL fills both
        // device_osversion and device_model.
        jo_body.put("device_browser",Build.BRAND)
        jo_body.put("device_os",Build.BRAND)
        jo_body.put("device_osversion",Build.MODEL)
        jo_body.put("device_model",Build.MODEL)
        jo_body.put("ipAddress",ipAddress)
        jo_body.put("deviceToken", fcmToken)
        jo_body.put("device_verification","true")
        val requestBody = jo_body.toString()
        commonclass!!.loaderViewdd(this@ForgetPasswordActivity)
        val login_api = Api.LOGIN_NEW
        // The empty JSONObject only satisfies the constructor; getBody below replaces it with
        // requestBody, so the server receives the full login JSON.
        val jsonObject = JSONObject()
        val jsonObjectRequest = object : JsonObjectRequest(Method.POST, login_api,jsonObject,
            com.android.volley.Response.Listener<JSONObject> {response ->
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                        val message = response.optString("message")
                        val main_verification = response.optString("main_verification")
                        val responseCode = response.optString("responseCode")
                        val appmaintenance = response.optString("appmaintenance")
                        val appmaintenance_text = response.optString("appmaintenance_text")

                        var login_id = response.optString("id")
                        // The logout flag and the stored PIN keys are cleared only when the login
                        // is accepted.
                        if (main_verification == "0" || main_verification == "1" || main_verification == "2") {
                            sharedPref!!.setIsloggedout("isLogout", false)
                            sharedPref!!.editor.remove("pins").apply()
                            sharedPref!!.editor.remove("pin_starts").apply()
                        }
                        // "2" leads to EmailVerifyActivity, "0" saves id, token and login status
                        // and opens HomeActivity, and "1" saves the id and opens TFALoginActivity.
                        // Any other value falls through to the message checks, which only show a
                        // toast and keep this screen open.
                        if( main_verification == "2"){
                            sharedPref!!.setemail("email",login_mail!!)
                            val intent = Intent(this@ForgetPasswordActivity, EmailVerifyActivity::class.java)
                            intent.putExtra("useremail",login_mail)
                            intent.putExtra("password",login_pswd)
                            intent.putExtra("ipAddress",ipAddress)
                            intent.putExtra("deviceToken", fcmToken)
                            sharedPref!!.setemail("email",login_mail!!)
                            intent.putExtra("from","login")
                            intent.putExtra("secureType","1")
                            // getString throws when "id" is absent; the catch below swallows it,
                            // so the email-verification screen is then never started.
                            intent.putExtra("loginId", response.getString("id"))
                            intent.putExtra("type","login")
                            startActivity(intent)
                            finish()
                            Toast.makeText(this@ForgetPasswordActivity,R.string.need_otp,Toast.LENGTH_LONG).show()
                        }
                        else if( main_verification == "0" ){
                            System.out.println("ID===" + response.optString("id"))
                            sharedPref!!.setemail("email",login_mail!!)
                            login_id = response.optString("id")
                            sharedPref!!.setID("loginId",login_id)
                            val token = response.optString("token")
                            sharedPref!!.setToken("token",token)
                            sharedPref!!.setloginstatus("loginstatus","true")
                            startActivity(Intent(this@ForgetPasswordActivity,HomeActivity::class.java))
                            finish()
                        }
                        else if( main_verification == "1" ){
                            login_id = response.optString("id")
                            sharedPref!!.setID("loginId",login_id)
                            sharedPref!!.setemail("email",login_mail!!)
                            val intent = Intent(this@ForgetPasswordActivity, TFALoginActivity::class.java)
                            intent.putExtra("useremail",login_mail)
                            intent.putExtra("password",login_pswd)
                            intent.putExtra("ipAddress",ipAddress)
                            intent.putExtra("deviceToken", fcmToken)
                            intent.putExtra("loginId", response.getString("id"))
                            startActivity(intent)
                            finish()
                            Toast.makeText(this@ForgetPasswordActivity, R.string.need_otp,Toast.LENGTH_LONG).show()
                        }
                        else if(message == "Bad credentials"){
                            Toast.makeText(this@ForgetPasswordActivity,"Invalid login credentials!",Toast.LENGTH_LONG).show()
                        }
                        else if(message == "Invalid login credentials!"){
                            Toast.makeText(this@ForgetPasswordActivity,message,Toast.LENGTH_LONG).show()
                        }
                        else{
                            Toast.makeText(this@ForgetPasswordActivity,message,Toast.LENGTH_LONG).show()
                        }
                        // Runs after every branch, including those that already started another
                        // screen; when userId is missing getString throws, the catch swallows it,
                        // and the stored userid keeps its previous value.
                        val userid = response.getString("userId")
                        if(userid!=null){
                            sharedPref!!.setUserid("userid",userid)
                        }
                    } catch (e: Exception) {
                    }
                }
            },  com.android.volley.Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this@ForgetPasswordActivity)
                // Any network or HTTP error only closes the loader and shows this fixed toast;
                // nothing is retried here beyond the retry policy.
                Toast.makeText(this@ForgetPasswordActivity,"Connection in progress",Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        val user_id = sharedPref!!.getPreferenz("an_ex_t")
                        if (user_id.isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]= "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(
                                Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
                            )
                            params["kb-type"]= "android"
                        }
                    }else {
                        params["kb-type"]= "android"
                    }
                } else {
                    params["kb-type"]= "android"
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
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        val requestQueue = queue()
        requestQueue.add(jsonObjectRequest)
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, and clearing the field lets queue() build a
        // new one if it is called again.
        volleyQueue?.stop()
        volleyQueue = null
        super.onDestroy()
    }

    /**
     * The default handling runs first; only in "forgetpassword" or any other non-login mode is
     * finish also called explicitly.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(check_intent!! == "loginresponse"){
            return
        }else{
            finish()
        }

    }
}
