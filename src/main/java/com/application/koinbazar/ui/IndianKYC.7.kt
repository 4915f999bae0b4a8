package com.application.koinbazar.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.application.koinbazar.R
import com.application.koinbazar.compressor.Luban
import com.application.koinbazar.compressor.OnCompressListener
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.ImageResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// KYC activity: image loading and upload handling, the response routing for each KYC image
// type, and the PEP dialog setup.
class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {
    /**
     * Selects which KYC slot an upload result is written to: 0 pancard_image, 1 adhaarfront_image,
     * 2 adhaarback_image, 3 selfieimage, 4 panimage. Any other value stores nothing.
     */
    var type: Int = 0
    /**
     * The hash fields are set only from upload responses, never from onImageUploaded.
     */
    var adhaarback_image_hash: String? = null
    var pancard_image_hash: String? = null
    var adhaarfront_image_hash: String? = null
    var panimage_hash: String? = null
    var selfieimage_hash: String? = null
    private var txt_pep_description: TextView? = null
    private var btn_gotit: Button? = null
    private var image_close: ImageView? = null
    private var dialog_pep: Dialog? = null
    var adhaarback_image: String? = null
    var pancard_image: String? = null
    var adhaarfront_image: String? = null
    var panimage: String? = null
    var selfieimage: String? = null

    private var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    /**
     * Set again before every upload, either from the "an_ex_t" preference or the 50000 fallback.
     */
    var ex_ms: Int = 0

