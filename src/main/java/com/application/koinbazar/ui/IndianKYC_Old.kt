/*
 * Runs a three-step identity check: a national ID number with front and back images, a PAN number
 * with its image, and a selfie. It loads the user's current status for each step from the server
 * and uses it to fill, lock or unlock each step. Tapping an upload image stores a slot number in
 * type and opens the camera; onActivityResult hands the file to callUploadImage, which fills that
 * slot's URL and hash fields. The submit buttons post those fields, set submit_key and call
 * kyc_Info again, so the new response can move the user to the next unfinished step. All Volley
 * requests share kycQueue.
 */
package com.application.koinbazar.ui

import android.Manifest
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
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.RemoteApis
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ImageResponse
import com.application.koinbazar.model.countryModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * As an AWSUtil.AWSAction the activity also receives onImageUploaded callbacks. They route an
 * image URL by type in the same way callUploadImage does, but carry no hash.
 */
class IndianKYC_Old : AppCompatActivity(), AWSUtil.AWSAction {
    /**
     * Content URI that FileProvider builds for the camera's output file; openCamera sets it and
     * passes it as EXTRA_OUTPUT.
     */
    var fileUri: Uri? = null
    var image_uri: Uri? = null
    /**
     * Used both as the permission request code and as the result code for a picked file. Because
     * of this, onActivityResult treats any result with code 100 as a gallery selection whose data
     * carries a URI.
     */
    val REQUEST_CODE = 100
    /**
     * Result code for the camera intent; onActivityResult uploads the file at photoLink when it
     * sees this code.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    /**
     * Absolute path of the file the camera writes to. callUploadImage compares the path it uploads
     * against this value to decide whether the file belongs to this screen and can be deleted
     * after sending.
     */
    var photoLink: String? = null
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Records which step was last submitted successfully: "pan", "id" or "selfie". It starts as
     * "nothing", so the first kyc_Info response does not jump between steps; later responses use
     * it to pick the next step to show.
     */
    var submit_key: String? = "nothing"


    /**
     * Created in onCreate. Every other method dereferences it with !!, so no handler may run
     * before onCreate has assigned it.
     */
    var sharedPref: SharedPreference? = null
    /**
     * Created in onCreate together with sharedPref. It supplies the loader (loaderViewdd and
     * clossDialogue), the snackbars, the tokens and the request headers used by every request
     * here.
     */
    var commonclass: Commonclass? = null
    var countrylist: List<countryModel> = ArrayList()

    //---------KYC-------------------
    var kycverified: String? = null
    var phone: String? = null
    var mobile: String? = null
    var email: String? = null
    var username: String? = null
    var firstname: String? = null
    var lastname: String? = null
    var selectedcountryId: String? = null
    var state: String? = null
    var country: String? = null
    /**
     * Image slot that the next upload result fills: 0 is uploadimage (pancard_image), 1 the
     * Aadhaar front, 2 the Aadhaar back, 3 the selfie and 4 the PAN image. Click handlers set it
     * before showpic, and it is read again only when the upload returns. A second tap during a
     * running upload therefore redirects the earlier result to the new slot.
     */
    var type: Int=0
    var tag = 0

    var adhaar_number_status: String? = null

    var pan_name: String? = null
    var aadhaar_name: String? = null
    /**
     * Value that callUploadImage passes to getJToken. It is 50000 when the preference "an_ex_t" is
     * empty; otherwise it is that preference parsed as an integer.
     */
    var ex_ms = 0


    var stateList: ArrayList<String>? = null
    var stateidList: ArrayList<String>? = null
    var cityidList: ArrayList<String>? = null
    var cityList: ArrayList<String>? = null
    var mCountry: String? = null
    var selectedstateId: String? = null
    var selectedcityId: String? = null
    var address: String? = null
    var getUsermobile: String? = null



    //---- PAN--------
    var pan_api_status: String? = null
    /**
     * Hash returned with the PAN image upload (type 4) and sent as pan_hash by uploadPAN. It stays
     * null until an upload in this session has succeeded.
     */
    var panimage_hash: String? = null
    /**
     * URL of the PAN image. kyc_Info fills it from the server field "pan", and a type 4 upload
     * replaces it. The pan_submit check requires it to be present, and kyc_Info clears it to ""
     * when the PAN status is "Rejected".
     */
    var panimage: String? = null
    var panNO: String? = null
    /**
     * The three status strings come from kyc_Info: idProofMsg, panProofMsg and selfieProofMsg. The
     * step tab handlers compare them against "Verified" and "Pending" to decide which layouts may
     * open.
     */
    var userIdProofStatus: String? = null
    var panProofStatus: String? = null
    var userSelfieStatus: String? = null


    // ---- Aadhar---------
    var documentNumber: String? = null
    var adhaarback_image_hash: String? = null
    var adhaarback_image: String? = null
    var adhaarfront_image_hash: String? = null
    /**
     * Front image URL of the Aadhaar card. Besides being sent as front_id, uploadSelfie also sends
     * this value under the key id_hash.
     */
    var adhaarfront_image: String? = null
    var selfieimage: String? = null
    var selfieimage_hash: String? = null
    /**
     * When kyc_Info finds this equal to "1", it locks the Aadhaar number field and shows the
     * OTP-verified text and the Aadhaar name.
     */
    var adhaar_api_status: String? = null

    /**
     * Filled only by type 0 uploads, which come from the uploadimage view.
     */
    var pancard_image: String? = null
    var pancard_image_hash: String? = null
    var document_type: String? = null

    /**
     * Created lazily on the first add. kyc_Info always adds a request during onCreate, so the
     * queue exists before onDestroy stops it. All four Volley requests in the class go through
     * this single queue.
     */
    private val kycQueue: RequestQueue by lazy { Volley.newRequestQueue(this@IndianKYC_Old) }

    private val PERMISSIONS =
        if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

    /**
     * The order matters: sharedPref and commonclass must be assigned first because the theme, the
     * step counter and every handler read them. kyc_Info is started before the listeners are
     * attached, but Volley delivers its response on the main thread after onCreate returns, so all
     * views and listeners exist when it arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_indian_k_y_c_old)

        sharedPref = SharedPreference(this@IndianKYC_Old)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)


        /* ------------------------ Theme -------------------------------- */
        if (!sharedPref!!.getthme("theme").isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light", ignoreCase = false)) {
                this@IndianKYC_Old.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            this@IndianKYC_Old.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }




        stateList = ArrayList()
        stateidList = ArrayList()
        cityList = ArrayList()
        cityidList = ArrayList()

