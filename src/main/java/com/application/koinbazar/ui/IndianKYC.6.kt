package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {
    private val IMAGE_CAPTURE_CODE = 0
    private val REQUEST_CODE = 0
    private var adhaarback_image: String? = null
    private var adhaarback_image_hash: String? = null
    private var adhaarfront_image: String? = null
    private var adhaarfront_image_hash: String? = null
    private var commonclass: Commonclass? = null
    private var fileUri: Uri? = null
    private var image_uri: Uri? = null
    private var panimage: String? = null
    private var panimage_hash: String? = null
    private var photoLink: String? = null
    private var select_from: String? = null
    private var selfieimage: String? = null
    private var selfieimage_hash: String? = null
    private var sharedPref: SharedPreference? = null
    private var submit_key: String? = null

    private fun uploadPAN() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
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
        Volley.newRequestQueue(this@IndianKYC).add<String>(volleyRequest)
    }

    private fun uploadAadhaar() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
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
        Volley.newRequestQueue(this@IndianKYC).add<String>(volleyRequest)
    }

    private fun uploadSelfie() {
        commonclass!!.loaderViewdd(this@IndianKYC)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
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
        Volley.newRequestQueue(this@IndianKYC).add<String>(volleyRequest)
    }


    fun showpic() {
        try {
            select_from = "Camera"
            if (checkAndRequestPermissions(this@IndianKYC)) {
                openCamera()
            }
        } catch (e: Exception) {
        }
    }


    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setType("image/*")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }
    private fun launchPhotoPicker() {
        val intent: Intent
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
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file: File = getPhotoFileUri("${System.currentTimeMillis()}.png")
            photoLink = file.absolutePath
            fileUri = FileProvider.getUriForFile(
                this,
                packageName + ".provider",
                file
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivityForResult(intent, IMAGE_CAPTURE_CODE)
        } catch (e: Exception) {
        }
    }

    fun getPhotoFileUri(fileName: String): File {
        var mediaStorageDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath
                , "KoinBX"
            )
            file
        } else {
            val file = File(
                Environment.getExternalStorageDirectory().absolutePath
                , "KoinBX"
            )
            file
        }
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs()

        // Check if the directory exists and accessible
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath , "KoinBX")
            mediaStorageDir.mkdirs()
        }

        // Check if the directory exists and accessible
        if (!mediaStorageDir.exists()) {
            mediaStorageDir =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath)
            mediaStorageDir.mkdirs()
        }
        return File(mediaStorageDir.path + File.separator + fileName)
    }
    /*
    Permission Code
    */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {
        return permissions.all {
            ActivityCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun checkAndRequestPermissions(context: Activity?): Boolean {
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
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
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

        val drawableConstantState = selfie.drawable.constantState

        val newDrawable = drawableConstantState!!.newDrawable()


        Glide.with(this.applicationContext).load(newDrawable)
            .into(dialog.findViewById<ImageView>(R.id.preview_image))

    }
}
