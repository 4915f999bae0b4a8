/*
 * Runs the identity-verification screen and the AML questionnaire that can follow it. onCreate
 * builds two dialogs and asks the server for the current status. A status of "1" lets the start
 * button fetch SDK credentials, which new_method passes to the HyperKyc launcher. Unless the user
 * cancels, the launcher result is packed into JSON and posted back; if the stored u_aml_status is
 * "0", the profile request then fills three spinners and opens the AML form under the PEP notice.
 * Submitting the form posts the choices and closes the screen through backClick, and the callbacks
 * share state through the activity's fields rather than parameters.
 */
package com.application.koinbazar.ui

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cafe.adriel.kbus.KBus

import co.belrabex.hyperkyc.HyperKyc
import co.belrabex.hyperkyc.data.models.HyperKycConfig

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.HyperInitresponse
import com.application.koinbazar.model.Hyperresponse
import com.application.koinbazar.model.KYCModel
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_support.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as RetrofitResponse

/**
 * The network callbacks below update views and fields directly, relying on Retrofit's enqueue and
 * Volley delivering results on the Android main thread. Fields that hold dialog views stay null
 * until showAMLDialog and showDialogPep have run.
 */
class SupportActivity : AppCompatActivity() {
    var text:TextView?=null
    /**
     * Holds the label text of the checked PEP radio button, which submitAMLForm sends as
     * pep_position; the empty string means no choice yet, and the submit check rejects it.
     */
    var selected_radio:String=""
    var dialog_pep: Dialog? = null
    var image_close:ImageView?=null
    var radioGroup1:RadioGroup?=null
    var btn_gotit:Button?=null
    var sub_dialog: Button? = null
    /**
     * One object for the life of the activity; each SDK result rewrites its eight image keys, then
     * nests it into the payload as image_details.
     */
    val jsonObject_details = JSONObject()
    var poi_imageUrl:String?=""
    var poi_imageHash:String?=""
    var poa_frontImageUrl:String?=""
    var poa_frontImageHash:String?=""
    var poa_backImageUrl:String?=""
    var poa_backImageHash:String?=""
    var face_imageUrl:String?=""
    var face_imageHash:String?=""
    var img_info:TextView?=null
    var switchPep:Switch?=null
    var ex_ms = 0
    var count = 0
    var check_cb:CheckBox?=null
    var txt_check:TextView?=null
    var txt_pep_description:TextView? = null
    var occupation_sp:Spinner?=null
    /**
     * Filled by belrabex_initialize_api from the server reply and handed to new_method;
     * transactionId is read again when the result is reported.
     */
    var accessToken:String?=""
    var workflowId:String?=""
    var transactionId:String?=""
    var appId:String?=""
    var appKey:String?=""
    var backClick:String="1"
    /**
     * Shared by the status call, the result call and the start button: "1" lets a verification
     * start, and the default "0" blocks it until a server reply sets otherwise.
     */
    var kycStatus:String="0"
    var kycVerifiedText:String = ""
    var aml_status:String = ""

    /**
     * Each holds the text of the chosen spinner entry, or the placeholder at index 0 until the
     * user picks another entry.
     */
    var selected_occupation: String? = ""
    var selected_sourceoffund: String? = ""
    var sourceoffund_sp:Spinner?=null
    var incomerange_sp:Spinner?=null
    var indian_auto_kyc = ""
    /**
     * The AML form, built by showAMLDialog and shown only from mGetprofile's callback.
     */
    var dialog: Dialog? = null
    var selected_income: String? = ""

