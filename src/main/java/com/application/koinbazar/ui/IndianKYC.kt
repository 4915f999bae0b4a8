/*
 * Runs a multi-step identity check: an Aadhaar number confirmed by OTP with front and back photos,
 * a PAN number check with a photo, a selfie, and an AML form with a PEP answer. kyc_Info loads
 * statuses, numbers and image URLs into fields and sets up every section from them. Each
 * successful submission sets submit_key and reloads through kyc_Info, which then opens the next
 * section. A tap sets type, showpic gets permission, and onActivityResult uploads the photo,
 * compressing files over 4 MB; the reply fills the URL and hash fields chosen by type. Volley
 * requests share one lazily built queue that onDestroy stops.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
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
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.compressor.Luban
import com.application.koinbazar.compressor.OnCompressListener
import com.application.koinbazar.controller.AWSUtil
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
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

@Suppress("DEPRECATION")
class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {
    var tag: Int = 0
    /**
     * Chooses the image slot for the next upload: 0 fills pancard_image on uploadimage, 1 the
     * Aadhaar front, 2 the Aadhaar back, 3 the selfie and 4 panimage. Tap handlers set it just
     * before showpic. The upload callbacks read it when the reply arrives, so the slot filled is
     * whatever type holds at that moment.
     */
    var type: Int = 0
    var image_uri: Uri? = null
    /**
     * Absolute path of the file the camera writes to, set by openCamera before the capture starts.
     * onActivityResult reads it with !! to size and upload the photo.
     */
    var photoLink: String? = null
    /**
     * Records where the pending image should come from. showpic sets "Camera", and
     * onRequestPermissionsResult compares it with "Camera" and "Gallery" to decide what to launch
     * once permission is answered. It is read there with !!, so it must be set before a
     * REQUEST_CODE permission result comes back.
     */
    var select_from: String? = null
    lateinit var cityList: ArrayList<String>
    lateinit var cityidList: ArrayList<String>
    /**
     * These four lists are lateinit and are created, empty, in onCreate, so touching them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var stateList: ArrayList<String>
    lateinit var stateidList: ArrayList<String>
    var selectedcityId: String? = null
    var selectedstateId: String? = null
    var selectedcountryId: String? = null
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Backing field for sharedQueue. It is null until the first request and is then reused by
     * every Volley call on this screen; onDestroy stops it and sets it back to null.
     */
    private var volleyQueue: RequestQueue? = null

    var firstname: String? = null
    var lastname: String? = null
    var mCountry: String? = null
    /**
     * Built by showDialogPep and lateinit, so the info-icon listener and the two dismiss listeners
     * in onCreate depend on showDialogPep having run first. The dialog is not cancelable, so
     * btn_gotit and image_close are the ways to close it.
     */
    lateinit var dialog_pep: Dialog
    /**
     * TextView inside the PEP dialog, found by showDialogPep. kyc_Info writes the PEP description
     * into it through !!, which holds because onCreate builds the dialog before calling kyc_Info.
     */
    var txt_pep_description: TextView? = null
    lateinit var btn_gotit: Button
    lateinit var image_close: ImageView
    var country: String? = null
    var state: String? = null
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var username: String? = null
    lateinit var sharedPref: SharedPreference
    var mobile: String? = null
    var document_type: String? = null
    /**
     * Aadhaar number last accepted from the server, either by kyc_Info or by a status "1" reply in
     * aadhaarCheck; a status "0" reply sets it to an empty string. In edit mode the Aadhaar
     * TextWatcher compares the typed text with it to decide whether to offer a new OTP or return
     * to the pending OTP entry.
     */
    var documentNumber: String? = null
    var aadhaar_name: String? = null
    var aadhaar_expire_status: String? = null
    /**
     * These Aadhaar flags, like pan_api_status, hold the strings the server sends and are compared
     * against "0" and "1". When the server reports an expired OTP, sendAadhaarOtp resets
     * adhaar_api_status and adhaar_number_status to "0", which makes the TextWatcher offer the
     * send button again for a 12-digit number.
     */
    var adhaar_api_status: String? = null
    var adhaar_number_status: String? = null
    var pan_api_status: String? = null
    var pan_name: String? = null
    var pan_number: String? = null
    /**
     * Value handed to getJToken for image uploads. callUploadImage and compressCall set it from
     * the "an_ex_t" preference, or to 50000 when that preference is empty. A stored value that is
     * not an integer makes toInt throw before the upload starts.
     */
    var ex_ms: Int = 0
    /**
     * Image URL fields are filled either by kyc_Info from the server record or by an upload reply.
     * The submit buttons treat null, empty and the text "null" as missing, since optString turns a
     * JSON null into "null". kyc_Info clears a field to "" when that document was rejected, which
     * forces a fresh upload.
     */
    var adhaarfront_image: String? = null
    var adhaarback_image: String? = null
    var selfieimage: String? = null
    var panimage: String? = null
    var pancard_image: String? = null

    // Separate hash variables for Indian KYC
    var adhaarfront_image_hash: String? = null
    /**
     * Hashes are set only from an upload reply in callUploadImage or compressCall and never by
     * kyc_Info, so an image loaded from the server record carries a null hash. JSONObject.put with
     * a null value removes the key, so such a submission sends the URL without its hash field.
     */
    var adhaarback_image_hash: String? = null
    var selfieimage_hash: String? = null
    var panimage_hash: String? = null
    var pancard_image_hash: String? = null

    /**
     * Content URI from FileProvider for the camera output file; openCamera sets it and passes it
     * to the camera as EXTRA_OUTPUT.
     */
    var fileUri: Uri? = null

    /**
     * Computed once in init. On API 33 and above it holds only CAMERA; below that it holds read
     * and write storage plus CAMERA.
     */
    private val PERMISSIONS: Array<String>

    /**
     * Runs during construction, before onCreate, so the array is ready before any permission
     * check. Build.VERSION.SDK_INT is fixed for the process, so computing it once is enough.
     */
    init {
        PERMISSIONS = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arrayOf<String>(android.Manifest.permission.CAMERA)
        } else {
            arrayOf<String>(

                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            )
        }
    }

    lateinit var commonclass: Commonclass
    /**
     * The three AML choices start empty; the spinner loaders set them to the prompt at index 0 or
     * to the picked item. aml_submit rejects a value equal to its prompt, so the prompt strings
     * there and in kyc_Info must match exactly.
     */
    var selected_occupation: String? = ""
     var selected_sourceoffund:String? = ""
    var selected_income: String? = ""

    /**
     * Text of the checked PEP radio button, or aml_pepstatus from the server once AML is done;
     * aml_submit refuses an empty value.
     */
    var selected_radio: String = ""
    /**
     * Rebuilt on each successful kyc_Info: cleared, then filled with a "Select ..." prompt at
     * index 0 followed by the server's items in order.
     */
    var occupation_list = java.util.ArrayList<String>()
    var source_list = java.util.ArrayList<String>()
    var income_range_list = java.util.ArrayList<String>()
    /**
     * AML state from the server. "1" means the form was submitted; that locks the AML section and
     * keeps step_four's icon from being reset by the other step taps.
     */
    var str_amlstatus: String? = ""
    var panNO: String? = null
    var getUsermobile: String? = null
    /**
     * Id that the Aadhaar OTP check needs. It is set by a status "1" aadhaarCheck reply, or by
     * kyc_Info while an OTP is still outstanding, and sendAadhaarOtp sends it. A null value leaves
     * the key out of the request body.
     */
    var client_id: String? = null
    /**
     * Shared by the permission request and the photo picker. onRequestPermissionsResult and
     * onActivityResult both match on it, and onActivityResult treats a REQUEST_CODE result as a
     * picked image URI.
     */
    val REQUEST_CODE: Int = 100
    private val IMAGE_CAPTURE_CODE: Int = 1001
    /**
     * The three proof statuses are the server's strings "Verified", "Pending", "Rejected" or
     * "Unverified", and they stay null until kyc_Info first succeeds. Kotlin's equals on a null
     * String? returns false, so until then the step taps treat every step as not verified and
     * refuse steps two to four.
     */
    var panProofStatus: String? = null
    var userSelfieStatus: String? = null
    var userIdProofStatus: String? = null
    var kycverified: String? = null
    /**
     * Set to "1" when the edit icon is tapped and to "0" when an OTP is requested. The Aadhaar
     * TextWatcher re-evaluates the send button and OTP row against documentNumber only while it is
     * "1".
     */
    var edit_status: String? = "0"
    /**
     * Tells kyc_Info which section to open after a reload. Successful uploads set "pan", "id" or
     * "selfie", and the initial "nothing" matches no branch. It keeps its value across later
     * reloads, so a reload from sendAadhaarOtp repeats the same navigation.
     */
    var submit_key: String? = "nothing"
    var countrylist: MutableList<countryModel> = ArrayList<countryModel>()

    /**
     * Runs the default back handling, then sets exit_left_to_right as the transition for both
     * directions.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves orientation to the system. Since savedInstanceState is only passed to super, a
        // rotation recreates the screen and kyc_Info reloads everything from the server.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_indian_k_y_c)
        sharedPref = SharedPreference(this@IndianKYC)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this@IndianKYC)
        // Light status bar icons are used when no theme is stored or the stored theme is "light";
        // any other stored value keeps the window's default flags.
        val theme = sharedPref!!.getthme("theme")
        if (!theme.isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light")) {
                this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Must come before the listeners below. btn_gotit and image_close are lateinit and are
        // only assigned inside showDialogPep, so attaching their click handlers first would throw.
        showDialogPep()
        findViewById<ImageView>(R.id.img_info_pep).setOnClickListener {
            dialog_pep.show()
        }

        btn_gotit.setOnClickListener {
            dialog_pep.dismiss()
        }
        image_close.setOnClickListener {
            dialog_pep.dismiss()
        }

        stateList = ArrayList()
        stateidList = ArrayList()
        cityList = ArrayList()
        cityidList = ArrayList()
        // The initial state shows only the Aadhaar section, with step_one marked active; kyc_Info
        // may switch sections later based on submit_key.
        findViewById<ImageView>(R.id.step_one)
            .setImageResource(R.drawable.active_one)
        findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
        // The header text depends on two stored user values. "Verified" KYC text shows Step 2/3,
        // otherwise Step 1/3, and the next block raises a verified user to Step 3/3 when the
        // security type is anything but "None". Example: Verified with "None" stays at 2/3.
        if (sharedPref.getuserinfo("u_kycVerifiedText").equals("Verified")) {
            findViewById<TextView>(R.id.stepcount).setText("Step 2/3")
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay2)
        } else {
            findViewById<TextView>(R.id.stepcount).setText("Step 1/3")
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay1)
        }
        if (sharedPref.getuserinfo("u_kycVerifiedText").equals("Verified")) {
            if (!sharedPref.getuserinfo("u_main_securityType").equals("None")) {
                findViewById<TextView>(R.id.stepcount).setText("Step 3/3")
                findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay3)
            }
        }

        findViewById<ImageView>(R.id.kycverifybackz).setOnClickListener {
            overridePendingTransition(
                R.anim.exit_left_to_right,
                R.anim.exit_left_to_right
            )
            finish()
        }
        // Always allowed. It resets each other step icon to its idle image unless that step is
        // verified (AML counts as done when str_amlstatus is "1"), and it shows only the Aadhaar
        // section.
        findViewById<ImageView>(R.id.step_one).setOnClickListener {
            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<ImageView>(R.id.step_one).startAnimation(myAnim)
            if (!panProofStatus.equals("Verified")) {
                findViewById<ImageView>(R.id.step_two)
                    .setImageResource(R.drawable.step_two_ic)
            }
            if (!userIdProofStatus.equals("Verified")) {
                findViewById<ImageView>(R.id.step_one)
                    .setImageResource(R.drawable.active_one)
            }
            if (!userSelfieStatus.equals("Verified")) {
                findViewById<ImageView>(R.id.step_three)
                    .setImageResource(R.drawable.step_three_ic)
            }
            if (!str_amlstatus.equals("1")) {
                findViewById<ImageView>(R.id.step_four)
                    .setImageResource(R.drawable.step_four_ic)
            }
            findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.step_two).setOnClickListener {
            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<ImageView>(R.id.step_two).startAnimation(myAnim)
            // The PAN section opens when either PAN or Aadhaar is Verified or Pending; otherwise a
            // snackbar asks for Aadhaar first. Example: Aadhaar Pending with PAN Unverified opens
            // the section and shows active_two.
            if (panProofStatus.equals("Verified") || panProofStatus.equals("Pending") || userIdProofStatus.equals(
                    "Verified"
                ) || userIdProofStatus.equals("Pending")
            ) {

                if (!userIdProofStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_one)
                        .setImageResource(R.drawable.step_one_ic)

                }
                if (!panProofStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.active_two)

                }
                if (!userSelfieStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_three)
                        .setImageResource(R.drawable.step_three_ic)
                }
                if (!str_amlstatus.equals("1")) {
                    findViewById<ImageView>(R.id.step_four)
                        .setImageResource(R.drawable.step_four_ic)
                }
                findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pan_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
            } else {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Kindly complete your Aadhaar verification to proceed further.",
                    resources.getColor(R.color.rose)
                )
            }

        }

        findViewById<ImageView>(R.id.step_three).setOnClickListener {
            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<ImageView>(R.id.step_three).startAnimation(myAnim)
            // Two nested tests gate the selfie section. The outer test needs PAN Verified or
            // Pending, or a selfie already Pending or Verified; the inner test needs Aadhaar
            // Verified or Pending, or the same selfie states. Example: PAN Pending with Aadhaar
            // and selfie both Unverified passes the outer test and fails the inner one, so the tap
            // changes nothing and shows no snackbar.
            if (panProofStatus.equals("Verified") || panProofStatus.equals("Pending") || userSelfieStatus.equals(
                    "Pending"
                ) || userSelfieStatus.equals("Verified") || userSelfieStatus.equals("Pending")
            ) {
                if (userIdProofStatus.equals("Verified") || userIdProofStatus.equals("Pending") || userSelfieStatus.equals(
                        "Pending"
                    ) || userSelfieStatus.equals("Verified") || userSelfieStatus.equals("Pending")
                ) {

                    if (!userSelfieStatus.equals("Verified")) {
                        findViewById<ImageView>(R.id.step_three)
                            .setImageResource(R.drawable.active_three)

                    }
                    if (!panProofStatus.equals("Verified")) {
                        findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)

                    }
                    if (!userIdProofStatus.equals("Verified")) {
                        findViewById<ImageView>(R.id.step_one)
                            .setImageResource(R.drawable.step_one_ic)
                    }
                    if (!str_amlstatus.equals("1")) {
                        findViewById<ImageView>(R.id.step_four)
                            .setImageResource(R.drawable.step_four_ic)
                    }

                    findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
                }
            } else {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Kindly complete your PAN verification to proceed further.",
                    resources.getColor(R.color.rose)
                )
            }

        }

        findViewById<ImageView>(R.id.step_four).setOnClickListener {
            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<ImageView>(R.id.step_four).startAnimation(myAnim)
            // The AML section opens once the selfie is Verified or Pending. step_four turns to
            // active_four only when the selfie is Verified, and unverified earlier steps are reset
            // to their idle icons.
            if (userSelfieStatus.equals("Verified") || userSelfieStatus.equals("Pending")) {
                if (userSelfieStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_four)
                        .setImageResource(R.drawable.active_four)
                }
                if (!userSelfieStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_three)
                        .setImageResource(R.drawable.step_three_ic)
                }
                if (!panProofStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_two)
                        .setImageResource(R.drawable.step_two_ic)
                }
                if (!userIdProofStatus.equals("Verified")) {
                    findViewById<ImageView>(R.id.step_one)
                        .setImageResource(R.drawable.step_one_ic)
                }

                findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.aml_layout).visibility = View.VISIBLE
            } else {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Kindly complete your Selfie to proceed further.",
                    resources.getColor(R.color.rose)
                )
            }

        }

        // Each upload tap stores its slot in type before calling showpic: 0 uploadimage, 1 Aadhaar
        // front, 2 Aadhaar back, 3 selfie, 4 PAN image.
        findViewById<ImageView>(R.id.uploadimage).setOnClickListener {
            type = 0
            showpic()
        }

        findViewById<ImageView>(R.id.uploadadhaarimage).setOnClickListener {
            type = 1
            showpic()
        }
        findViewById<ImageView>(R.id.uploadadhaarbackimage).setOnClickListener {
            type = 2
            showpic()
        }
        findViewById<ImageView>(R.id.uploadselfie).setOnClickListener {
            type = 3
            showpic()
        }
        findViewById<ImageView>(R.id.uploadpanimage).setOnClickListener {
            type = 4
            showpic()
        }
        // Tapping the selfie image opens a full preview of whatever that view currently shows.
        findViewById<ImageView>(R.id.selfie).setOnClickListener {
            imagePreview()
        }

        findViewById<TextView>(R.id.pan_submit).setOnClickListener {

            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<TextView>(R.id.pan_submit).startAnimation(myAnim)
            // Checks run in order and stop at the first failure: PAN text present, exactly 10
            // characters, then a PAN image URL that is not null, empty or a spelling of "null".
            // Only the last branch calls uploadPAN.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.repancard_edt).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    getString(R.string.pan_need),
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).length() != 10) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    getString(R.string.validpan_need),
                    resources.getColor(R.color.rose)
                )
            } else if (panimage.isNullOrEmpty() || panimage.equals("") || panimage.equals("null") || panimage.equals(
                    "Null"
                ) || panimage.equals("NULL")
            ) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    getString(R.string.pan_img),
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadPAN()

            }
        }
        findViewById<TextView>(R.id.idcard_submit).setOnClickListener {

            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<TextView>(R.id.idcard_submit).startAnimation(myAnim)

            // The Aadhaar number must be non-empty here, with no length test, and both photo URLs
            // must be set and not "null". kyc_Info clears them after a rejection, so a rejected
            // record needs both photos uploaded again.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.readhaar_edit).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter your Aadhaar Number",
                    resources.getColor(R.color.rose)
                )
            } else if (adhaarfront_image.isNullOrEmpty() || adhaarfront_image.equals("") || adhaarfront_image.equals(
                    "null"
                )
            ) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Please upload the front side image of your Aadhaar",
                    resources.getColor(R.color.rose)
                )
            } else if (adhaarback_image.isNullOrEmpty() || adhaarback_image.equals("") || adhaarback_image.equals(
                    "null"
                )
            ) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Please upload the back side image of your Aadhaar",
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadAadhaar()
            }
        }

        findViewById<TextView>(R.id.selfie_submit).setOnClickListener {

            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<TextView>(R.id.selfie_submit).startAnimation(myAnim)

            // The selfie needs an uploaded or server-loaded URL. kyc_Info empties it after a
            // rejection, so a new selfie must be taken before uploadSelfie can run.
            if (selfieimage.isNullOrEmpty() || selfieimage.equals("") || selfieimage.equals("null")
            ) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    getString(R.string.selfie_img),
                    resources.getColor(R.color.rose)
                )
            } else {
                uploadSelfie()

            }
        }
        // The phone number is copied from stored user info and locked, so it is display only.
        findViewById<EditText>(R.id.kyc_mobil).setText(sharedPref.getuserinfo("u_phone"))
        findViewById<EditText>(R.id.kyc_mobil).setClickable(false);
        findViewById<EditText>(R.id.kyc_mobil).setEnabled(false);
        findViewById<TextView>(R.id.send_aadhaar_otp).setOnClickListener {
            // Hides the keyboard. currentFocus can be null, and the !! then throws, which the
            // empty catch absorbs.
            try {
                var imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager;
                imm.hideSoftInputFromWindow(this.currentFocus!!.getWindowToken(), 0);
            } catch (e: Exception) {
            }
            // The number field is locked and the edit icon shown before the check runs, so the
            // user can unlock the field after a failed check. edit_status goes back to "0", so the
            // TextWatcher stops re-evaluating until the edit icon is tapped again.
            findViewById<TextView>(R.id.send_aadhaar_otp).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.aadharr_editz).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.readhaar_edit).setEnabled(false);
            findViewById<EditText>(R.id.readhaar_edit).setClickable(false);
            findViewById<EditText>(R.id.adhaar_otp_edit).getText().clear()
            edit_status = "0"
            // fails when no document number has been loaded
            documentNumber!!.length
            aadhaarCheck()
        }

        findViewById<TextView>(R.id.otp_submit).setOnClickListener {
            try {
                val myAnim =
                    AnimationUtils.loadAnimation(
                        applicationContext,
                        R.anim.scale_down
                    )
                findViewById<TextView>(R.id.otp_submit).startAnimation(myAnim)
                var imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager;
                imm.hideSoftInputFromWindow(this.currentFocus!!.getWindowToken(), 0);
            } catch (e: Exception) {
            }
            // Validation order is: number present, exactly 12 characters, OTP present, exactly 6
            // characters. Only then does sendAadhaarOtp post the OTP with client_id.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.readhaar_edit).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter your Aadhaar number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.readhaar_edit).text.length != 12) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter a valid Aadhaar number",
                    resources.getColor(R.color.rose)
                )
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.adhaar_otp_edit).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter your OTP",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.adhaar_otp_edit).text.length != 6) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter valid OTP",
                    resources.getColor(R.color.rose)
                )
            } else {
                sendAadhaarOtp()
            }
        }
        findViewById<ImageView>(R.id.aadharr_editz).setOnClickListener {
            // Puts the Aadhaar field back into edit mode with the cursor at the end and the OTP
            // row hidden. edit_status "1" lets the TextWatcher decide from the typed text whether
            // to offer a new OTP.
            edit_status = "1"
            findViewById<ImageView>(R.id.aadharr_editz).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.aadhaar_otp_lay).setVisibility(View.GONE)
            findViewById<EditText>(R.id.readhaar_edit).setEnabled(true);
            findViewById<EditText>(R.id.readhaar_edit).setClickable(true);
            findViewById<EditText>(R.id.readhaar_edit).requestFocus()
            findViewById<EditText>(R.id.readhaar_edit).setSelection(findViewById<EditText>(R.id.readhaar_edit).text.length)

        }

        findViewById<TextView>(R.id.pan_no_verify_btn).setOnClickListener {
            // The regex matches any character other than a letter, digit or space, and spaces are
            // rejected by the test before it, so only exactly 10 letters and digits reach
            // verify_PAN. Example: "ABCDE1234F" passes, "ABCDE-234F" fails on the hyphen, and
            // "ABCDE 234F" fails on the space.
            val regex = Regex("[^A-Za-z0-9 ]")
            try {
                val myAnim =
                    AnimationUtils.loadAnimation(
                        applicationContext,
                        R.anim.scale_down
                    )
                findViewById<TextView>(R.id.pan_no_verify_btn).startAnimation(myAnim)
                var imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.currentFocus!!.getWindowToken(), 0);
            } catch (e: Exception) {
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.repancard_edt).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter your PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).text.length != 10) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (findViewById<EditText>(R.id.repancard_edt).text.toString().contains(" ")) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )
            } else if (regex.containsMatchIn(findViewById<EditText>(R.id.repancard_edt).text.toString())) {
                commonclass.onSNACK1(
                    findViewById(R.id.uploadimage),
                    "Enter valid PAN Number",
                    resources.getColor(R.color.rose)
                )

            } else {
                verify_PAN()
            }
        }
        // Loaded after all click handlers exist, because its reply switches sections and enables
        // controls whose handlers must already be attached; the reply also calls listeners.
        kyc_Info()
        // Stores the label of the checked button. kyc_Info checks a button from code when AML is
        // done, which also triggers this listener.
        findViewById<RadioGroup>(R.id.radioGroup_).setOnCheckedChangeListener { group, checkedId ->
            val mRadioButton = group.findViewById<RadioButton>(checkedId)
            selected_radio = mRadioButton.getText().toString()
        }
        findViewById<TextView>(R.id.aml_submit).setOnClickListener {

            // Rejects prompt values first, then an empty PEP answer, then an unticked declaration.
            // submit_retrofit runs only when every check is satisfied.
            if (selected_occupation.equals("Select Occupation")) {
                Toast.makeText(this, "Please Select Occupation", Toast.LENGTH_SHORT).show()
            } else if (selected_sourceoffund.equals("Select Source of Fund")) {
                Toast.makeText(this, "Please Select Source of Fund", Toast.LENGTH_SHORT).show()
            } else if (selected_income.equals("Select Income Range")) {
                Toast.makeText(this, "Please Select Income Range", Toast.LENGTH_SHORT).show()
            } else if (selected_radio.equals("")) {
                Toast.makeText(
                    this,
                    "Please Choose PEP(Politically Exposed Person)",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (findViewById<CheckBox>(R.id.terms_cb_)!!.isChecked) {
                submit_retrofit()
            } else {
                Toast.makeText(this, "Kindly Accept Declaration Form", Toast.LENGTH_SHORT).show()
            }

        }
    }

    

    

    

    

    

    

    

    

    

    

    

    /**
     * Submits the KYC AML details
     */
    private fun submit_retrofit() {
        
        // Expiry passed to getJToken: the "an_ex_t" preference as an integer, or 50000 when it is
        // missing or empty. A non-numeric stored value throws here, before any request is made.
        val expiry_ms = if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) 50000 else sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        
        val id = sharedPref!!.getID("loginId")!!
        // Debug prints to standard output. Each selection is dereferenced with !!, so all three
        // AML values must be non-null, which their "" initial values ensure.
        println("Login--->" + id)
        
        println("Occupation--->" + selected_occupation!!)
        
        println("Soureoffund--->" + selected_sourceoffund!!)
        
        println("incomeRange--->" + selected_income!!)
        
        println("selected_radio--->" + selected_radio)

        val userApis = Commonclass().userModal()!!
        // Sends the token, platform "android", login id, session token, the three AML choices, the
        // PEP answer and "1" through Retrofit's asynchronous enqueue. The callbacks arrive on the
        // Android main thread, so the Toasts and finish run on the UI thread.
        userApis.userKycAML(commonclass!!.getJToken(expiry_ms), "android", sharedPref!!.getID("loginId")!!, sharedPref!!.getToken("token")!!, selected_occupation!!, selected_sourceoffund!!, selected_income!!, selected_radio, "1").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@IndianKYC, "Connection in progress", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                // Only a 2xx reply is read, and its body must parse as JSON with "status" and
                // "message". Status "1" closes the screen, and the server message is toasted for
                // any status. Parse errors and non-2xx replies end without any message.
                if (response.isSuccessful) {
                    try {
                        
                        val body = response.body()
                        
                        val json = JSONObject(body?.string()!!)
                        
                        val status = json.getString("status")
                        
                        val message = json.getString("message")
                        Log.d("submit_retrofit", status)
                        if (status == "1") {
                            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
                            finish()
                        }
                        Toast.makeText(this@IndianKYC, message.toString(), Toast.LENGTH_SHORT).show()

                    } catch (e: java.lang.Exception) {
                }
                }
            }

        })

     }

    /**
     *  Load Occupation SpinnerData
     */
    fun loadOccupationSpinnerData() {
        try {
        
            // The adapter shows occupation_list through the spinner layouts. selected_occupation
            // is reset to the prompt at index 0, so each fresh load starts as "not chosen" until
            // the user picks an item. The whole method sits in a try whose catch ignores errors
            // such as an empty list.
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, occupation_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        findViewById<Spinner>(R.id.occupation_spinner)!!.adapter = adapter
        selected_occupation = occupation_list[0]

        findViewById<Spinner>(R.id.occupation_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                // Calling setSelection with the position already selected leaves the selection
                // unchanged. The field then holds the chosen text, which submit_retrofit sends.
                findViewById<Spinner>(R.id.occupation_spinner)!!.setSelection(position)
                selected_occupation = occupation_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }
    }

    /**
     *  Load Fund SpinnerData
     */
    fun loadFundSpinnerData() {
        try {
        
            // Same wiring as the occupation spinner, applied to the source-of-fund list, and it
            // also resets the chosen value to the prompt.
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, source_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)

        findViewById<Spinner>(R.id.source_of_fund_spinner)!!.adapter = adapter
        selected_sourceoffund = source_list[0]

        findViewById<Spinner>(R.id.source_of_fund_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                findViewById<Spinner>(R.id.source_of_fund_spinner)!!.setSelection(position)
                selected_sourceoffund = source_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }}

    /**
     *  Load Income Range SpinnerData
     */
    fun loadIncomeSpinnerData() {
        try {
        
            // Same wiring for income ranges, except that selected_income is not reset here; it
            // changes only through onItemSelected.
            val adapter = ArrayAdapter(this, R.layout.spinner_text, R.id.tv_spinner, income_range_list)
            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
        findViewById<Spinner>(R.id.income_range_spinner)!!.adapter = adapter
        findViewById<Spinner>(R.id.income_range_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                
                findViewById<Spinner>(R.id.income_range_spinner)!!.setSelection(position)
                selected_income = income_range_list[position]
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                TODO("Not yet implemented")
            }

        }
    } catch (e: Exception) {
    }

    }

    /**
     * Listerns Call
     */
    fun listeners() {

        // Called from kyc_Info after each successful load. addTextChangedListener adds rather than
        // replaces, so repeated loads stack identical watchers, each setting the same visibilities
        // from the same fields.
        findViewById<EditText>(R.id.readhaar_edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // At 12 characters the send button appears only when neither the Aadhaar API check
                // nor the number check has passed ("0" and "0"). adhaar_api_status is read with
                // !!, which holds because kyc_Info sets it before calling listeners.
                if (s.length == 12)
                    if (adhaar_api_status!! == "0" && adhaar_number_status.equals("0", false)) {
                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    }
                else
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                // In edit mode with 12 characters, the send button shows and the OTP row hides.
                // The next test reverses this when the text equals documentNumber, so retyping the
                // number that already has an OTP pending brings its OTP entry back.
                if (edit_status.equals("1", false) && s.length == 12 && !findViewById<EditText>(R.id.readhaar_edit).text.equals(documentNumber)) {
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                }
                if (edit_status.equals("1", false) && s.length == 12 && findViewById<EditText>(R.id.readhaar_edit).text.toString().equals(documentNumber)) {
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.VISIBLE
                }
                // Any length other than 12 hides the OTP row.
                if (s.length != 12) {
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                }
                // for UserIdProof Status
                if (userIdProofStatus.equals("Pending", false)) {
                    // This runs last, so a Pending ID proof overrides every earlier decision and
                    // keeps the send button, OTP row and edit icon hidden.
                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                    findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        findViewById<EditText>(R.id.adhaar_otp_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Fires when the sixth character is entered; submission still waits for the
                // otp_submit tap.
                if (s.length == 6) {
                
                    try {
                        // Hide the keyboard once the full OTP is entered
                        val inputManager = this@IndianKYC.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // currentFocus can be null, and the resulting exception is swallowed by
                        // the empty catch.
                        inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    } catch (e: Exception) {

                }}
            }

        })
    }

    // Loads the user's KYC status and fills the Aadhaar, PAN, selfie and AML sections.
    private fun kyc_Info() {
        try {
            // This loaderViewdd call is paired with the clossDialogue at the start of both the
            // success listener and the error listener.
            commonclass!!.loaderViewdd(this)
            val jsonObject = JSONObject()
            // The body carries the stored login id and token; getBody below returns it as UTF-8
            // with a JSON content type.
            jsonObject.put("user_id", sharedPref!!.getID("loginId"))
            jsonObject.put("token", sharedPref!!.getToken("token"))
            val requestBody = jsonObject.toString()
            val url = Api.KYC_INFO
            // Request a string response from the provided URL.
            val fareQuoteRequest: StringRequest = object : StringRequest(Method.POST,
                url, Response.Listener { response ->
                        commonclass!!.clossDialogue(this)
                        // The surrounding try covers only building and queueing the request. This
                        // listener runs later on the main thread, so a non-JSON reply or a missing
                        // data or detail object throws here without reaching that catch.
                        val jsonObject = JSONObject(response)
                        val message = jsonObject.optString("status")
                        // Only status "1" updates the screen; any other status just closes the
                        // loader.
                        if (message == "1") {
                            val data = jsonObject.optJSONObject("data")
                            val data_detail = data!!.optJSONObject("detail")!!

                            // The notes text comes from the top level of the reply, not from
                            // detail; "" or "0" hides the notes card further down.
                            val adhaar_text_content = jsonObject.optString("adhaar_text_content")
                            findViewById<TextView>(R.id.aadhaar_notes).text = adhaar_text_content

                            // These three status strings drive every branch below and the step
                            // taps in onCreate.
                            userIdProofStatus = data_detail.optString("idProofMsg")
                            panProofStatus = data_detail.optString("panProofMsg")
                            userSelfieStatus = data_detail.optString("selfieProofMsg")

                            userSelfieStatus = data_detail.optString("selfieProofMsg")

                            findViewById<TextView>(R.id.pan_status).text = panProofStatus
                            findViewById<TextView>(R.id.proof_status).text = userIdProofStatus
                            findViewById<TextView>(R.id.selfy_status).text = userSelfieStatus

                            pan_number = data_detail.optString("pan_number")
                            pan_name = data_detail.optString("pan_response_name")
                            // optString returns "" for a missing key, so these !! reads hold. A
                            // JSON null arrives as the text "null", passes isNotEmpty and is
                            // written into the field.
                            if (pan_number!!.isNotEmpty()) {
                                findViewById<EditText>(R.id.repancard_edt).setText(pan_number)
                            }

                            panimage = data_detail.optString("pan")
                            // The number and image URLs are copied from the server record. The
                            // image fields are what the submit buttons later check, so a stored
                            // record satisfies them without a new upload.
                            documentNumber = data_detail.optString("documentNumber")
                            aadhaar_name = data_detail.optString("adhaar_response_name")

                            adhaarfront_image = data_detail.optString("frontProof")
                            adhaarback_image = data_detail.optString("backProof")
                            if (documentNumber!!.isNotEmpty()) {
                                findViewById<EditText>(R.id.readhaar_edit).setText(documentNumber)
                            }

                            adhaarfront_image = data_detail.optString("frontProof")
                            adhaarback_image = data_detail.optString("backProof")

                            selfieimage = data_detail.optString("selfieProof")

                            adhaar_api_status = data_detail.optString("adhaar_api_status")
                            adhaar_number_status = data_detail.optString("adhaar_number_status")
                            aadhaar_expire_status = data_detail.optString("aadhaar_expire_status")

                            // With adhaar_api_status "1" the number is final: the field is locked,
                            // the send and OTP controls are hidden, the verified label and name
                            // are shown, and idcard_submit is offered for the photos.
                            if (adhaar_api_status == "1") {
                                findViewById<EditText>(R.id.readhaar_edit).setText(documentNumber)
                                findViewById<EditText>(R.id.readhaar_edit).isClickable = false
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled = false
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                                findViewById<TextView>(R.id.aadhaar_otp_verified_txt).visibility =
                                    View.VISIBLE
                                if (aadhaar_name!!.isNotEmpty()) {
                                    findViewById<TextView>(R.id.aadhaar_nameTxt).visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.aadhaar_nameTxt).text = aadhaar_name
                                }
                                findViewById<TextView>(R.id.idcard_submit).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility =
                                    View.GONE
                                findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                                findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                    View.GONE

                            } else {
                                // Otherwise the notes card shows unless its text is "" or "0", and
                                // the number and expiry flags choose how the OTP controls look.
                                if (adhaar_text_content == "" || adhaar_text_content == "0") {
                                    findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                        View.GONE
                                } else {
                                    findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                        View.VISIBLE
                                }

                                // Number flag "1" with expiry "1" locks the field and offers a new
                                // OTP. Number flag "1" with any other expiry keeps the pending OTP
                                // open, showing the OTP row and edit icon and taking client_id
                                // from detail. Any other number flag leaves the field editable
                                // with no OTP row. Example: "1" and "0" gives the OTP row plus a
                                // client_id for sendAadhaarOtp.
                                if (adhaar_number_status!! == "1") {
                                    if (aadhaar_expire_status!! == "1") {
                                        findViewById<EditText>(R.id.readhaar_edit).setText(
                                            documentNumber
                                        )
                                        findViewById<ImageView>(R.id.aadharr_editz).visibility =
                                            View.GONE
                                        findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility =
                                            View.GONE
                                        findViewById<EditText>(R.id.readhaar_edit).isClickable =
                                            false
                                        findViewById<EditText>(R.id.readhaar_edit).isEnabled = false

                                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility =
                                            View.VISIBLE
                                    } else {
                                        findViewById<ImageView>(R.id.aadharr_editz).visibility =
                                            View.VISIBLE
                                        findViewById<EditText>(R.id.readhaar_edit).isClickable =
                                            false
                                        findViewById<EditText>(R.id.readhaar_edit).isEnabled = false

                                        findViewById<TextView>(R.id.send_aadhaar_otp).visibility =
                                            View.GONE
                                        findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility =
                                            View.VISIBLE

                                        client_id = data_detail.optString("client_id")
                                        findViewById<EditText>(R.id.readhaar_edit).setText(
                                            documentNumber
                                        )
                                    }
                                } else {
                                    findViewById<EditText>(R.id.readhaar_edit).isEnabled = true
                                    findViewById<EditText>(R.id.readhaar_edit).isClickable = true
                                    findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility =
                                        View.GONE
                                }
                            }

                            pan_api_status = data_detail.optString("pan_api_status")

                            // pan_api_status "1" means the number was verified: the field is
                            // locked, the verify button hidden and pan_submit offered. "0" shows
                            // verify and hides submit. Any other value leaves both buttons as they
                            // were.
                            if (pan_api_status!! == "1") {
                                findViewById<EditText>(R.id.repancard_edt).setText(pan_number)
                                findViewById<EditText>(R.id.repancard_edt).isEnabled = false
                                findViewById<EditText>(R.id.repancard_edt).isClickable = false

                                findViewById<TextView>(R.id.pan_no_verify_btn).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.pan_submit).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.pan_verified_txt).visibility =
                                    View.VISIBLE
                                if (pan_name!!.isNotEmpty()) {
                                    findViewById<TextView>(R.id.pan_nameTxt).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.pan_nameTxt).text = pan_name
                                }
                            }
                            if (pan_api_status!! == "0") {
                                findViewById<TextView>(R.id.pan_no_verify_btn).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.pan_submit).visibility = View.GONE
                            }

                            // Rejection reasons. The ID and PAN reasons are shown right away; the
                            // selfie reason only in the Rejected selfie branch.
                            val id_proof_reason = data_detail.optString("idRejectReason")
                            val pan_reason = data_detail.optString("panRejectReason")
                            val selfie_reason = data_detail.optString("selfieRejectReason")

                            findViewById<TextView>(R.id.panreason).text = pan_reason
                            findViewById<TextView>(R.id.idreason).text = id_proof_reason

                            // The reference image URL comes from the top level of the reply, and
                            // Glide loads it into the selfie view only when it is non-empty. A
                            // later Pending or Verified branch replaces it with the user's own
                            // selfie.
                            val selfy_proof = jsonObject.optString("selfie_ref_image")
                            try {
                                if (selfy_proof.isNotEmpty()) {
                                    Glide.with(applicationContext)
                                        .load(selfy_proof)
                                        .into(findViewById<ImageView>(R.id.selfie))
                                }
                            } catch (e: Exception) {
                            }

                            val selfie_ref_content = jsonObject.optString("selfie_ref_content_new")
                            // Single-argument Html.fromHtml, so tags in the server text are
                            // rendered rather than shown literally.
                            findViewById<TextView>(R.id.selfie_notes).text =
                                Html.fromHtml(selfie_ref_content)

                            // Pending locks the whole Aadhaar section, shows the status row
                            // without a reason, colours the status with colorPrimary and reloads
                            // both stored photos.
                            if (userIdProofStatus == "Pending") {
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled = false
                                findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(false)
                                findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                    false
                                findViewById<TextView>(R.id.idcard_submit).visibility = View.GONE
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                                findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility =
                                    View.GONE
                                findViewById<ConstraintLayout>(R.id.id_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.idreason_cons).visibility =
                                    View.GONE
                                findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                    View.GONE

                                findViewById<TextView>(R.id.proof_status).setTextColor(
                                    resources.getColor(
                                        R.color.colorPrimary
                                    )
                                )
                                findViewById<EditText>(R.id.readhaar_edit).setText(documentNumber)

                                try {
                                    if (adhaarfront_image!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(adhaarfront_image)
                                            .into(findViewById<ImageView>(R.id.uploadadhaarimage))
                                    }
                                    if (adhaarback_image!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(adhaarback_image)
                                            .into(findViewById<ImageView>(R.id.uploadadhaarbackimage))
                                    }
                                } catch (e: Exception) {
                                }

                            } else if (userIdProofStatus == "Rejected") {

                                // Rejected clears both photo URLs, so idcard_submit asks for new
                                // uploads. The photo taps are enabled only once the Aadhaar API
                                // check has passed, and the reason row is shown in app_red.
                                adhaarfront_image = ""
                                adhaarback_image = ""

                                if (adhaar_api_status == "1") {
                                    findViewById<TextView>(R.id.idcard_submit).visibility =
                                        View.VISIBLE
                                    findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(true)
                                    findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                        true
                                } else {
                                    findViewById<TextView>(R.id.idcard_submit).visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(false)
                                    findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                        false
                                }
                                findViewById<ConstraintLayout>(R.id.id_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.idreason_cons).visibility =
                                    View.VISIBLE

                                findViewById<TextView>(R.id.proof_status).setTextColor(
                                    resources.getColor(
                                        R.color.app_red
                                    )
                                )

                            } else if (userIdProofStatus == "Unverified") {
                                // Unverified hides the status rows and disables the two photo
                                // containers; sendAadhaarOtp re-enables them after a successful
                                // OTP. The photo views themselves follow adhaar_api_status.
                                findViewById<ConstraintLayout>(R.id.id_status_lay).visibility =
                                    View.GONE
                                findViewById<ConstraintLayout>(R.id.idreason_cons).visibility =
                                    View.GONE

                                findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isClickable =
                                    false
                                findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isEnabled =
                                    false

                                findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isClickable =
                                    false
                                findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isEnabled =
                                    false

                                if (adhaar_api_status == "1") {
                                    findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(true)
                                    findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                        true
                                } else {
                                    findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(false)
                                    findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                        false
                                }

                            } else if (userIdProofStatus == "Verified") {

                                // Verified marks step_one with active_kyc_step, locks the number
                                // and photos, and reloads both photos from the server record.
                                findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.active_kyc_step)
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled = false
                                findViewById<ImageView>(R.id.uploadadhaarimage).setEnabled(false)
                                findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled =
                                    false
                                findViewById<TextView>(R.id.idcard_submit).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.id_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.idreason_cons).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.proof_status).setTextColor(
                                    resources.getColor(
                                        R.color.green
                                    )
                                )
                                findViewById<EditText>(R.id.readhaar_edit).setText(documentNumber)

                                try {
                                    if (adhaarfront_image!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(adhaarfront_image)
                                            .into(findViewById<ImageView>(R.id.uploadadhaarimage))
                                    }

                                    if (adhaarback_image!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(adhaarback_image)
                                            .into(findViewById<ImageView>(R.id.uploadadhaarbackimage))
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            // PAN Pending locks the number and photo, hides submit, shows the
                            // status in colorPrimary and reloads the stored PAN image.
                            if (panProofStatus == "Pending") {
                                findViewById<EditText>(R.id.repancard_edt).isEnabled = false
                                findViewById<ImageView>(R.id.uploadpanimage).setEnabled(false)
                                findViewById<TextView>(R.id.pan_submit).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.pan_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.panreason_cons).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.pan_status).setTextColor(
                                    resources.getColor(
                                        R.color.colorPrimary
                                    )
                                )
                                findViewById<EditText>(R.id.repancard_edt).setText(pan_number)
                                try {
                                    if (panimage!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(panimage)
                                            .into(findViewById<ImageView>(R.id.uploadpanimage))
                                    }
                                } catch (e: Exception) {
                                }
                            } else if (panProofStatus == "Rejected") {

                                // Rejected PAN clears panimage, so pan_submit needs a new upload.
                                // When the number was already verified by the API only the photo
                                // is editable; otherwise only the number is, so verify_PAN must
                                // succeed first.
                                panimage = ""

                                if (pan_api_status == "1") {
                                    findViewById<TextView>(R.id.pan_submit).visibility =
                                        View.VISIBLE
                                    findViewById<EditText>(R.id.repancard_edt).isEnabled = false
                                    findViewById<EditText>(R.id.repancard_edt).isClickable = false
                                    findViewById<ImageView>(R.id.uploadpanimage).setEnabled(true)
                                } else {
                                    findViewById<TextView>(R.id.pan_submit).visibility = View.GONE
                                    findViewById<EditText>(R.id.repancard_edt).isEnabled = true
                                    findViewById<EditText>(R.id.repancard_edt).isClickable = true
                                    findViewById<ImageView>(R.id.uploadpanimage).setEnabled(false)
                                }
                                findViewById<ConstraintLayout>(R.id.pan_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.panreason_cons).visibility =
                                    View.VISIBLE

                                findViewById<TextView>(R.id.pan_status).setTextColor(
                                    resources.getColor(
                                        R.color.app_red
                                    )
                                )

                            } else if (panProofStatus == "Unverified") {

                                // Unverified follows the same API split as Rejected and hides the
                                // status rows. pan_submit is shown here whatever pan_api_status
                                // is, overriding the GONE set above for "0".
                                if (pan_api_status == "1") {
                                    findViewById<ImageView>(R.id.uploadpanimage).setEnabled(true)
                                    findViewById<ImageView>(R.id.uploadpanimage).isClickable = true
                                    findViewById<EditText>(R.id.repancard_edt).isEnabled = false
                                    findViewById<EditText>(R.id.repancard_edt).isClickable = false
                                } else {
                                    findViewById<EditText>(R.id.repancard_edt).isEnabled = true
                                    findViewById<EditText>(R.id.repancard_edt).isClickable = true
                                    findViewById<ImageView>(R.id.uploadpanimage).setEnabled(false)
                                }
                                findViewById<TextView>(R.id.pan_submit).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.pan_status_lay).visibility =
                                    View.GONE
                                findViewById<ConstraintLayout>(R.id.panreason_cons).visibility =
                                    View.GONE
                            } else if (panProofStatus == "Verified") {
                                // Verified locks the number and photo, marks step_two done and
                                // reloads the stored PAN image.
                                findViewById<EditText>(R.id.repancard_edt).isEnabled = false
                                findViewById<ImageView>(R.id.uploadpanimage).setEnabled(false)
                                findViewById<TextView>(R.id.pan_submit).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.pan_status_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.panreason_cons).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.pan_status).setTextColor(
                                    resources.getColor(
                                        R.color.green
                                    )
                                )
                                findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.active_kyc_step)

                                findViewById<EditText>(R.id.repancard_edt).setText(pan_number)
                                try {
                                    if (panimage!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(panimage)
                                            .into(findViewById<ImageView>(R.id.uploadpanimage))
                                    }
                                } catch (e: Exception) {
                                }

                            }

                            // Selfie Pending hides the capture button, shows the status in
                            // colorPrimary and loads the user's selfie over the reference image.
                            if (userSelfieStatus == "Pending") {

                                findViewById<ImageView>(R.id.uploadselfie).isEnabled = false
                                findViewById<TextView>(R.id.selfie_submit).visibility = View.GONE
                                findViewById<ImageView>(R.id.uploadselfie).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.selfi_satus_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.slefiereason_cons).visibility =
                                    View.GONE

                                findViewById<TextView>(R.id.selfy_status).setTextColor(
                                    resources.getColor(
                                        R.color.colorPrimary
                                    )
                                )

                                try {
                                    if (selfieimage!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(selfieimage)
                                            .into(findViewById<ImageView>(R.id.selfie))
                                    }
                                } catch (e: Exception) {
                                }

                            } else if (userSelfieStatus == "Rejected") {

                                // Rejected selfie clears selfieimage, so selfie_submit needs a new
                                // capture, and shows the reason in rose.
                                selfieimage = ""
                                findViewById<ImageView>(R.id.uploadselfie).isEnabled = true
                                findViewById<TextView>(R.id.selfie_submit).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.selfi_satus_lay).visibility =
                                    View.VISIBLE

                                findViewById<TextView>(R.id.selfy_status).setTextColor(
                                    resources.getColor(
                                        R.color.app_red
                                    )
                                )
                                findViewById<TextView>(R.id.selfy_reason).setTextColor(resources.getColor(R.color.rose))

                                findViewById<TextView>(R.id.selfy_reason).text = selfie_reason
                                findViewById<ConstraintLayout>(R.id.slefiereason_cons).visibility =
                                    View.VISIBLE
                            } else if (userSelfieStatus == "Unverified") {
                                // Unverified enables capture and submit and hides the status rows.
                                findViewById<ImageView>(R.id.uploadselfie).isEnabled = true
                                findViewById<TextView>(R.id.selfie_submit).visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.selfi_satus_lay).visibility =
                                    View.GONE
                                findViewById<ConstraintLayout>(R.id.slefiereason_cons).visibility =
                                    View.GONE

                                findViewById<TextView>(R.id.selfy_status).setTextColor(
                                    resources.getColor(
                                        R.color.app_red
                                    )
                                )
                            } else if (userSelfieStatus == "Verified") {
                                // Verified hides capture, marks step_three done and shows the
                                // stored selfie.
                                findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.active_kyc_step)
                                findViewById<ImageView>(R.id.uploadselfie).visibility = View.GONE
                                findViewById<ImageView>(R.id.uploadselfie).isEnabled = false
                                findViewById<TextView>(R.id.selfie_submit).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.selfi_satus_lay).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.slefiereason_cons).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.selfy_status).setTextColor(
                                    resources.getColor(
                                        R.color.green
                                    )
                                )

                                try {
                                    if (selfieimage!!.isNotEmpty()) {
                                        Glide.with(applicationContext)
                                            .load(selfieimage)
                                            .into(findViewById<ImageView>(R.id.selfie))
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            // Navigation after a reload triggered by an upload. After "pan", the
                            // selfie section opens if the selfie still needs work. After "id", the
                            // PAN section opens if PAN needs work, otherwise the selfie section.
                            // After "selfie", the AML section opens.
                            if (submit_key == "pan" && (userSelfieStatus == "Unverified" || userSelfieStatus == "Rejected")) {
                                findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)
                                findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                                findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.active_three)
                                findViewById<ImageView>(R.id.step_four).setImageResource(R.drawable.step_four_ic)
                                findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
                            }
                            if (submit_key == "id") {
                                if (panProofStatus == "Unverified" || panProofStatus == "Rejected") {
                                    findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.active_two)
                                    findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                                    findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.step_three_ic)
                                    findViewById<ImageView>(R.id.step_four).setImageResource(R.drawable.step_four_ic)
                                    findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                        View.VISIBLE
                                    findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                        View.GONE
                                    findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                        View.GONE
                                    findViewById<LinearLayout>(R.id.aml_layout).visibility =
                                        View.GONE
                                } else if (userSelfieStatus == "Unverified" || userSelfieStatus == "Rejected") {
                                    findViewById<ImageView>(R.id.step_two).setImageResource(R.drawable.step_two_ic)
                                    findViewById<ImageView>(R.id.step_one).setImageResource(R.drawable.step_one_ic)
                                    findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.active_three)
                                    findViewById<ImageView>(R.id.step_four).setImageResource(R.drawable.step_four_ic)
                                    findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                        View.GONE
                                    findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                        View.GONE
                                    findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                        View.VISIBLE
                                    findViewById<LinearLayout>(R.id.aml_layout).visibility =
                                        View.GONE
                                }
                            }
                            if (submit_key == "selfie") {
                                findViewById<ImageView>(R.id.step_three).setImageResource(R.drawable.step_three_ic)
                                findViewById<ImageView>(R.id.step_four).setImageResource(R.drawable.active_four)
                                findViewById<LinearLayout>(R.id.pan_layout).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.national_id_layout).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.selfie_layout).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.aml_layout).visibility =
                                    View.VISIBLE
                            }
                            // Attaches the TextWatchers only now, after the status fields they
                            // read have been filled.
                            listeners()
                            // The lists are emptied before refilling, so repeated loads do not
                            // duplicate items.
                            occupation_list.clear()
                            source_list.clear()
                            income_range_list.clear()
                            var aml_occupation = data_detail.optString("aml_occupation")
                            var aml_sourceoffund = data_detail.optString("aml_sourceoffund")
                            var aml_incomerange = data_detail.optString("aml_incomerange")
                            var aml_pepstatus = data_detail.optString("aml_pepstatus")
                            var pep_content_new = data_detail.optString("pep_content_new")
                            var aml_consent = data_detail.optString("aml_consent")
                            str_amlstatus = data_detail.optString("amlStatus")
                            findViewById<TextView>(R.id.terms_txt_).text = aml_consent
                            // Default PEP description when the server sends none
                            if (pep_content_new.isNullOrEmpty()) {
                                pep_content_new = "A politically exposed person ( PEP ) is an individual with high profile political role, or someone who has been entrusted with a prominent public function, and includes fsmily members and close relatives of the said individual."
                            }
                            // API 24 and later use the overload with a mode flag; older versions
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                txt_pep_description!!.text =
                                    Html.fromHtml(pep_content_new, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                txt_pep_description!!.text = Html.fromHtml(pep_content_new)
                            }
                            // optJSONArray returns null for a missing or non-array key. The !! in
                            // the loops then throws, ending this listener before the spinners
                            // load.
                            val occupation_array = data_detail.optJSONArray("occupation")
                            val source_of_fund_array = data_detail.optJSONArray("source_of_fund")
                            val incomerange_array = data_detail.optJSONArray("incomerange")
                            // The prompts go first, so index 0 is the "not chosen" value that
                            // aml_submit checks for; each array element is added with toString.
                            // Example: occupation ["Salaried","Business"] gives ["Select
                            // Occupation","Salaried","Business"].
                            occupation_list.add("Select Occupation")
                            for (i in 0 until occupation_array!!.length()) {
                                val o = occupation_array.get(i).toString()
                                occupation_list.add(o)
                            }
                            source_list.add("Select Source of Fund")
                            for (i in 0 until source_of_fund_array!!.length()) {
                                val o = source_of_fund_array.get(i).toString()
                                source_list.add(o)
                            }
                            income_range_list.add("Select Income Range")
                            for (i in 0 until incomerange_array!!.length()) {
                                val o = incomerange_array.get(i).toString()
                                income_range_list.add(o)
                            }
                            // The spinners are bound only after all three lists are complete.
                            loadOccupationSpinnerData()
                            loadFundSpinnerData()
                            loadIncomeSpinnerData()
                            // Status "1" makes the AML section read-only: saved answers are shown
                            // as text, spinners and submit are hidden, the consent box is ticked
                            // and locked, and step_four is marked done.
                            if (str_amlstatus == "1") {
                                findViewById<TextView>(R.id.aml_submit).visibility = View.GONE

                                findViewById<TextView>(R.id.txt_occupation).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txt_source_fund).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.txt_income_range).visibility =
                                    View.VISIBLE

                                findViewById<RelativeLayout>(R.id.rl_occupation).visibility =
                                    View.GONE
                                findViewById<RelativeLayout>(R.id.rl_source_of_fund).visibility =
                                    View.GONE
                                findViewById<RelativeLayout>(R.id.rl_income_range).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.check_termsss).visibility =
                                    View.GONE

                                findViewById<TextView>(R.id.txt_occupation).text = aml_occupation
                                findViewById<TextView>(R.id.txt_source_fund).text = aml_sourceoffund
                                findViewById<TextView>(R.id.txt_income_range).text = aml_incomerange
                                findViewById<CheckBox>(R.id.terms_cb_).isChecked = true
                                findViewById<CheckBox>(R.id.terms_cb_).isClickable = false
                                findViewById<ImageView>(R.id.step_four).setImageResource(R.drawable.active_kyc_step)
                                // selected_radio takes the saved answer. "Yes" checks the first
                                // button and any other value checks the second; both are then made
                                // unclickable.
                                selected_radio = aml_pepstatus
                                if (aml_pepstatus == "Yes") {
                                    findViewById<RadioButton>(R.id.radioButton1_).isChecked = true
                                    findViewById<RadioButton>(R.id.radioButton2_).isChecked = false
                                } else {
                                    findViewById<RadioButton>(R.id.radioButton2_).isChecked = true
                                    findViewById<RadioButton>(R.id.radioButton1_).isChecked = false
                                }
                                findViewById<RadioButton>(R.id.radioButton1_).isClickable = false
                                findViewById<RadioButton>(R.id.radioButton2_).isClickable = false
                            } else {
                                findViewById<TextView>(R.id.txt_occupation).visibility = View.GONE
                                findViewById<TextView>(R.id.txt_source_fund).visibility = View.GONE
                                findViewById<TextView>(R.id.txt_income_range).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_occupation).visibility =
                                    View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl_source_of_fund).visibility =
                                    View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rl_income_range).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.aml_submit).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.check_termsss).visibility =
                                    View.VISIBLE
                                findViewById<RadioButton>(R.id.radioButton1_).isChecked = false
                                findViewById<RadioButton>(R.id.radioButton1_).isClickable = true
                                findViewById<RadioButton>(R.id.radioButton2_).isChecked = false
                                findViewById<RadioButton>(R.id.radioButton2_).isClickable = true
                                findViewById<CheckBox>(R.id.terms_cb_).isClickable = true
                                findViewById<CheckBox>(R.id.terms_cb_).isChecked = false
                            }
                        }
                },
                Response.ErrorListener { error: VolleyError? ->
                    Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
                    // Any Volley error, such as a timeout or a non-2xx status, shows a toast and
                    // closes the loader; the screen keeps its previous state.
                    commonclass!!.clossDialogue(this)
                }) {
                // Sends the user id and token as a JSON body
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
            }
            // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier;
            // every request this screen sends gets the same policy.
            fareQuoteRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // The activity's shared request queue is used for each kyc_Info call.
            val requestQueue = sharedQueue()
            requestQueue.add(fareQuoteRequest)
        } catch (e: Exception) {
        }
    }

    fun aadhaarCheck(){
        commonclass!!.loaderViewdd(this)
        // The body carries the login id, the token and the trimmed Aadhaar number.
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            put("adhaar_number",findViewById<EditText>(R.id.readhaar_edit).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        // JsonObjectRequest is given an empty JSONObject, but getBody is overridden to send
        // jsonData's text, so that text is what the server receives.
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.CHECK_AADHAAR , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                            val status  = it.optString("status")
                            val message = it.optString("message")
                            // Status "1" accepts the typed number as documentNumber, stores
                            // client_id for sendAadhaarOtp and opens the OTP row with the field
                            // locked.
                            if(status == "1"){
                                documentNumber  =  findViewById<EditText>(R.id.readhaar_edit).text.toString()
                                Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled = false
                                findViewById<EditText>(R.id.readhaar_edit).isClickable = false
                                client_id                 =  it.optString("client_id")
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.VISIBLE
                            }
                            // Status "0" clears documentNumber. The field stays locked from the
                            // click handler, and the edit icon shown there lets the user change
                            // the number. The exact OTP-limit message is the exception: it hides
                            // the edit icon and shows the send button instead.
                            if(status == "0"){
                                documentNumber = ""
                                if(message == "Your otp limit is exceed please contact support team"){
                                    findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                                }
                                Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // When the "an_jt_status" preference is "1", kb-token carries getJToken's
                    // value, built with the "an_ex_t" expiry or 50000, and kb-type is "android";
                    // otherwise only kb-type is sent. The preference is read with !!, so it must
                    // exist.
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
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
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = sharedQueue()
        requestQueue.add(upload_pay_info_req)
    }

    fun verify_PAN(){
        commonclass!!.loaderViewdd(this)
        // The body carries the login id, token and trimmed PAN number, and getBody sends it in
        // place of the empty JSONObject passed to the constructor.
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            put("pan_number",findViewById<EditText>(R.id.repancard_edt).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        // Headers follow the same an_jt_status rule as aadhaarCheck, and the request uses the same
        // zero-timeout policy and shared queue.
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.VERIFY_PAN , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                        val status      = it.optString("status")
                        val message     = it.optString("message")
                        // pan_name is read before the status test, so a failed reply can overwrite
                        // it with "".
                        pan_name        = it.optString("panName")
                        // Status "1" hides verify, offers pan_submit with the verified label and
                        // name, unlocks the PAN photo and locks the number. Status "0" keeps
                        // verify visible and hides submit.
                        if(status == "1"){

                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            findViewById<TextView>(R.id.pan_no_verify_btn).visibility = View.GONE
                            findViewById<TextView>(R.id.pan_submit).visibility        = View.VISIBLE
                            findViewById<TextView>(R.id.pan_verified_txt).visibility  = View.VISIBLE
                            if(pan_name!!.length > 0){
                                findViewById<TextView>(R.id.pan_nameTxt).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.pan_nameTxt).text       = pan_name
                            }
                            findViewById<ImageView>(R.id.uploadpanimage).isEnabled   = true
                            findViewById<ImageView>(R.id.uploadpanimage).isClickable = true
                            findViewById<EditText>(R.id.repancard_edt).isEnabled     = false
                            findViewById<EditText>(R.id.repancard_edt).isClickable   = false
                        }
                        if(status == "0"){
                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            findViewById<TextView>(R.id.pan_no_verify_btn).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.pan_submit).visibility        = View.GONE
                        }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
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
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = sharedQueue()
        requestQueue.add(upload_pay_info_req)
    }

    fun sendAadhaarOtp(){
        commonclass!!.loaderViewdd(this)
        // The body carries the login id, token, the client_id from aadhaarCheck or kyc_Info, the
        // trimmed OTP and the number. A null client_id is left out because JSONObject.put drops
        // null values.
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            put("client_id",client_id)
            put("otp",findViewById<EditText>(R.id.adhaar_otp_edit).text.toString().trim())
            put("adhaar_number",findViewById<EditText>(R.id.readhaar_edit).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.VERIFY_AADHAAR_OTP , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                        val responseCode   = it.optString("responseCode")
                        val status         = it.optString("status")
                        val message        = it.optString("message")
                        if(status == "0"){
                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            // Only the exact expiry message resets both Aadhaar flags to "0",
                            // locks the number, clears the OTP and shows send, so the user can
                            // request a fresh OTP. Other failures keep the OTP row open for
                            // another attempt.
                            if(message == "Your otp has been expired"){
                                findViewById<ImageView>(R.id.aadharr_editz).visibility    = View.GONE
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled      = false
                                findViewById<EditText>(R.id.readhaar_edit).isClickable    = false
                                adhaar_number_status         = "0"
                                adhaar_api_status            = "0"
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility  = View.VISIBLE
                                findViewById<EditText>(R.id.adhaar_otp_edit).setText("")
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                            }
                        }
                        // Success enables the photo containers, the photo views and idcard_submit,
                        // then reloads through kyc_Info, which sets the final Aadhaar state.
                        if(status == "1"){
                            findViewById<EditText>(R.id.readhaar_edit).isEnabled   = false
                            findViewById<EditText>(R.id.readhaar_edit).isClickable = false
                            findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isClickable = true
                            findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isEnabled = true
                    
                            findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isClickable = true
                            findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isEnabled = true
                    
                            findViewById<ImageView>(R.id.uploadadhaarimage).isClickable  = true
                            findViewById<ImageView>(R.id.uploadadhaarimage).isEnabled    = true
                    
                            findViewById<ImageView>(R.id.uploadadhaarbackimage).isClickable  = true
                            findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled    = true
                    
                            findViewById<TextView>(R.id.idcard_submit).isClickable = true
                            findViewById<TextView>(R.id.idcard_submit).isEnabled   = true
                            kyc_Info()
                        }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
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
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = sharedQueue()
        requestQueue.add(upload_pay_info_req)
    }

    private fun uploadPAN() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        // The number is trimmed. pan_id carries the PAN photo URL and pan_hash its upload hash,
        // both taken from the type 4 upload or from kyc_Info.
        val repancard_edt: CharSequence = findViewById<EditText>(R.id.repancard_edt).text
            .trim()
        jsonBody.put("pan_number", repancard_edt)
        jsonBody.put("pan_id", panimage)
        jsonBody.put("pan_hash", panimage_hash)
        jsonBody.put("image_upload", "1")
        val requestBody = jsonBody.toString()
        val volleyRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            Api.UPLOAD_PAN,
            Response.Listener<String> { response ->
                commonclass!!.clossDialogue(this@IndianKYC)
                // JSONObject and getString throw on a non-JSON reply or a missing key, and this
                // listener sits outside any try. Status "1" sets submit_key to "pan", so the
                // reload opens the selfie section when it still needs work.
                val jsonObject = JSONObject(response)
                val str_message = jsonObject.getString("message")
                val status = jsonObject.getString("status")
                Toast.makeText(this@IndianKYC, str_message, Toast.LENGTH_LONG).show()
                if (status.equals("0")) {
                }
                if (status.equals("1")) {
                    submit_key = "pan"
                    kyc_Info()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    this@IndianKYC,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
                commonclass!!.clossDialogue(this@IndianKYC)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        volleyRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        sharedQueue().add<String>(volleyRequest)
    }

    private fun uploadAadhaar() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        // Sends the trimmed number with both photo URLs and their hashes. Status "1" sets
        // submit_key to "id", which makes the reload open the PAN or selfie section.
        val readhaar_edit: CharSequence = findViewById<EditText>(R.id.readhaar_edit).text
            .trim()
        jsonBody.put("id_number", readhaar_edit)
        jsonBody.put("front_id", adhaarfront_image)
        jsonBody.put("front_hash", adhaarfront_image_hash)
        jsonBody.put("back_id", adhaarback_image)
        jsonBody.put("back_hash", adhaarback_image_hash)
        jsonBody.put("image_upload", "1")
        val requestBody = jsonBody.toString()
        val volleyRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            Api.UPLOAD_AADHAAR,
            Response.Listener<String> { response ->
                commonclass!!.clossDialogue(this@IndianKYC)
                val jsonObject = JSONObject(response)
                val str_message = jsonObject.getString("message")
                val status = jsonObject.getString("status")
                Toast.makeText(this@IndianKYC, str_message, Toast.LENGTH_LONG).show()
                if (status.equals("0")) {
                }
                if (status.equals("1")) {
                    submit_key = "id"
                    kyc_Info()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    this@IndianKYC,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
                commonclass!!.clossDialogue(this@IndianKYC)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        volleyRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        sharedQueue().add<String>(volleyRequest)
    }

    private fun uploadSelfie() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        // selfie_id is the selfie URL and selfie_hash its hash; id_hash is filled from the
        // adhaarfront_image field.
        jsonBody.put("selfie_id", selfieimage)
        jsonBody.put("selfie_hash", selfieimage_hash)
        jsonBody.put("image_upload", "1")
        jsonBody.put("id_hash", adhaarfront_image)
        val requestBody = jsonBody.toString()
        val volleyRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            Api.UPLOAD_SELFIE,
            Response.Listener<String> { response ->
                commonclass!!.clossDialogue(this@IndianKYC)
                // Unlike the PAN and Aadhaar uploads, any parsed reply sets submit_key to "selfie"
                // and reloads, whatever its status.
                submit_key = "selfie"
                val jsonObject = JSONObject(response)
                val str_message = jsonObject.getString("message")
                Toast.makeText(this@IndianKYC, str_message, Toast.LENGTH_LONG).show()
                kyc_Info()
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    this@IndianKYC,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
                commonclass!!.clossDialogue(this@IndianKYC)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        volleyRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        sharedQueue().add<String>(volleyRequest)
    }

    fun showpic() {
        try {
            // Only the camera path starts here. If permission is missing,
            // checkAndRequestPermissions asks for it and onRequestPermissionsResult opens the
            // camera once it is granted.
            select_from = "Camera"
            if (checkAndRequestPermissions(this@IndianKYC)) {
                openCamera()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Picks an image through ACTION_PICK with REQUEST_CODE, so onActivityResult handles the chosen
     * URI the same way as the photo picker's.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setType("image/*")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }
    private fun launchPhotoPicker() {
        val intent: Intent
        // API 33 and above use the system photo picker limited to one image; older versions use
        // ACTION_PICK on image types. Either result comes back with REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // New Photo Picker
            intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
        } else {
            // Fallback intent
            intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    /* Opening the camera to click pictures */
    private fun openCamera() {
        try {
            // The file is named by the current time in milliseconds, as "<millis>.png", so each
            // capture gets a new file. The FileProvider authority is the package name plus
            // ".provider" and must match the manifest's provider entry; otherwise getUriForFile
            // throws and the empty catch ends the attempt.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file: File = getPhotoFileUri("${System.currentTimeMillis()}.png")
            photoLink = file.absolutePath
            fileUri = FileProvider.getUriForFile(
                this,
                packageName + ".provider",
                file
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // On API 21 and below, the write grant is added to the intent explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivityForResult(intent, IMAGE_CAPTURE_CODE)
        } catch (e: Exception) {
        }
    }

    fun getPhotoFileUri(fileName: String): File {
        // Directory fallback: API 30 and above use a folder under the app's external Documents
        // directory, older versions one under the external files root. If that still does not
        // exist, a folder under external Pictures is tried, and then the Pictures directory itself
        // or the internal filesDir.
        var mediaStorageDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val file = File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "KoinBX"
            )
            file
        } else {
            val file = File(
                getExternalFilesDir(null), "KoinBX"
            )
            file
        }
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()

        // Check if the directory exists and accessible
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "KoinBX")
            mediaStorageDir.mkdirs()
        }

        // Check if the directory exists and accessible
        if (!mediaStorageDir.exists()) {
            mediaStorageDir =
                File((getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir).absolutePath)
            mediaStorageDir.mkdirs()
        }
        // Returns a path only; the camera app creates the file itself through the content URI.
        return File(mediaStorageDir.path + File.separator + fileName)
    }
    /*
    Permission Code
    */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {
        // True only when every listed permission is granted; with no permissions passed, all
        // returns true.
        return permissions.all {
            ActivityCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun checkAndRequestPermissions(context: Activity?): Boolean {
        // Above API 32 only CAMERA is checked; below that, CAMERA and WRITE_EXTERNAL_STORAGE. True
        // means everything was already granted. False means a request was sent, and the answer
        // arrives in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT > 32)
        {
            var CAMERA = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
            val listPermissionsNeeded =
                java.util.ArrayList<String>()
            if (CAMERA != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context!!,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }
            return true
        }else {
            var STORAGE= ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            var CAMERA = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            val listPermissionsNeeded =
                java.util.ArrayList<String>()
            if (CAMERA != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (STORAGE != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context!!,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }

            return true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On API 33 and above the grant array is ignored and CAMERA is rechecked directly. A
        // missing storage grant then reaches the inner SDK test, which is always true in this
        // branch because SDK_INT is at least 33, so the camera still opens.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (select_from!!.equals("Gallery")) {
                    launchPhotoPicker()

                }
                if (select_from!!.equals("Camera")) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        Toast.makeText(
                            applicationContext,
                            "Requires Access to Camara.", Toast.LENGTH_SHORT
                        ).show()
                    } else if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            openCamera()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "Requires Access to Your Storage.", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        openCamera()
                    }
                }

            } else {
                // Below API 33 only the first result is read. When both permissions were requested
                // it is CAMERA's, since CAMERA is added to the list first. Example: camera granted
                // and storage denied opens the camera; camera denied shows the settings dialog.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (select_from!!.equals("Gallery")) {
                        launchPhotoPicker()
                    }
                    if (select_from!!.equals("Camera")) {
                        openCamera()
                    }

                } else {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    private fun showPermissionDeniedDialog() {
        try {
            // The positive button opens this app's system settings page; Cancel only dismisses the
            // dialog.
            AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Permission is denied, Please allow permissions from App Settings.")
                .setPositiveButton(
                    "App Settings",
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        // send to app settings if permission is denied permanently
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    })
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
        }
    }

    /* Catching camera or gallery image and sending it to be uploaded */
    @Override
    protected override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super@IndianKYC.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
                // Sizes the file in binary megabytes and compresses anything above 4. Example:
                // 5,242,880 bytes gives 5.0, so compressImage runs; 3,145,728 bytes gives 3.0, and
                // the file goes straight to callUploadImage.
                val MegaByte = 1048576.0
                val file_size = (File(photoLink!!.toString()).length().toDouble() / MegaByte)
                if(file_size > 4 )
                {
                    compressImage(photoLink.toString())
                }
                else
                {
                    callUploadImage("file-to-upload", photoLink.toString())
                }

            }
            // A picked image is first copied into a cache file, which gives callUploadImage a
            // plain file path; the same 4 MB rule then applies.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
                val uri: Uri? = data?.data
                if (uri != null) {
                    val path = copyUriToFile(uri)
                    val MegaByte = 1048576.0
                    val file_size = (File(path).length().toDouble() / MegaByte)
                    if(file_size > 4 )
                    {
                        compressImage(path)
                    }
                    else
                    {
                        callUploadImage("file-to-upload", path)
                    }

                }
            }

        } catch (e: Exception) {
        }
    }

    @Throws(IOException::class)
    public fun copyUriToFile(uri: Uri): String {
        // Copies the content behind the URI into a new "upload_*.jpg" temp file in cacheDir and
        // returns its path. If the resolver gives no stream, the returned file is empty.
        val inputStream = contentResolver.openInputStream(uri)
        val outputFile = File.createTempFile("upload_", ".jpg", cacheDir)
        val outputStream = FileOutputStream(outputFile)
        inputStream?.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }
        return outputFile.absolutePath
    }

     fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        // Writes the bitmap into MediaStore with the title "Title" through insertImage and returns
        // the URI parsed from the string it gives back.
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(
            applicationContext.getContentResolver(),
            photo,
            "Title",
            null
        )
        return Uri.parse(path)
    }
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        // Reads the DATA column of the first row. When the query returns no cursor, the URI's own
        // path is returned instead.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) cursor.use {
            val column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }
        return uri.path
    }

    /*
    Image Preview Code
     */
    fun imagePreview() {
        //Launch Dialog Box
        val dialog = Dialog(this)
        // Plain dialog with a transparent background, closed by back or an outside tap; it is
        // shown before the image is loaded into it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.image_preview)
        val window: Window? = dialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        //Show Dialog Box
        dialog.show()

        val selfie = findViewById<ImageView>(R.id.selfie)

        // The selfie view must already hold a drawable. Its constant state creates a separate
        // drawable instance for the dialog and leaves the on-screen one untouched.
        val drawableConstantState = selfie.drawable.constantState

        val newDrawable = drawableConstantState!!.newDrawable()

        Glide.with(this.applicationContext).load(newDrawable)
            .into(dialog.findViewById<ImageView>(R.id.preview_image))

    }

    fun loadImage(url: String, imageview: ImageView) {
        try {
            // A spinning green progress drawable is the placeholder while Glide loads the URL.
            val circularProgressDrawable = CircularProgressDrawable(this@IndianKYC)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.setCenterRadius(30f)
            circularProgressDrawable.setColorSchemeColors(resources.getColor(R.color.green))
            circularProgressDrawable.start()
            Glide.with(this@IndianKYC.applicationContext).load(url).placeholder(circularProgressDrawable)
                    .listener(object : RequestListener<Drawable> {
                        // Both callbacks call clossDialogue, matching the loaderViewdd from the
                        // upload. They return false, so Glide still applies the image or the error
                        // to the view.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            this@IndianKYC.commonclass!!.clossDialogue(this@IndianKYC)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            this@IndianKYC.commonclass!!.clossDialogue(this@IndianKYC)
                            return false
                        }
                    }).into(imageview)

        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        // networkCheck's result is registered on every resume.
        commonclass!!.networkCheck(this).register()
    }

    private fun sharedQueue(): RequestQueue {
        // Builds the queue with applicationContext on first use and reuses it afterwards. After
        // onDestroy sets the field to null, a later call would build a new one.
        return volleyQueue ?: Volley.newRequestQueue(applicationContext).also { volleyQueue = it }
    }

    override fun onDestroy() {
        // The queue's dispatchers are stopped and the field cleared before super.onDestroy runs.
        volleyQueue?.stop()
        volleyQueue = null
        super.onDestroy()
    }

    /**
     * AWSAction callback: stores the URL in the slot chosen by type and shows it when non-empty.
     * No hash is set on this path, so a later submit sends the URL without its hash.
     */
    override fun onImageUploaded(imageUrl: String, filename: String) {
        when (type) {
            0 -> {
                pancard_image = imageUrl
                if (!TextUtils.isEmpty(imageUrl))
                    loadImage(pancard_image!!, findViewById(R.id.uploadimage))
            }
            1 -> {
                adhaarfront_image = imageUrl
                if (!TextUtils.isEmpty(imageUrl))
                    loadImage(adhaarfront_image!!, findViewById(R.id.uploadadhaarimage))
            }
            2 -> {
                adhaarback_image = imageUrl
                if (!TextUtils.isEmpty(imageUrl))
                    loadImage(adhaarback_image!!, findViewById(R.id.uploadadhaarbackimage))
            }
            3 -> {
                selfieimage = imageUrl
                if (!TextUtils.isEmpty(imageUrl))
                    loadImage(selfieimage!!, findViewById(R.id.selfie))
            }
            4 -> {
                panimage = imageUrl
                if (!TextUtils.isEmpty(imageUrl))
                    loadImage(panimage!!, findViewById(R.id.uploadpanimage))
            }
        }
    }

    private fun compressImage(videoPath: String) {
        // Compresses the file asynchronously. onStart calls loaderViewdd, onSuccess passes the
        // result to compressCall, and onError calls clossDialogue; a null result file skips
        // compressCall.
        Luban.compress(this, File(videoPath))
            .putGear(1)
            .launch(object : OnCompressListener {
                override fun onStart() {

                  commonclass!!.loaderViewdd(this@IndianKYC)

                }

                override fun onSuccess(file: File?) {
                    file?.let { compressCall("file-to-upload", it) }
                }

                override fun onError(
                    e: Throwable?
                ) {
                    commonclass!!.clossDialogue(this@IndianKYC)
                }
            })
    }

    fun callUploadImage(folder: String, image: String) {

        // The expiry for getJToken comes from "an_ex_t" or 50000, as in submit_retrofit. The
        // loader opened here is closed in both Retrofit callbacks.
        commonclass!!.loaderViewdd(this)
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val file = File(image) // Create a File object from the file path
        // The whole file becomes a multipart part named "file" with media type image/jpeg. The
        // service is called with the token, "android" and "kyc", and runs asynchronously through
        // enqueue.
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file) // Create a request body for the file
        val imagePart = MultipartBody.Part.createFormData("file", file.name, requestBody) // Create a MultipartBody part for the file

        val endpoint = Commonclass().createRestAdaptorForMulti()!!

        endpoint.uploadImage(
                commonclass!!.getJToken(ex_ms),"android", "kyc",imagePart
        ).enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: retrofit2.Response<ImageResponse?>) {
                // The file is this screen's own camera photo, picked copy or compressed copy, and
                // has been sent.
                file.delete()
                try {
                    // A missing body or message throws on !! after clossDialogue has run, so the
                    // loader still closes and the exception is printed. Otherwise the URL and hash
                    // go into the fields chosen by type, which may have changed since the tap.
                    val imageResopnse: ImageResponse? = response.body()
                    commonclass!!.clossDialogue(this@IndianKYC)

                    var hash=imageResopnse!!.message!!.hash

                    var imageurl=imageResopnse.message!!.imageurl

                    when (type) {
                        0 -> {
                            pancard_image = imageurl
                            pancard_image_hash = hash
                            if (!TextUtils.isEmpty(pancard_image))
                                loadImage(pancard_image!!, findViewById(R.id.uploadimage))
                        }
                        1 -> {
                            adhaarfront_image = imageurl
                            adhaarfront_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarfront_image))
                                loadImage(
                                    adhaarfront_image!!,
                                    findViewById(R.id.uploadadhaarimage)
                                )
                        }
                        2 -> {
                            adhaarback_image = imageurl
                            adhaarback_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarback_image))
                                loadImage(
                                    adhaarback_image!!,
                                    findViewById(R.id.uploadadhaarbackimage)
                                )
                        }
                        3 -> {
                            selfieimage = imageurl
                            selfieimage_hash = hash
                            if (!TextUtils.isEmpty(selfieimage))
                                loadImage(selfieimage!!, findViewById(R.id.selfie))
                        }
                        4 -> {
                            panimage = imageurl
                            panimage_hash = hash
                            if (!TextUtils.isEmpty(panimage))
                                loadImage(panimage!!, findViewById(R.id.uploadpanimage))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }

            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                // The file is deleted on failure as well, so a retry needs a new capture or pick.
                file.delete()
                try {
                    commonclass!!.clossDialogue(this@IndianKYC)

                } catch (e: java.lang.Exception) {
                }
            }
        })
    }

    /**
     * Same upload as callUploadImage, applied to the compressed file from compressImage. The reply
     * fills the same slots, but this path leaves the file in place.
     */
    fun compressCall(folder: String, file: File) {
        commonclass!!.loaderViewdd(this)
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file) // Create a request body for the file
        val imagePart = MultipartBody.Part.createFormData("file", file.name, requestBody) // Create a MultipartBody part for the file

        val endpoint = Commonclass().createRestAdaptorForMulti()!!

       endpoint.uploadImage(
                commonclass!!.getJToken(ex_ms),"android", "kyc",imagePart
        ).enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: retrofit2.Response<ImageResponse?>) {
                try {
                    val imageResopnse: ImageResponse? = response.body()
                    commonclass!!.clossDialogue(this@IndianKYC)

                    var hash=imageResopnse!!.message!!.hash

                    var imageurl=imageResopnse.message!!.imageurl

                    when (type) {
                        0 -> {
                            pancard_image = imageurl
                            pancard_image_hash = hash
                            if (!TextUtils.isEmpty(pancard_image))
                                loadImage(pancard_image!!, findViewById(R.id.uploadimage))
                        }
                        1 -> {
                            adhaarfront_image = imageurl
                            adhaarfront_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarfront_image))
                                loadImage(
                                    adhaarfront_image!!,
                                    findViewById(R.id.uploadadhaarimage)
                                )
                        }
                        2 -> {
                            adhaarback_image = imageurl
                            adhaarback_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarback_image))
                                loadImage(
                                    adhaarback_image!!,
                                    findViewById(R.id.uploadadhaarbackimage)
                                )
                        }
                        3 -> {
                            selfieimage = imageurl
                            selfieimage_hash = hash
                            if (!TextUtils.isEmpty(selfieimage))
                                loadImage(selfieimage!!, findViewById(R.id.selfie))
                        }
                        4 -> {
                            panimage = imageurl
                            panimage_hash = hash
                            if (!TextUtils.isEmpty(panimage))
                                loadImage(panimage!!, findViewById(R.id.uploadpanimage))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }

            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@IndianKYC)

                } catch (e: java.lang.Exception) {
                }
            }
        })
    }

    //===========================alert dialogue pep=======================================
    private fun showDialogPep() {
        // Sets the window animation before the content is attached. setCancelable(false) means
        // back and outside taps do not close the dialog. The lateinit button and close icon, plus
        // txt_pep_description, are found here for use by onCreate and kyc_Info.
        dialog_pep = Dialog(this)
        dialog_pep!!.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog_pep!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog_pep!!.setCancelable(false)
        dialog_pep!!.setContentView(R.layout.custom_aml_kyc_pep_layout)
        if (dialog_pep!!.window != null) {
            dialog_pep!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog_pep!!.window!!.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        txt_pep_description = dialog_pep!!.findViewById<TextView>(R.id.tv_description)
        btn_gotit = dialog_pep!!.findViewById<Button>(R.id.aml_gotit)
        image_close = dialog_pep!!.findViewById<ImageView>(R.id.img_close)

    }

}
