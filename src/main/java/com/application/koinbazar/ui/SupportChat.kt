/*
 * Shows one support ticket's thread of replies and lets the user post a reply, optionally with a
 * picture and optionally closing the ticket. onCreate reads the ticket reference and status from
 * the launching intent, loads the thread with viewchat, and uses status to decide whether the
 * reply bar is shown. A picture from the gallery or camera is turned into a file path, uploaded by
 * uploadAttachment, and its returned address is kept in uploadedImage until sendrply posts it with
 * the typed text. After a successful post the thread is fetched again, and a post sent with the
 * close box ticked keeps the reply bar hidden on later reloads. Each network call opens the
 * Commonclass loader, and its success, error and parse-failure paths close it.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.ChatAdapter
import com.application.koinbazar.R
import com.application.koinbazar.compressor.Luban
import com.application.koinbazar.compressor.OnCompressListener
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ChatModel
import com.application.koinbazar.model.ImageResponse
import com.bumptech.glide.Glide

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class SupportChat : AppCompatActivity(), AWSUtil.AWSAction {
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    /**
     * Ticket reference from the launching intent; it is appended to the view URL and sent as refNo
     * with each reply.
     */
    var referralId: String?= null
    /**
     * Overwritten for each reply that viewchat parses, so after a load it holds the last reply's
     * value; each reply's own value also goes into its ChatModel.
     */
    var replied: String?=null
    /**
     * Ticket status text from the intent: "0" or "1" shows the reply bar and any other value hides
     * it. viewchat sets it to "2" once a closing reply has been loaded.
     */
    var status: String?=null
    /**
     * Replies of the current thread; every viewchat response replaces it with a fresh list.
     */
    var userchatlist: ArrayList<ChatModel>? = null
    var adminchatlist: ArrayList<ChatModel>? = null
    /**
     * Serves as both the permission request code and the gallery pick code; the two arrive in
     * different callbacks, so they do not clash.
     */
    val REQUEST_CODE = 100
    private val PERMISSION_CODE = 1000
    /**
     * onActivityResult uses this value to tell a camera photo from a gallery pick.
     */
    private val IMAGE_CAPTURE_CODE = 1001
    /**
     * MediaStore entry created by openCamera; null until the camera has been opened once.
     */
    var image_uri: Uri? = null
    /**
     * Address of the uploaded picture: null before any upload, the server URL after one, and an
     * empty string after a successful send.
     */
    var uploadedImage: String? = null
    /**
     * Sent as ticketStatus with each reply; the checkbox switches it between 1 and 2, and viewchat
     * reads it after each load.
     */
    var closeticketvalue: Int = 1 // 2 closes the ticket

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_support_chat)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this)
        commonclass!!.networkCheck(this)
        referralId = intent.getStringExtra("referralId")
        status = intent.getStringExtra("status")
        userchatlist = ArrayList()
        adminchatlist = ArrayList()
        // viewchat only queues its request, so hideviews below sets the reply bar first, and the
        // response may set it again later.
        viewchat()
        validation()
        hideviews()


        findViewById<ImageView>(R.id.gallery).setOnClickListener {
            showpic()
        }

        val settingsback = findViewById<ImageView>(R.id.settingsback)
        settingsback.setOnClickListener {
            finish()
        }

       // Only the value sent with the next reply changes here; the bar itself hides after the
       // server accepts a closing reply.
       findViewById<CheckBox>(R.id.closeticket).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                closeticketvalue = 2
            }
           else{
               closeticketvalue = 1
            }
        }

    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    fun validation(){
        findViewById<ImageView>(R.id.send).setOnClickListener {
            val reply = findViewById<EditText>(R.id.rplytxt).text.toString()
            // Empty text is refused even when a picture is attached, so a picture cannot be sent
            // on its own.
            if (reply.isEmpty()){
                commonclass!!.onSNACK1(findViewById<EditText>(R.id.rplytxt), getString(R.string.enter_message),
                    resources.getColor(R.color.rose))
            }
            else{
                // Only the preview is hidden; uploadedImage still holds the address, so the
                // picture goes out with this reply.
                findViewById<ImageView>(R.id.viewImage).visibility  = View.GONE
                sendrply()
            }
        }
    }

    /**
     * Sets the reply bar and close box from the intent status alone; viewchat repeats the same
     * test after each load, by which time a closing reply may have changed status to "2".
     */
    fun hideviews(){
        if (status!!.equals("0")){
            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
        }
        else if (status!!.equals("1")) {
            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
        }
        else{
            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.GONE
            findViewById<CheckBox>(R.id.closeticket).visibility = View.GONE
        }
    }

    /**
     * Posts the typed text as a reply to this ticket. The body is built once here and returned
     * from getBody, so the empty Jsonobj passed to the request is never what gets sent.
     */
    fun sendrply(){
        commonclass!!.loaderViewdd(this)
        val jsonObject = JSONObject().apply {
            put("refNo",  referralId)
            put("description",  findViewById<EditText>(R.id.rplytxt).text.toString())
            put("replyBy", sharedPref!!.getUserid("userid"))
            // With org.json, putting a null value drops the key, so attachment is left out before
            // any upload; after a successful send it is sent as an empty string.
            put("attachment",uploadedImage)
            // Captured at send time; ticking the box after this point does not change a body that
            // is already built.
            put("ticketStatus",closeticketvalue)
            put("replied",0)
        }
        // Serialized now, so the text read above is what is sent even if the field changes before
        // the queue runs the request.
        val requestBody = jsonObject.toString()

        val Jsonobj = JSONObject()
        val strReq: JsonObjectRequest = object : JsonObjectRequest(Method.POST, Api.REPLYCHAT, Jsonobj,
            Response.Listener { response ->
                if (response != null) {
                    try {
                        // Closed before parsing; if getBoolean or getString throws, the catch
                        // closes it again and the typed text is kept.
                        commonclass!!.clossDialogue(this)
                        val success = response.getBoolean("success")
                        val message = response.getString("message")

                        // A false success does nothing: the typed text and the attachment stay,
                        // so the user can send again.
                        when (success) {
                            true -> {
                                // Reloads the thread so the new reply appears; viewchat also
                                // rereads closeticketvalue and, when it is 2, sets status to "2".
                                viewchat()
                                uploadedImage = ""
                                findViewById<EditText>(R.id.rplytxt).setText("")
                               Toast.makeText(this, "Message Sent Successfully", Toast.LENGTH_LONG).show()
                                // Hides the bar at once instead of waiting for the reload, which
                                // reaches the same result.
                                if (closeticketvalue == 2){
                                    findViewById<LinearLayout>(R.id.sendlayout).visibility = View.GONE
                                    findViewById<CheckBox>(R.id.closeticket).visibility = View.GONE
                                }
                               else{
                                    findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
                                    findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
                                }
                            }
                            false -> {}


                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)
                    }
                }
            }, Response.ErrorListener { error -> commonclass!!.clossDialogue(this) }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer " + sharedPref!!.getToken("token")

                return headers
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Timeout of 0 ms, one retry and a backoff multiplier of 1; viewchat uses the same policy.
        strReq.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1f
            )

        )
        // Appclass.queue supplies the Volley queue, which delivers responses on the main thread,
        // where these listeners change views.
        Appclass.queue(this).add(strReq)


    }

    /**
     * Fetches the ticket and its replies by reference, then redraws the list and sets the reply
     * bar.
     */
    fun viewchat(){
        // The list is rebuilt from scratch on each response, so reloading after a send does not
        // duplicate replies. The adapter created below wraps this same list instance.
        commonclass!!.loaderViewdd(this)
        val url = "${Api.VIEWREPLY}${referralId}"
        val Jsonobj = JSONObject()
        val strReq: JsonObjectRequest = object : JsonObjectRequest(
            Method.GET, url, Jsonobj,
            Response.Listener { response ->
                if (response != null) {
                    try {
                        // Closed before parsing; if any getJSONObject, getJSONArray or getString
                        // throws, the catch closes it again and the list shown on screen stays as
                        // it was.
                        commonclass!!.clossDialogue(this)
                        // Accessing the "ticket" object
                        val ticketObject = response.getJSONObject("ticket")

                        // Accessing the "username" field within the "ticket" object
                        val ticketusername = ticketObject.getString("username")

                        // Accessing the "replies" array within the "ticket" object
                        val repliesArray = ticketObject.getJSONArray("replies")
                        userchatlist = ArrayList()

                        // Iterate through the "replies" array
                        for (i in 0 until repliesArray.length()) {
                            val replyObject = repliesArray.getJSONObject(i)

                            // Accessing individual fields within each reply object
                            val description = replyObject.getString("description")
                            val attachment = replyObject.getString("attachment")
                            replied = replyObject.getString("replied")
                            val repliedAt = replyObject.getString("repliedAt")

                            // Every entry gets the ticket's username rather than a per-reply
                            // author; the arguments go in the order username, description,
                            // repliedAt, attachment, replied.
                            userchatlist!!.add(ChatModel(ticketusername, description, repliedAt,attachment, replied!!))
                        }
                        // The visibility set here is always overwritten by the status check below,
                        // so the lasting effect is status = "2", which makes that check hide the
                        // bar. Example: status "1" with the box ticked becomes "2" and the bar is
                        // hidden; with the box clear, "1" keeps it shown.
                        if (closeticketvalue == 2){
                            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.GONE
                            findViewById<CheckBox>(R.id.closeticket).visibility = View.GONE
                            status = "2"
                        }
                        else{
                            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
                            findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
                        }
                        // Same rule as hideviews: "0" or "1" shows the reply bar and anything else
                        // hides it.
                        if (status!!.equals("0")){
                            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
                            findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
                        }
                        else if (status!!.equals("1")) {
                            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.VISIBLE
                            findViewById<CheckBox>(R.id.closeticket).visibility = View.VISIBLE
                        }
                        else{
                            findViewById<LinearLayout>(R.id.sendlayout).visibility = View.GONE
                            findViewById<CheckBox>(R.id.closeticket).visibility = View.GONE
                        }

                        findViewById<RecyclerView>(R.id.chatrecyclerview).apply {
                            layoutManager = LinearLayoutManager(
                                this@SupportChat,
                                LinearLayoutManager.VERTICAL,
                                false
                            )
                            // A new layout manager and adapter are set on every load, so the
                            // adapter always wraps the list just built.
                            val myposImprt = ChatAdapter(userchatlist!!, this@SupportChat)
                            adapter = myposImprt
                            (adapter as ChatAdapter).notifyDataSetChanged()
                        }


                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)
                    }
                }
            }, Response.ErrorListener { error -> commonclass!!.clossDialogue(this) }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer " + sharedPref!!.getToken("token")
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        strReq.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1f
            )
        )
        Appclass.queue(this).add(strReq)


    }

    /**
     * Offers the gallery or the camera, with indexes 0 and 1 following the array order. If
     * permission is missing, the request starts and nothing opens, so the user must pick the
     * option again after granting it.
     */
    fun showpic() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Choose Your Option")
        alert.setItems(arrayOf("Gallery", "Camera")) { _, which ->
            when (which) {
                0 -> if (askForPermissions())
                    openGalleryForImage()
                1 -> if (askForPermissions())
                    openCamera()
            }
        }
        alert.show()
    }


    /**
     * Returns true only when storage reading is already granted. Otherwise it shows the settings
     * dialog when the system says a rationale is due, or starts the system request for storage and
     * camera, and returns false in both cases without waiting for the answer.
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
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                    REQUEST_CODE
                )
            }
            return false
        }

        return true
    }

    /**
     * Only READ_EXTERNAL_STORAGE decides the result; the camera and write grants are not checked.
     */
    fun isPermissionsAllowed(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens this app's details page in system settings through a package: URI built from
     * packageName, where the user can grant permissions by hand.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialogInterface, i ->
                val intent = Intent()
                intent.action =
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Saves the bitmap as a new MediaStore image and returns its content URI, which
     * getRealPathFromURI then turns into a file path.
     */
    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(applicationContext.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column of the first row;
     * use closes the cursor. A null URI gives null, and a null cursor falls back to the URI's own
     * path.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)

        return if (cursor != null) cursor.use {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } else {
            uri.path
        }
    }

    /**
     * The pick result comes back to onActivityResult under REQUEST_CODE, with the chosen item's
     * URI in data.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * The camera intent carries no output URI, so the photo returns under IMAGE_CAPTURE_CODE as a
     * bitmap in the result's "data" extra.
     */
    private fun openCamera() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
        image_uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        // Camera intent
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE)
    }

    /**
     * AWSAction callback, also called by uploadAttachment on success. It keeps the URL for the
     * next sendrply, closes the loader that uploadAttachment opened and shows the picture in the
     * preview.
     */
    override fun onImageUploaded(imageUrl: String, filename: String) {
        uploadedImage = imageUrl
        commonclass!!.clossDialogue(this)
        findViewById<ImageView>(R.id.viewImage).visibility  = View.VISIBLE
        Glide.with(this)
            .load(imageUrl)
            .into(findViewById<ImageView>(R.id.viewImage))
    }

    /**
     * Runs Luban on the given file at gear 3, with the loader shown from onStart.
     */
    private fun compressImage(imagePath: String, data: Intent?) {
        Luban.compress(this, File(imagePath))
            .putGear(3)
            .launch(object : OnCompressListener {
                override fun onStart() {
                    commonclass!!.loaderViewdd(this@SupportChat)
                }

                override fun onSuccess(file: File?) {
                    // Compression successful, 'file' contains the compressed image
                    file?.let {
                        val file = File(imagePath)
                        val imageName = file.name
                    }
                }

                // Closes the loader opened in onStart.
                override fun onError(e: Throwable?) {
                    // Handle the compression error
                    commonclass!!.clossDialogue(this@SupportChat)
                }
            })
    }


    /**
     * Acts only on results for PERMISSION_CODE. A grant in the first slot checks again and opens
     * the camera; a refusal asks again, which may show the settings dialog, and shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (askForPermissions())
                    openCamera()
            } else {
                askForPermissions()
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Camera result: the bitmap is saved to MediaStore, resolved to a path and uploaded. It
        // reaches the server now but is attached only to the next reply.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
            val extras = data?.extras
            val imageBitmap = extras!!.get("data") as Bitmap

            val tempUri = getImageUri(this, imageBitmap)
            val filePath = getRealPathFromURI(tempUri)
            uploadAttachment(File(filePath!!))
        }

        // Gallery result: the picked URI is resolved to a file path and uploaded the same way as a
        // camera photo.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            val uri = data!!.data!!
            val realPath = getRealPathFromURI(uri)
            val file = File(realPath!!)
            uploadAttachment(file)
        }
    }

    /** Stores the picture on the server; onImageUploaded keeps its address for the next reply. */
    private fun uploadAttachment(file: File) {
        // The loader stays open until the upload ends: onImageUploaded closes it when status is 1,
        // and the other paths below close it directly.
        commonclass!!.loaderViewdd(this)
        // Sent as form field "file" under the file's own name and always typed image/jpeg,
        // whatever the picked format.
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        // A new Commonclass builds the multipart client, while the shared one supplies the token;
        // the "android" and "support" arguments go with every upload from this screen.
        Commonclass().createRestAdaptorForMulti()!!.uploadImage(commonclass!!.getJToken(50000), "android", "support", part)
            .enqueue(object : retrofit2.Callback<ImageResponse> {
                override fun onResponse(call: retrofit2.Call<ImageResponse>, response: retrofit2.Response<ImageResponse>) {
                    val body = response.body()
                    // A missing body or any status other than 1 only closes the loader;
                    // uploadedImage keeps its previous value, so an earlier picture would still go
                    // with the next reply.
                    if (body != null && body.status == 1) onImageUploaded(body.message.imageurl, file.name) else commonclass!!.clossDialogue(this@SupportChat)
                }

                override fun onFailure(call: retrofit2.Call<ImageResponse>, t: Throwable) {
                    commonclass!!.clossDialogue(this@SupportChat)
                }
            })
    }
}
