/*
 * Runs a KYC screen in one of two modes, chosen by the stored u_shufti_call value. With "0" the
 * user fills a document form and uploads photos; with "1" the screen only checks status and, when
 * allowed, fetches a verification link that it opens in Shufti_Web_Activity. In form mode onCreate
 * calls mGetprofile, whose response fills the document spinner, restores proof hashes and sets
 * each proof's status, enabled views and the submit button. Each image tap stores a slot number in
 * type, then showpic checks permissions and opens the camera. onActivityResult hands the photo to
 * callUploadImage, whose response reads type to pick the URL and hash fields to fill, and
 * KYC_VerifyApi later posts those hashes through the shared Volley queue.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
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
import java.io.FileOutputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * All form state lives in plain fields of this instance: the upload slot, image URLs and hashes,
 * proof statuses and the mode flag. Network callbacks fill these fields; both Volley listeners and
 * Retrofit enqueue callbacks run on the main thread.
 */
class KYC_VerificationActivity : AppCompatActivity() {
    /**
     * URL and hash for upload slot 0, the uploadimage view. They are written only by
     * callUploadImage when type is 0.
     */
    var pancard_image: String? = null
    var pancard_image_hash: String? = null
    var panNO: String? = null
    var documentNo: String? = null
    var detail_email: String? = null
    var userIdProofStatus: String? = null
    var addressProofStatus: String? = null
    var userSelfieStatus: String? = null
    var getUsermobile: String? = null
    var getstate: String? = null
    var kycverified: String? = null
    var kycstatus: String? = null
    var dialog: Dialog? = null
    var app_settings: Button? = null
    var cancel_permision: Button? = null
    var tag = 0

    var cal = Calendar.getInstance()
    var handler: Handler? = null
    var stateList: ArrayList<String>? = null
    var stateidList: ArrayList<String>? = null
    var cityList: ArrayList<String>? = null
    var cityidList: ArrayList<String>? = null
    var front_pic: MultipartBody.Part? = null
    var back_pic: MultipartBody.Part? = null
    /**
     * showpic sets this to "Camera" before it requests permissions. onRequestPermissionsResult
     * reads it with !! in form mode, so a permission result that arrives before any image tap
     * would throw there.
     */
    var select_from: String? = null
    var acess_token: String? = null
    /**
     * The raw addressProofStatus value from the profile detail. KYC_VerifyApi sends it back
     * unchanged, next to idProofStatus and selfieProofStatus.
     */
    var addressProofStatus_: String? = null
    var address_image: String? = null
    var address_hash: String? = null
    var kycVerifiedText: String? = null
    var commonclass: Commonclass? = null
    var idList: ArrayList<String>? = null
    private val PERMISSION_CODE = 1000
    /**
     * onActivityResult matches this request code to take the camera result. The photo is read from
     * photoLink, not from the returned intent.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    var myRunnable: Runnable? = null
    var handlerr: Handler? = null
    var mobile: String? = null
    var sharedPref: SharedPreference? = null
    var mCountry: String? = null
    /**
     * Proof hashes for the ID front, ID back and selfie. mGetprofile seeds them from frontProof,
     * backProof and selfieProof when those are non-empty, and each new upload overwrites them.
     * KYC_VerifyApi sends each one twice, under an *_id key and an *_hash key.
     */
    var adhaarfront_image_hash: String? = null
    var adhaarback_image_hash: String? = null
    var selfieimage_hash: String? = null
    var countrylist: MutableList<countryModel> = ArrayList()
    /**
     * Document names from the profile response's non_indian_docs array. loadSpinner's adapter
     * wraps this same list. Entries are appended and the list is never cleared, so a second
     * profile load would add the names again.
     */
    var doc_list: ArrayList<String> = ArrayList()
    var gender: String? = null
    /**
     * Upload slot chosen by the last image tap: 0 uploadimage, 1 ID front, 2 ID back, 3 selfie, 4
     * PAN image, 5 address image. callUploadImage reads it when the server answers, not when the
     * upload starts. A tap on another slot in between therefore routes the result to the newer
     * slot.
     */
    var type = 0
    var gendervalue: String? = null
    var countryvalue: String? = null
    var dateOfBirth: String? = null
    var panProofStatus: String? = null
    var idProofStatus: String? = null
    var selfieProofStatus: String? = null
    var panimage: String? = null
    var panimage_hash: String? = null
    var selectedcountryId: String? = null
    var selectedstateId: String? = null
    var selectedcityId: String? = null
    var getdocumentType: String? = null
    /**
     * Request code 100 serves both the image pickers and every permission request.
     * onActivityResult and onRequestPermissionsResult tell the flows apart only by method and by
     * shufti_call.
     */
    val REQUEST_CODE = 100
    private var ImgPic_Front: Uri? = null
    private var ImgPic_back: Uri? = null


    var username: String? = null
    var email: String? = null
    var phone: String? = null
    var zipcode: String? = null
    var country: String? = null
    var state: String? = null
    var city: String? = null
    var address: String? = null


    var frontProof: String? = null
    var backProof: String? = null
    var selfieProof: String? = null
    /**
     * URLs of the uploaded ID front, ID back and selfie. The submit handler checks these URLs, not
     * the hashes, so mGetprofile clears them to "" for a Rejected or Unverified proof and the user
     * has to upload again.
     */
    var adhaarfront_image: String? = null
    var adhaarback_image: String? = null
    var selfieimage: String? = null
    var firstname: String? = null
    var middlename: String? = null
    var lastname: String? = null

    private var adapter: ArrayAdapter<String>? = null
    /**
     * Value passed to getJToken for upload requests. It comes from the an_ex_t preference, or
     * 50000 when that preference is empty. A non-numeric stored value makes toInt throw.
     */
    var ex_ms = 0