    /**
     * Rebuilt by mGetprofile as a placeholder followed by the server's items; the spinner
     * listeners index into them by position.
     */
    var occupation_list: ArrayList<String> = ArrayList()
    var source_list: ArrayList<String> = ArrayList()
    var income_range_list: ArrayList<String> = ArrayList()
    var commonclass: Commonclass?=null
    var sharedPref: SharedPreference?=null
    /**
     * Builds the dialogs, starts the asynchronous status request, then wires the click handlers,
     * which are therefore attached before the status reply arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.activity_support)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        // Both dialogs must exist before the listeners below, because building them assigns
        // img_info, btn_gotit, image_close, sub_dialog and radioGroup1; a !! on any of these would
        // throw while it is still null.
        showAMLDialog()
        showDialogPep()
        // Until this reply sets kycStatus, it stays "0", so an early tap on start shows the
        // under-verification snackbar.
        belrabexStatusCall()



        start_verify_belrabex.setOnClickListener {
            // Only "1" starts a new verification. Hiding the button first keeps it from being
            // tapped again while the request runs; the error paths in belrabex_initialize_api show
            // it again.
            if (kycStatus == "1"){
                start_verify_belrabex.visibility = View.GONE
                belrabex_rej_reason.visibility = View.GONE
                start_verify_belrabex.isClickable = true
                belrabex_initialize_api()
            }else{
                commonclass!!.onSNACK1(start_verify_belrabex,"Your KYC is under Verification",resources.getColor(R.color.rose))
            }
        }

        sett_head.setOnClickListener {
            backClick()
        }
        img_info!!.setOnClickListener {
            dialog_pep!!.show()
        }

        btn_gotit!!.setOnClickListener {
            dialog_pep!!.dismiss()
        }
        image_close!!.setOnClickListener {
            dialog_pep!!.dismiss()
        }

        // Checks run in a fixed order and stop at the first failure, so only one toast shows per
        // tap. The three spinner checks compare against the placeholders that mGetprofile puts at
        // index 0, and the last check needs the declaration checkbox ticked.
        sub_dialog!!.setOnClickListener {
            if (selected_occupation == "Select Occupation") {
                Toast.makeText(this,"Please Select Occupation",Toast.LENGTH_SHORT).show()
            }else if (selected_sourceoffund == "Select Source of Fund" ) {
                Toast.makeText(this,"Please Select Source of Fund",Toast.LENGTH_SHORT).show()
            }else if (selected_income == "Select Income Range" ) {
                Toast.makeText(this,"Please Select Income Range",Toast.LENGTH_SHORT).show()
            }else if (selected_radio == "") {
                Toast.makeText(this,"Please Choose PEP(Politically Exposed Person)",Toast.LENGTH_SHORT).show()
            }else if(!check_cb!!.isChecked){
                Toast.makeText(this,"Kindly Accept Declaration Form",Toast.LENGTH_SHORT).show()
            }else{
                submitAMLForm()
            }

        }

        // group.findViewById(checkedId) looks up the button that became checked; its visible
        // label, not its id, becomes selected_radio.
        radioGroup1!!.setOnCheckedChangeListener({ group, checkedId ->
            val radio: RadioButton = group.findViewById(checkedId)
            selected_radio = radio.text.toString()
        })

    }

    /**
     * Registered in a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires. The callback first colours belrabex_rej_reason by result
     * status, then either restores the start UI or forwards the result to the server.
     */
    val hyperKycLauncher = registerForActivityResult(
        HyperKyc.Contract()){
            // Colours only: auto_approved is green, error and auto_declined are red, needs_review
            // and user_cancelled use the primary colour, and any other status leaves the colour
            // unchanged.
            when(it.status){
                "auto_approved" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.green))
                }
                "error" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.red))
                }
                "needs_review" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                }

                "auto_declined" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.red))
                }
                "user_cancelled" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                }
                else -> {

                }
            }
            // user_cancelled sends nothing to the server; it brings back the start button, the
            // cancel message and the info views so the user can begin again. Every other status,
            // including unknown ones, goes to belraBexResultApi.
            when(it.status){
                "user_cancelled" -> {
                    belrabex_rej_reason.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    start_verify_belrabex.visibility = View.VISIBLE
                    belrabex_rej_reason.visibility = View.VISIBLE
                    belrabex_rej_reason.text = getString(R.string.hyper_user_cancelled)
                    non_info_.visibility = View.VISIBLE
                    kyc_title_.visibility = View.VISIBLE
                }
                else -> {
                    val status = it.status
                    // This local value shadows the field of the same name. The field, set in
                    // belrabex_initialize_api, is what belraBexResultApi sends.
                    val transactionId = it.transactionId
                    val details = it.details
                    val jsonObjectResult = JSONObject()
                    // details must be the text of a JSON object, or JSONObject throws
                    // JSONException. It is nested as an object, giving a payload such as
                    // {"status":"auto_approved","transactionId":…,"details":{…},"image_details":{…}}.
                    val jsonObject = JSONObject(details)
                    jsonObjectResult.put("status",status)
                    jsonObjectResult.put("transactionId",transactionId)
                    jsonObjectResult.put("details",jsonObject)
                    jsonObject_details.put("poi_imageUrl",poi_imageUrl)
                    jsonObject_details.put("poi_imageHash",poi_imageHash)
                    jsonObject_details.put("poa_frontImageUrl",poa_frontImageUrl)
                    jsonObject_details.put("poa_frontImageHash",poa_frontImageHash)
                    jsonObject_details.put("poa_backImageUrl",poa_backImageUrl)
                    jsonObject_details.put("poa_backImageHash",poa_backImageHash)
                    jsonObject_details.put("face_imageUrl",face_imageUrl)
                    jsonObject_details.put("face_imageHash",face_imageHash)
                    jsonObject_details.put("face_imageUrl",face_imageUrl)
                    jsonObject_details.put("face_imageHash",face_imageHash)
                    // Because jsonObject_details is reused, put replaces the same keys on each
                    // result instead of adding new ones.
                    jsonObjectResult.put("image_details",jsonObject_details)
                    val jsonObjectString = jsonObjectResult.toString()
                    belraBexResultApi(jsonObjectString)
                }
            }
    }

    /**
     * Wraps the five credentials into a HyperKycConfig and starts the launcher, whose result
     * arrives in hyperKycLauncher's callback.
     */
    fun new_method(accessToken:String,workflowId:String,transactionId:String,appId:String,appKey:String){
        // Runs on the main dispatcher, the same thread as the Retrofit callback that calls this;
        // the scope has its own SupervisorJob and is not cancelled with the activity.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            val config = HyperKycConfig(
                appId = appId,
                appKey = appKey,
                workflowId = workflowId,
                transactionId = transactionId
            )
            hyperKycLauncher.launch(config)
        }

    }

    /**
     * Reports the SDK result and applies the server's verdict. The info views are hidden while the
     * loader shows; a success reply re-shows the title and sets kycStatus, and a "0" u_aml_status
     * leads on to the AML form through mGetprofile.
     */
    private fun belraBexResultApi(jsonObject:String) {
        commonclass!!.loaderViewdd(this@SupportActivity)
        non_info_.visibility = View.GONE
        kyc_title_.visibility = View.GONE

        // Picks the number passed to getJToken: 50000 when the an_ex_t preference is null or
        // empty, otherwise that preference parsed with toInt, which throws NumberFormatException
        // on a non-integer. A stored "3600", for example, gives 3600. The same choice repeats in
        // the other three requests and in mGetprofile's headers.
        val preferenz = sharedPref!!.getPreferenz("an_ex_t")
        var auth_token = 0
        if (preferenz.isNullOrEmpty()) {
            auth_token = 50000
        } else {
            val preferenz = sharedPref!!.getPreferenz("an_ex_t")
            auth_token = preferenz!!.toInt()
        }

        val apis = Commonclass().userModal()
        val anToken = commonclass!!.getJToken(auth_token)
        val userId = sharedPref!!.getID("loginId")!!
        // Requires belrabex_initialize_api to have stored a transactionId first; the !! throws
        // if it is still null.
        val transactionId = this.transactionId!!
        apis!!.hyperStatusChange(anToken,"android",userId,transactionId,jsonObject, "android").enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: RetrofitResponse<ResponseBody>) {
                if(response.isSuccessful) {
                    try {
                        commonclass!!.clossDialogue(this@SupportActivity)
                        // body()?.string()!! throws on a null body, and the catch then only closes
                        // the loader. string() consumes the body, so it can be read just once.
                        val output: String = response.body()?.string()!!
                        val lay_data = JSONObject(output!!)
                        Log.d("belraBexResultApi",lay_data.toString())
                        val layStatus = lay_data.optString("status")
                        val msg = lay_data.optString("message")
                        // A later tap on start_verify_belrabex uses this value. "1" shows the
                        // reason in red with the start button so verification can be retried; any
                        // other value, including "" when the key is missing, takes the else branch
                        // and shows the reason in green.
                        kycStatus = lay_data.optString("kycStatus")
                        kyc_title_.visibility = View.VISIBLE
                        if (kycStatus=="1") {
                            start_verify_belrabex.visibility = View.VISIBLE
                            belrabex_rej_reason.visibility = View.VISIBLE
                            belrabex_rej_reason.text = msg
                            non_info_.visibility = View.VISIBLE
                            belrabex_rej_reason.setTextColor(ContextCompat.getColor(this@SupportActivity, R.color.red))
                        }else{
                            backClick = "1"
                            // toString() on a null result gives the text "null", which is not "0"
                            // and so skips the profile request. Only "0" fetches the profile, and
                            // the profile callback opens the AML form.
                            aml_status = sharedPref!!.getuserinfo("u_aml_status").toString()
                            if (aml_status == "0"){
                                mGetprofile()
                            }
                            non_info_.visibility = View.GONE
                            start_verify_belrabex.visibility = View.GONE
                            belrabex_rej_reason.visibility = View.VISIBLE
                            belrabex_rej_reason.text = msg
                            belrabex_rej_reason.setTextColor(ContextCompat.getColor(this@SupportActivity, R.color.green))

                        }
                    } catch (mE: Exception) {
                        commonclass!!.clossDialogue(this@SupportActivity)
                    }
                } else {
                    requestFailed()
                }
            }

            // A transport failure only closes the loader; no message shows, and non_info_ and
            // kyc_title_ stay hidden as set before the call.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                commonclass!!.clossDialogue(this@SupportActivity)
            }

        })
    }


    /**
     * Loads the current verification state when the screen opens. It sets kycStatus, the start
     * button's visibility, the reason text and colour, and the reference image, with every view
     * change made inside one try block.
     */
    private fun belrabexStatusCall() {
        commonclass!!.loaderViewdd(this@SupportActivity)
        val preferenz = sharedPref!!.getPreferenz("an_ex_t")
        var auth_token = 0
        if (preferenz.isNullOrEmpty()) {
            auth_token = 50000
        } else {
            val preferenz = sharedPref!!.getPreferenz("an_ex_t")
            auth_token = preferenz!!.toInt()
        }

        val apis = Commonclass().userModal()
        val anToken = commonclass!!.getJToken(auth_token)
        val userId = sharedPref!!.getID("loginId")!!
        apis!!.belrabexStatusCall(anToken,"android",userId,"Android").enqueue(object :
            Callback<Hyperresponse> {
            override fun onResponse(call: Call<Hyperresponse>, response: RetrofitResponse<Hyperresponse>) {
                if (response.isSuccessful) {
                    try {
                        commonclass!!.clossDialogue(this@SupportActivity)
                        val lay_data = response.body()
                        Log.d("belrabexStatusCall",lay_data.toString())
                        // status!! here and hyper_ref_image!! below throw into the empty catch
                        // when the values are absent; the loader is already closed, and any views
                        // updated before the throw keep their new state.
                        val layStatus = lay_data!!.status!!
                        val msg = lay_data.message
                        // When status is true, the server's kycStatus decides the button: "1"
                        // shows start_verify_belrabex beside the message, and any other value
                        // hides it.
                        if (layStatus) {
                            kycStatus = lay_data.kycStatus.toString()
                            if (kycStatus=="1") {
                                start_verify_belrabex.visibility = View.VISIBLE
                                belrabex_rej_reason.visibility = View.VISIBLE
                                belrabex_rej_reason.text = msg
                                non_info_.visibility = View.VISIBLE
                            }else{
                                non_info_.visibility = View.GONE
                                start_verify_belrabex.visibility = View.GONE
                                belrabex_rej_reason.visibility = View.VISIBLE
                                belrabex_rej_reason.text = msg
                            }
                            // The colour comes from the locally stored u_kycVerifiedText, not from
                            // this reply: "Rejected" gives red, while "Pending" and anything else
                            // give the primary colour. A null preference throws into the empty
                            // catch and skips the image load.
                            kycVerifiedText = sharedPref!!.getuserinfo("u_kycVerifiedText")!!
                            if (kycVerifiedText=="Pending"){
                                belrabex_rej_reason.setTextColor(ContextCompat.getColor(this@SupportActivity, R.color.colorPrimary))
                            }else if (kycVerifiedText=="Rejected"){
                                belrabex_rej_reason.setTextColor(ContextCompat.getColor(this@SupportActivity, R.color.red))
                            }else{
                                belrabex_rej_reason.setTextColor(ContextCompat.getColor(this@SupportActivity, R.color.colorPrimary))
                            }
                        }else{
                            // When status is false, kycStatus keeps its earlier value ("0" on a
                            // fresh screen), so taps on start keep showing the under-verification
                            // snackbar.
                            start_verify_belrabex.visibility = View.GONE
                            belrabex_rej_reason.visibility = View.VISIBLE
                            belrabex_rej_reason.text = msg
                            if (msg == "We have already processed your application."){
                                backClick = "1"
                            }
                        }
                        // An empty or null message hides both the reason and the title, overriding
                        // any visibility set above.
                        if (msg.isNullOrEmpty()){
                            belrabex_rej_reason.visibility = View.GONE
                            kyc_title_.visibility = View.GONE
                        }
                        // Glide is given the application context, so the load is not bound to this
                        // activity's lifecycle; an empty string skips the load.
                        val hyper_ref_image = lay_data!!.hyper_ref_image!!
                        if (hyper_ref_image.isNotEmpty()) {
                            Glide.with(applicationContext).load(hyper_ref_image).into(non_kyc_image_)
                        }
                    } catch (mE: Exception) {
                    }
                } else {
                    requestFailed()
                }
            }

            override fun onFailure(call: Call<Hyperresponse>, t: Throwable) {
                requestFailed()
            }

        })
    }

    /**
     * Reached only from the start button while kycStatus is "1". On success the five credentials
     * are stored and handed to new_method. A refused status toasts the server message and leaves
     * the button hidden, while every error path shows the button again and reports the failure.
     */
    private fun belrabex_initialize_api() {
        commonclass!!.loaderViewdd(this@SupportActivity)
        val preferenz = sharedPref!!.getPreferenz("an_ex_t")
        var auth_token = 0
        if (preferenz.isNullOrEmpty()) {
            auth_token = 50000
        } else {
            val preferenz = sharedPref!!.getPreferenz("an_ex_t")
            auth_token = preferenz!!.toInt()
        }

        val apis = Commonclass().userModal()
        val anToken = commonclass!!.getJToken(auth_token)
        val userId = sharedPref!!.getID("loginId")!!
        apis!!.belrabexPro(anToken,"android",userId,"Android").enqueue(object :
            Callback<HyperInitresponse> {
            override fun onResponse(call: Call<HyperInitresponse>, response: RetrofitResponse<HyperInitresponse>) {
                if (response.isSuccessful) {
                    try {
                        val lay_data = response.body()!!
                        val layStatus = lay_data.status
                        val msg = lay_data.message
                        commonclass!!.clossDialogue(this@SupportActivity)
                        // Each of the five values must be non-null. A missing one throws at its
                        // !!, and the catch restores the button and calls requestFailed.
                        if (layStatus!!) {
                            val dd = lay_data.data!!
                             accessToken = dd.accessToken
                             workflowId = dd.workflowId
                             transactionId = dd.transactionId
                             appId = dd.appId
                             appKey = dd.appKey
                            new_method(accessToken!!,workflowId!!,transactionId!!,appId!!,appKey!!)
                        }else{
                            Toast.makeText(this@SupportActivity, msg, Toast.LENGTH_SHORT).show()
                        }
                    } catch (mE: Exception) {
                        start_verify_belrabex.visibility = View.VISIBLE
                        requestFailed()
                    }
                } else {
                    start_verify_belrabex.visibility = View.VISIBLE
                    requestFailed()
                }
            }

            override fun onFailure(call: Call<HyperInitresponse>, t: Throwable) {
                start_verify_belrabex.visibility = View.VISIBLE
                requestFailed()
            }

        })
    }
    /**
     * Called only after the submit checks pass, so no spinner value is a placeholder and
     * selected_radio is set. Whatever status comes back, the server's message is toasted and
     * backClick closes the screen, but only status "1" dismisses the AML dialog first. A non-2xx
     * reply, a transport failure or a parse error changes nothing, and the form stays open.
     */
    private fun submitAMLForm(){
        val preferenz = sharedPref!!.getPreferenz("an_ex_t")
        var auth_token = 0
        if (preferenz.isNullOrEmpty()) {
            auth_token = 50000
        } else {
            val preferenz = sharedPref!!.getPreferenz("an_ex_t")
            auth_token = preferenz!!.toInt()
        }

        val apis = Commonclass().userModal()
        val anToken = commonclass!!.getJToken(auth_token)
        val userId = sharedPref!!.getID("loginId")!!
        // Needs a stored login id and token; either !! throws if the value is null.
        val token = sharedPref!!.getToken("token")!!
        val occupation = selected_occupation!!
        val source = selected_sourceoffund!!
        val income_range = selected_income!!
        val pep_position = selected_radio
        // The consent flag is fixed at "1" because this method is only reached with check_cb
        // ticked.
        val aml_consent = "1"

        apis!!.userKycAML(anToken,"android",userId,token,occupation,source,income_range,pep_position,aml_consent)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: RetrofitResponse<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            val output: String = response.body()?.string()!!
                            val lay_data = JSONObject(output!!)
                            val lay_message = lay_data.getString("message")
                            val lay_status = lay_data.getString("status")
                            if (lay_status=="1"){
                                dialog!!.dismiss()
                            }
                            Toast.makeText(this@SupportActivity, lay_message, Toast.LENGTH_SHORT).show()
                            backClick = "1"
                            // backClick runs for any parsed reply, even one whose status is not
                            // "1", so the screen closes either way.
                            backClick()
                        } catch (mE: Exception) {
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

            })

    }

    /**
     * Binds occupation_list to its spinner after mGetprofile has filled it. selected_occupation is
     * set to index 0, the placeholder, so the submit check blocks until the user picks an item. On
     * an empty list the [0] read throws after the adapter is set, and the empty catch skips the
     * listener.
     */
    fun loadOccupationSpinnerData() {
        try {
            val sp_adapter =
                ArrayAdapter(
                    this,
                    R.layout.aml_spinner_text,
                    R.id.tv_spinner,
                    occupation_list!!
                )

            sp_adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            occupation_sp!!.adapter = sp_adapter
            selected_occupation = occupation_list!![0]
            occupation_sp!!.onItemSelectedListener = SpinnerOccupationListener()

        } catch (e: Exception) {
        }
    }
    /**
     * Keeps selected_occupation equal to the entry at the chosen position; positions match list
     * indexes because the adapter wraps the same list. onItemClick and onNothingSelected are
     * empty, so clearing the selection keeps the last value.
     */
    inner class SpinnerOccupationListener : AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {

            occupation_sp!!.setSelection(position)
            selected_occupation = occupation_list!![position]


        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }

    /**
     * Does for source_list and sourceoffund_sp what loadOccupationSpinnerData does for
     * occupations, with "Select Source of Fund" as the initial value.
     */
    fun loadFundSpinnerData() {
        try {
            val sp_adapter =
                ArrayAdapter(
                    this,
                    R.layout.aml_spinner_text,
                    R.id.tv_spinner,
                    source_list!!
                )

            sp_adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            sourceoffund_sp!!.adapter = sp_adapter
            selected_sourceoffund = source_list!![0]
            sourceoffund_sp!!.onItemSelectedListener = SpinnerFundListener()

        } catch (e: Exception) {
        }
    }
    /**
     * Writes the chosen source-of-fund entry into selected_sourceoffund by position, the same way
     * SpinnerOccupationListener does.
     */
    inner class SpinnerFundListener : AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            sourceoffund_sp!!.setSelection(position)
            selected_sourceoffund = source_list!![position]
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }

    /**
     * Does for income_range_list and incomerange_sp what loadOccupationSpinnerData does for
     * occupations, with "Select Income Range" as the initial value.
     */
    fun loadIncomeSpinnerData() {
        try {
            val sp_adapter =
                ArrayAdapter(
                    this,
                    R.layout.aml_spinner_text,
                    R.id.tv_spinner,
                    income_range_list!!
                )

            sp_adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            incomerange_sp!!.adapter = sp_adapter
            selected_income = income_range_list!![0]
            incomerange_sp!!.onItemSelectedListener = SpinnerIncomeListener()

        } catch (e: Exception) {
        }
    }
    /**
     * Writes the chosen income entry into selected_income by position.
     */
    inner class SpinnerIncomeListener : AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            incomerange_sp!!.setSelection(position)
            selected_income = income_range_list!![position]
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }


    /**
     * A Volley POST for the profile, called from belraBexResultApi when u_aml_status is "0". Only
     * status "1" with a data.detail object changes anything: it rebuilds the lists, sets the
     * consent and PEP texts, rebinds the spinners and may open both dialogs. Any other status, a
     * null response, a network error or a parse exception is ignored without a message.
     */
    @Throws(JSONException::class)
    fun mGetprofile() {
        val urls = Api.PROFILE_DETAILS

        val params = JSONObject()
        params.put("user_id", sharedPref!!.getID("loginId"))
        params.put("token", sharedPref!!.getToken("token"))
        val requestBody = params.toString()
        // The JSONObject() given here is empty; getBody below sends requestBody, built earlier
        // from user_id and token.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, urls, JSONObject(),
            Response.Listener { response: JSONObject? ->
                if (response != null) {
                    try {
                        val status = response.optString("status")
                        val message = response.optString("message")
                        if (status == "1") {
                            // Clearing first means a repeated call does not add a second
                            // placeholder or duplicate items.
                            occupation_list.clear()
                            source_list.clear()
                            income_range_list.clear()

                            sharedPref!!.setuserinfo("profileloader", "hide_loader")
                            val data_detail = response.optJSONObject("data")
                            // A missing data or detail object, or a missing array below, throws
                            // into the empty catch. The callback then ends before the spinners are
                            // rebound or the dialogs shown.
                            val dd = data_detail!!.optJSONObject("detail")
                            val occupation = dd.optJSONArray("occupation")
                            val source_of_fund = dd.optJSONArray("source_of_fund")
                            val incomerange = dd.optJSONArray("incomerange")
                            val pep_content = dd.optString("pep_content_new")
                            val aml_consent = dd.optString("aml_consent")
                            txt_check!!.text = aml_consent
                            var pep_description = ""
                            // pep_content_new replaces the built-in text whenever it is non-empty;
                            // either text is then parsed as HTML.
                            if (pep_content.isNullOrEmpty()){
                                pep_description =
                                    "A politically exposed person ( PEP ) is an individual with high profile political role, or someone who has been entrusted with a prominent public function, and includes fsmily members and close relatives of the said individual."
                            }else{
                                pep_description = pep_content
                            }
                            // Html.fromHtml with a flags argument exists only from API 24 (N);
                            // older versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                txt_pep_description!!.text = Html.fromHtml(pep_description, Html.FROM_HTML_MODE_LEGACY)
                            }
                            else
                                txt_pep_description!!.text = Html.fromHtml(pep_description)

                            // Example: an occupation array ["A","B","C"] gives ["Select
                            // Occupation","A","B","C"], so spinner position 2 selects "B". Each
                            // item goes through toString, so a non-string item becomes its JSON
                            // text.
                            occupation_list.add("Select Occupation")
                            var arr_data_length = occupation!!.length()
                            var i = 0
                            while (i < arr_data_length) {
                                val item_array_list = occupation.get(i)
                                val occ_item = item_array_list.toString()
                                occupation_list.add(occ_item)
                                i++
                            }

                            /////Source of Fund///////////
                            source_list.add("Select Source of Fund")
                            arr_data_length = source_of_fund!!.length()
                            var j = 0
                            while (j < arr_data_length) {
                                val item_array_list = source_of_fund.get(j)
                                val source_item = item_array_list.toString()
                                source_list.add(source_item)
                                j++
                            }


                            /////IncomeRange///////////
                            income_range_list.add("Select Income Range")
                            arr_data_length = incomerange!!.length()
                            var k = 0
                            while (k < arr_data_length) {
                                val item_array_list = incomerange.get(k)
                                val incomeItem = item_array_list.toString()
                                income_range_list.add(incomeItem)
                                k++
                            }

                            // Spinners are rebound only after all three lists are complete, and
                            // each starts with its placeholder selected.
                            loadOccupationSpinnerData()
                            loadFundSpinnerData()
                            loadIncomeSpinnerData()
                            // aml_status is the value read in belraBexResultApi. The PEP dialog
                            // is shown second so it appears above the form.
                            if (aml_status == "0"){
                                dialog!!.show()
                                dialog_pep!!.show()
                            }


                        }

                    } catch (_e: Exception) {

                    }
                }
            },
            Response.ErrorListener { })
        {
            // Supplies the real request body in place of the empty JSONObject given to the
            // constructor, encoded as UTF-8 to match the declared content type.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }


            // kb-type is always "android". kb-token is added only when an_jt_status is exactly
            // "1", using the same 50000-or-an_ex_t choice as the Retrofit calls. An empty
            // an_jt_status just skips the token, but a null one throws at the !!.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                val preferenz = sharedPref!!.getPreferenz("an_jt_status")
                if (preferenz!!.isNotEmpty()){
                    if (sharedPref!!.getPreferenz("an_jt_status") == "1" ){
                        val preferenz = sharedPref!!.getPreferenz("an_ex_t")
                        if (preferenz.isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            val preferenz = sharedPref!!.getPreferenz("an_ex_t")
                            headers["kb-token"] = commonclass!!.getJToken(preferenz!!.toInt())
                            headers["kb-type"] = "android"
                        }

                    }else{
                        headers["kb-type"] = "android"
                    }
                }else{
                    headers["kb-type"] = "android"
                }
                return headers
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        val requestQueue = Appclass.queue(this)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Builds the full-screen AML form without showing it and stores its child views in fields.
     * Because it is not cancelable, back presses and outside touches leave it open; here only a
     * status "1" reply in submitAMLForm dismisses it.
     */
    private fun showAMLDialog(){
        dialog = Dialog(this, R.style.FullScreenDialog)
        dialog!!.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.custom_aml_kyc_layout)
        if (dialog!!.window != null) dialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)


        // Ids pair in order: spinnerone with occupation, spinnertwo with source of fund,
        // spinnerthree with income range, the pairing the three load functions rely on.
        radioGroup1 = dialog!!.findViewById<RadioGroup>(R.id.radioGroup1)
        occupation_sp  = dialog!!.findViewById<Spinner>(R.id.spinnerone)
        sourceoffund_sp  = dialog!!.findViewById<Spinner>(R.id.spinnertwo)
        incomerange_sp  = dialog!!.findViewById<Spinner>(R.id.spinnerthree)
        check_cb = dialog!!.findViewById<CheckBox>(R.id.terms_cb)
        txt_check = dialog!!.findViewById<TextView>(R.id.t_c)
        sub_dialog = dialog!!.findViewById<Button>(R.id.sub_dialog)
        img_info = dialog!!.findViewById<TextView>(R.id.txt_pep)
        switchPep = dialog!!.findViewById<Switch>(R.id.switch_pep)
        text = dialog!!.findViewById<TextView>(R.id.txr)

        // The question and its trailing asterisk are set in separate font colours through HTML,
        // with the same API 24 split as the PEP description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            text!!.text = Html.fromHtml("<font color='#535B69'>Are you a Politically Exposed Person (PEP) or related to a PEP?</font><font color='#F6465D'>*</font>", Html.FROM_HTML_MODE_LEGACY)
        else
            text!!.text = Html.fromHtml("<font color='#535B69'>Are you a Politically Exposed Person (PEP) or related to a PEP?</font><font color='#F6465D'>*</font>")
    }


    /**
     * Builds the PEP explanation dialog, also not cancelable, which only btn_gotit or image_close
     * closes. It opens from img_info in the AML form or from mGetprofile, and until the profile
     * loads, its description shows whatever the layout holds.
     */
    private fun showDialogPep(){
        dialog_pep = Dialog(this)
        dialog_pep!!.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog_pep!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_pep!!.setCancelable(false)
        dialog_pep!!.setContentView(R.layout.custom_aml_kyc_pep_layout)
        if (dialog_pep!!.window != null) dialog_pep!!.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog_pep!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        txt_pep_description = dialog_pep!!.findViewById<TextView>(R.id.tv_description)
        btn_gotit = dialog_pep!!.findViewById<Button>(R.id.aml_gotit)
        image_close = dialog_pep!!.findViewById<ImageView>(R.id.img_close)

    }

    /**
     * Leaving by back also runs backClick, so back posts the same KYCModel event as the header
     * button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backClick()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including each return from the verification SDK's screen.
        commonclass!!.networkCheck(this@SupportActivity).register()
    }
    /**
     * Posts KYCModel("1") on KBus and then finishes, whichever path called it: header tap, back
     * press or an AML submit reply. The backClick field only appears in the log line.
     */
    fun backClick() {
        Log.d("HOMEFRG", "backClick: $backClick")
        KBus.post(KYCModel("1"))
        finish()
    }

    /** A verification request that failed or was refused: the loader closes and the user is told. */
    private fun requestFailed() {
        // Closes the loader before the toast; the initialize path shows the start button itself
        // before calling this.
        commonclass!!.clossDialogue(this@SupportActivity)
        Toast.makeText(this@SupportActivity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
    }

    }
