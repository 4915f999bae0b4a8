/*
 * Drives a two-factor setup screen. On creation it posts the stored user id and token to the
 * details endpoint, then fills a QR image, the secret text and the enable/disable labels from the
 * reply. That reply turns the server's randcode into tfastatus, which afterwards holds the action
 * the submit button will request, the opposite of the current state. Submit sends the typed code
 * with that action to the verify endpoint; both requests share one lazy Volley queue, use the same
 * header rules and post a JSON body built before queueing. Other controls mask or show the two
 * code fields, copy the secret, paste into the code field, and hand the key URI to an
 * authenticator app or its store page.
 */
package com.application.koinbazar.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_t_f_a__verification.*
import org.json.JSONObject

class TFA_VerificationActivity : AppCompatActivity() {

    /**
     * After mGetprofile's reply this holds the next action, not the current state: randcode "1"
     * ends as "disable", anything else ends as "enable". It is null until that reply arrives.
     */
    var tfastatus: String? = null
    var eye: Boolean = false
    private var authEye: Boolean = false
    /**
     * Created on first use from the application context; both requests are added to it, and
     * onDestroy cancels everything on it and stops it.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(applicationContext) }
    var email: String? = null
    /**
     * Filled from secret_code by mGetprofile and concatenated into the otpauth key URI; before the
     * reply it is null, which Kotlin string concatenation writes as "null".
     */
    var secretcode: String? = null
    var shownone: String? = null
    lateinit var sharedPref: SharedPreference
    lateinit var commonclass: Commonclass
    var message: String? = null
    var check_status: String? = null
    /**
     * Set in onCreate; pasteText reads the first clip item through it.
     */
    private var myClipboard: ClipboardManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        setContentView(R.layout.activity_t_f_a__verification)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        // Both icons start in the "off" state, matching masked fields while eye and authEye are
        // false.
        show_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
        authshow_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        check_status = intent.getStringExtra("tfachange")
        commonclass.networkCheck(this)
        shownone = intent.getStringExtra("shownone")
        // Read before the profile request so the key URI can carry the user's email.
        email = sharedPref.getuserinfo("u_email")
        // Starts the profile request at once; the QR, secret and labels keep their layout defaults
        // until its reply arrives.
        mGetprofile()

        show_btn.setOnClickListener {

            // eye tracks passwordtext only; authshow_btn keeps its own authEye.
            if (eye == false) {
                show_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                passwordtext.transformationMethod = HideReturnsTransformationMethod.getInstance();
                eye = true
            } else {
                show_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                passwordtext.transformationMethod = PasswordTransformationMethod.getInstance()
                eye = false
            }

        }

        authshow_btn.setOnClickListener {

            if (authEye == false) {
                authshow_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                secrettext.transformationMethod = HideReturnsTransformationMethod.getInstance()
                authEye = true
            } else {
                authshow_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                secrettext.transformationMethod = PasswordTransformationMethod.getInstance()
                authEye = false
            }

        }

        tfa_back.setOnClickListener {
            finish()
        }

        enable_setup.setOnClickListener {

            // Compares the value the profile reply left; while it is still null this opens the
            // phone verification screen.
            if (tfastatus == "enable") {
                commonclass.onSNACK1(barcode_scan, resources.getString(R.string.disabletfa), resources.getColor(R.color.rose))
            } else {
                startActivity(Intent(this@TFA_VerificationActivity, VerifyPhoneActivity::class.java))
            }
        }


        /////////////////////////////Open Google Authenticator when checked////////////////////////////

