/*
 * Runs a four-step identity screen: a personal-details form, then PAN, identity and selfie image
 * tiles for a company, an LLP, a partnership and an HUF. Each step is shown by hiding the other
 * three layouts. Tapping an image tile stores its index in type and opens a gallery-or-camera
 * chooser. The chosen file comes back through onActivityResult and is uploaded as multipart by
 * callUploadImage; the reply's hash goes into the field that type selects, and its URL is
 * previewed with Glide. The personal form and the PAN set are posted as JSON through one shared
 * Volley queue to Constant.REGISTER, and a select request is sent from onCreate; each call opens
 * the loader with loaderViewdd and its callbacks close it with clossDialogue.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.Constant
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ImageResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * Everything gathered across the four steps lives in instance fields, so the uploaded hashes and
 * form state exist only for this activity instance.
 */
class IndianCorporate : AppCompatActivity() {

    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    private var spinnertypeArray: ArrayAdapter<String>? = null
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Index of the tile whose image is being chosen: 0 to 3 are the PAN tiles (company, LLP,
     * partnership, HUF), 4 to 7 the identity tiles and 8 to 11 the selfie tiles, in the same
     * order. It is set on tap and read only when the upload response arrives, so the tile tapped
     * last decides where a result is stored.
     */
    var type = 0
    /**
     * Shared by the date listener, which writes the picked day into it, and by updateDateInView,
     * which formats it; it starts at the moment the activity was created.
     */
    var cal = Calendar.getInstance()
    var fileUri: Uri? = null
    var image_uri: Uri? = null
    /**
     * Value handed to getJToken for each upload; callUploadImage refreshes it from the an_ex_t
     * preference before every use.
     */
    var ex_ms =0
    /**
     * Absolute path of the file the latest camera intent writes to. callUploadImage compares the
     * uploaded path with it to decide whether the file is this screen's own and may be deleted.
     */
    var photoLink: String? = null
    /**
     * Request code used both for the gallery pick and for the permission request; onActivityResult
     * only handles it as a pick.
     */
    val REQUEST_CODE = 100
    /**
     * Marks a camera result, so onActivityResult uploads from photoLink instead of reading the
     * intent's data.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    var document_type: String? =null

    /**
     * Each image field stays empty until its upload answers and then holds the hash from the
     * server; the PAN submit check reads empty as not uploaded, and uploadPanDetails sends the
     * four PAN values.
     */
    var companyPanImage:String=""
    var panLLPImage:String=""
    var panPartnerImage:String=""
    var panHufImage:String=""
    var idCompanyImage:String=""
    var idLLPImage:String=""
    var idPartnerImage:String=""
    var idHufImage:String=""
    var selfiCompanyImage:String=""
    var selfiLLPImage:String=""
    var selfiPartnerImage:String=""
    var selfiHufImage:String=""
    /**
     * Starts as nothing and changes to personal or pan only when the matching JSON submit gets a
     * reply that parses as JSON.
     */
    var submit_key:String? ="nothing"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_indian_corporate)

        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        sharedPref = SharedPreference(this)
        // Sent on every onCreate, before any listener is wired, with the loader showing until the
        // server answers or the request fails.
        getInfo()

        //set value for listeners
        val date = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
                // without offset: the third month arrives as 2, and updateDateInView prints it as
                // 03.
                cal[Calendar.YEAR] = year
                cal[Calendar.MONTH] = monthOfYear
                cal[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateDateInView()
            }
        }

        // Every tile only sets type and opens the chooser; the indices used here must match the
        // branches of the when in callUploadImage, which picks the field and the preview view for
        // each.
        findViewById<RelativeLayout>(R.id.pan_companypan).setOnClickListener {
            type=0
            showpic()
        }
        findViewById<RelativeLayout>(R.id.llp_lay).setOnClickListener {
            type=1
            showpic()
        }
        findViewById<RelativeLayout>(R.id.pan_patner_lay).setOnClickListener {
            type=2
            showpic()
        }
        findViewById<RelativeLayout>(R.id.pan_huf_lay).setOnClickListener {
            type=3
            showpic()
        }
        findViewById<RelativeLayout>(R.id.id_company_im_lay).setOnClickListener {
            type=4
            showpic()
        }
        findViewById<RelativeLayout>(R.id.id_llp_im_lay).setOnClickListener {
            type=5
            showpic()
        }
        findViewById<RelativeLayout>(R.id.partner_im_lay).setOnClickListener {
            type=6
            showpic()
        }
        findViewById<RelativeLayout>(R.id.huf_im_lay).setOnClickListener {
            type=7
            showpic()
        }
        findViewById<RelativeLayout>(R.id.selfie_cm_lay).setOnClickListener {
            type=8
            showpic()
        }
        findViewById<RelativeLayout>(R.id.selfie_llp_lay).setOnClickListener {
            type=9
            showpic()
        }
        findViewById<RelativeLayout>(R.id.selfie_partner_lay).setOnClickListener {
            type=10
            showpic()
        }
        findViewById<RelativeLayout>(R.id.selfie_huf_lay).setOnClickListener {
            type=11
            showpic()
        }
        findViewById<TextView>(R.id.dob_edt).setOnClickListener {
            // Opens at cal's date, which is the creation moment until a date is picked and the
            // last picked date after that.
            val di=DatePickerDialog(this, date, cal
                .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            // The upper limit is 90 days before the moment of the tap. It is taken from a separate
            // calendar, so the shared cal that updateDateInView formats keeps its date.
            val maxCal = Calendar.getInstance()
            maxCal.add(Calendar.DATE, -90)
            di.datePicker.maxDate = maxCal.timeInMillis
            di.show()
        }

        // Each of the four step icons shows its own section and hides the other three, so exactly
        // one section is visible after any tap.
        findViewById<ImageView>(R.id.step_one).setOnClickListener {
            findViewById<LinearLayout>(R.id.personal_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pan_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.identity_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility =View.GONE
        }

        findViewById<ImageView>(R.id.step_two).setOnClickListener {
            findViewById<LinearLayout>(R.id.personal_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.pan_layout).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.identity_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility =View.GONE
        }

        findViewById<ImageView>(R.id.step_three).setOnClickListener {
            findViewById<LinearLayout>(R.id.personal_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.pan_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.identity_layout).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility =View.GONE
        }

        findViewById<ImageView>(R.id.step_four).setOnClickListener {
            findViewById<LinearLayout>(R.id.personal_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.pan_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.identity_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.selfie_layout).visibility =View.VISIBLE
        }

        // Fields are checked in the order name, date of birth, address; the first empty one stops
        // the submit with a message, and uploadPersonalDetails runs only when all three hold text.
        findViewById<TextView>(R.id.personal_submit_btn).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.firstname_edt).text.toString())){
                commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Enter First Name", resources.getColor(
                    R.color.rose)
                )
            }else
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.dob_edt).text.toString())){
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Select your DOB", resources.getColor(
                        R.color.rose)
                    )
                }else
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.address_edt).text.toString())){
                        commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Enter Address", resources.getColor(
                            R.color.rose)
                        )
                    }else{
                        uploadPersonalDetails()
                    }

        }

        // Requires the four PAN images (tiles 0 to 3), checked in the order company, LLP,
        // partnership, HUF; the identity and selfie fields play no part in this submit.
        findViewById<TextView>(R.id.pan_submit).setOnClickListener {
            if (TextUtils.isEmpty(companyPanImage)){
                commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Upload Company Image", resources.getColor(
                    R.color.rose)
                )
            }else
                if (TextUtils.isEmpty(panLLPImage)){
                    commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Upload LLP Image", resources.getColor(
                        R.color.rose)
                    )
                }else
                    if (TextUtils.isEmpty(panPartnerImage)){
                        commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Upload Partner Image", resources.getColor(
                            R.color.rose)
                        )
                    }else
                        if (TextUtils.isEmpty(panHufImage)){
                            commonclass!!.onSNACK1(findViewById<EditText>(R.id.firstname_edt), "Upload HUF Image", resources.getColor(
                                R.color.rose)
                            )
                        }else
                        {
                        uploadPanDetails()
                    }

        }

    }

    /**
     * Created by getVolleyQueue and shared by getInfo and both submit methods.
     */
    private var volleyQueue: RequestQueue? = null

    /**
     * Builds the queue on first use only and reuses it afterwards; the !! holds because the field
     * was just assigned if it had been null.
     */
    private fun getVolleyQueue(): RequestQueue {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this)
        }
        return volleyQueue!!
    }

    /**
     * Stops the queue before the activity is torn down; the ?. skips this when no request was ever
     * made.
     */
    override fun onDestroy() {
        volleyQueue?.stop()
        super.onDestroy()
    }

    private fun updateDateInView() {
        val myFormat = "yyyy-MM-dd" // mention the format you need
        // Locale.US keeps digits and separators ASCII whatever the device language: month index 2
        // and day 5 format as -03-05.
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        findViewById<TextView>(R.id.dob_edt).text = sdf.format(cal.time)
    }

    private fun getInfo() {
        //Showing the progress dialog
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        // Both user_id and request_id carry the stored login ID, alongside the saved token.
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("request_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("country_id", "personal_details")
        jsonBody.put("query_type", "select")
        jsonBody.put("device_type", "mobile")

        // The body string is built once here and turned into UTF-8 bytes by getBody each time
        // Volley sends, so a retry sends identical content.
        val requestBody = jsonBody.toString()
        val request: StringRequest = object : StringRequest(
            Method.POST, Constant.REGISTER,
            Response.Listener { response ->
                commonclass!!.clossDialogue(this@IndianCorporate)
                // The parsed result is not read. A non-JSON response is ignored.
                try {
                    val json = JSONObject(response)
                } catch (e: JSONException) {
                }
            },
            Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this@IndianCorporate)
            }) {
            // The declared charset matches the UTF-8 encoding that getBody applies to the JSON
            // string.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(StandardCharsets.UTF_8)
            }
        }
        // DefaultRetryPolicy takes the initial timeout, the retry count and the backoff
        // multiplier: 0, one retry, and 1.0 so the timeout is not scaled between attempts.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1, 1.0f
            )
        )
        // Every call shares one request queue, which is stopped in onDestroy.
        val requestQueue: RequestQueue = getVolleyQueue()
        requestQueue.add(request)
    }

    /**
     * Sends the trimmed name, date of birth and address with form_type personal_details and a
     * fixed personal_status of 2; the checks in onCreate have already found all three non-empty.
     */
    private fun uploadPersonalDetails() {
        //Showing the progress dialog
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("request_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("form_type", "personal_details")
        jsonBody.put("personal_first_name", findViewById<EditText>(R.id.firstname_edt).text.toString().trim())
        jsonBody.put("personal_dob", findViewById<TextView>(R.id.dob_edt).text.toString().trim())
        jsonBody.put("personal_address", findViewById<EditText>(R.id.address_edt).text.toString().trim())
        jsonBody.put("personal_status", "2")
        jsonBody.put("device_type", "mobile")

        val requestBody = jsonBody.toString()
        val request: StringRequest = object : StringRequest(
            Method.POST, Constant.REGISTER,
            Response.Listener { response ->
                commonclass!!.clossDialogue(this@IndianCorporate)
                try {
                    val json = JSONObject(response)
                    // Reached only when the reply parses; an error response or a non-JSON body
                    // leaves submit_key as it was.
                    submit_key ="personal"
                } catch (e: JSONException) {
                }
            },
            Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this@IndianCorporate)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(StandardCharsets.UTF_8)
            }
        }
        request.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1, 1.0f
            )
        )
        val requestQueue: RequestQueue = getVolleyQueue()
        requestQueue.add(request)
    }

    /**
     * Sends the four PAN image fields, which hold the hashes stored by callUploadImage, together
     * with the other values written below, under form_type pan_details.
     */
    private fun uploadPanDetails() {
        //Showing the progress dialog
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("request_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("form_type", "pan_details")
        jsonBody.put("pan_company", findViewById<TextView>(R.id.dob_edt).text.toString().trim())
        jsonBody.put("pan_company_img", companyPanImage)
        jsonBody.put("pan_llp", "2")
        jsonBody.put("pan_llp_img", panLLPImage)
        jsonBody.put("pan_huf", "mobile")
        jsonBody.put("pan_huf_img", panHufImage)
        jsonBody.put("pan_partnership", "mobile")
        jsonBody.put("pan_partnership_img", panPartnerImage)
        jsonBody.put("pan_status", "mobile")
        jsonBody.put("company_status", "mobile")
        jsonBody.put("partnership_status", "mobile")
        jsonBody.put("llp_status", "mobile")
        jsonBody.put("huf_status", "mobile")
        jsonBody.put("update_status", "mobile")

        val requestBody = jsonBody.toString()
        val request: StringRequest = object : StringRequest(
            Method.POST, Constant.REGISTER,
            Response.Listener { response ->
                commonclass!!.clossDialogue(this@IndianCorporate)
                try {
                    val json = JSONObject(response)
                    // As with the personal form, submit_key becomes pan only when the reply is
                    // valid JSON.
                    submit_key ="pan"
                } catch (e: JSONException) {
                }
            },
            Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this@IndianCorporate)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(StandardCharsets.UTF_8)
            }
        }
        request.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1, 1.0f
            )
        )
        val requestQueue: RequestQueue = getVolleyQueue()
        requestQueue.add(request)
    }


    /**
     * Offers Gallery at index 0 and Camera at index 1; each choice first calls askForPermissions
     * and opens nothing when it returns false, so after granting the user has to choose again. An
     * exception while building or showing the dialog is swallowed.
     */
    fun showpic() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Choose Your Option")
            builder.setItems(
                arrayOf<CharSequence>(
                    "Gallery",
                    "Camera"
                )
            ) { dialog, which ->
                when (which) {
                    0 -> {
                        if (askForPermissions()) {
                            openGalleryForImage()
                        }
                    }
                    1 -> if (askForPermissions()) {
                        openCamera()
                    }
                }
            }
            builder.show()
        } catch (Ex: Exception) {
        }
    }

    /**
     * The camera app writes the full-size photo straight into the file named by EXTRA_OUTPUT, so
     * the result intent carries no image and onActivityResult uploads from photoLink. The name is
     * the current time in milliseconds plus .png, so each capture gets a new file.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = getPhotoFileUri(System.currentTimeMillis().toString() + ".png")
        photoLink = file.absolutePath
        // The authority must be the package name plus .provider and match a FileProvider declared
        // for this directory, or getUriForFile throws IllegalArgumentException.
        fileUri = FileProvider.getUriForFile(
            this, this.packageName + ".provider",
            file
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(intent, IMAGE_CAPTURE_CODE)
    }

    /**
     * Only builds the File object; nothing exists at the returned path until the camera app writes
     * to it.
     */
    fun getPhotoFileUri(fileName: String): File {
        var mediaStorageDir: File? = null
        // All in the app's own storage, which other apps cannot read: Documents/AppImages on API
        // 30 and up, and the root's AppImages below that. Then it falls back to Pictures/AppImages,
        // and finally to Pictures itself, if a directory still does not exist after mkdirs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaStorageDir = File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "AppImages"
            )
        } else {
            mediaStorageDir = File(
                getExternalFilesDir(null), "AppImages"
            )
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AppImages"
            )
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                (getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir).absolutePath
            )
            mediaStorageDir.mkdirs()
        }
        return File(mediaStorageDir.path + File.separator + fileName)
    }

    /**
     * Picks from image MIME types only; the chosen item comes back as a content URI in the result
     * intent's data under REQUEST_CODE.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Only READ_EXTERNAL_STORAGE decides the result, though write and camera access are requested
     * with it. When the system says a rationale should be shown, as it does after an earlier
     * denial, the user is sent to the settings dialog instead of being asked again; otherwise the
     * system request is raised. Both paths return false, so the caller opens nothing on this tap.
     */
    fun askForPermissions(): Boolean {
        if (!isPermissionsAllowed()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDeniedDialog()
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ),
                    REQUEST_CODE
                )
            }
            return false
        }
        return true
    }

    private fun showPermissionDeniedDialog() {
        try {
            // The positive button opens this app's system details page through a package URI built
            // from packageName, where permissions can be granted by hand; Cancel only closes the
            // dialog.
            AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Permission is denied, Please allow permissions from App Settings.")
                .setPositiveButton(
                    "App Settings"
                ) { dialogInterface, i ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (Ex: Exception) {
        }
    }

    fun isPermissionsAllowed(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            false
        } else true
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query for the URI, and use closes
     * the cursor afterwards. A null URI gives null, and when the resolver returns no cursor the
     * URI's own path is returned.
     */
    fun getRealPathFromURI(contentUri: Uri?): String? {
        if (contentUri == null) {
            return null
        }
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri, proj, null, null, null)
        return if (cursor != null) {
            cursor.use {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                cursor.getString(column_index)
            }
        } else {
            contentUri.path
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. A camera result uploads the file at photoLink, since that
        // intent returns no data, while a gallery result resolves the picked URI to a path first.
        // A missing intent or URI makes the !! throw, the catch swallows it and nothing is
        // uploaded.
        if (resultCode != Activity.RESULT_CANCELED) {
            try {
                if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
                    callUploadImage("file-to-upload", photoLink.toString())
                }
                if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
                    val selectedImage = data!!.data!!
                    callUploadImage(
                        "file-to-upload", getRealPathFromURI(selectedImage).toString()
                    )
                }
            } catch (Ex: Exception) {
            }
        }
    }

    /**
     * Both listener callbacks close the loader and return false, which lets Glide go on to set the
     * image, or its failure state, on the view itself. An exception while starting the load is
     * swallowed.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {
            Glide.with(this).load(url).listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    commonclass!!.clossDialogue(this@IndianCorporate)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    commonclass!!.clossDialogue(this@IndianCorporate)
                    return false
                }
            }).into(imageview)
        } catch (Ex: Exception) {
        }
    }


    /**
     * Sends one image file as the multipart part named file, with the file's own name and an
     * image/jpeg type, enqueued as a Retrofit call; where the result is stored depends on type at
     * the moment the response arrives.
     */
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this)

        // A missing or empty an_ex_t preference gives 50000; otherwise the stored text is parsed
        // with toInt, and non-numeric text throws NumberFormatException before the request is
        // built.
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
            ex_ms = 50000
        }else
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()


        val file = File(image)
        val requestBody: RequestBody = RequestBody.create(
            "image/jpeg".toMediaTypeOrNull(), file
        )
        val imagePart = MultipartBody.Part.createFormData(
            "file",
            file.name, requestBody
        )

        val profileUpdateService =
            Commonclass().createRestAdaptorForMulti()
        val call = profileUpdateService!!.uploadImage(
            commonclass!!.getJToken(ex_ms), "android", "kyc", imagePart)

        call.enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: retrofit2.Response<ImageResponse?>) {
                // A camera photo is this screen's own file and has been sent; a gallery file is the user's.
                if (image == photoLink) file.delete()
                try {
                    // body() is null for a non-success status or an empty body. The loader is
                    // closed before the !! below, so in that case the throw lands in the catch and
                    // only the stack trace is printed.
                    val list = response.body()
                    commonclass!!.clossDialogue(this@IndianCorporate)
                    // The hash is what each field keeps, and what uploadPanDetails sends for tiles
                    // 0 to 3; imageurl only feeds the preview.
                    val imageUrl = list!!.message.hash
                    val fullImageurl = list.message.imageurl
                    // Each branch leaves its tile's field holding the hash and loads the preview
                    // only when that hash is non-empty; an index outside 0 to 11 falls to else and
                    // stores nothing.
                    when(type){
                        0 -> {
                            companyPanImage = fullImageurl
                            companyPanImage = imageUrl
                            if (!TextUtils.isEmpty(companyPanImage)){
                                loadImage(fullImageurl, findViewById(R.id.panimage))
                            }
                        }
                        1 ->{
                            panLLPImage = fullImageurl
                            panLLPImage = imageUrl
                            if (!TextUtils.isEmpty(panLLPImage)){
                                loadImage(fullImageurl, findViewById(R.id.llp_image))
                            }
                        }
                        2 -> {
                            panPartnerImage = fullImageurl
                            panPartnerImage = imageUrl
                            if (!TextUtils.isEmpty(panPartnerImage)){
                                loadImage(fullImageurl, findViewById(R.id.partnership_image))
                            }
                        }
                        3 -> {
                            panHufImage = fullImageurl
                            panHufImage = imageUrl
                            if (!TextUtils.isEmpty(panHufImage)){
                                loadImage(fullImageurl, findViewById(R.id.huf_image))
                            }
                        }
                        4 -> {
                            idCompanyImage = fullImageurl
                            idCompanyImage = imageUrl
                            if (!TextUtils.isEmpty(idCompanyImage)){
                                loadImage(fullImageurl, findViewById(R.id.company_id_image))
                            }
                        }
                        5 -> {
                            idLLPImage = fullImageurl
                            idLLPImage = imageUrl
                            if (!TextUtils.isEmpty(idLLPImage)){
                                loadImage(fullImageurl, findViewById(R.id.llp_id_image))
                            }
                        }
                        6 -> {
                            idPartnerImage = fullImageurl
                            idPartnerImage = imageUrl
                            if (!TextUtils.isEmpty(idPartnerImage)){
                                loadImage(fullImageurl, findViewById(R.id.partner_id_image))
                            }
                        }
                        7 -> {
                            idHufImage = fullImageurl
                            idHufImage = imageUrl
                            if (!TextUtils.isEmpty(idHufImage)){
                                loadImage(fullImageurl, findViewById(R.id.huf_id_image))
                            }
                        }
                        8 -> {
                            selfiCompanyImage = fullImageurl
                            selfiCompanyImage = imageUrl
                            if (!TextUtils.isEmpty(selfiCompanyImage)){
                                loadImage(fullImageurl, findViewById(R.id.company_selfie_image))
                            }
                        }
                        9 -> {
                            selfiLLPImage = fullImageurl
                            selfiLLPImage = imageUrl
                            if (!TextUtils.isEmpty(selfiLLPImage)){
                                loadImage(fullImageurl, findViewById(R.id.llp_selfie_image))
                            }
                        }
                        10 ->{
                            selfiPartnerImage = fullImageurl
                            selfiPartnerImage = imageUrl
                            if (!TextUtils.isEmpty(selfiPartnerImage)){
                                loadImage(fullImageurl, findViewById(R.id.partner_selfie_image))
                            }
                        }
                        11 -> {
                            selfiHufImage = fullImageurl
                            selfiHufImage = imageUrl
                            if (!TextUtils.isEmpty(selfiHufImage)){
                                loadImage(fullImageurl, findViewById(R.id.huf_selfie_image))
                            }
                        }
                        else -> {

                        }
                    }

                } catch (Ex: Exception) {
                    Ex.printStackTrace()
                }
            }

            // On a network or conversion failure the camera file is still removed and the loader
            // closed, while the tile's field keeps its earlier value, which stays empty if nothing
            // was uploaded before.
            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                if (image == photoLink) file.delete()
                try {
                    commonclass!!.clossDialogue(this@IndianCorporate)
                } catch (Ex: Exception) {
                }
            }
        })
    }

}