    /**
     * Loads into the given view with a spinner placeholder. Exceptions thrown while building the
     * request are swallowed. The listener callbacks run later, outside this try.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {
            val circularProgressDrawable = CircularProgressDrawable(this@IndianKYC)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.setCenterRadius(30f)
            circularProgressDrawable.setColorSchemeColors(resources.getColor(R.color.green))
            circularProgressDrawable.start()
            // With the application context, the request follows the application lifecycle rather
            // than this activity's.
            Glide.with(this@IndianKYC.applicationContext).load(url).placeholder(circularProgressDrawable)
                    .listener(object : RequestListener<Drawable> {
                        // Both listener paths close the loader. Returning false leaves Glide's
                        // default handling of the target in place.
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
        // This runs on every resume, not only on first start.
        commonclass!!.networkCheck(this).register()
    }


    /**
     * The result is routed by the current value of type. An empty url still overwrites the stored
     * field but skips loading, so the previous preview stays visible.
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



    /**
     * The loader opens in onStart. A null result file sends nothing, and an error only closes the
     * loader.
     */
    private fun compressImage(videoPath: String) {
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



    /**
     * The folder argument is not read. The path is wrapped in a File and sent as is.
     */
    fun callUploadImage(folder: String, image: String) {

        commonclass!!.loaderViewdd(this)
        // A missing or empty "an_ex_t" falls back to 50000. Otherwise toInt parses it, so a
        // non-numeric value throws here, after the loader is shown and before any request is sent.
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val file = File(image) // Create a File object from the file path
        // The file is always labelled image/jpeg, whatever its real format, and is sent under the
        // form field "file".
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file) // Create a request body for the file
        val imagePart = MultipartBody.Part.createFormData("file", file.name, requestBody) // Create a MultipartBody part for the file

        val endpoint = Commonclass().createRestAdaptorForMulti()!!

        endpoint.uploadImage(
                commonclass!!.getJToken(ex_ms),"android", "kyc",imagePart
        ).enqueue(object : Callback<ImageResponse?> {
            override fun onResponse(call: Call<ImageResponse?>, response: Response<ImageResponse?>) {
                try {
                    val imageResopnse: ImageResponse? = response.body()
                    // The loader closes before the body is read. A null body or null message then
                    // throws at the !! below and lands in the catch, so no field is changed.
                    commonclass!!.clossDialogue(this@IndianKYC)


                    var hash=imageResopnse!!.message!!.hash

                    var imageurl=imageResopnse.message!!.imageurl

                    // type is read when the response arrives, not when the request was sent. If
                    // type changes in between, the result goes to whichever slot type names at
                    // that moment.
                    when (type) {
                        0 -> {
                            pancard_image = imageurl
                            pancard_image_hash = hash
                            if (!TextUtils.isEmpty(pancard_image))
                                loadImage(pancard_image_hash!!, findViewById(R.id.uploadimage))
                        }
                        1 -> {
                            adhaarfront_image = imageurl
                            adhaarfront_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarfront_image))
                                loadImage(
                                    adhaarfront_image_hash!!,
                                    findViewById(R.id.uploadadhaarimage)
                                )
                        }
                        2 -> {
                            adhaarback_image = imageurl
                            adhaarback_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarback_image))
                                loadImage(
                                    adhaarback_image_hash!!,
                                    findViewById(R.id.uploadadhaarbackimage)
                                )
                        }
                        3 -> {
                            selfieimage = imageurl
                            selfieimage_hash = hash
                            if (!TextUtils.isEmpty(selfieimage))
                                loadImage(selfieimage_hash!!, findViewById(R.id.selfie))
                        }
                        4 -> {
                            panimage = imageurl
                            panimage_hash = hash
                            if (!TextUtils.isEmpty(panimage))
                                loadImage(panimage_hash!!, findViewById(R.id.uploadpanimage))
                        }
                    }




                } catch (e: Exception) {
                    // Parsing and routing errors are only printed. The loader is already closed by
                    // this point.
                    e.printStackTrace()

                }
            }

            // A network failure only closes the loader and leaves every stored url and hash as it
            // was.
            override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@IndianKYC)

                } catch (e: java.lang.Exception) {
                }
            }
        })
    }


    /**
     * This follows the same steps as callUploadImage, but sends a File that has already been
     * compressed instead of a path.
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
            override fun onResponse(call: Call<ImageResponse?>, response: Response<ImageResponse?>) {
                try {
                    val imageResopnse: ImageResponse? = response.body()
                    // The same ordering rule applies: the loader closes first, and a null body or
                    // message ends in the catch.
                    commonclass!!.clossDialogue(this@IndianKYC)


                    var hash=imageResopnse!!.message!!.hash

                    var imageurl=imageResopnse.message!!.imageurl

                    // Same mapping as callUploadImage, read from type at response time.
                    when (type) {
                        0 -> {
                            pancard_image = imageurl
                            pancard_image_hash = hash
                            if (!TextUtils.isEmpty(pancard_image))
                                loadImage(pancard_image_hash!!, findViewById(R.id.uploadimage))
                        }
                        1 -> {
                            adhaarfront_image = imageurl
                            adhaarfront_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarfront_image))
                                loadImage(
                                    adhaarfront_image_hash!!,
                                    findViewById(R.id.uploadadhaarimage)
                                )
                        }
                        2 -> {
                            adhaarback_image = imageurl
                            adhaarback_image_hash = hash
                            if (!TextUtils.isEmpty(adhaarback_image))
                                loadImage(
                                    adhaarback_image_hash!!,
                                    findViewById(R.id.uploadadhaarbackimage)
                                )
                        }
                        3 -> {
                            selfieimage = imageurl
                            selfieimage_hash = hash
                            if (!TextUtils.isEmpty(selfieimage))
                                loadImage(selfieimage_hash!!, findViewById(R.id.selfie))
                        }
                        4 -> {
                            panimage = imageurl
                            panimage_hash = hash
                            if (!TextUtils.isEmpty(panimage))
                                loadImage(panimage_hash!!, findViewById(R.id.uploadpanimage))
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
        // Builds the PEP dialog and caches its views. It does not show the dialog.
        dialog_pep = Dialog(this)
        dialog_pep!!.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog_pep!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not dismiss it, so it has to be closed through its
        // own views.
        dialog_pep!!.setCancelable(false)
        dialog_pep!!.setContentView(R.layout.custom_aml_kyc_pep_layout)
        if (dialog_pep!!.window != null) {
            dialog_pep!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog_pep!!.window!!.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // These lookups must come after setContentView. Before it they return null, and the casts
        // would throw.
        txt_pep_description = dialog_pep!!.findViewById<View>(R.id.tv_description) as TextView
        btn_gotit = dialog_pep!!.findViewById<View>(R.id.aml_gotit) as Button
        image_close = dialog_pep!!.findViewById<View>(R.id.img_close) as ImageView

    }


}