        close?.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // Only a change to checked opens the authenticator; mGetprofile resets close to
                // unchecked when it shows the setup views, so a later check fires this branch
                // again.
                autheticatordownload()

            }
        }
        /////////////////////Copy///////////////////////////////////
        copy.setOnClickListener {
            copyText()
        }
        paste.setOnClickListener {
            pasteText()
        }
        /////////////////////Click Submit button//////////////////*//

        submit.setOnClickListener {

            submit.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scale_down));
            var Secretext = secrettext.text.toString()

            // An empty code stops here with a snackbar; no request is made and the button stays
            // enabled.
            if (Secretext.isEmpty()) {
                commonclass.onSNACK1(barcode_scan, resources.getString(R.string.secretempty), resources.getColor(R.color.rose))
            } else {
                // Stays disabled until VerifyTFA's reply or error listener re-enables it, so
                // repeated taps cannot queue a second verify request.
                submit.isEnabled = false
                VerifyTFA()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        commonclass.networkCheck(this).register()
    }

    override fun onDestroy() {
        // Volley does not deliver callbacks for cancelled requests, so no reply can touch this
        // activity's views after destruction; stop then halts the queue's dispatch threads.
        requestQueue.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue.stop()
        commonclass.clossDialogue(this)
        super.onDestroy()
    }


    /**
     * Finishing directly gives the back key the same effect as the tfa_back arrow.
     */
    override fun onBackPressed() {
        finish();
    }

    ///////////////////////////////////Intent Google Autheticator/////////////////////////////////////

    fun isGoogleAuthenticatorInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        val packageName = "com.google.android.apps.authenticator2"
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false; the returned info itself is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * First offers the key URI to any app that handles it, and only when none does
     * (ActivityNotFoundException) opens the store page for packageName. NEW_TASK is set because
     * the caller passes the application context, which needs that flag to start an activity.
     */
    fun redirectToPlayStore(context: Context, packageName: String) {
        try {
            Log.d("autheticatordownload", 5.toString())
            val uri = Uri.parse("otpauth://totp/KoinBX" + "(" + email + ")" + "?secret=" + secretcode)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        } catch (e: ActivityNotFoundException) {
            Log.d("autheticatordownload", 6.toString())
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private fun autheticatordownload() {
        try {
            val uri = Uri.parse("otpauth://totp/KoinBX" + "(" + email + ")" + "?secret=" + secretcode)
            Log.d("autheticatordownload", 0.toString())

            if (isGoogleAuthenticatorInstalled(applicationContext)) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Pinning the package sends the URI to that app only; any exception from
                // startActivity lands in the empty catch below and nothing visible happens.
                intent.setPackage("com.google.android.apps.authenticator2")
                startActivity(intent)
                Log.d("autheticatordownload", 1.toString())
            } else {
                Log.d("autheticatordownload", 2.toString())
                redirectToPlayStore(applicationContext, "com.google.android.apps.authenticator2")

            }
        } catch (e: Exception) {
        }
    }

    fun copyText() {
        //setting text to clip data

        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the displayed secret from qraddress_text, which mGetprofile filled with the same
        // secret_code value as secretcode.
        val clipData = ClipData.newPlainText("note_copy", qraddress_text.text.toString())
        clipboard.setPrimaryClip(clipData)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()



    }

    fun pasteText() {
        //Getting data from clip data
        var secretcode = myClipboard?.primaryClip?.getItemAt(0)
        // Only the first clip item is used; with no primary clip the ?. chain yields null and that
        // null is passed to setText.
        secrettext.setText(secretcode?.text)


    }




    ///////////////////////////////GET Profile Data//////////////////////////////
    fun mGetprofile() {

         // The loader is closed again in the response, its catch and the error listener.
         commonclass.loaderViewdd(this)
         val paramObject = JSONObject()
         paramObject.put("user_id", sharedPref.getID("loginId"))
         paramObject.put("token", sharedPref.getToken("token"))
         paramObject.put("type",  "tfa")

         val requestbody = paramObject.toString()

         val url = Api.TFA_DETAILS

         // This empty object only selects the constructor; because it is non-null Volley sends a
         // POST, and getBody below replaces its content with requestbody.
         val jsonobj = JSONObject()

         val myreq = object : JsonObjectRequest(url, jsonobj, Response.Listener { response ->

             /////////////////Response Listener/////////////
             if (response != null) {
                 commonclass.clossDialogue(this)
                 try {
                     commonclass.clossDialogue(this)
                     // getJSONObject throws when message is missing or not an object; the catch
                     // then only closes the loader and leaves every view unchanged.
                     var jsonObject = response.getJSONObject("message")
                     tfastatus = jsonObject.optString("randcode")  ////Tfa Status
                     qraddress_text.setText(jsonObject.optString("secret_code"))
                     secretcode = jsonObject.optString("secret_code") //Secret TFA Code
                     Glide.with(this).load(jsonObject.optString("tfa_url")).into(barcode_scan)

                     // Example: randcode "1" becomes "enable", so the setup views are hidden, the
                     // button reads disable and tfastatus flips to "disable"; randcode "0" or an
                     // absent key ("" from optString) takes the else branch and ends as "enable".
                     if (tfastatus == "1") {

                         tfastatus = "enable"
                     } else {
                         tfastatus = "disable"
                     }
                     if (tfastatus == "enable") {

                         barcode_scan.visibility = View.GONE
                         scan.visibility = View.GONE
                         addresslay.visibility = View.GONE
                         close.visibility = View.GONE
                         submit.setText(resources.getString(R.string.btndisable))
                         enabletext.setText(resources.getString(R.string.enable))
                         enabletext.setTextColor(resources.getColor(R.color.buttonbackground))
                         tfastatus = "disable"

                     } else {

                         // Unchecking before close is shown again lets the next check reach the
                         // listener's true branch.
                         close.setChecked(false)
                         barcode_scan.visibility = View.VISIBLE
                         scan.visibility = View.VISIBLE
                         addresslay.visibility = View.VISIBLE
                         submit.setText(resources.getString(R.string.btnenable))
                         enabletext.setText(resources.getString(R.string.disable))
                         enabletext.setTextColor(resources.getColor(R.color.rose))
                         close.visibility = View.VISIBLE
                         tfastatus = "enable"
                     }

                 } catch (e: Exception) {
                     commonclass.clossDialogue(this)
                 }
             }

         }, Response.ErrorListener { error ->

             /////////////////Error Listener                    ////////////////
             commonclass.clossDialogue(this)
             Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
         }) {

             // Overrides the body so the request posts paramObject's text rather than the empty
             // jsonobj.
             override fun getBody(): ByteArray {
                 return requestbody.toByteArray(Charsets.UTF_8)
             }

             // kb-type android is sent in every case; kb-token is added only when an_jt_status
             // equals "1", using getJToken with the stored an_ex_t parsed as an integer, or 50000
             // when that value is null or empty.
             override fun getHeaders(): Map<String, String> {
                 val headers = HashMap<String, String>()
                 val lun = sharedPref.getPreferenz("an_jt_status")
                 if (lun!!.length > 0) {
                     val vcf = sharedPref.getPreferenz("an_jt_status")
                     if (vcf!!.equals("1")) {
                         val expiry = sharedPref.getPreferenz("an_ex_t")
                         if (expiry == null || expiry.isEmpty()) {
                             headers.put("kb-token", commonclass.getJToken(50000))
                             headers.put("kb-type", "android")
                         } else {
                             val expiry = sharedPref.getPreferenz("an_ex_t")

                             headers.put("kb-token", commonclass.getJToken(expiry!!.toInt()))
                             headers.put("kb-type", "android")
                         }
                     } else {
                         headers.put("kb-type", "android")
                     }
                 } else {
                     headers.put("kb-type", "android")
                 }
                 return headers
             }
         }

         // An initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
         myreq.setRetryPolicy(
             DefaultRetryPolicy(
                 0,
                 DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                 DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
             )
         )
         // One queue is shared by this activity's requests.
         val queue = requestQueue
         queue.add(myreq)

    }

    ///////////////////////////////Verify TFA//////////////////////////////
    private fun VerifyTFA() {
        // Maps the pending action to the wire value. "enable" sends status "1"; anything else
        // sends "0", including null before the profile loads.
        // Example: randcode "0" on load leaves "enable", so this sends "1".
        val statusValue = if (tfastatus == "enable") "1" else "0"
        commonclass.loaderViewdd(this)
        //////////////////Json Object/////////////////
        val paramObject = JSONObject()
        paramObject.put("user_id", sharedPref.getID("loginId"))
        paramObject.put("token", sharedPref.getToken("token"))
        // The typed code, which the submit listener has already checked is non-empty.
        paramObject.put("otp", secrettext.text.toString())
        paramObject.put("status", statusValue)

        val requestbody = paramObject.toString()

        val url = Api.VERIFY_TFA

        val jsonobj = JSONObject()

        // POST is named explicitly here; mGetprofile gets the same method implicitly from its
        // non-null request object.
        val myreq =
            object : JsonObjectRequest(Method.POST, url, jsonobj, Response.Listener { response ->
                /////////////////Response Listener/////////////
                try {
                    // Closing the loader and re-enabling submit happen only for a non-null reply;
                    // the fields below use opt calls, which return "" for missing keys.
                    if (response != null) {
                        commonclass.clossDialogue(this)
                        submit.isEnabled = true
                    }
                    var status = response.optString("status")
                    message = response.optString("message")
                    var responseCode = response.optString("responseCode")

                    if (status.equals("1")) {
                            // getString throws when tfastatus is absent; the empty catch then
                            // leaves the screen open with the loader closed and the button
                            // enabled.
                            var tfastatuschanges = response.getString("tfastatus")

                            // With "0" the profile is fetched again and finish is called, but
                            // control still continues into the lines below, which run for every
                            // status "1" reply.
                            if (tfastatuschanges.equals("0")) {

                                mGetprofile()
                                passwordtext.text.clear()
                                secrettext.text.clear()
                                tfastatus = "disable"
                                finish()
                            }

                        if (tfastatuschanges.equals("1")) {

                            mGetprofile()

                        }
                            // These view updates and the toast run for any tfastatus value before
                            // finish closes the screen; any profile request still pending is
                            // cancelled in onDestroy.
                            tfastatus = "disable"
                            passwordtext.text.clear()
                            secrettext.text.clear()
                            barcode_scan.visibility = View.GONE
                            scan.visibility = View.GONE
                            copy.visibility = View.GONE
                            addresslay.visibility = View.GONE
                            submit.setText(resources.getString(R.string.btndisable))
                            enabletext.setText("Enabled")
                            enabletext.setTextColor(resources.getColor(R.color.buttonbackground))

                            Toast.makeText(this@TFA_VerificationActivity, message , Toast.LENGTH_LONG).show()

                            finish()

                    } else {
                        // Any status other than "1" shows the server message and keeps the screen
                        // open, with the button already re-enabled above.
                        commonclass.onSNACK1(barcode_scan, message.toString(), resources.getColor(R.color.rose))

                    }

                } catch (e: Exception) {

                }
            }, Response.ErrorListener { error ->
                commonclass.clossDialogue(this)
                // Pairs with the disable in the submit listener, so a failed request still allows
                // another attempt.
                submit.isEnabled = true
            }) {

                override fun getBody(): ByteArray {
                    return requestbody.toByteArray(Charsets.UTF_8)
                }

                // Follows the same header rules as the profile request.
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    val lun = sharedPref.getPreferenz("an_jt_status")
                    if (lun!!.length > 0) {
                        val vcf = sharedPref.getPreferenz("an_jt_status")
                        if (vcf!!.equals("1")) {
                            val expiry = sharedPref.getPreferenz("an_ex_t")
                            if (expiry == null || expiry.isEmpty()) {
                                headers.put("kb-token", commonclass.getJToken(50000))
                                headers.put("kb-type", "android")
                            } else {
                                val expiry = sharedPref.getPreferenz("an_ex_t")

                                headers.put("kb-token", commonclass.getJToken(expiry!!.toInt()))
                                headers.put("kb-type", "android")
                            }
                        } else {
                            headers.put("kb-type", "android")
                        }
                    } else {
                        headers.put("kb-type", "android")
                    }
                    return headers
                }
            }

        // Uses the same 0 ms initial timeout policy as the profile request.
        myreq.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val queue = requestQueue
        queue.add(myreq)
    }

}
