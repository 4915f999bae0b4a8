/*
 * Runs a profile-editing screen: it loads the user's saved details into the form, checks the edits
 * and posts them back, and lets the user replace the profile picture. A new picture comes from the
 * gallery or the camera and lands in onActivityResult; files over 4 MB are compressed first, then
 * uploaded as multipart, and the returned hash is kept in profile_hash. mUpdateprofile sends
 * profile_hash when an upload happened, otherwise the prof value read by mGetprofile. A successful
 * update sets update_status and calls mGetprofile again, and that reload is what opens
 * SettingsActivity and closes this screen. onResume locks the form unless the stored KYC text is
 * "Unverified" or "Rejected".
 */
package com.application.koinbazar.ui

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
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
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlinx.android.synthetic.main.activity_profile_new.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements AWSUtil.AWSAction only through the empty onImageUploaded; pictures actually leave
 * through the Retrofit multipart calls in callUploadImage and compressCall.
 */
class ProfileActivity : AppCompatActivity(), AWSUtil.AWSAction {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

  /**
   * Absolute path of the file the camera writes into, set in openCamera and read back in
   * onActivityResult, because the capture result carries no data when EXTRA_OUTPUT is supplied.
   */
  var photoLink: String? = null
    var mCountry: String? = null
    var mProf_image: String? = null
    /**
     * Either "Gallery" or "Camera", set by showpic before any permission request so
     * onRequestPermissionsResult knows which action to resume.
     */
    var select_from: String? = null

    /**
     * Content Uri wrapping the photoLink file, handed to the camera app as its output target.
     */
    var fileUri: Uri? = null
    /**
     * Profile picture value read from the server by mGetprofile; mUpdateprofile sends it back
     * unchanged when no new picture was uploaded.
     */
    var prof: String? = null
    /**
     * Hash returned by the latest successful picture upload; it stays null until one succeeds.
     */
    var profile_hash: String? =null
    var isProfileupload: String? = "1"
    var profile_count: String? = null
    /**
     * Number passed to getJToken before each upload, read from the "an_ex_t" preference or 50000
     * when that is empty.
     */
    var ex_ms: Int = 0
    /**
     * Set only after a successful update so the next mGetprofile response navigates to
     * SettingsActivity instead of just refilling the form.
     */
    var update_status: Boolean = false
    /**
     * Used both as the permission request code and as the gallery-picker activity code; the two
     * arrive in different callbacks, so they do not clash.
     */
    val REQUEST_CODE = 100
    var currentPhotoPath: String? = null