    /**
     * Permission set by API level: CAMERA alone on API 33 and up, and storage read and write plus
     * CAMERA below that. checkAndRequestPermissions builds its own lists instead of reading this
     * array.
     */
    private val PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.CAMERA)
    } else {
        arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA

        )
    }

    /**
     * Mode flag read in onCreate: "0" is the document form and "1" is the status and
     * verification-link panel. onRequestPermissionsResult and onResume also branch on it, so it
     * must keep the value onCreate gave it.
     */
    var shufti_call = "0"
    /**
     * Stays "0" until shuftiStatusCall stores the server's kycStatus. The start button calls
     * shufti_initialize_api only when this is "1". A tap before the status reply arrives shows the
     * under-verification snackbar instead.
     */
    var kycStatus = "0"
    // shufti Refrences
    var shufti_event: String = ""
    /**
     * reference and shufti_event are sent unchanged as the last two arguments of shuftiEventCall.
     */
    var reference: String = ""
    var auth_Object: JSONObject = JSONObject()
    var docs_Object: JSONObject = JSONObject()
    var config_Object: JSONObject = JSONObject()
    /**
     * Theme name sent to shuftiPro. onCreate sets it to "dark" only when the stored theme is
     * "dark", and to "lite" in every other case.
     */
    var theme = "lite"
    var verfication_url: String? = ""
    /**
     * FileProvider content URI of the camera target file. It is handed to the camera app as
     * EXTRA_OUTPUT, while photoLink keeps the same file's plain path.
     */
    var fileUri: Uri? = null
    /**
     * Volley queue created on first use by obtainQueue. onDestroy stops it and sets it back to
     * null.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Builds the queue on the first call and returns that same queue afterwards. After onDestroy
     * clears the field, a later call would build a fresh queue.
     */
    private fun obtainQueue(): RequestQueue {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this@KYC_VerificationActivity)
        }
        return requestQueue!!
    }
    /**
     * Sets up the theme and then one of the two modes, keyed on u_shufti_call. The "0" and "1"
     * branches are separate ifs, so any other value leaves both layouts as the XML defines them
     * and wires no listeners.
     */
    @SuppressLint("MissingInflatedId", "ServiceCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_k_y_c__verification)

        // sharedPref and commonclass are used with !! across the class, so they must be assigned
        // before any other method runs.
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        (commonclass as Commonclass).networkCheck(this)
        // A light status bar is set when the stored theme is empty, null or "light"; for "dark"
        // the default is left as it is.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        } else if (sharedPref!!.getthme("theme").equals("light")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        // A null u_shufti_call throws here because of !!, before any layout is chosen.
        shufti_call = sharedPref!!.getuserinfo("u_shufti_call")!!
        if (shufti_call.equals("0")) {
            findViewById<ConstraintLayout>(R.id.layout2)!!.visibility=View.VISIBLE
            findViewById<ConstraintLayout>(R.id.shufti_lay)!!.visibility=View.GONE
            handler = Handler()
            kycVerifiedText = sharedPref!!.getuserinfo("u_kycVerifiedText")
            stateList = ArrayList<String>()
            stateidList = ArrayList<String>()
            cityList = ArrayList<String>()
            cityidList = ArrayList<String>()

            // mGetprofile is asynchronous. Its reply later sets profile_lay, kyc_lay, the submit
            // button and the enabled state of each upload view, so the visibility set below only
            // holds until that reply arrives.
            mGetprofile()

            // Step indicator: a Verified KYC text shows step 2/3, and anything else shows 1/3. The
            // next check raises it to 3/3 when u_main_securityType is also not "None". For
            // example, Verified with a security type of "None" stays at 2/3.
            if (sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                findViewById<TextView?>(R.id.stepcount)!!.text = "Step 2/3"
                findViewById<ImageView?>(R.id.step_view)!!.setImageResource(R.drawable.lay2)
            } else {
                findViewById<TextView?>(R.id.stepcount)!!.text = "Step 1/3"
                findViewById<ImageView?>(R.id.step_view)!!.setImageResource(R.drawable.lay1)
            }



            if ((sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified")) && (!sharedPref!!.getuserinfo("u_main_securityType").equals("None"))) {
                findViewById<TextView?>(R.id.stepcount)!!.text = "Step 3/3"
                findViewById<ImageView?>(R.id.step_view)!!.setImageResource(R.drawable.lay3)
            }
            mCountry = sharedPref!!.getuserinfo("u_country")
            // The intent's "phone" extra is kept in mobile, but the field below is filled from the
            // stored u_phone.
            mobile = getIntent().getStringExtra("phone")
            findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.GONE

            getResources().getStringArray(R.array.states)
            getResources().getStringArray(R.array.indiandocumenttype)
            getUsermobile = sharedPref!!.getuserinfo("u_phone")
            // The mobile field can be edited only when no phone is stored. A stored number is
            // shown and locked.
            if ((getUsermobile.isNullOrEmpty())) {
                findViewById<EditText?>(R.id.kyc_mobil)!!.isClickable = true
                findViewById<EditText?>(R.id.kyc_mobil)!!.setEnabled(true)
            } else {
                findViewById<EditText?>(R.id.kyc_mobil)!!.setText(sharedPref!!.getuserinfo("u_phone"))
                findViewById<EditText?>(R.id.kyc_mobil)!!.isClickable = false
                findViewById<EditText?>(R.id.kyc_mobil)!!.setEnabled(false)
            }

            var back = findViewById<ImageView?>(R.id.kycverifyback)
            back!!.setOnClickListener(View.OnClickListener {
                overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                finish()
            })

            // Each upload image sets type to its slot before showpic, so the later upload response
            // knows where to store the URL and hash. The numbers do not follow screen order:
            // address is 5 and PAN is 4.
            var upload = findViewById<ImageView?>(R.id.uploadimage)
            upload!!.setOnClickListener(View.OnClickListener {
                type=0
                showpic()
            })

            var adhaarupload = findViewById<ImageView?>(R.id.uploadadhaarimage)
            adhaarupload!!.setOnClickListener(View.OnClickListener {
                type=1
                showpic()
            })

            var adhaarbackupload = findViewById<ImageView?>(R.id.uploadadhaarbackimage)
            adhaarbackupload!!.setOnClickListener(View.OnClickListener {
                type=2
                showpic()
            })

            var selfieupload = findViewById<ImageView?>(R.id.uploadselfie)
            selfieupload!!.setOnClickListener(View.OnClickListener {
                type=3
                showpic()
            })

            var address = findViewById<ImageView?>(R.id.addressimageview)
            address!!.setOnClickListener(View.OnClickListener {
                type=5
                showpic()
            })

            var panupload = findViewById<ImageView?>(R.id.uploadpanimage)
            panupload!!.setOnClickListener(View.OnClickListener {
                type=4
                showpic()
            })

            var skip = findViewById<TextView?>(R.id.skip_now)
            skip!!.setOnClickListener(View.OnClickListener {
                overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                finish()
            })

            var completekyc = findViewById<TextView?>(R.id.completekyc)
            // Swaps the kyclayout intro for the scrollable form.
            completekyc!!.setOnClickListener(View.OnClickListener {
                findViewById<LinearLayout?>(R.id.kyclayout)!!.visibility = View.GONE
                findViewById<NestedScrollView?>(R.id.kyc_view)!!.visibility = View.VISIBLE
            })

            var profile_next = findViewById<TextView?>(R.id.profile_submit)
            // Requires a non-empty mobile number before it hides profile_lay and shows the
            // document section.
            profile_next!!.setOnClickListener(View.OnClickListener {
                if (findViewById<EditText?>(R.id.kyc_mobil)!!.text.toString().isEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.enternum), getResources().getColor(R.color.rose))
                } else {
                    findViewById<LinearLayout?>(R.id.profile_lay)!!.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.VISIBLE
                }
            })

            var submit = findViewById<TextView?>(R.id.submit)
            // The checks run in order: mobile, document number, ID front URL, ID back URL, address
            // URL, selfie URL. The first empty one shows its snackbar and stops the submit. For
            // example, with ID front and back uploaded but no address image, the non_kyc_address
            // message appears and nothing is sent.
            submit!!.setOnClickListener(View.OnClickListener {
                findViewById<TextView?>(R.id.submit)!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down))
                if (findViewById<EditText?>(R.id.kyc_mobil)!!.text.toString().equals("")) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.mob_need), getResources().getColor(R.color.rose))
                } else if (findViewById<EditText?>(R.id.readhaar_edit)!!.text.toString().isEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), "Enter your ${document_type.toString()} Number", getResources().getColor(R.color.rose))
                }
                else if (adhaarfront_image.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.adhaar_front), getResources().getColor(R.color.rose))
                } else if (adhaarback_image.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.adhaar_back), getResources().getColor(R.color.rose))
                } else if (address_image.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.non_kyc_address), getResources().getColor(R.color.rose))
                } else if (selfieimage.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.selfie_img), getResources().getColor(R.color.rose))
                } else {
                    // The profile is marked completed locally before the submit request is sent,
                    // whatever the server later answers.
                    sharedPref!!.setprofile("profile", "completed")
                    KYC_VerifyApi()
                }
            })

            var selfieImage = findViewById<ImageView?>(R.id.selfie)
            selfieImage!!.setOnClickListener(View.OnClickListener {
                imagePreview()
            })
        }

        // Verification-link mode. The form layout is hidden and the panel's content comes from
        // shuftiStatusCall, which onResume runs after this method.
        if (shufti_call.equals("1")) {

            findViewById<ConstraintLayout>(R.id.layout2)!!.visibility=View.GONE
            findViewById<ConstraintLayout>(R.id.shufti_lay)!!.visibility=View.VISIBLE
            try {
                // The stored theme maps to the theme value sent to the server: only "dark" passes
                // through, and "", "light" and any other value become "lite".
                if (sharedPref!!.getthme("theme").equals("")) {
                    theme = "lite"
                } else if (sharedPref!!.getthme("theme").equals("dark")) {
                    theme = "dark"
                } else if (sharedPref!!.getthme("theme").equals("light")) {
                    theme = "lite"
                } else {
                    theme = "lite"
                }

                if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                } else if (sharedPref!!.getthme("theme").equals("light")) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }



                // When a needed permission is missing, the request has already been made, and a
                // non-cancelable dialog is stored in the dialog field. onRequestPermissionsResult
                // dismisses that dialog once the first requested permission is granted.
                if (!checkAndRequestPermissions(this)) {
                    shuftiPermissionDeniedDialog()
                }


                // Shows the stored rejection reason, with its title, when it is non-empty.
                // shuftiStatusCall sets these views again once the status reply arrives.
                if ((sharedPref!!.getuserinfo("u_kycRejectedReason").isNullOrEmpty())) {
                } else if (sharedPref!!.getuserinfo("u_kycRejectedReason").toString().length > 0) {
                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.text = sharedPref!!.getuserinfo("u_kycRejectedReason")
                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.VISIBLE
                    findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.VISIBLE
                } else {
                    findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.GONE
                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.GONE
                }


                findViewById<ImageView?>(R.id.kycverifyback)!!.setOnClickListener(View.OnClickListener {
                    finish()
                })

                // Starts verification only when the last status reply set kycStatus to "1".
                // Otherwise a snackbar reports that KYC is under verification.
                findViewById<TextView?>(R.id.start_verify_shufti)!!.setOnClickListener(View.OnClickListener {

                    if (kycStatus.equals("1")) {
                        findViewById<TextView?>(R.id.start_verify_shufti)!!.isClickable = true
                        shufti_initialize_api()
                    } else {
                        commonclass!!.onSNACK1(findViewById<TextView>(R.id.start_verify_shufti), "Your KYC is under Verification", getResources().getColor(R.color.rose))
                    }

                })

            } catch (e: Exception) {
            }

        }


    }

    /**
     * Shows the current selfie picture in a cancelable, borderless dialog. The dialog is a local
     * variable, separate from the dialog field that the permission flow dismisses.
     */
    fun imagePreview() {
        var dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.image_preview)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.show()
        // newDrawable gives the dialog its own drawable instance instead of sharing the one
        // attached to the selfie view. If the selfie view has no drawable yet, the !! throws.
        var drawable = findViewById<ImageView>(R.id.selfie).drawable!!.constantState!!.newDrawable()
        Glide.with(this).load(drawable).into(dialog?.findViewById<ImageView?>(R.id.preview_image)!!)
    }

    var countryList: ArrayList<String>? = null
    var document_type: String? = null
    /**
     * Binds doc_list to the document spinner. A selection stores the chosen name in document_type
     * and shows it as the hint of both number fields. document_type stays null until the spinner
     * reports a selection, and KYC_VerifyApi needs it set.
     */
    fun loadSpinner() {
        var documenttypeSpinner = findViewById<Spinner?>(R.id.doc_type_spinner)
        if (documenttypeSpinner != null) {
            try {
                // The adapter wraps doc_list itself, not a copy. mGetprofile calls this method
                // right after filling the list.
                adapter = ArrayAdapter<String>(this, R.layout.spinner_text, R.id.tv_spinner, doc_list)
                adapter!!.setDropDownViewResource(R.layout.dropdown_spinnertext)
                findViewById<Spinner?>(R.id.doc_type_spinner)!!.setAdapter(adapter)
                findViewById<Spinner?>(R.id.doc_type_spinner)!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        document_type = parent.getItemAtPosition(position).toString()
                        findViewById<EditText?>(R.id.adhaarnum_edt)!!.setHint("${document_type.toString()}")
                        findViewById<EditText?>(R.id.readhaar_edit)!!.setHint("${document_type.toString()}")
                        findViewById<Spinner?>(R.id.doc_type_spinner)!!.setSelection(position)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                })

            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Always takes the camera path. With permissions already granted the camera opens at once;
     * otherwise onRequestPermissionsResult opens it when the user answers.
     */
    fun showpic() {
        try {
            this.select_from = "Camera"
            if (this.checkAndRequestPermissions(this)) {
                openCamera()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Starts a generic image pick whose result arrives under REQUEST_CODE. onActivityResult copies
     * it into the cache and uploads it.
     */
    private fun openGalleryForImage() {
        val intent = Intent("android.intent.action.PICK")
        intent.type = "image/*"
        intent.putExtra("output", this.image_uri)
        startActivityForResult(intent, this.REQUEST_CODE)
    }

    var image_uri: Uri? = null

    // Opens the system photo picker for a single image.
   private fun launchPhotoPicker() {
        val intent: Intent
        // API 33 and up use the system photo picker capped at one image, and older versions use
        // ACTION_PICK filtered to images. Both answers come back under REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= 33) {
            intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
        } else {
            intent = Intent("android.intent.action.PICK")
            intent.setType("image/*")
        }
        this.startActivityForResult(intent,REQUEST_CODE)
    }


    /**
     * Loads an image into the given view with a green spinning placeholder. Both Glide callbacks
     * close the loader dialog that callUploadImage opened, so the loader stays up until the
     * preview succeeds or fails.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {

            var circularProgressDrawable = CircularProgressDrawable(this)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.setColorSchemeColors(getResources().getColor(R.color.green))
            circularProgressDrawable.start()

            // In callUploadImage the hash returned by the upload is what gets passed here as the
            // Glide model.
            Glide.with(this)
                    .load(url) // image url
                    .placeholder(circularProgressDrawable) // any placeholder to load at start
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                                e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean
                        ): Boolean {
                            commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                            return false // important to return false so the error placeholder can be placed
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                            return false
                        }
                    })
                    .into(imageview) // image view to set image in
        } catch (exception: Exception) {

        }
    }


    /**
     * Launches the camera with a timestamp-named file as its output. onActivityResult gets no
     * image data back and reads the file at photoLink instead.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile: File = getPhotoFileUri(System.currentTimeMillis().toString() + ".png")
        // The path must be saved before the camera starts, because the result callback has only
        // this field to find the photo.
        photoLink = photoFile.absolutePath
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for this app.
        fileUri = FileProvider.getUriForFile(this, this.packageName + ".provider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // The write grant is added by hand only on API 21 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        this.startActivityForResult(intent, IMAGE_CAPTURE_CODE)
    }


    /**
     * Path of the most recent camera target file. Each openCamera call overwrites it, and
     * callUploadImage deletes the file after the server answers.
     */
    var photoLink: String? = null
    // Returns the File for a photo stored on disk given the fileName
    fun getPhotoFileUri(fileName: String): File {
        var mediaStorageDir: File
        // Directory fallbacks in the app's own storage, which other apps cannot read, in order:
        // KoinBX under Documents on API 30 and up, or under its root before that; then KoinBX
        // under Pictures; then Pictures itself.
        // Only the path is returned; the photo file is not created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaStorageDir = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "KoinBX")
        } else {
            mediaStorageDir = File(getExternalFilesDir(null), "KoinBX")
        }

        // The mkdirs result is not checked; each following exists() test decides whether to try
        // the next directory.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }


        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "KoinBX")
            mediaStorageDir.mkdirs()
        }

        if (!mediaStorageDir.exists()) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the app's
            // internal files directory is used then.
            mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
            mediaStorageDir = File(mediaStorageDir.absolutePath)
            mediaStorageDir.mkdirs()
        }

        // Return the file target for the photo based on filename
        return File(mediaStorageDir.path + File.separator + fileName)
    }


    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title "Title" and
     * parses the returned string into a URI.
     */
    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String =
            MediaStore.Images.Media.insertImage(applicationContext.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Turns a camera or picker result into an upload. Cancelled results are ignored, and any
     * exception along the way is swallowed with no message to the user.
     */
    @Deprecated("")
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_CANCELED) {
            try {
                // Camera result: the photo is already at photoLink, so that path goes straight to
                // the upload.
                if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
                    callUploadImage("file-to-upload", photoLink.toString())
                }

                // Picker result: the content URI's bytes are first copied into a cache file,
                // because callUploadImage needs a plain file path.
                if ((resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE)) {

                    val uri: Uri? = data?.data
                    uri?.let {
                        val filePath: String = copyUriToFile(it)
                        // The size is computed in MiB. For example, 5,242,880 bytes gives 5242880
                        // / 1048576 = 5.0, which is above 4; either way the same upload call
                        // follows.
                        val fileSizeInMB: Double = File(filePath).length() / (1024.0 * 1024.0)
                        if (fileSizeInMB > 4) {
                            callUploadImage("file-to-upload", filePath)
                        } else {
                            callUploadImage("file-to-upload", filePath)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }


    }

    /**
     * Copies the content at a URI into a new temporary upload_*.jpg in the cache directory and
     * returns its path. When the resolver gives no stream, nothing is copied and the path of the
     * empty file is still returned. The copy is deleted later by callUploadImage.
     */
    fun copyUriToFile(uri: Uri): String {
        val inputStream: InputStream? = contentResolver.openInputStream(uri)
        val outputFile = File.createTempFile("upload_", ".jpg", cacheDir)
        val outputStream = FileOutputStream(outputFile)
        inputStream?.use { input ->
            outputStream.use { output -> input.copyTo(output) }
        }
        return outputFile.absolutePath
    }

    /**
     * Looks up the file path of a MediaStore image through its DATA column and returns the first
     * row's value. When the query returns no cursor it falls back to the URI's own path, and a
     * null URI gives null.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) return null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) cursor.use {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(columnIndex)
        }
        return uri.path
    }

    /**
     * Posts the KYC submission. The payload goes out through the getBody override as raw JSON
     * text, and the empty jsonParams object only satisfies the constructor. Because that object is
     * not null, Volley sends the request as a POST.
     */
    private fun KYC_VerifyApi() {
        findViewById<EditText>(R.id.repancard_edt).getText().toString()
        val AdhaarNo: String =
            findViewById<EditText>(R.id.readhaar_edit).getText().toString()

        // The chosen document name, trimmed. It is null when the spinner never reported a
        // selection.
        val docume_string: String? = document_type?.trim()?.toString()
        commonclass!!.loaderViewdd(this)
        // Each uploaded hash is sent under two keys with the same value. The three status fields
        // echo what mGetprofile read from the profile, so the server gets back the statuses it
        // reported.
        var params = JSONObject()

        params.put("user_id", sharedPref!!.getID("loginId"))
        params.put("token", sharedPref!!.getToken("token"))
        params.put("id_number", AdhaarNo.trim().toString())
        params.put("front_id", adhaarfront_image_hash)
        params.put("front_hash", adhaarfront_image_hash)
        params.put("back_id", adhaarback_image_hash)
        params.put("back_hash", adhaarback_image_hash)
        params.put("address_id", address_hash)
        params.put("address_hash", address_hash)
        // image_upload is sent as the number 1, not the string "1".
        params.put("image_upload", "1".toInt())
        params.put("selfie_id", selfieimage_hash)
        params.put("selfie_hash", selfieimage_hash)
        // The !! makes a missing document type throw here, after the loader has opened and before
        // the request is queued.
        params.put("id_name", docume_string!!.trim().toString())
        params.put("idProofStatus", idProofStatus)
        params.put("selfieProofStatus", selfieProofStatus)
        params.put("addressProofStatus", addressProofStatus_)


        // Send as RAW JSON BODY
        var rawJsonBody = params.toString()
        val loginurl = Api.NON_INDIAN_KYC_SUBMIT
        val jsonParams = JSONObject()

        val requestresponses = object : JsonObjectRequest(loginurl, jsonParams, Response.Listener<JSONObject?> { response: JSONObject? ->
            try {
                // The loader is closed only when a response object arrives.
                if (response != null) {
                    commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                }
                val responseCode = response?.getString("responseCode")
                val message = response?.getString("message")
                // A "success" responseCode shows the server message, opens SettingsActivity and
                // finishes this screen. Any other code shows the message in a snackbar.
                if (responseCode == "success") {
                    Toast.makeText(this@KYC_VerificationActivity, message, Toast.LENGTH_LONG).show()
                    startActivity(Intent(this@KYC_VerificationActivity, SettingsActivity::class.java))
                    overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                    finish()
                } else {
                    commonclass!!.onSNACK1(findViewById<TextView>(R.id.select_title_tit), message!!, getResources().getColor(R.color.rose))
                }
                // This check runs after the branch above, so for this server message the generic
                // snackbar is followed by the pleaseupload one.
                if (message == "idproof.front.back.not.blank") {
                    commonclass!!.onSNACK1(findViewById<ImageView>(R.id.uploadimage), getString(R.string.pleaseupload), getResources().getColor(R.color.rose))
                }
            } catch (e: Exception) {
                commonclass!!.clossDialogue(this@KYC_VerificationActivity)
            }
        }, Response.ErrorListener { error: VolleyError? ->
            commonclass!!.clossDialogue(this@KYC_VerificationActivity)
        }) {
            override fun getBody(): ByteArray {
                return rawJsonBody.toByteArray(Charsets.UTF_8)
            }
        }
        // Initial timeout of 0 ms, one retry, default backoff multiplier. The screen's single
        // request queue is reused for every call.
        requestresponses.setRetryPolicy(DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        obtainQueue().add(requestresponses)

    }


    /**
     * Returns false at the first permission not granted and true when all are granted. An empty
     * list gives true.
     */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Checks the permissions the camera flow needs, requests the missing ones under REQUEST_CODE
     * and returns false while a request is pending. It returns true only when nothing had to be
     * requested. For example, on API 30 with the camera granted and storage not granted, it
     * requests only WRITE_EXTERNAL_STORAGE and returns false.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
            // Above S_V2, that is API 33 and up, only the camera is needed. Older versions also
            // need write access to storage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                val permissionCamera = ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.CAMERA
                )

                // Create a list to hold the permissions to request
                val permissionsToRequest = ArrayList<String>()

                if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(Manifest.permission.CAMERA)
                }

                if (permissionsToRequest.isNotEmpty()) {
                    ActivityCompat.requestPermissions(
                            context,
                            permissionsToRequest.toTypedArray(),
                            REQUEST_CODE
                    )
                    return false
                }
            } else {
                val permissionCamera = ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                val permissioncamera = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                )

                // Create a list to hold the permissions to request
                val permissionsToRequest = ArrayList<String>()

                // When both are missing, CAMERA goes first in the request, so grantResults[0] in
                // the result callback refers to the camera.
                if (permissioncamera != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(Manifest.permission.CAMERA)
                }
                if (permissionCamera != PackageManager.PERMISSION_GRANTED ) {
                    permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

                if (permissionsToRequest.isNotEmpty()) {
                    ActivityCompat.requestPermissions(
                            context,
                            permissionsToRequest.toTypedArray(),
                            REQUEST_CODE
                    )
                    return false
                }
            }
            return true
    }



    /**
     * Finishes what checkAndRequestPermissions started. In form mode it reopens the camera or
     * picker according to select_from; in mode "1" it closes the permission dialog.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (shufti_call.equals("0")) {
            if ((requestCode == REQUEST_CODE)) {
                // On API 33 and up the camera permission is checked again here, and grantResults
                // is not read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (this.select_from!!.equals("Gallery")) {
                        launchPhotoPicker()
                    }

                    if (this.select_from!!.equals("Camera")) {
                        val permissioncamera = ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.CAMERA
                        )
                        if (permissioncamera == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(applicationContext, "Requires Access to Camara.", Toast.LENGTH_SHORT).show()
                        } else {
                            val permissionCamera = ContextCompat.checkSelfPermission(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            // On these versions a denied storage permission still leads to
                            // openCamera, because the inner version test always holds here.
                            if (permissionCamera == PackageManager.PERMISSION_DENIED) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                    openCamera()
                                } else {
                                    Toast.makeText(applicationContext, "Requires Access to Your Storage.", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                openCamera()
                            }
                        }
                    }
                } else {
                    // Below API 33 only the first result is read. If both permissions were
                    // requested, that is the camera; if only storage was missing, it is storage.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (this.select_from!!.equals("Gallery")) {
                            launchPhotoPicker()
                        }

                        if (this.select_from!!.equals("Camera")) {
                            openCamera()
                        }
                    } else {
                        // Permission denied
                        Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // The dialog stays open when the permission is denied. Its buttons then open app settings
        // or finish the screen.
        if (shufti_call.equals("1") && (requestCode == REQUEST_CODE)) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (dialog != null) {
                    if (dialog!!.isShowing()) {
                        dialog!!.dismiss()
                    }
                }

            }
        }

    }



   /**
    * Offers a jump to this app's system settings page. Cancel just closes the dialog.
    */
   private fun showPermissionDeniedDialog() {
        try {
            AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Permission is denied, Please allow permissions from App Settings.")
                .setPositiveButton("App Settings") { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Registers the network check on every resume. In mode "1" with a stored login it also
     * refreshes status, so coming back from settings or from verification updates the panel.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
        if (!sharedPref!!.getID("loginId").isNullOrEmpty()) {
            if (shufti_call.equals("1")) {
                shuftiStatusCall()
            }

        }
    }

    /**
     * Stops the queue's dispatchers and drops the reference before the activity is torn down.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }


    /**
     * Loads the stored KYC profile and drives the whole form state from it. It fills the document
     * list and spinner, seeds proof hashes and statuses, and decides for each proof whether it
     * must be uploaded again. kycVerifiedText comes from stored user info, not from this response.
     */
    fun mGetprofile() {
        commonclass!!.loaderViewdd(this)
        var params = JSONObject()

        params.put("user_id", sharedPref!!.getID("loginId"))
        params.put("token", sharedPref!!.getToken("token"))
        var rawJsonBody = params.toString()
        val loginurl = Api.NON_KYC
        val jsonParams = JSONObject()

        // Posts user_id and token as a raw JSON body, the same way as KYC_VerifyApi.
        val registerRequest = object : JsonObjectRequest(
                loginurl,
                jsonParams,
                Response.Listener<JSONObject?> { response: JSONObject? ->
                    if (response != null) {
                        commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                        try {
                            // A missing data or detail object throws here and lands in the catch
                            // below, which only closes the loader.
                            val jsonObject = response.getJSONObject("data").getJSONObject("detail")
                            val non_kyc = response.optString("kyc_text")

                            var selfieRefImage = response.optString("selfie_ref_image")
                            var  selfieRefContent = response.optString("selfie_ref_content_new")


                            // A missing non_indian_docs array makes the !! throw, so the spinner
                            // stays empty and none of the views below are set.
                            val jsonobj_doc_list =
                                response.optJSONArray("non_indian_docs")!!
                            for(i in 0 until jsonobj_doc_list.length()){
                                doc_list.add(jsonobj_doc_list.get(i).toString())
                                Log.d("doc_list",doc_list.toString())
                            }
                            // The spinner has to be bound here, before setSelection further down
                            // uses adapter with !!.
                            loadSpinner()

                            var frontProof = jsonObject.optString("frontProof")
                            var backProof = jsonObject.optString("backProof")
                            var selfieProof = jsonObject.optString("selfieProof")
                            var addressProof = jsonObject.optString("addressimage")

                            // Only non-empty values replace the hash fields, so a proof the server
                            // already holds can be submitted without uploading it again.
                            if (frontProof.length > 0) {
                                adhaarfront_image_hash = frontProof
                            }

                            if (backProof.length > 0) {
                                adhaarback_image_hash = backProof
                            }

                            if (selfieProof.length > 0) {
                                selfieimage_hash = selfieProof
                            }

                            if (addressProof.length > 0) {
                                address_hash = addressProof
                            }


                            // The selfie instructions arrive as HTML. Compact mode is passed where
                            // the API supports it, from N onwards.
                            findViewById<TextView?>(R.id.selfie_notes)!!.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(selfieRefContent, Html.FROM_HTML_MODE_COMPACT)
                            } else {
                                Html.fromHtml(selfieRefContent)
                            }

                            Glide.with(this@KYC_VerificationActivity).load(selfieRefImage).into(findViewById<ImageView?>(R.id.selfie)!!)





                            commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                            var idProofMsg = jsonObject.optString("idProofMsg")
                            val addressProofMsg = jsonObject.optString("addressProofMsg")
                            jsonObject.optString("panProofMsg")
                            var selfieProofMsg = jsonObject.optString("selfieProofMsg")

                            val idReason = jsonObject.optString("idRejectReason")
                            val addressReason = jsonObject.optString("addressRejectReason")
                            val selfieReason = jsonObject.optString("selfieRejectReason")
                            jsonObject.optString("panRejectReason")
                            val documentNumber = jsonObject.optString("documentNumber")
                            val panNumber = jsonObject.optString("pan_number")
                            idProofStatus = jsonObject.optString("idProofStatus")

                             selfieProofStatus = jsonObject.optString("selfieProofStatus")
                             addressProofStatus_ = jsonObject.optString("addressProofStatus")
                            var id_type = jsonObject.optString("id_type")
                            findViewById<EditText?>(R.id.readhaar_edit)!!.setText(documentNumber)
                            userIdProofStatus = idProofMsg
                            addressProofStatus = addressProofMsg
                            userSelfieStatus = selfieProofMsg
                            // Selects the server's id_type by its position in the adapter.
                            // getPosition returns -1 for a name that is not in the list.
                            findViewById<Spinner?>(R.id.doc_type_spinner)!!.setSelection(adapter!!.getPosition(id_type))

                            jsonObject.optString("img")

                            findViewById<TextView?>(R.id.country_spinner)!!.text=mCountry

                            // PAN fields appear only when mCountry is "91" or "India". A JSON null
                            // for pan_number comes back from optString as the text "null", which
                            // is shown as an empty field.
                            if (mCountry.equals("91") || mCountry.equals("India"))
                            {
                                findViewById<EditText?>(R.id.repancard_edt)!!.visibility = View.VISIBLE
                                findViewById<TextView?>(R.id.pan_title)!!.visibility = View.VISIBLE
                                findViewById<RelativeLayout?>(R.id.pan_img)!!.visibility = View.VISIBLE
                                if (panNumber.equals("null")) findViewById<EditText?>(R.id.repancard_edt)!!.setText("") else findViewById<EditText?>(R.id.repancard_edt)!!.setText(
                                    panNumber
                                )
                            }else{
                                findViewById<EditText?>(R.id.repancard_edt)!!.visibility = View.GONE
                                findViewById<TextView?>(R.id.pan_title)!!.visibility = View.GONE
                                findViewById<RelativeLayout?>(R.id.pan_img)!!.visibility = View.GONE
                            }



                            // A Rejected or Unverified ID proof shows the rejection reason if
                            // there is one, enables the document spinner and both ID upload views,
                            // and clears the stored URLs. Any other status loads the stored images
                            // and locks those inputs.
                            if (idProofMsg.equals("Rejected") || idProofMsg.equals("Unverified")) {
                                run {
                                    if (!idReason.equals("")) {
                                        findViewById<ConstraintLayout?>(R.id.idreason_cons)!!.visibility = View.VISIBLE
                                        findViewById<TextView?>(R.id.idreason)!!.text = idReason
                                    }
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofMsg
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.app_red))
                                    findViewById<TextView?>(R.id.proof_status)!!.setTextColor(getResources().getColor(R.color.rose))

                                    findViewById<Spinner?>(R.id.doc_type_spinner)!!.visibility = View.VISIBLE
                                    findViewById<EditText?>(R.id.documentdata)!!.visibility = View.GONE
                                    findViewById<View?>(R.id.documentdataview)!!.visibility = View.GONE
                                    findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = true
                                    findViewById<ImageView?>(R.id.uploadadhaarimage)!!.isEnabled = true
                                    findViewById<ImageView?>(R.id.uploadadhaarimage)!!.isClickable = true
                                    findViewById<ImageView?>(R.id.uploadadhaarbackimage)!!.isEnabled = true
                                    findViewById<ImageView?>(R.id.uploadadhaarbackimage)!!.isClickable = true
                                    // Clearing these URLs makes the submit check ask for new front
                                    // and back images, while the hashes seeded above stay set
                                    // until a new upload replaces them.
                                    adhaarfront_image = ""
                                    adhaarback_image = ""
                                }
                            } else {
                                run {
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofMsg
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText

                                    if (kycVerifiedText.equals("Verified")) {
                                        findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.green))
                                    } else {
                                        findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                                    }


                                    if (userIdProofStatus.equals("Verified")) {
                                        findViewById<TextView?>(R.id.proof_status)!!.setTextColor(getResources().getColor(R.color.green))
                                    } else {
                                        findViewById<TextView?>(R.id.proof_status)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                                    }


                                    findViewById<ImageView?>(R.id.uploadadhaarimage)!!.isEnabled = false
                                    findViewById<ImageView?>(R.id.uploadadhaarbackimage)!!.isEnabled = false
                                    findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = false
                                    findViewById<EditText?>(R.id.readhaar_edit)!!.isEnabled = false
                                    // The detail's frontProof and backProof values serve both as
                                    // the hashes above and as the Glide load models for the locked
                                    // upload views.
                                    adhaarfront_image = jsonObject.optString("frontProof")
                                    adhaarback_image = jsonObject.optString("backProof")
                                    Glide.with(this@KYC_VerificationActivity).load(adhaarfront_image).into(
                                            findViewById<ImageView?>(R.id.uploadadhaarimage)!!
                                    )
                                    Glide.with(this@KYC_VerificationActivity).load(adhaarback_image).into(
                                            findViewById<ImageView?>(R.id.uploadadhaarbackimage)!!
                                    )
                                }
                            }


                            // Same rule for the address proof: Rejected or Unverified clears
                            // address_image and shows the reason; otherwise the stored image is
                            // shown and the view is disabled.
                            if (addressProofMsg.equals("Rejected") || addressProofMsg.equals("Unverified")) {
                                run {
                                    if (!addressReason.equals("")) {
                                        findViewById<ConstraintLayout?>(R.id.addreasonreason_cons)!!.visibility = View.VISIBLE
                                        findViewById<TextView?>(R.id.addressreason)!!.text = addressReason
                                    }
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofMsg
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.app_red))
                                    findViewById<TextView?>(R.id.addressproof_status)!!.setTextColor(getResources().getColor(R.color.rose))
                                    // The submit check reads address_image, so the user must
                                    // upload the address proof again.
                                    address_image = ""
                                }
                            } else {
                                run {
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofStatus
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText

                                    if (kycVerifiedText.equals("Verified")) {
                                        findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.green))
                                    } else {
                                        findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                                    }

                                    if (addressProofStatus.equals("Verified")) {
                                        findViewById<TextView?>(R.id.addressproof_status)!!.setTextColor(getResources().getColor(R.color.green))
                                    } else {
                                        findViewById<TextView?>(R.id.addressproof_status)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                                    }


                                    findViewById<ImageView?>(R.id.addressimageview)!!.isEnabled = false
                                    address_image = jsonObject.optString("addressimage")
                                    Glide.with(this@KYC_VerificationActivity).load(address_image).into(
                                            findViewById<ImageView?>(R.id.addressimageview)!!
                                    )
                                }
                            }

                            // Same rule for the selfie. A Rejected or Unverified selfie re-enables
                            // its upload button and clears selfieimage; otherwise the stored
                            // selfie is shown in place of the reference picture loaded above.
                            if (selfieProofMsg.equals("Rejected") || selfieProofMsg.equals("Unverified")) {
                                run {
                                    if (!selfieReason.equals("")) {
                                        findViewById<ConstraintLayout?>(R.id.slefiereason_cons)!!.visibility = View.VISIBLE
                                        findViewById<TextView?>(R.id.selfy_reason)!!.text = selfieReason
                                    }
                                    selfieimage = ""
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofStatus
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText
                                    findViewById<ImageView?>(R.id.uploadselfie)!!.isEnabled = true
                                    findViewById<TextView?>(R.id.selfy_status)!!.setTextColor(getResources().getColor(R.color.rose))
                                }
                            } else {
                                run {
                                    findViewById<TextView?>(R.id.proof_status)!!.text = userIdProofStatus
                                    findViewById<TextView?>(R.id.addressproof_status)!!.text = addressProofStatus
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<TextView?>(R.id.kycstatustxt)!!.text = kycVerifiedText

                                    if (userSelfieStatus.equals("Verified")) {
                                        findViewById<TextView?>(R.id.selfy_status)!!.setTextColor(getResources().getColor(R.color.green))
                                    } else {
                                        findViewById<TextView?>(R.id.selfy_status)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                                    }
                                    findViewById<TextView?>(R.id.selfy_status)!!.text = userSelfieStatus
                                    findViewById<ImageView?>(R.id.uploadselfie)!!.isEnabled = false
                                    selfieimage = jsonObject.optString("selfieProof")
                                    Glide.with(this@KYC_VerificationActivity).load(selfieimage).into(
                                            findViewById<ImageView?>(R.id.selfie)!!
                                    )
                                }
                            }


                            // The overall KYC text sets layout and editing. Pending hides submit
                            // and the selfie upload, Rejected shows submit and unlocks the
                            // document inputs only if the ID proof needs redoing, Verified locks
                            // everything, and any other value shows submit. For every value the
                            // document section replaces the profile section.
                            if (kycVerifiedText.equals("Pending")) {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.GONE
                                findViewById<ImageView?>(R.id.uploadselfie)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.profile_lay)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.VISIBLE
                                findViewById<EditText?>(R.id.repancard_edt)!!.isEnabled = false
                                findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = false
                                findViewById<EditText?>(R.id.readhaar_edit)!!.isEnabled = false
                                findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.colorPrimary))
                            } else if (kycVerifiedText.equals("Rejected")) {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.VISIBLE
                                findViewById<LinearLayout?>(R.id.profile_lay)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.VISIBLE
                                if (idProofMsg.equals("Rejected") || idProofMsg.equals("Unverified")) {
                                    findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = true
                                    findViewById<EditText?>(R.id.readhaar_edit)!!.isEnabled = true
                                } else {
                                    findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = false
                                    findViewById<EditText?>(R.id.readhaar_edit)!!.isEnabled = false
                                }
                                findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.app_red))
                            } else if (kycVerifiedText.equals("Verified")) {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.profile_lay)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.VISIBLE
                                findViewById<EditText?>(R.id.kyc_mobil)!!.isEnabled = false
                                findViewById<EditText?>(R.id.repancard_edt)!!.isEnabled = false
                                findViewById<Spinner?>(R.id.doc_type_spinner)!!.isEnabled = false
                                findViewById<EditText?>(R.id.readhaar_edit)!!.isEnabled = false
                                findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.green))
                            } else {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.VISIBLE
                                findViewById<LinearLayout?>(R.id.profile_lay)!!.visibility = View.GONE
                                findViewById<LinearLayout?>(R.id.kyc_lay)!!.visibility = View.VISIBLE
                                findViewById<TextView?>(R.id.kycstatustxt)!!.setTextColor(getResources().getColor(R.color.app_red))
                            }


                            // The kyc_text note is shown only for India while KYC is Pending or
                            // Rejected.
                            if (mCountry == "91" || mCountry == "India") {
                                if (kycVerifiedText.equals("Pending") || kycVerifiedText.equals("Rejected")) {
                                    findViewById<TextView>(R.id.note_txt)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.note_txt)!!.text = non_kyc
                                }
                            }

                            // This runs last and decides whether submit is shown, overriding the
                            // branch above. Submit is visible only if at least one proof is
                            // Rejected or Unverified. For example, a Rejected KYC text with all
                            // three proofs Verified ends with submit hidden.
                            if (idProofMsg.equals("Rejected") || idProofMsg.equals("Unverified") || selfieProofMsg.equals(
                                            "Rejected"
                                    )
                                    || selfieProofMsg.equals("Unverified") || addressProofMsg.equals("Rejected") || addressProofMsg.equals(
                                            "Unverified"
                                    )
                            ) {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.VISIBLE
                            } else {
                                findViewById<TextView?>(R.id.submit)!!.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                        }
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                    // Any request error closes the loader and shows this toast.
                    Toast.makeText(this@KYC_VerificationActivity, "Connection in progress", Toast.LENGTH_LONG).show()
                }) {
            override fun getBody(): ByteArray {
                return rawJsonBody.toByteArray(Charsets.UTF_8)
            }
        }


        // Same retry policy as the submit request: an initial timeout of 0, one retry and the
        // default backoff.
        registerRequest.setRetryPolicy(
                DefaultRetryPolicy(
                        0,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        )
        obtainQueue().add(registerRequest)
    }

    /**
     * Uploads one image file as multipart and stores the returned URL and hash in the slot named
     * by type. The folder argument is not used. The file is deleted once the server answers or the
     * call fails.
     */
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this@KYC_VerificationActivity)
        val sharedPref = this.sharedPref!!
        // The token lifetime comes from the an_ex_t preference, or 50000 when it is empty.
        ex_ms =
            if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref.getPreferenz("an_ex_t")!!
                .toInt()

        val file = File(image)
        // The part is always labelled image/jpeg, including camera files named .png. The form
        // field is "file" and the part carries the file's own name.
        val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val apiServer = Commonclass().createRestAdaptorForMulti()
        // A new Commonclass instance builds the multipart adapter, while the shared commonclass
        // supplies the token and loader. The "android" and "kyc" arguments are fixed.
        apiServer!!.uploadImage(commonclass!!.getJToken(ex_ms), "android", "kyc", filePart).enqueue(object :
            Callback<ImageResponse> {
            override fun onResponse(call: Call<ImageResponse>, response: retrofit2.Response<ImageResponse>) {
                // The file is this screen's own camera photo or picked copy, and has been sent.
                file.delete()
                try {
                    // The loader is closed before the body is read, so an empty body still closes
                    // it and the !! failure below is only logged.
                    val imageResponse = response.body()
                    commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                    // A reply with no hash or URL leaves the slot's fields as they were.
                    val hash = imageResponse!!.message!!.hash
                    val imgurl = imageResponse.message!!.imageurl
                    // type is read now, when the response arrives, so the slot is the one from the
                    // latest tap. Each case calls loadImage only for a non-empty hash, and the
                    // loader then stays open until that preview finishes.
                    when(type){
                        0->{
                            pancard_image=imgurl
                            pancard_image_hash=hash
                            if (!TextUtils.isEmpty(pancard_image_hash)) loadImage(
                                pancard_image_hash!!,
                                findViewById<ImageView?>(R.id.uploadimage)!!
                            )
                        }
                        1->{
                            adhaarfront_image=imgurl
                            adhaarfront_image_hash=hash
                            if (!TextUtils.isEmpty(adhaarfront_image_hash)) loadImage(
                                adhaarfront_image_hash!!,
                                findViewById<ImageView?>(R.id.uploadadhaarimage)!!
                            )
                        }

                        2->{
                            adhaarback_image=imgurl
                            adhaarback_image_hash=hash
                            if (!TextUtils.isEmpty(adhaarback_image_hash)) loadImage(
                                adhaarback_image_hash!!,
                                findViewById<ImageView?>(R.id.uploadadhaarbackimage)!!
                            )
                        }

                        3->{
                            selfieimage=imgurl
                            selfieimage_hash=hash
                            if (!TextUtils.isEmpty(selfieimage_hash)) loadImage(
                                selfieimage_hash!!,
                                findViewById<ImageView?>(R.id.selfie)!!
                            )
                        }

                        4->{
                            panimage=imgurl
                            panimage_hash=hash
                            if (!TextUtils.isEmpty(panimage_hash)) loadImage(
                                panimage_hash!!,
                                findViewById<ImageView?>(R.id.uploadpanimage)!!
                            )
                        }

                        5->{
                            address_image=imgurl
                            address_hash=hash
                            if (!TextUtils.isEmpty(address_hash)) loadImage(
                                address_hash!!,
                                findViewById<ImageView?>(R.id.addressimageview)!!
                            )
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed upload removes the file and closes the loader. The slot's URL and hash keep
            // their earlier values.
            override fun onFailure(call: Call<ImageResponse>, t: Throwable) {
                file.delete()
                try {
                    commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Shows a blocking dialog while mode "1" waits for permissions. It is kept in the dialog field
     * so onRequestPermissionsResult can dismiss it. App settings opens this app's details page,
     * and cancel finishes the activity.
     */
    private fun shuftiPermissionDeniedDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.permission_layout)
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        app_settings = dialog!!.findViewById<Button>(R.id.app_settings)
        cancel_permision = dialog!!.findViewById<Button>(R.id.cancel_permision)

        app_settings!!.setOnClickListener(View.OnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        })

        cancel_permision!!.setOnClickListener(View.OnClickListener {
            finish()
        })
        dialog!!.show()
    }


    /**
     * Asks the server for the current verification status and updates the mode-"1" panel. There is
     * no loader, HTTP errors and failures change nothing, and a body that cannot be parsed is
     * ignored.
     */
    private fun shuftiStatusCall() {
        val sharedPref = this.sharedPref!!
        // This token lifetime uses the same preference and 50000 default as the upload.
        val ETIME =
            if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref.getPreferenz("an_ex_t")!!
                .toInt()


        val apiServer = Commonclass().userModal()
        apiServer!!.shuftiStatusCall(
                commonclass!!.getJToken(ETIME),
                "android",
                sharedPref.getID("loginId")!!,
                "Android"
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: retrofit2.Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {

                    try {
                        val bodyString = response.body()?.string()
                        val jsonArray = JSONObject(bodyString!!)
                        val status = jsonArray.optString("status")
                        val message = jsonArray.optString("message")
                        // The status field is compared as text, so only the exact string "true"
                        // counts as success.
                        var status1 = status == "true"

                        if (status1) {
                            // Only kycStatus "1" shows the start button and info text, and the
                            // start button's handler reads this value. Any other value hides both
                            // and shows the server message as the reason.
                            kycStatus = jsonArray.optString("kycStatus")!!
                            if (kycStatus.equals("1")) {

                                findViewById<TextView?>(R.id.start_verify_shufti)!!.visibility=View.VISIBLE
                                findViewById<TextView?>(R.id.non_info)!!.visibility=View.VISIBLE

                                if ((sharedPref.getuserinfo("u_kycRejectedReason").isNullOrEmpty())) {
                                    findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.GONE
                                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.GONE
                                } else if (sharedPref.getuserinfo("u_kycRejectedReason").toString().length > 0) {
                                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.text = sharedPref.getuserinfo("u_kycRejectedReason")
                                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.VISIBLE
                                    findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.GONE
                                    findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.GONE
                                }

                            } else {
                                findViewById<TextView?>(R.id.non_info)!!.visibility=View.GONE
                                findViewById<TextView?>(R.id.start_verify_shufti)!!.visibility=View.GONE
                                findViewById<TextView?>(R.id.shufti_rej_reason)!!.text = message
                                findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.VISIBLE
                                findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.VISIBLE
                            }

                            // The reference picture is loaded only when the server sends a
                            // non-empty URL. The load is tied to the application context, not to
                            // this activity.
                            val shufti_ref_image = jsonArray.optString("shufti_ref_image")

                            if (shufti_ref_image.length > 0) {
                                Glide.with(this@KYC_VerificationActivity.applicationContext).load(shufti_ref_image)
                                        .into(findViewById<ImageView?>(R.id.non_kyc_image)!!)
                            }

                        } else {
                            findViewById<TextView?>(R.id.start_verify_shufti)!!.visibility=View.GONE
                            findViewById<TextView?>(R.id.shufti_rej_reason)!!.text = message
                            findViewById<TextView?>(R.id.shufti_rej_reason)!!.visibility = View.VISIBLE
                            findViewById<TextView?>(R.id.kyc_title)!!.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }
        })

    }


    /**
     * Reports reference and shufti_event to the server, closes the loader and finishes the screen
     * on any successful HTTP reply, whatever its status field holds.
     */
    private fun shuftiEventCall() {
        commonclass!!.loaderViewdd(this)
        val sharedPref = this.sharedPref!!
        val ETIME =
            if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref.getPreferenz("an_ex_t")!!
                .toInt()


        val apiServer = Commonclass().userModal()
        apiServer!!.shuftiEventCall(
                commonclass!!.getJToken(ETIME),
                "android",
                sharedPref.getID("loginId")!!,
                "Android",
                reference,
                shufti_event
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: retrofit2.Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {

                    try {
                        commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                        val bodyString = response.body()?.string()
                        JSONObject(bodyString!!).optString("status")
                        finish()
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                    }
                }
            }

            // A network failure issues the same call again right away, and each attempt opens the
            // loader once more.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                shuftiEventCall()
            }
        })
    }


    /**
     * Requests a verification link with the "web" mode and the chosen theme. A link opens
     * Shufti_Web_Activity with it under the "verfication" extra and finishes this screen.
     */
    private fun shufti_initialize_api() {
        commonclass!!.loaderViewdd(this)
        val sharedPref = this.sharedPref!!
        val ETIME =
            if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref.getPreferenz("an_ex_t")!!
                .toInt()


        val apiServer = Commonclass().userModal()
        apiServer!!.shuftiPro(
                commonclass!!.getJToken(ETIME),
                "android",
                sharedPref.getID("loginId")!!,
                "web",
                theme
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: retrofit2.Response<ResponseBody?>
            ) {


                if (response.isSuccessful) {

                    try {
                        commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                        val bodyString = response.body()?.string()
                        val jsonArray = JSONObject(bodyString!!)
                        val status = jsonArray.optString("status")
                        val message = jsonArray.optString("message")
                        var status1 = status == "true"


                        if (status1) {
                            // A missing data object throws here and is swallowed; the loader was
                            // already closed above.
                            val get_Data = jsonArray.optJSONObject("data")!!
                            verfication_url = get_Data.optString("verficationLink")
                            // An empty link makes the method call itself again at once, with a new
                            // loader, until the server returns a link or a failure.
                            if (verfication_url!!.length > 0) {
                                val intent = Intent(this@KYC_VerificationActivity, Shufti_Web_Activity::class.java)
                                intent.putExtra("verfication", verfication_url)
                                startActivity(intent)
                                finish()
                            }else{
                                shufti_initialize_api()
                            }
                        } else {
                            Toast.makeText(this@KYC_VerificationActivity,message,Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // A non-successful HTTP reply only closes the loader, with no message to the
                    // user.
                    commonclass!!.clossDialogue(this@KYC_VerificationActivity)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                commonclass!!.clossDialogue(this@KYC_VerificationActivity)
            }
        })
    }


}
