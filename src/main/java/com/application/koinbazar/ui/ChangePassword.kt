/*
 * Lets a signed-in user change their password: onCreate wires the visibility toggles, the update
 * button and the back button, then fetches an optional notes banner. The update button checks the
 * three fields in a fixed order and calls changePassword only when every check passes.
 * changePassword posts a JSON body through a Volley queue kept in requestQueue. The click handler
 * copies the field texts into oldpassword and new_pasword before changePassword reads them, so
 * that order must hold. A successful change clears the login status and the stored pin, then sends
 * the user to LoginActivity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import kotlinx.android.synthetic.main.activity_change_password.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePassword : AppCompatActivity() {


    /**
     * Each eye flag records whether its field currently shows plain text; all start false, so the
     * first tap on a toggle reveals that field.
     */
    var neweye=false
    var coneye=false
    var oldeye=false
    var sharedPreference: SharedPreference?=null
    var commonclass: Commonclass?=null
    var userid:String?=null
    /**
     * Filled by the update click handler from the text fields; changePassword reads the old and
     * new values from these fields rather than from the views.
     */
    var new_pasword:String =""
    var confirm_pasword:String=""
    var oldpassword:String=""
    /**
     * Created on the first change attempt, then stopped and cleared in onDestroy.
     */
    private var requestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_change_password)

        sharedPreference= SharedPreference(this)
        commonclass= Commonclass()
        commonclass!!.networkCheck(this)
        showPassword()
        // When the stored user id is null or empty, userid gets a fixed value; otherwise it is
        // read again from preferences.
        val oneurserid = sharedPreference!!.getUserid("userid")
        if (oneurserid.isNullOrEmpty())
        {
            userid="12345"
        }
        else
        {
            userid= sharedPreference!!.getUserid("userid")
        }
        /**
         * change password onclickbutton
         */
        update_pasword.setOnClickListener {
                // Checks stop at the first failure, in this order: old empty, new empty, new
                // invalid or shorter than 8 characters, confirm empty, then mismatch. For example,
                // old "a" with new "abc" fails the length test and shows the not-valid message
                // without the confirm field being examined.
                new_pasword=new_pswd_edt.text.toString()
                confirm_pasword=reset_confirm_edt.text.toString()

            oldpassword=old_pswd_edt.text.toString()

            if (oldpassword.isEmpty())
            {
                commonclass!!.onSNACK1(old_pass_txt,getString(R.string.oldpassworderror) ,resources.getColor(R.color.rose))
            }
            else if (new_pasword.isEmpty())
            {
                commonclass!!.onSNACK1(old_pass_txt,getString(R.string.newpass_error) ,resources.getColor(R.color.rose))
            }
            else if (commonclass!!.isValidPassword(new_pswd_edt.text.toString()) && new_pswd_edt.length()>=8)
            {
                if (confirm_pasword.isEmpty())
                {
                    commonclass!!.onSNACK1(old_pass_txt,getString(R.string.conpass_error) ,resources.getColor(R.color.rose))
                }
                else
                {
                    // Only this branch sends the request; equals compares the exact strings, so a
                    // trailing space makes them differ.
                    if (new_pasword.equals(confirm_pasword))
                    {
                       changePassword()
                    }
                    else
                    {
                        commonclass!!.onSNACK1(old_pass_txt,getString(R.string.passnotmatch) ,resources.getColor(R.color.rose))
                    }
                }
            }
            else
            {
                commonclass!!.onSNACK1(old_pswd_edt,getString(R.string.newpass_notvalid) ,resources.getColor(R.color.rose))
            }
        }



        reset_back.setOnClickListener()
        {
            finish()
        }
        // The notes request runs on every creation, whether or not the user ever presses update.
        notes_Api()
    }

    /**
     * notes API for withdraw
     */
    private fun notes_Api() {
        // Stays 0 unless the stored "an_ex_t" preference is non-empty, in which case it is parsed
        // as an Int.
        var an_ex_t: Int? =0
        if (sharedPreference!!.getPreferenz("an_ex_t").isNullOrEmpty())
        {
        }
        else
        {
            an_ex_t = sharedPreference!!.getPreferenz("an_ex_t")!!.toInt()
        }
        // Sent through Retrofit with an empty argument; the response fills the notes banner above
        // the form.
        val responseBodyCall: Call<ResponseBody> = Commonclass().userModal()!!.withdrawNotes("")
        responseBodyCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful())
                {
                    // Any parse problem, such as a null body, non-JSON text or a missing data
                    // object, is caught and ignored, leaving the banner as it was.
                    try {
                        val jsonObject = JSONObject(response.body()?.string()!!)
                        val status: String? = jsonObject.optString("status")

                        // Status "1" with non-empty withdraw_block_content shows the banner,
                        // status "1" with empty content leaves the layout's visibility unchanged,
                        // and any other status hides it.
                        if (status=="1") {
                            val data: JSONObject? = jsonObject.optJSONObject("data")
                            val withdraw_block_content: String? = data!!.optString("withdraw_block_content")

                            if (withdraw_block_content!!.length>0)
                            {
                                change_notes_lay.visibility= View.VISIBLE
                                change_notes.text= withdraw_block_content
                            }
                        }
                        else
                        {
                            change_notes_lay.visibility= View.GONE
                        }

                    }
                    catch (e:Exception)
                    {
                    }
                }
            }

            // A network failure is ignored too, so the banner keeps its layout default.
            override fun onFailure(call: Call<ResponseBody>, t:Throwable) {
            }
        })

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatcher threads when the activity goes away; nulling it
        // means a new instance builds its own queue on its first attempt.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // register is called on the object networkCheck returns each time the activity resumes,
        // whereas onCreate calls networkCheck without registering.
        commonclass!!.networkCheck(this).register()
    }


    /*
    *
    * Show the password into edittext
    */


    fun showPassword()
    {
        // All three toggles follow one pattern: HideReturnsTransformationMethod shows the text
        // plainly, PasswordTransformationMethod masks it, and the icon swaps to match.
        oldshow_btn.setOnClickListener {
            if (!oldeye)
            {
                oldshow_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                old_pswd_edt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                oldeye = true
            }
            else
            {
                oldshow_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                old_pswd_edt.transformationMethod = PasswordTransformationMethod.getInstance()
                oldeye = false
            }
        }

        newshow_btn.setOnClickListener {
            if (!neweye)
            {
                newshow_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                new_pswd_edt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                neweye = true
            }
            else
            {
                newshow_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                new_pswd_edt.transformationMethod = PasswordTransformationMethod.getInstance()
                neweye = false
            }
        }

        confirmshow_btn.setOnClickListener {
            if (!coneye)
            {
                confirmshow_btn.setImageResource(R.drawable.ic_visibility_black_24dp)
                reset_confirm_edt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                coneye = true
            }
            else
            {
                confirmshow_btn.setImageResource(R.drawable.ic_visibility_off_black_24dp)
                reset_confirm_edt.transformationMethod = PasswordTransformationMethod.getInstance()
                coneye = false
            }
        }
    }

    /**
     * Change Password Api
     */
    fun changePassword()
    {
        // The loader shown here is closed in the success listener, in its catch block and in the
        // error listener.
        commonclass!!.loaderViewdd(this)
        val jsonObject = JSONObject()
        jsonObject.put("deviceType","android")
        // user_id and token come from the "loginId" and "token" preference keys, not from the
        // userid field.
        jsonObject.put("user_id",sharedPreference!!.getID("loginId"))
        jsonObject.put("token",sharedPreference!!.getToken("token"))
        jsonObject.put("currentpassword",oldpassword)//old Password
        jsonObject.put("password",new_pasword)
        // cpassword carries new_pasword, which the click handler has already checked equal to the
        // confirm field.
        jsonObject.put("cpassword",new_pasword)

        val jsonObjectss= jsonObject.toString()
        // The request is built with an empty JSONObject, but getBody is overridden below, so the
        // server receives jsonObjectss instead.
        val volleyRequest = object : JsonObjectRequest(Api.CHANGE_PASWORD, JSONObject(),
            com.android.volley.Response.Listener<JSONObject> { response ->
            if (response!= null)
            {
                // The loader is closed here only when response is non-null.
                commonclass!!.clossDialogue(this@ChangePassword)

                try {
                    val status = response!!.optString("status")
                    val message = response!!.optString("message")
                    if (status=="1")
                    {
                        // On status "1", the login status is set to "false" and the stored "pin"
                        // removed before LoginActivity starts; finish drops this screen from the
                        // back stack.
                        sharedPreference!!.setloginstatus("loginstatus","false")
                        sharedPreference!!.editor.remove("pin").apply()
                        Toast.makeText(this@ChangePassword, R.string.passwordchanged_successfully, Toast.LENGTH_LONG).show()
                        val intent = Intent(this@ChangePassword, LoginActivity::class.java)
                        startActivity(intent)
                        finish()

                    }
                    else if (status == "0")
                    {
                        // Status "0" and any other status both show the server's message in the
                        // same snackbar.
                        commonclass!!.onSNACK1(old_pass_txt, message, resources.getColor(R.color.rose))
                    }
                    else
                    {
                        commonclass!!.onSNACK1(old_pass_txt, message, resources.getColor(R.color.rose))
                    }
                }
                catch (e:Exception)
                {
                    commonclass!!.clossDialogue(this@ChangePassword)
                }
            }
        },
            com.android.volley.Response.ErrorListener {
                // Any Volley error, including a timeout or an HTTP error code, closes the loader
                // and shows a toast.
                commonclass!!.clossDialogue(this@ChangePassword)
                Toast.makeText(this@ChangePassword, "Connection in progress", Toast.LENGTH_LONG).show()
            }) {
            // Send the prepared JSON string as the request body
            override fun getBody(): ByteArray {
                return jsonObjectss.toByteArray()
            }
        }
        // The initial timeout is 0 ms, combined with Volley's default retry count and backoff
        // multiplier.
        volleyRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Every change attempt reuses one request queue, created on the first attempt.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        requestQueue!!.add(volleyRequest)

    }
}