        //-------for only aadhar layout proceeds -----------------
        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.active_one)
        findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE


        kyc_Info()
        // The counter reads "Step 2/3" when u_kycVerifiedText is exactly "Verified" and "Step 1/3"
        // otherwise. The next check can raise it to 3/3. For example, "Verified" with
        // u_main_securityType "None" stays at 2/3, while "Verified" with any other security type
        // shows 3/3.
        if (sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified", ignoreCase = false)) {
            findViewById<TextView>(R.id.stepcount).text = "Step 2/3"
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay2)

        } else {
            findViewById<TextView>(R.id.stepcount).text = "Step 1/3"
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay1)

        }
        if (sharedPref!!.getuserinfo("u_kycVerifiedText").equals(
                "Verified",
                ignoreCase = false
            ) && !sharedPref!!.getuserinfo("u_main_securityType").equals(
                "None",
                ignoreCase = false
            )
        ) {
            findViewById<TextView>(R.id.stepcount).text = "Step 3/3"
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay3)

        }
        // The back arrow applies the same exit animation and finish as onBackPressed.
        findViewById<ImageView>(R.id.kycverifyback).setOnClickListener {
            this@IndianKYC_Old.overridePendingTransition(
                R.anim.exit_left_to_right,
                R.anim.exit_left_to_right
            )
            this@IndianKYC_Old.finish()
        }

        //--------------------- Step 1 ------------------------------
        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).setOnClickListener {
            this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).startAnimation(
                AnimationUtils.loadAnimation(
                    this@IndianKYC_Old,
                    R.anim.scale_down
                )
            )
            if (panProofStatus != "Verified") {
                findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)

            }
            if (userIdProofStatus != "Verified") {
                this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).setImageResource(
                    R.drawable.active_one
                )
            }
            if (userSelfieStatus != "Verified") {
                this@IndianKYC_Old.findViewById<ImageView>(R.id.step_three).setImageResource(
                    R.drawable.step_three_ic
                )
            }
            findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
        }

        //--------------------- Step 2 ------------------------------
        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_two).setOnClickListener {
            this@IndianKYC_Old.findViewById<ImageView>(R.id.step_two).startAnimation(
                AnimationUtils.loadAnimation(
                    this@IndianKYC_Old,
                    R.anim.scale_down
                )
            )
            // The PAN layout opens only when the PAN or ID status is "Verified" or "Pending". For
            // example, if both are "Unverified", a tap only plays the animation and the current
            // layout stays.
            if (panProofStatus == "Verified" || panProofStatus == "Pending" || userIdProofStatus == "Verified" || userIdProofStatus == "Pending") {
                if (userIdProofStatus != "Verified") {
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).setImageResource(
                        R.drawable.step_one_ic
                    )

                }
                if (panProofStatus != "Verified") {
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.step_two).setImageResource(
                        R.drawable.active_two
                    )
                }
                if (userSelfieStatus != "Verified") {
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.step_three).setImageResource(
                        R.drawable.step_three_ic
                    )

                }
                findViewById<LinearLayout>(R.id.pan_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
            }
        }


        //--------------------- Step 3 ------------------------------
        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_three).setOnClickListener {
            this@IndianKYC_Old.findViewById<ImageView>(R.id.step_three).startAnimation(
                AnimationUtils.loadAnimation(
                    this@IndianKYC_Old,
                    R.anim.scale_down
                )
            )
            // The selfie layout opens when both nested conditions hold. A selfie status of
            // "Pending" or "Verified" satisfies both on its own. Otherwise the PAN status must be
            // Verified or Pending and the ID status must also be Verified or Pending.
            if (panProofStatus == "Verified" || panProofStatus == "Pending" || userSelfieStatus == "Pending" || userSelfieStatus == "Verified" || userSelfieStatus == "Pending") {
                if (userIdProofStatus == "Verified" || userIdProofStatus == "Pending" || userSelfieStatus == "Pending" || userSelfieStatus == "Verified" || userSelfieStatus == "Pending") {
                    if (userSelfieStatus != "Verified") {
                        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_three).setImageResource(
                            R.drawable.active_three
                        )
                    }
                    if (panProofStatus != "Verified") {
                        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_two).setImageResource(
                            R.drawable.step_two_ic
                        )

                    }
                    if (userIdProofStatus != "Verified") {
                        this@IndianKYC_Old.findViewById<ImageView>(R.id.step_one).setImageResource(
                            R.drawable.step_one_ic
                        )

                    }
                    findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                        View.VISIBLE
                }
            }
        }

        //=================================================PAN=========================================================================
        this@IndianKYC_Old.findViewById<TextView>(R.id.pan_no_verify_btn).setOnClickListener {
            // Matches any character other than ASCII letters, digits and space. The space case is
            // rejected by the earlier contains(" ") check, so together they accept only letters
            // and digits. For example, "ABCDE1234F" passes and "ABCDE-234F" is rejected.
            val pattern = Regex("[^A-Za-z0-9 ]")
            // Hiding the keyboard dereferences currentFocus with !!, which throws when no view has
            // focus. The exception is swallowed so that validation below still runs.
            try {
                this@IndianKYC_Old.findViewById<TextView>(R.id.pan_no_verify_btn).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@IndianKYC_Old.applicationContext,
                        R.anim.scale_down
                    )
                )
                val input =
                    this@IndianKYC_Old.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                input.hideSoftInputFromWindow(this@IndianKYC_Old.currentFocus!!.windowToken, 0)
            } catch (ignored: Exception) {
            }
            // The checks run in order: empty, length other than 10, a space, then any other
            // disallowed character. Only input that passes all four reaches verify_PAN. Every
            // snackbar is anchored on the uploadimage view.
            if (TextUtils.isEmpty((findViewById<EditText>(R.id.repancard_edt)).text.toString())) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter your PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).text.length != 10) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).text.toString().contains(" ")) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (pattern.containsMatchIn((findViewById<EditText>(R.id.repancard_edt)).text.toString())) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else {
                verify_PAN()
            }
        }

        //=================================================Upload image layout========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage).setOnClickListener {
            // type must be set before showpic, because the upload result is routed by the value
            // type holds when the server replies, not by which view was tapped.
            type = 0
            showpic()
        }

        //=================================================Aadhar Front image layout========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadadhaarimage).setOnClickListener {
            type = 1
            showpic()
        }

        //=================================================Aadhar back image layout========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadadhaarbackimage).setOnClickListener {
            type = 2
            showpic()
        }

        //=================================================selfie image layout========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadselfie).setOnClickListener {
            type = 3
            showpic()
        }

        //=================================================pan image layout========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadpanimage).setOnClickListener {
            type = 4
            showpic()
        }

        //=================================================image preview========================================================================
        this@IndianKYC_Old.findViewById<ImageView>(R.id.selfie).setOnClickListener {
            // Opens a dialog showing whatever drawable the selfie view currently holds: the
            // reference image, a loaded selfie or the server copy.
            imagePreview()
        }
        this@IndianKYC_Old.findViewById<TextView>(R.id.pan_submit).setOnClickListener {
            this@IndianKYC_Old.findViewById<TextView>(R.id.pan_submit).startAnimation(
                AnimationUtils.loadAnimation(
                    this@IndianKYC_Old,
                    R.anim.scale_down
                )
            )
            // pan_submit checks the number only for emptiness and a length of 10, then requires a
            // PAN image URL. kyc_Info reads panimage with optString, which can return the text
            // "null" for a JSON null, so the spelled-out "null" variants are also treated as
            // missing.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.repancard_edt).text.toString())) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    getString(R.string.pan_need),
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).text.length != 10) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    getString(R.string.validpan_need),
                    resources.getColor(R.color.rose)
                )
            } else if (panimage == null || panimage!!.isEmpty() || panimage == "" || panimage == "null" || panimage == "Null" || panimage == "NULL") {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    getString(R.string.pan_img),
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadPAN()
            }
        }

        //==== aadhaar=======
        this@IndianKYC_Old.findViewById<TextView>(R.id.idcard_submit).setOnClickListener {
            this@IndianKYC_Old.findViewById<TextView>(R.id.idcard_submit).startAnimation(
                AnimationUtils.loadAnimation(
                    this@IndianKYC_Old,
                    R.anim.scale_down
                )
            )
            // The Aadhaar number must be exactly 12 characters, and both images must have a URL,
            // either from a type 1 or 2 upload or from the server, before uploadAadhaar runs.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.readhaar_edit).text.toString())) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter your Aadhaar Number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.readhaar_edit).text.length != 12) {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Enter a valid Aadhaar number",
                    resources.getColor(R.color.rose)
                )
            } else if (adhaarfront_image == null || adhaarfront_image!!.isEmpty() || adhaarfront_image == "" || adhaarfront_image == "null") {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Please upload the front side image of your Aadhaar",
                    resources.getColor(R.color.rose)
                )
            } else if (adhaarback_image == null || adhaarback_image!!.isEmpty() || adhaarback_image == "" || adhaarback_image == "null") {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    "Please upload the back side image of your Aadhaar",
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadAadhaar()
            }
        }
        this@IndianKYC_Old.findViewById<TextView>(R.id.selfie_submit).setOnClickListener {
            this@IndianKYC_Old.findViewById<TextView>(R.id.selfie_submit).startAnimation(
                AnimationUtils.loadAnimation(this@IndianKYC_Old, R.anim.scale_down)
            )
            // The selfie step needs only a selfie URL, which comes from a type 3 upload or from
            // the server.
            if (selfieimage == null || selfieimage!!.isEmpty() || selfieimage == "" || selfieimage == "null") {
                commonclass!!.onSNACK1(
                    this@IndianKYC_Old.findViewById<ImageView>(R.id.uploadimage) as View,
                    getString(R.string.selfie_img),
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadSelfie()
            }
        }
        // The mobile number comes from the stored preference "u_phone" and is shown read-only.
        findViewById<EditText>(R.id.kyc_mobil).setText(
            sharedPref!!.getuserinfo(
                "u_phone"
            )
        )
        findViewById<EditText>(R.id.kyc_mobil).isClickable = false
        findViewById<EditText>(R.id.kyc_mobil).isEnabled = false
    }

    /**
     * Stopping kycQueue before super.onDestroy ends the queue's dispatchers together with the
     * screen.
     */
    override fun onDestroy() {
        kycQueue.stop()
        super.onDestroy()
    }

    /**
     * After the default back handling, applies the same exit animation as the back arrow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this@IndianKYC_Old.overridePendingTransition(
            R.anim.exit_left_to_right,
            R.anim.exit_left_to_right
        )
        this@IndianKYC_Old.finish()
    }

    /**
     * Posts user_id, token and the trimmed PAN number. The empty jsonOblogin1 passed to the
     * constructor is never sent, because getBody returns jsonObjectRequestBody instead. Status "1"
     * shows a toast, hides the verify button, shows pan_submit and the verified label, locks the
     * number and enables the PAN image upload. Status "0" restores the verify button and hides
     * submit. A null response leaves the loader open.
     */
    fun verify_PAN() {
        commonclass!!.loaderViewdd(this)
        val postData = JSONObject()
        postData.put("user_id", sharedPref!!.getID("loginId"))
        postData.put("token", sharedPref!!.getToken("token"))
        postData.put("pan_number", findViewById<EditText>(R.id.repancard_edt).text.toString().trim())
        val jsonObjectRequestBody: String = postData.toString()
        val url: String = Api.VERIFY_PAN
        val jsonOblogin1 = JSONObject()
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, url, jsonOblogin1,
            object : Response.Listener<JSONObject?> {
                override fun onResponse(response: JSONObject?) {

                    if (response != null) {
                        commonclass!!.clossDialogue(this@IndianKYC_Old)
                        val status: String = response.optString("status")
                        val message:String = response.optString("message")
                        if (status == "1") {
                            Toast.makeText(this@IndianKYC_Old, message.toString(), Toast.LENGTH_LONG)
                                .show()
                            findViewById<TextView>(R.id.pan_no_verify_btn).setVisibility(View.GONE)
                            findViewById<TextView>(R.id.pan_submit).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.pan_verified_txt).setVisibility(View.VISIBLE)
                            findViewById<EditText>(R.id.repancard_edt).setEnabled(false)
                            findViewById<EditText>(R.id.repancard_edt).setClickable(false)
                            findViewById<ImageView>(R.id.uploadpanimage).setEnabled(true)
                            findViewById<ImageView>(R.id.uploadpanimage).setClickable(true)

                        }
                        if (status == "0") {
                            Toast.makeText(this@IndianKYC_Old, message.toString(), Toast.LENGTH_LONG)
                                .show()
                            findViewById<TextView>(R.id.pan_no_verify_btn).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.pan_submit).setVisibility(View.GONE)

                        }
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    Toast.makeText(
                        this@IndianKYC_Old, "Connection in progress",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {
            // kb-type is always "android". kb-token is added only when the preference
            // "an_jt_status" is "1". Its argument is the integer value of "an_ex_t", or 50000 when
            // that is empty. For example, with "an_ex_t" set to "30000" the token comes from
            // getJToken(30000).
            override fun getHeaders(): MutableMap<String, String> {
                var headers: MutableMap<String, String> = HashMap()
                var expirytime: String? = ""
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty() &&
                    sharedPref!!.getPreferenz("an_jt_status")
                        .equals("1")
                ) {
                    expirytime = sharedPref!!.getPreferenz("an_ex_t")
                    if (expirytime.isNullOrEmpty()) {
                        headers["kb-token"] = commonclass!!.getJToken(50000)
                        headers["kb-type"] = "android"
                    } else {
                        headers["kb-token"] =
                            commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                        headers["kb-type"] = "android"
                    }
                } else {
                    headers["kb-type"] = "android"
                }
                return headers
            }

            override fun getBody(): ByteArray {
                return jsonObjectRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // The retry policy sets an initial timeout of 0 ms and allows one retry. The backoff
        // multiplier grows 0 ms to 0 ms again, so a retry uses the same timeout. kyc_Info and the
        // upload requests set the same policy.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        val requestQueue = kycQueue
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Posts user_id and token and rebuilds the whole screen from the reply. The steps run in
     * order: store the status strings, fill the texts, apply the PAN, Aadhaar and selfie status
     * blocks, move to the next step according to submit_key, and finally apply the read-only
     * flags. Later blocks override view states set by earlier ones; for example, pan_api_status
     * "1" shows pan_submit, but a PAN status of "Pending" then hides it again.
     */
    private fun kyc_Info() {
        commonclass!!.loaderViewdd(this)
        val jsonLogin = JSONObject()
        jsonLogin.put("user_id", sharedPref!!.getID("loginId"))
        jsonLogin.put("token", sharedPref!!.getToken("token"))
        val jsonLoginRequestBody = jsonLogin.toString()
        val urlOrder = Api.KYC_INFO
        val jsonOrderRequest: StringRequest = object : StringRequest(Method.POST, urlOrder,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    // The loader is closed before parsing, so a reply without "data" or "detail"
                    // still clears it. Such a reply returns early and leaves the initial layout
                    // unchanged.
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    //---------------- get data from response-----------------
                    //getting the whole json object from the response
                    val jsonObject = JSONObject(response)
                    val dataObject = jsonObject.optJSONObject("data") ?: return
                    val details = dataObject.optJSONObject("detail") ?: return

                    // ================================= KYC STATUS ===================================================================
                    userIdProofStatus = details.optString("idProofMsg")
                    panProofStatus = details.optString("panProofMsg")
                    userSelfieStatus = details.optString("selfieProofMsg")
                    adhaar_number_status = details.optString("adhaar_number_status")
                    adhaar_api_status = details.optString("adhaar_api_status")

                    //status
                    (findViewById<TextView>(R.id.pan_status) as TextView).text = panProofStatus
                    (findViewById<TextView>(R.id.proof_status) as TextView).text =
                        userIdProofStatus
                    (findViewById<TextView>(R.id.selfy_status) as TextView).text =
                        userSelfieStatus

                    // ===============================================PAN========================================================================
                    val panNumber = details.optString("pan_number")
                    pan_name = details.optString("pan_response_name")
                    panimage = details.optString("pan")

                    // ================================= Aadhar Front Side & Back Side ====================================================================

                    documentNumber = details.optString("documentNumber")
                    aadhaar_name = details.optString("adhaar_response_name")
                    adhaarfront_image = details.optString("frontProof")
                    adhaarback_image = details.optString("backProof")


                    // ================================= pre filled aadhar text ===========================================================================
                    (findViewById<EditText>(R.id.readhaar_edit) as EditText).setText(
                        documentNumber
                    )


                    // ================================= Selfie ===========================================================================================

                    selfieimage = details.optString("selfieProof")

                    // ================================= KYC REASON ====================================================================================
                    val idReason = details.optString("idRejectReason")
                    val pansonReason = details.optString("panRejectReason")
                    val selfyReason = details.optString("selfieRejectReason")
                    (findViewById<TextView>(R.id.panreason) as TextView).setText(pansonReason)
                    (findViewById<TextView>(R.id.idreason) as TextView).setText(idReason)
                    (findViewById<TextView>(R.id.idreason) as TextView).setText(idReason)

                    // ================================= For select reference image for selfie photo =======================================================
                    val selfiferenceImage = jsonObject.optString("selfie_ref_image")
                    Glide.with(this@IndianKYC_Old)
                        .load(selfiferenceImage)
                        .into(findViewById<ImageView>(R.id.selfie))


                    // The notes arrive as HTML, and Html.fromHtml renders their markup into the
                    // TextView.
                    val selfie_notes = jsonObject.optString("selfie_ref_content_new")
                    (findViewById<TextView>(R.id.selfie_notes) as TextView).text =
                        Html.fromHtml(selfie_notes)

                    //===============================================For Pan verify No Verify Button============================

                    pan_api_status = details.optString("pan_api_status")

                    // pan_api_status "1" means the number has already been checked. The stored
                    // number is shown locked, the verify button is swapped for pan_submit, and
                    // pan_name is shown when not empty. pan_name is never null here because
                    // optString returns "" when the key is missing.
                    if (pan_api_status.equals("1")) {
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setText(panNumber)
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(false)
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setClickable(
                            false
                        )
                        findViewById<TextView>(R.id.pan_no_verify_btn).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.pan_submit).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.pan_verified_txt).setVisibility(View.VISIBLE)
                        if (pan_name!!.length > 0) {
                            (findViewById<TextView>(R.id.pan_nameTxt)).setVisibility(View.VISIBLE)
                            (findViewById<TextView>(R.id.pan_nameTxt)).setText(
                                pan_name
                            )

                        }
                    }
                    // pan_api_status "0" requires verify_PAN to succeed before the PAN image can
                    // be submitted, so the verify button is shown and pan_submit is hidden.
                    if (pan_api_status.equals("0")) {
                        (findViewById<TextView>(R.id.pan_no_verify_btn) as TextView).setVisibility(
                            View.VISIBLE
                        )
                        (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(View.GONE)

                    }


                    /*---------------------------------------------------------------#PAN#--------------------------------------------------------------------------------------------------------------------------------------*/
                    //                                   *********************PAN status**********************
                    if (panProofStatus == "Pending") {
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(
                            false
                        )
                        (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<TextView>(R.id.pan_no_verify_btn) as TextView).setVisibility(
                            View.GONE
                        )
                        (findViewById<ConstraintLayout>(R.id.pan_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.panreason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.pan_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setText(panNumber)
                        // Pending: the number and the image upload are locked, both buttons are
                        // hidden, and the stored PAN image is shown for reference.
                        Glide.with(this@IndianKYC_Old)
                            .load(panimage)
                            .into(findViewById<ImageView>(R.id.uploadpanimage))

                    } else if (panProofStatus == "Rejected") {
                        // Rejected: panimage is cleared so that pan_submit demands a fresh image.
                        // If the number was already checked ("1"), it stays locked and the image
                        // can be replaced. Otherwise the number becomes editable and the image
                        // upload stays disabled until verify_PAN enables it.
                        panimage = ""
                        if (pan_api_status.equals("1")) {
                            (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(
                                View.VISIBLE
                            )
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(
                                false
                            )
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setClickable(
                                false
                            )
                            (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(
                                true
                            )
                        } else {
                            (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(
                                View.GONE
                            )
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(true)
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setClickable(
                                true
                            )
                            (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(
                                false
                            )
                        }
                        (findViewById<ConstraintLayout>(R.id.pan_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.panreason_cons) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<TextView>(R.id.pan_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                    } else if (panProofStatus == "Unverified") {
                        (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(View.VISIBLE)
                        (findViewById<ConstraintLayout>(R.id.pan_status_lay) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<ConstraintLayout>(R.id.panreason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        // Unverified follows the same split on pan_api_status as Rejected, but
                        // without the status and reason panels and without clearing panimage.
                        if (pan_api_status.equals("1")) {
                            (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(
                                true
                            )
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(false)
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setClickable(
                                false
                            )

                        } else {
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(true)
                            (findViewById<EditText>(R.id.repancard_edt) as EditText).setClickable(
                                true
                            )
                            (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(
                                false
                            )
                        }
                    } else if (panProofStatus == "Verified") {
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadpanimage) as ImageView).setEnabled(false)
                        (findViewById<TextView>(R.id.pan_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<ConstraintLayout>(R.id.pan_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.panreason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.pan_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.green
                            )
                        )
                        (findViewById<ImageView>(R.id.step_two) as ImageView).setImageResource(R.drawable.active_kyc_step)
                        (findViewById<EditText>(R.id.repancard_edt) as EditText).setText(panNumber)
                        // Verified: every PAN input is locked, step_two shows the done icon, and
                        // the stored number and image are displayed.
                        Glide.with(this@IndianKYC_Old)
                            .load(panimage)
                            .into(findViewById<ImageView>(R.id.uploadpanimage))
                    }

                    /*---------------------------------------------------------------#Aadhar#--------------------------------------------------------------------------------------------------------------------------------------*/
                    //*********************** Aadhar ID Status **************************

                    if (userIdProofStatus == "Pending") {
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadadhaarimage) as ImageView).setEnabled(
                            false
                        )
                        (findViewById<ImageView>(R.id.uploadadhaarbackimage) as ImageView).setEnabled(
                            false
                        )
                        (findViewById<TextView>(R.id.idcard_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<ConstraintLayout>(R.id.id_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.idreason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.proof_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )

                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setText(
                            documentNumber
                        )
                        // ID Pending: both stored Aadhaar images are shown while the number, both
                        // uploads and the submit button are locked or hidden.
                        Glide.with(this@IndianKYC_Old)
                            .load(adhaarfront_image)
                            .into(findViewById<ImageView>(R.id.uploadadhaarimage))
                        Glide.with(this@IndianKYC_Old)
                            .load(adhaarback_image)
                            .into(findViewById<ImageView>(R.id.uploadadhaarbackimage))

                    } else if (userIdProofStatus == "Rejected") {
                        // ID Rejected: both image URLs are cleared, so idcard_submit requires two
                        // new uploads. The number, both uploads and the submit button are enabled,
                        // and the reason panel is shown.
                        adhaarfront_image = ""
                        adhaarback_image = ""
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setEnabled(true)
                        (findViewById<ImageView>(R.id.uploadadhaarimage) as ImageView).setEnabled(
                            true
                        )
                        (findViewById<ImageView>(R.id.uploadadhaarbackimage) as ImageView).setEnabled(
                            true
                        )
                        (findViewById<TextView>(R.id.idcard_submit) as TextView).setVisibility(View.VISIBLE)
                        (findViewById<ConstraintLayout>(R.id.id_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.idreason_cons) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<TextView>(R.id.proof_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                    } else if (userIdProofStatus == "Unverified") {
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setEnabled(true)
                        (findViewById<ImageView>(R.id.uploadadhaarimage) as ImageView).setEnabled(
                            true
                        )
                        (findViewById<ImageView>(R.id.uploadadhaarbackimage) as ImageView).setEnabled(
                            true
                        )
                        (findViewById<TextView>(R.id.idcard_submit) as TextView).setVisibility(View.VISIBLE)
                        (findViewById<ConstraintLayout>(R.id.id_status_lay) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<ConstraintLayout>(R.id.idreason_cons) as ConstraintLayout).visibility =
                            View.GONE

                    } else if (userIdProofStatus == "Verified") {
                        (findViewById<ImageView>(R.id.step_one) as ImageView).setImageResource(R.drawable.active_kyc_step)
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadadhaarimage) as ImageView).setEnabled(
                            false
                        )
                        (findViewById<ImageView>(R.id.uploadadhaarbackimage) as ImageView).setEnabled(
                            false
                        )
                        (findViewById<TextView>(R.id.idcard_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<ConstraintLayout>(R.id.id_status_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.idreason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.proof_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.green
                            )
                        )

                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setText(
                            documentNumber
                        )
                        // ID Verified: step_one gets the done icon, all inputs are locked, and the
                        // stored number and both images are shown.
                        Glide.with(this@IndianKYC_Old)
                            .load(adhaarfront_image)
                            .into(findViewById<ImageView>(R.id.uploadadhaarimage))
                        Glide.with(this@IndianKYC_Old)
                            .load(adhaarback_image)
                            .into(findViewById<ImageView>(R.id.uploadadhaarbackimage))
                    }

                    /*---------------------------------------------------------------#Selfie#--------------------------------------------------------------------------------------------------------------------------------------*/
                    if (userSelfieStatus == "Pending") {
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setVisibility(
                            View.GONE
                        )
                        (findViewById<TextView>(R.id.selfie_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<ConstraintLayout>(R.id.selfi_satus_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.slefiereason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.selfy_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                        // Selfie Pending: the upload button and submit are hidden, and the stored
                        // selfie replaces the reference image in the selfie view.
                        Glide.with(this@IndianKYC_Old)
                            .load(selfieimage)
                            .into(findViewById<ImageView>(R.id.selfie))

                    } else if (userSelfieStatus == "Rejected") {
                        // Selfie Rejected: selfieimage is cleared, so selfie_submit requires a new
                        // photo. The upload button and submit are enabled, and the rejection
                        // reason is shown in rose.
                        selfieimage = ""
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setEnabled(true)
                        (findViewById<TextView>(R.id.selfie_submit) as TextView).setVisibility(View.VISIBLE)
                        (findViewById<ConstraintLayout>(R.id.selfi_satus_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<TextView>(R.id.selfy_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                        (findViewById<TextView>(R.id.selfy_reason) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )
                        (findViewById<TextView>(R.id.selfy_reason) as TextView).setText(selfyReason)
                        (findViewById<ConstraintLayout>(R.id.slefiereason_cons) as ConstraintLayout).visibility =
                            View.VISIBLE
                    } else if (userSelfieStatus == "Unverified") {
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setEnabled(true)
                        (findViewById<TextView>(R.id.selfie_submit) as TextView).setVisibility(View.VISIBLE)
                        (findViewById<ConstraintLayout>(R.id.selfi_satus_lay) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<ConstraintLayout>(R.id.slefiereason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.selfy_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.rose
                            )
                        )

                    } else if (userSelfieStatus == "Verified") {
                        (findViewById<ImageView>(R.id.step_three) as ImageView).setImageResource(R.drawable.active_kyc_step)
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setEnabled(false)
                        (findViewById<ImageView>(R.id.uploadselfie) as ImageView).setVisibility(
                            View.GONE
                        )
                        (findViewById<TextView>(R.id.selfie_submit) as TextView).setVisibility(View.GONE)
                        (findViewById<ConstraintLayout>(R.id.selfi_satus_lay) as ConstraintLayout).visibility =
                            View.VISIBLE
                        (findViewById<ConstraintLayout>(R.id.slefiereason_cons) as ConstraintLayout).visibility =
                            View.GONE
                        (findViewById<TextView>(R.id.selfy_status) as TextView).setTextColor(
                            resources.getColor(
                                R.color.green
                            )
                        )
                        // Selfie Verified: step_three gets the done icon, uploading is hidden, and
                        // the stored selfie is shown.
                        Glide.with(this@IndianKYC_Old)
                            .load(selfieimage)
                            .into(findViewById<ImageView>(R.id.selfie))


                    }

                    // --For Move forward for pan-------------------------
                    if (submit_key == "pan") {

                        // After a successful PAN submit, the screen moves to the selfie tab only
                        // if the selfie still needs input (Unverified or Rejected). Otherwise it
                        // stays on the current layout.
                        if (userSelfieStatus == "Unverified" || userSelfieStatus == "Rejected") {
                            findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)
                            findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                            findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.active_three)
                            findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                View.VISIBLE
                        }
                    }

                    // --For Move forward for national id card-------------------------
                    if (submit_key == "id") {
                        // After a successful ID submit, PAN takes priority when it still needs
                        // input, then the selfie. For example, with PAN "Verified" and selfie
                        // "Unverified", the selfie layout opens. With both Pending, nothing moves.
                        if (panProofStatus == "Unverified" || panProofStatus == "Rejected") {
                            findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.active_two)
                            findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                            findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.step_three_ic)
                            findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                View.GONE
                        } else if (userSelfieStatus == "Unverified" || userSelfieStatus == "Rejected") {
                            findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)
                            findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                            findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.active_three)
                            findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                View.VISIBLE
                        }
                    }
                    if (submit_key == "selfie") {
                    }

                    //----------------For readonly field -----------
                    if (adhaar_api_status.equals("1") || adhaar_number_status.equals("1")) {
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setClickable(false)
                        (findViewById<EditText>(R.id.readhaar_edit) as EditText).setEnabled(false)
                    }

                    //----------------For Aadhar Verify Button----- for only ------------
                    if (adhaar_api_status.equals("1")) {
                        (findViewById<TextView>(R.id.aadhaar_otp_verified_txt) as TextView).setVisibility(
                            View.VISIBLE
                        )
                    }

                    // The Aadhaar name is shown only when adhaar_api_status is "1" and the name is
                    // not empty. aadhaar_name comes from optString and so is never null here.
                    if (adhaar_api_status.equals("1")) {
                        if (aadhaar_name!!.length > 0) {
                            (findViewById<TextView>(R.id.aadhaar_nameTxt) as TextView).setVisibility(
                                View.VISIBLE
                            )
                            (findViewById<TextView>(R.id.aadhaar_nameTxt) as TextView).setText(
                                aadhaar_name
                            )
                        }
                    }
                }
            }, object : Response.ErrorListener {
                // On a network error the loader is closed and a toast is shown. The views keep
                // whatever state they already had.
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(
                        this@IndianKYC_Old, "Connection in progress",
                        Toast.LENGTH_LONG
                    ).show()
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                }
            }) {
            // Headers come from getHeaderDetails here, unlike verify_PAN, which builds its
            // kb-token header inline.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return commonclass!!.getHeaderDetails(this@IndianKYC_Old)
            }

            override fun getBody(): ByteArray {
                return jsonLoginRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonOrderRequest.retryPolicy =
            DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        // kyc_Info can be queued again by each submit, so several of its responses may arrive in
        // sequence; each one rebuilds the views from its own data.
        val orderQueue: RequestQueue = kycQueue
        orderQueue.add(jsonOrderRequest)
    }

    /*---------------------------------------------------------------Upload PAN --------------------------------------------------------------------------------------------------------------------------------------*/

    private fun uploadPAN() {
        // Posts the PAN number, the image URL as pan_id, the hash and image_upload "1". Status "1"
        // sets submit_key to "pan" and reloads kyc_Info, whose response then opens the selfie step
        // if it is still needed. Status "0" only shows the server message.
        commonclass!!.loaderViewdd(this)
        val postData = JSONObject()
        postData.put("user_id", sharedPref!!.getID("loginId"))
        postData.put("token", sharedPref!!.getToken("token"))
        postData.put(
            "pan_number",
            findViewById<EditText>(R.id.repancard_edt).text.trim())
        postData.put("pan_id", panimage)
        // panimage_hash stays null when the image URL came from the server instead of an upload in
        // this session. JSONObject.put with a null value removes the key, so pan_hash is then left
        // out of the body.
        postData.put("pan_hash", panimage_hash)
        postData.put("image_upload", "1")
        val jsonObjectRequestBody: String = postData.toString()
        val url: String = Api.UPLOAD_PAN
        val jsonObjectRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    val jsonObject = JSONObject(response)
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    val message: String = jsonObject.getString("message")
                    val status: String = jsonObject.getString("status")
                    Toast.makeText(
                        this@IndianKYC_Old,
                        message,
                        Toast.LENGTH_LONG
                    ).show()
                    if (status == "0") {
                        // do nothing

                    } else if (status == "1") {
                        // submit_key must be set before kyc_Info is called, because kyc_Info's
                        // response reads it to choose the next step.
                        submit_key = "pan"
                        kyc_Info()

                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Toast.makeText(
                        this@IndianKYC_Old, "Connection in progress",
                        Toast.LENGTH_LONG
                    ).show()
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return commonclass!!.getHeaderDetails(this@IndianKYC_Old)
            }

            override fun getBody(): ByteArray {
                return jsonObjectRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonObjectRequest.retryPolicy =
            DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        val requestQueue: RequestQueue = kycQueue
        requestQueue.add(jsonObjectRequest)
    }


    /*---------------------------------------------------------------Aadhaar--------------------------------------------------------------------------------------------------------------------------------------*/
    private fun uploadAadhaar() {
        // Posts the Aadhaar number, the front and back image URLs with their hashes, and
        // image_upload "1". Status "1" sets submit_key to "id" and reloads kyc_Info, which then
        // routes to PAN or the selfie. As with PAN, a hash that is still null is dropped from the
        // body.
        commonclass!!.loaderViewdd(this)
        val postData = JSONObject()
        postData.put("user_id", sharedPref!!.getID("loginId"))
        postData.put("token", sharedPref!!.getToken("token"))
        postData.put("id_number", findViewById<EditText>(R.id.readhaar_edit).text.trim())
        postData.put("front_id", adhaarfront_image)
        postData.put("front_hash", adhaarfront_image_hash)
        postData.put("back_id", adhaarback_image)
        postData.put("back_hash", adhaarback_image_hash)
        postData.put("image_upload", "1")
        val jsonObjectRequestBody: String = postData.toString()
        val url: String = Api.UPLOAD_AADHAAR_OLD
        val jsonObjectRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    val jsonObject = JSONObject(response)
                    val message: String = jsonObject.getString("message")
                    val status: String = jsonObject.getString("status")
                    Toast.makeText(
                        this@IndianKYC_Old,
                        message,
                        Toast.LENGTH_LONG
                    ).show()
                    if (status == "0") {
                        // do nothing
                    } else if (status == "1") {
                        submit_key = "id"
                        kyc_Info()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Toast.makeText(
                        this@IndianKYC_Old, "Connection in progress",
                        Toast.LENGTH_LONG
                    ).show()
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return commonclass!!.getHeaderDetails(this@IndianKYC_Old)
            }

            override fun getBody(): ByteArray {
                return jsonObjectRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonObjectRequest.retryPolicy =
            DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        val requestQueue1: RequestQueue = kycQueue
        requestQueue1.add(jsonObjectRequest)
    }

    /*---------------------------------------------------------------Selfie--------------------------------------------------------------------------------------------------------------------------------------*/
    private fun uploadSelfie() {
        // Posts the selfie URL and hash, and sends the Aadhaar front image URL under id_hash. The
        // reply's status is not checked: every successful HTTP reply shows its message (optString
        // gives "" when it is missing), sets submit_key to "selfie" and reloads kyc_Info.
        commonclass!!.loaderViewdd(this)
        val postData = JSONObject()
        postData.put("user_id", sharedPref!!.getID("loginId"))
        postData.put("token", sharedPref!!.getToken("token"))
        postData.put("selfie_id", selfieimage)
        postData.put("selfie_hash", selfieimage_hash)
        postData.put("image_upload", "1")
        postData.put("id_hash", adhaarfront_image)
        val jsonObjectRequestBody: String = postData.toString()
        val url: String = Api.UPLOAD_SELFIE
        val jsonObjectRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    val jsonObject = JSONObject(response)
                    Toast.makeText(
                        this@IndianKYC_Old,
                        jsonObject.optString("message"),
                        Toast.LENGTH_LONG
                    ).show()
                    submit_key = "selfie"
                    kyc_Info()
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    Toast.makeText(
                        this@IndianKYC_Old, "Connection in progress",
                        Toast.LENGTH_LONG
                    ).show()
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return commonclass!!.getHeaderDetails(this@IndianKYC_Old)
            }

            override fun getBody(): ByteArray {
                return jsonObjectRequestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonObjectRequest.retryPolicy =
            DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        val requestQueue3: RequestQueue = kycQueue
        requestQueue3.add(jsonObjectRequest)
    }

    /*---------------------------------------------------------------open camera --------------------------------------------------------------------------------------------------------------------------------------*/
    // Opens the camera once the needed permissions are granted
    fun showpic() {
        // Opens the camera only when the permissions are already granted. When
        // checkAndRequestPermissions returns false, it has shown the permission request instead,
        // and this call does not open the camera.
        try {
            if (checkAndRequestPermissions(this@IndianKYC_Old)) {
                openCamera()
            }
        } catch (e: Exception) {

        }
    }

    // Picks an image from the gallery
    private fun openGalleryForImage() {
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.type = "image/*"
        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(galleryIntent, REQUEST_CODE)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun launchPhotoPicker() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
        } else {
            intent = Intent(Intent.ACTION_PICK)
            intent.setType("image/*")
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    private fun openCamera() {
        try {
            // The file name is the current time in milliseconds plus ".png". Its absolute path is
            // kept in photoLink so that onActivityResult knows what to upload. The FileProvider
            // authority is packageName + ".provider", and the camera writes the full-size image to
            // that URI.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file: File =
                getPhotoFileUri((System.currentTimeMillis().toString() + ".png").toString())
            photoLink = file.absolutePath
            fileUri = FileProvider.getUriForFile(
                this@IndianKYC_Old,
                this@IndianKYC_Old.packageName.toString() + ".provider",
                file
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            if (Build.VERSION.SDK_INT <= 21) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivityForResult(intent, IMAGE_CAPTURE_CODE)
        } catch (e: Exception) {
            // Any failure here ends in this toast. For example, getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            Toast.makeText(this@IndianKYC_Old, "Unable to open camera", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Chooses an app-specific directory. On API 30 and above this is a subfolder of the Documents
     * directory; below that, a subfolder of the external files root. If the directory still cannot
     * be created, it falls back to a Pictures subfolder and then to Pictures itself or internal
     * filesDir. Only the directory is created; the returned file does not exist until the camera
     * writes it.
     */
    fun getPhotoFileUri(fileName: String): File {
        // Get the storage directory for photos, in the app's own storage that other apps cannot read
        var mediaStorageDir: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaStorageDir = File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "KoinBX"
            )
        } else {
            mediaStorageDir =
                File(getExternalFilesDir(null), "KoinBX")
        }


        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES), "KoinBX"
            )
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                (getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir).absolutePath
            )
            mediaStorageDir.mkdirs()
        }

        // Return the file target for the photo based on filename
        return File(mediaStorageDir.path + File.separator + fileName)
    }

    fun isPermissionsAllowed(
        context: Context,
        vararg permissions: String?
    ): Boolean {
        return permissions.all {
            ActivityCompat.checkSelfPermission(context, it!!) == PackageManager.PERMISSION_GRANTED
        }
    }


    // Checks the camera (and storage) permissions and requests the missing ones
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        var permissions: MutableList<String>
        if (Build.VERSION.SDK_INT > 32) {
            val camerapermission: Int =
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
            permissions = ArrayList()
            if (camerapermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (!permissions.isEmpty()) {
                val params = permissions.toTypedArray()
                ActivityCompat.requestPermissions(context, params, REQUEST_CODE)
                return false
            }
        } else {
            val WExtstorePermission: Int =
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val camerapermission: Int =
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            permissions = ArrayList()
            if (camerapermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (!permissions.isEmpty()) {
                val params = permissions.toTypedArray()
                ActivityCompat.requestPermissions(context, params, REQUEST_CODE)
                return false
            }
        }
        return true
    }

    private fun showPermissionDeniedDialog() {
        try {
            AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Permission is denied, Please allow permissions from App Settings.")
                .setPositiveButton(
                    "App Settings"
                ) { dialogInterface, i ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
        }
    }


    //- METHOD TO PROCEED THE IMAGE BASED ON THE RESULT FOR KYC DOCUMENTS
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resultCode of 0 is RESULT_CANCELED, so a cancelled camera or picker does nothing. Any
        // exception in the block, for example missing intent data, is swallowed, and no upload
        // starts.
        if (resultCode != 0) {
            try {
                // If the file selection was successful
                if (resultCode == RESULT_OK) {
                    // For a camera result the intent data is not used. The photo is already in the
                    // file at photoLink, which the camera filled through EXTRA_OUTPUT.
                    if (requestCode == IMAGE_CAPTURE_CODE) { // to select from camera
                        callUploadImage("file-to-upload", photoLink.toString())
                    }
                    if (requestCode == REQUEST_CODE) { // for select file
                        // A picked image is turned from its content URI into a file path, because
                        // callUploadImage builds the multipart body from a File.
                        val uri = data!!.data!!
                        val path = getRealPathFromURI(uri)
                        val file = File(path)
                        callUploadImage("file-to-upload", path.toString())
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    ////to get a URI from a BITMAP
    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path =
            MediaStore.Images.Media.insertImage(applicationContext.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }

    ////to get absolute path from a URI
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            cursor.use {
                val column_index: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                it.moveToFirst()
                return it.getString(column_index)
            }
        }
        return uri.path
    }

    ////for Image Preview

    fun imagePreview() {
        // Shows a title-less, cancelable dialog with a transparent background so that only the
        // image_preview layout is visible.
        val dialog = Dialog(this@IndianKYC_Old)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.image_preview)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.show()

        // newDrawable on the constant state gives the dialog its own drawable instance, so loading
        // it into the preview does not share mutable state with the selfie view's drawable.
        val image: Drawable = findViewById<ImageView>(R.id.selfie).getDrawable().getConstantState()!!
            .newDrawable()
        Glide.with(this)
            .load(image)
            .into(dialog.findViewById<ImageView>(R.id.preview_image))
    }

    /**
     * Loads the URL into the view and closes the loader in both the success and the failure
     * callback. Both return false, so Glide still sets the image or applies its own error
     * handling. Exceptions from Glide setup are swallowed.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {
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
                        commonclass!!.clossDialogue(this@IndianKYC_Old)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@IndianKYC_Old)
                        return false
                    }
                })
                .into(imageview)
        } catch (e: Exception) {
        }
    }

    //- THIS METHOD SHOULD BE CALLED FROM AWSUTIL CLASS, WHEN IMAGE UPLOADED SUCCESSFULLY AND GET THE URL
    override fun onImageUploaded(imageUrl: String, filename: String) {
        // Routes the URL by the current type, exactly as callUploadImage does, but sets no hash
        // field, so any hash from an earlier upload stays in place.
        when (type) {
            0 -> {
                pancard_image = imageUrl
                if (!TextUtils.isEmpty(pancard_image)) {
                    loadImage(pancard_image!!, findViewById(R.id.uploadimage))
                }
            }
            1 -> {
                adhaarfront_image = imageUrl
                if (!TextUtils.isEmpty(adhaarfront_image)) {
                    loadImage(adhaarfront_image!!, findViewById(R.id.uploadadhaarimage))
                }
            }

            2 -> {
                adhaarback_image = imageUrl
                if (!TextUtils.isEmpty(adhaarback_image)) {
                    loadImage(adhaarback_image!!, findViewById(R.id.uploadadhaarbackimage))
                }
            }

            3 -> {
                selfieimage = imageUrl
                if (!TextUtils.isEmpty(selfieimage)) {
                    loadImage(selfieimage!!, findViewById(R.id.selfie))
                }
            }

            4 -> {
                panimage = imageUrl
                if (!TextUtils.isEmpty(panimage)) {
                    loadImage(panimage!!, findViewById(R.id.uploadpanimage))
                }
            }
        }
    }

    /**
     * Sends the file as multipart part "file" with media type image/jpeg, whatever its extension,
     * together with a token, "android" and "kyc". The loader opened here is closed in the response
     * or failure callback and again by loadImage. The folder argument is not used in the request.
     */
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this)
        // Uses the same expiry rule as verify_PAN's header: an empty "an_ex_t" gives ex_ms =
        // 50000, while "120000" gives 120000.
        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
            ex_ms = 50000
        }
        else{
            ex_ms = Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
        }
        val file = File(image)
        val requestBody: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val filePart =
            MultipartBody.Part.createFormData("file", file.name, requestBody)
        // create call to send it to our server
        val restAdapter: RemoteApis = Commonclass().createRestAdaptorForMulti()!!

        restAdapter.uploadImage(
            commonclass!!.getJToken(ex_ms),"android","kyc", filePart
        ).enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(
                call: Call<ImageResponse?>,
                response: retrofit2.Response<ImageResponse?>
            ) {
                // A camera photo is this screen's own file and has been sent; a gallery file is the user's.
                if (image == photoLink) file.delete()
                try {
                    // A non-success reply has a null body. The !! below then throws, and the catch
                    // only prints the stack trace, so no field changes.
                    val imageresponse: ImageResponse? = response.body()
                    commonclass!!.clossDialogue(this@IndianKYC_Old)
                    // The hash and the image URL both sit inside the response's message object.
                    // They are stored as a pair for the slot chosen by type.
                    val hash: String = imageresponse!!.message.hash
                    val imageurl: String = imageresponse.message.imageurl

                    // type is read when the reply arrives, not when the picture was taken, so it
                    // must still hold the slot the user tapped.
                    when (type) {
                        0 -> {
                            pancard_image = imageurl
                            pancard_image_hash = hash
                            if (!TextUtils.isEmpty(pancard_image)) {
                                loadImage(pancard_image!!, findViewById(R.id.uploadimage))
                            }
                        }
                        1 -> {
                            adhaarfront_image = imageurl
                            adhaarfront_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarfront_image)) {
                                loadImage(
                                    adhaarfront_image!!,
                                    findViewById(R.id.uploadadhaarimage)
                                )
                            }
                        }

                        2 -> {
                            adhaarback_image = imageurl
                            adhaarback_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarback_image)) {
                                loadImage(
                                    adhaarback_image!!,
                                    findViewById(R.id.uploadadhaarbackimage)
                                )
                            }
                        }

                        3 -> {
                            selfieimage = imageurl
                            selfieimage_hash = hash
                            if (!TextUtils.isEmpty(selfieimage)) {
                                loadImage(selfieimage!!, findViewById(R.id.selfie))
                            }
                        }

                        4 -> {
                            panimage = imageurl
                            panimage_hash = hash
                            if (!TextUtils.isEmpty(panimage)) {
                                loadImage(panimage!!, findViewById(R.id.uploadpanimage))
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                // On failure, too, only the camera's own file is deleted; a gallery file at
                // another path is left untouched. The loader is closed and a connection toast is
                // shown.
                if (image == photoLink) file.delete()
                commonclass!!.clossDialogue(this@IndianKYC_Old)
                Toast.makeText(
                    this@IndianKYC_Old, "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }
}