    private val IMAGE_CAPTURE_CODE = 1001
    var image_uri: Uri? = null
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Created on first use and shared by mGetprofile and mUpdateprofile; onDestroy stops it.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }


    var countrylist: List<countryModel> = ArrayList()
    val countrynamelist = ArrayList<String>()
    private var adapter1: ArrayAdapter<String>? = null
    /**
     * Read once in onCreate to decide whether to attach the picture click listener; onResume
     * writes it after that point.
     */
    var imageClick:Boolean=true

    /**
     * Camera alone on API 33 and above, where the picker needs no storage permission; earlier
     * versions also list read and write external storage.
     */
    private val PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.CAMERA
        )
    } else {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Plays the exit animation and finishes after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_profile_new)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // A stored theme of "light" switches the status bar to dark icons; an empty theme value
        // gets a fixed flag value instead.
        if (!sharedPref!!.getthme("theme").isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light")) {
                window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        } else {
            window.decorView.setSystemUiVisibility(8192)
        }


        adapter = ArrayAdapter(
            this,
            R.layout.spinner_text, R.id.tv_spinner,
            resources.getStringArray(R.array.defaultcurrn_list)
        )

        adapter!!.setDropDownViewResource(R.layout.dropdown_spinnertext)
        val currencyspinner = findViewById<Spinner>(R.id.currencyspinner)
        currencyspinner.setAdapter(adapter)



        adapter1 = ArrayAdapter(
            this,
            R.layout.spinner_text, R.id.tv_spinner,
            resources.getStringArray(R.array.referalcurrn_list)
        )

        adapter1!!.setDropDownViewResource(R.layout.dropdown_spinnertext)
        val currencyspinner1 = findViewById<Spinner>(R.id.referalcurrnspinner)
        currencyspinner1.setAdapter(adapter1)
        if(imageClick){
        uploadImg.setOnClickListener {

            mProf_image = ""
            showpic()
        }}
        security_back.setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }
        // Checked before mGetprofile fills the form, so on first open the address field is still
        // empty here and its edit icon is hidden.
        if (TextUtils.isEmpty(address_edt.text)) {
            address_editz.visibility = android.view.View.GONE
        }
        // Each "editz" icon unlocks its matching field on tap and then hides itself, so a field is
        // editable only after the user asks for it.
        f_name_editz.setOnClickListener{
            f_name_editz.visibility= View.GONE
            firstname_edt.isEnabled=true
        }
        l_name_editz.setOnClickListener{
            l_name_editz.visibility= View.GONE
            lastname_edt.isEnabled=true
        }
        address_editz.setOnClickListener {
            address_editz.visibility= View.GONE
            address_edt.isEnabled=true
        }
        state_edtz.setOnClickListener{
            state_edtz.visibility= View.GONE
            state_edt.isEnabled=true
        }
        city_edtz.setOnClickListener{
            city_edtz.visibility= View.GONE
            city_edt.isEnabled=true
        }
        pincode_edtz.setOnClickListener{
            pincode_edtz.visibility= View.GONE
            pincode_edt.isEnabled=true
        }
        // Fields are checked in a fixed order (first name, last name, address, postal code, city,
        // state); the first empty one shows its snackbar and stops, and mUpdateprofile runs only
        // when all six are filled.
        tvSubmit.setOnClickListener{
            tvSubmit.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.scale_down
                )
            )
            val firstname = firstname_edt.text.toString()
            if (firstname.isEmpty()) {
                commonclass!!.onSNACK1(
                    mProfileview,
                    getString(R.string.firstname_need),
                    resources.getColor(R.color.rose)
                )

            }else
            {
                val lastname =  lastname_edt.text.toString()
                if (lastname.isEmpty()) {

                    commonclass!!.onSNACK1(
                        mProfileview,
                        getString(R.string.lastname_need),
                        resources.getColor(R.color.rose)
                    )

                }else
                {
                    val address =  address_edt.text.toString()
                    if (address.isEmpty()) {
                        commonclass!!.onSNACK1(
                            mProfileview,
                            getString(R.string.address_need),
                            resources.getColor(R.color.rose)
                        )

                    }else
                    {
                        val pincode = pincode_edt.text.toString()
                        if (pincode.isEmpty()) {
                            commonclass!!.onSNACK1(
                                mProfileview,
                                getString(R.string.pincode_need),
                                resources.getColor(R.color.rose)
                            )

                        }else
                        {
                            val city= city_edt.text.toString()
                            if (city.isEmpty()) {
                                commonclass!!.onSNACK1(
                                    mProfileview,
                                    getString(R.string.city_need),
                                    resources.getColor(R.color.rose)
                                )

                            }else
                            {
                                val state =  state_edt.text.toString()
                                if (state.isEmpty()) {
                                    commonclass!!.onSNACK1(
                                        mProfileview,
                                        getString(R.string.state_need),
                                        resources.getColor(R.color.rose)
                                    )

                                }else
                                {
                                    mUpdateprofile()
                                }
                            }
                        }
                    }

                }
            }



        }
        mGetprofile()
        callListeners()
    }

    /**
     * Collapses any run of whitespace in the city field into one space as the user types.
     */
    fun callListeners() {
        city_edt.addTextChangedListener(object : TextWatcher {
            var isReplacing = false
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // setText inside this method fires afterTextChanged again; isReplacing makes that
            // nested call a no-op and stops endless recursion.
            override fun afterTextChanged(s: Editable) {
                if (!isReplacing) {
                    isReplacing = true
                  val  inputText = s.toString()
                  val  modifiedText = inputText.replace("\\s+".toRegex(), " ") // Replace multiple spaces with a single space

                    if (inputText != modifiedText) {
                        // Worked case: typing a second space into "New  York" leaves the cursor at
                        // 5; the text becomes "New York" and the selection moves to 4, just after
                        // the single space, with coerceIn keeping it in range.
                        val startPos = city_edt.selectionStart
                        val endPos = city_edt.selectionEnd
                        city_edt.setText(modifiedText)
                        // Adjust cursor position, kept within the new text
                        city_edt.setSelection(
                            (startPos - 1).coerceIn(0, modifiedText.length),
                            (endPos - 1).coerceIn(0, modifiedText.length)
                        )
                    }
                    isReplacing = false
                }

            }
        })
    }

    /**
     * Shows a green spinner placeholder while Glide loads the url into the view, center-cropped
     * and capped at 2000 by 2000 pixels.
     */
    fun loadImage( url: String,imageview: ImageView) {
        try {
            var circularProgressDrawable = CircularProgressDrawable(this)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.setColorSchemeColors(getResources().getColor(R.color.green));
            circularProgressDrawable.start()
            Glide.with(this).load(url)
                .placeholder(circularProgressDrawable).centerCrop()
                .apply(RequestOptions().override(2000, 2000))
                .listener(object : RequestListener<Drawable> {
                    // Both listener callbacks close the loader that the upload opened and return
                    // false, so Glide still applies its own error or success handling to the
                    // target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@ProfileActivity)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@ProfileActivity)
                        return false
                    }
                }).into(imageview)
        } catch (e: java.lang.Exception) {


        }
    }


    /**
     * Passes image_uri as EXTRA_OUTPUT to a pick intent, with the result returning on
     * REQUEST_CODE.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * On API 33 and above uses the system photo picker limited to one image; older versions fall
     * back to ACTION_PICK for any image type. Either way the chosen Uri returns to
     * onActivityResult on REQUEST_CODE.
     */
    private fun launchPhotoPicker() {

        val intent: Intent = if (android.os.Build.VERSION.SDK_INT
            >= android.os.Build.VERSION_CODES.TIRAMISU
        ) {
            Intent(MediaStore.ACTION_PICK_IMAGES)
                .apply {
                    // max number of items that may be returned
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
                }
        } else {
            Intent(Intent.ACTION_PICK).apply {

                type = "image/*"
            }
        }
        startActivityForResult(intent, REQUEST_CODE)
    }


    /**
     * Shows a two-item chooser. Gallery opens the picker at once, while Camera opens only if
     * checkAndRequestPermissions reports everything already granted; otherwise the dialog result
     * resumes the flow in onRequestPermissionsResult.
     */
    fun showpic() {
        // setup the alert builder
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Choose Your Option")
        // add a list
        val items = arrayOf("Gallery", "Camera")
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    select_from = "Gallery"
                        launchPhotoPicker()
                }
                1 -> {
                    select_from = "Camera"
                    Log.d("showpicPermi", "false")
                    if (checkAndRequestPermissions(this)) {
                        openCamera()
                    }
                }
            }
        }
        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Returns true only when every listed permission is granted, so an empty list also yields
     * true.
     */
    fun isPermissionsAllowed(
        context: Context,
        vararg permissions: String
    ): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            val perm_camera = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.CAMERA
            )

            val listPermissionsNeeded = ArrayList<String>()

            if (perm_camera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }

            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }

        } else {
            val perm_storage = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val perm_camera = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            )

            val listPermissionsNeeded = ArrayList<String>()

            if (perm_camera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (perm_storage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }

        }
        return true
    }

    /**
     * Resumes the action stored in select_from once the permission dialog closes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE) {

            // On API 33 and above the grant array is ignored and the camera permission is
            // re-checked directly; the storage branch still opens the camera because the inner
            // version test is always true at these levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (select_from!! == "Gallery") {
                    launchPhotoPicker()
                }
                if (select_from!! == "Camera") {
                    if (ContextCompat.checkSelfPermission(
                            this, Manifest.permission.CAMERA
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        Toast.makeText(
                            applicationContext,
                            "Requires Access to Camara.", Toast.LENGTH_SHORT
                        ).show()
                    } else if (ContextCompat.checkSelfPermission(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            openCamera()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "Requires Access to Your Storage.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        openCamera()
                    }
                }
            } else {
                // Below API 33 only the first grant entry is consulted. It belongs to the first
                // permission requested, which is CAMERA whenever camera was missing. A denial
                // offers the settings dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if (select_from!! == "Gallery") {
                        launchPhotoPicker()
                    }
                    if (select_from!! == "Camera") {
                        openCamera()
                    }

                } else {
                    showPermissionDeniedDialog()
                }
            }


        }
    }

    /**
     * Offers a shortcut to this app's system settings page, built from a "package" Uri of
     * packageName, so the user can grant permissions by hand after a denial.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialog, which ->
                // Open app settings
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Inserts the bitmap into the shared image store with the title "Title" and returns the Uri
     * string that insertImage gives back, parsed into a Uri.
     */
    fun getImageUri(applicationContext:  Context, photo: Bitmap):  Uri {
        val  bytes = ByteArrayOutputStream()
        val  path =   Uri.parse(MediaStore.Images.Media.insertImage(applicationContext.getContentResolver(), photo, "Title", null))
        return path
    }

    /**
     * Looks up the file-system path in the media DATA column; when the resolver returns no cursor
     * it falls back to the Uri's own path, and a null Uri gives null.
     */
    fun getRealPathFromURI( uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val   projection = arrayOf(MediaStore.Images.Media.DATA)
        val    cursor: Cursor? = getContentResolver().query(uri, projection, null, null, null)
        if (cursor != null) cursor.use {
            val  column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }
        return uri.path
    }

    /**
     * Names the capture file from the current time in milliseconds so each shot gets a new file,
     * then hands the camera a FileProvider Uri for it. The "$packageName.provider" authority has
     * to match the provider declared in the manifest or getUriForFile throws.
     */
    private fun openCamera() {
        val    intent =  Intent(MediaStore.ACTION_IMAGE_CAPTURE)
       val photoFile = getPhotoFileUri(System.currentTimeMillis().toString() + ".png")
        photoLink = photoFile.absolutePath

        // wrap File object into a content provider
        fileUri =
            FileProvider.getUriForFile(this, "$packageName.provider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

        // The write grant is added to the intent only on API 21 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        startActivityForResult( intent, IMAGE_CAPTURE_CODE)
    }

    /**
     * Returns a File in the first directory that exists or can be created: a subfolder of public
     * Documents on API 30 and above, otherwise of the external storage root. After that it tries a
     * subfolder of public Pictures, then Pictures itself. Only the directories are created; the
     * file is left for the camera to write.
     */
    fun getPhotoFileUri(fileName: String): File {
        var mediaStorageDir : File
        if (Build.VERSION.SDK_INT >= 30){
             mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                .absolutePath, "KoinBX")
        }else{
             mediaStorageDir = File(Environment.getExternalStorageDirectory().absolutePath, "KoinBX")
        }

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        if (!mediaStorageDir.exists()){
            mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .absolutePath, "KoinBX")
            mediaStorageDir.mkdirs()
        }

        if (!mediaStorageDir.exists()){
            mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath)
            mediaStorageDir.mkdirs()
        }


        return File(mediaStorageDir.path + File.separator + fileName)
    }

    @SuppressLint("MissingSuperCall", "SuspiciousIndentation", "NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
                    if (requestCode == IMAGE_CAPTURE_CODE) {
                        // size in megabytes
                        val size = File(photoLink!!).length() / (1024.0 * 1024.0)
                            if(size>4.0)
                            {
                                compressImage(photoLink.toString())
                            }else {
                                callUploadImage("file-to-upload", photoLink.toString())
                            }
                    }

                }
        if (resultCode == RESULT_OK) {

                // Handle the Intent
                if (requestCode == REQUEST_CODE) {

                    val uri = data?.data
                    if (uri != null) {
                        // A picker Uri points at content that may have no readable path, so its
                        // bytes are copied into a cache file first and that path is measured and
                        // uploaded.
                        val tempFilePath = copyUriToFile(uri)
                        val size = File(tempFilePath).length() / (1024.0 * 1024.0)
                        if(size>4.0)
                        {
                            compressImage(tempFilePath)
                        }else {
                            callUploadImage("file-to-upload", tempFilePath)
                        }
                    }
                }
        }
        }

    /**
     * Streams the Uri's content into a new "upload_*.jpg" file in cacheDir and returns its path;
     * use closes both streams. If no input stream is available, the empty temp file's path is
     * still returned and measures 0 MB.
     */
    fun copyUriToFile(uri: Uri): String {
        val inputStream = contentResolver.openInputStream(uri)
        val tempFile = File.createTempFile("upload_", ".jpg", cacheDir)
        val outputStream = FileOutputStream(tempFile)
        if (inputStream == null) outputStream.close()
        inputStream?.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }
        return tempFile.absolutePath
    }

    /**
     * Compresses with Luban at gear 1 and shows the loader when it starts. A produced file goes to
     * compressCall, a null file does nothing, and an error only closes the loader.
     */
    private fun compressImage(imagePath: String?) {

        Luban.compress(this, File(imagePath))
            .putGear(1)
            .launch(object : OnCompressListener {
                override fun onStart() {
                    commonclass!!.loaderViewdd(this@ProfileActivity)
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        compressCall("file-to-upload", file)
                    }

                }

                override fun onError(e: Throwable?) {
                    // Compression error
                    commonclass!!.clossDialogue(this@ProfileActivity)
                }
            })
    }

    @SuppressLint("SuspiciousIndentation")
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this@ProfileActivity)

        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty())
            ex_ms = 50000
        else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }

        val file = File(image)
        val requestBody: RequestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val fileToUpload: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, requestBody)
        Commonclass().createRestAdaptorForMulti()!!.uploadImage( commonclass!!.getJToken(ex_ms),"android","profile",fileToUpload).enqueue(object :
            Callback<ImageResponse> {

            override fun onResponse(call: Call<ImageResponse>, response: Response<ImageResponse>) {
                try {

                    // A null body makes the !! below throw; the catch only prints it. The loader
                    // has already been closed on the line before, so the screen does not stay
                    // blocked.
                    val mtwo_facter = response.body()
                    commonclass!!.clossDialogue(this@ProfileActivity)
                    // profile_hash is what mUpdateprofile later sends as "profile"; the preview
                    // loads the image URL.
                    profile_hash= mtwo_facter!!.message.hash.toString()
                    mProf_image= mtwo_facter.message.imageurl.toString()

                    loadImage(mProf_image!!,uploadImg)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@ProfileActivity)

                } catch (e: Exception) {
                }


            }
        })
    }

    @SuppressLint("SuspiciousIndentation")
    fun compressCall(folder: String, file: File) {
        commonclass!!.loaderViewdd(this@ProfileActivity)

        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty())
            ex_ms = 50000
        else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }

        val requestBody: RequestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val fileToUpload: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, requestBody)
        Commonclass().createRestAdaptorForMulti()!!.uploadImage( commonclass!!.getJToken(ex_ms),"android","profile",fileToUpload).enqueue(object :
            Callback<ImageResponse> {

            override fun onResponse(call: Call<ImageResponse>, response: Response<ImageResponse>) {
                try {

                    val mtwo_facter = response.body()
                    commonclass!!.clossDialogue(this@ProfileActivity)
                    // Overwrites any hash from an earlier upload, so mUpdateprofile always sends
                    // the most recent picture.
                    profile_hash= mtwo_facter!!.message.hash.toString()
                    mProf_image= mtwo_facter.message.imageurl.toString()

                    loadImage(mProf_image!!,uploadImg)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@ProfileActivity)

                } catch (e: Exception) {
                }


            }
        })
    }

    /**
     * Required by AWSUtil.AWSAction; nothing happens here.
     */
    override fun onImageUploaded(imageUrl: String, filename: String) {

    }

    /**
     * Posts the form fields, trimmed, to PROFILE_UPDATE together with the stored id and token and
     * a fixed profile_type of 1.
     */
    fun mUpdateprofile() {
        commonclass!!.loaderViewdd(this@ProfileActivity)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("address", address_edt.text.toString().trim())

        jsonBody.put("first_name", firstname_edt.text.toString().trim())
        jsonBody.put("last_name", lastname_edt.text.toString().trim())
        jsonBody.put("postal_code", pincode_edt.text.toString().trim())

        // A fresh upload's hash wins; otherwise the picture value loaded from the server is sent
        // back so the existing picture is kept.
        if (!profile_hash.isNullOrEmpty())
            jsonBody.put("profile", profile_hash)
        else
            jsonBody.put("profile", prof)

        jsonBody.put("state", state_edt.text.toString().trim())
        jsonBody.put("city", city_edt.text.toString().trim())
        jsonBody.put("profile_type", 1)
        val requestBody = jsonBody.toString()
        val profile_UPDATE = Api.PROFILE_UPDATE

        // Volley makes this a POST because a non-null JSONObject is passed. That empty object is
        // only a placeholder, since getBody below replaces it with the real JSON text.
        val postRequest = object : JsonObjectRequest(
            profile_UPDATE,
            JSONObject(),

            { response ->
                // response
                if (response != null) {
                    commonclass!!.clossDialogue(this@ProfileActivity)
                    try {
                        val responseCode = response.optString("responseCode")
                        val status = response.optString("success")
                        val message = response.optString("message")
                        val userStatus = response.optString("status")
                        // Only a "status" of "1" counts as success. update_status has to be set
                        // before mGetprofile so that reload's response opens SettingsActivity and
                        // finishes this screen; any other status shows the server message in a
                        // snackbar.
                        if (userStatus == "1") {
                            // The "status" value is SUCCESS.
                            update_status = true
                            mGetprofile()

                            sharedPref!!.setuserinfo(
                                "u_firstname",
                                firstname_edt.text.toString()
                            )
                            Toast.makeText(this@ProfileActivity, message, Toast.LENGTH_LONG).show()


                        } else {

                            commonclass!!.onSNACK1(
                                city_edt,
                                message,
                                resources.getColor(R.color.rose)
                            )

                        }


                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@ProfileActivity)
                    }


                }
            },
            com.android.volley.Response.ErrorListener { volleyError ->
                commonclass!!.clossDialogue(this@ProfileActivity)
                Toast.makeText(this@ProfileActivity, "Server Error", Toast.LENGTH_LONG).show()

            }
        ) {
            // sends the profile fields as the request body
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }


        // Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        postRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0, 1, 1.0f
            )
        )
        // Requests share one queue for this screen.
        requestQueue.add(postRequest)

    }

    @SuppressLint("InvalidAnalyticsName")
    fun mGetprofile() {
        commonclass!!.loaderViewdd(this@ProfileActivity)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        val requestBody = jsonBody.toString()
        val profile_DETAILS = Api.PROFILE_DETAILS

        val postRequest = object : JsonObjectRequest(
            profile_DETAILS,
            JSONObject(),

            { response ->
                // response
                if (response != null) {
                    commonclass!!.clossDialogue(this@ProfileActivity)
                    try {

                        val profileData = response.getJSONObject("data")
                        commonclass!!.clossDialogue(this@ProfileActivity)
                        val jobj = profileData.getJSONObject("detail")
                        val first_name = jobj.getString("firstname")
                        sharedPref!!.setuserinfo("u_firstname", first_name)
                        val last_name = jobj.getString("lastname")
                        val country = jobj.getString("country")
                        val address = jobj.getString("address")
                        val state = jobj.getString("state")
                        val city = jobj.getString("city")
                        val auth_code = jobj.getString("zipcode")
                        prof =
                            jobj.getString("profile")
                        profile_count =
                            jobj.getString("profile_count")
                        val user_Status = jobj.optString("profileStatus")
                        sharedPref!!.setuserinfo("u_profileStatus", user_Status)

                        // Numeric counts are compared as numbers, for example "3" or "12" lock the
                        // name edit icons. Text that is not a number is compared as a string
                        // against "3", where "abc" also passes because 'a' sorts after '3'.
                        if (profile_count!!.toIntOrNull()?.let { it >= 3 } ?: (profile_count!! >= "3")) {
                            f_name_editz.visibility = View.GONE
                            l_name_editz.visibility = View.GONE
                        }
                        firstname_edt.setText(first_name)
                        lastname_edt.setText(last_name)
                        mUpload.setText(first_name+" "+last_name)
                        country_edt.setText(country)
                        address_edt.setText(address)
                        state_edt.setText(state)
                        city_edt.setText(city)
                        pincode_edt.setText(auth_code)

                        // A JSON null comes back from getString as the text "null", so that value
                        // is treated like an empty one and the default drawable is shown.
                        if (!prof.isNullOrEmpty() && prof != "null")
                            Glide.with(this@ProfileActivity)
                                .load(prof!!)
                                .circleCrop()
                                .into(uploadImg)
                        else
                            Glide.with(this@ProfileActivity)
                                .load(R.drawable.home_settings)
                                .circleCrop()
                                .into(uploadImg)

                        // True only after a successful mUpdateprofile, so a plain screen open
                        // never navigates away.
                        if (update_status) {
                            startActivity(Intent(this@ProfileActivity, SettingsActivity::class.java))
                            finish()
                        }
                        // Turns the address into a top-aligned, wrapping multi-line field of up to
                        // five lines once it has been filled.
                        address_edt.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        address_edt.setMaxLines(5);
                        address_edt.setHorizontallyScrolling(false);
                        address_edt.setGravity(Gravity.TOP or Gravity.START)


                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@ProfileActivity)
                    }


                }
            },
            com.android.volley.Response.ErrorListener { volleyError ->
                commonclass!!.clossDialogue(this@ProfileActivity)
                Toast.makeText(this@ProfileActivity, "Server Error", Toast.LENGTH_LONG).show()

            }
        ) {
            // sends the user id and token as the request body
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }


        postRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0, 1, 1.0f
            )
        )
        requestQueue.add(postRequest)

    }

    /**
     * Leaves the form editable and the submit button visible only for the KYC texts "Unverified"
     * and "Rejected". Any other value, including an empty one, hides submit and the name edit
     * icons and disables every field and the picture.
     */
    override fun onResume() {
        super.onResume()
        if (sharedPref!!.getuserinfo("u_kycVerifiedText")=="Unverified"){
            tvSubmit.visibility=View.VISIBLE
            imageClick=true

        }
        else if (sharedPref!!.getuserinfo("u_kycVerifiedText")=="Rejected"){
            tvSubmit.visibility=View.VISIBLE
            imageClick=true
        }else{
            imageClick=false
            tvSubmit.visibility=View.GONE
            f_name_editz.visibility= View.GONE
            l_name_editz.visibility= View.GONE
            firstname_edt.setEnabled(false)
            lastname_edt.setEnabled(false)
            address_edt.setEnabled(false)
           pincode_edt.setEnabled(false)
            city_edt.setEnabled(false)
            state_edt.setEnabled(false)
            uploadImg.isEnabled=false
        }
    }

    /**
     * Stops the shared queue's dispatchers so no further queued profile requests are processed for
     * a finished screen.
     */
    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }


}
