/*
 * Screen for bank details that takes the AWSUtil.AWSAction callback for uploaded images. onCreate
 * fixes the orientation policy, inflates the layout, then creates the SharedPreference and
 * Commonclass helpers and reads the pay_list resource. getImageUri turns a Bitmap into a content
 * Uri by saving it to the device image store.
 */
package com.application.koinbazar

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import java.io.ByteArrayOutputStream
import java.util.ArrayList

class BankDetailsActivity : AppCompatActivity(),AWSUtil.AWSAction {

    var sharedPref : SharedPreference? = null
    var commonclass : Commonclass? = null
    var currency : String? = null
    val coinlist = ArrayList<String> ()
    var image_uri: Uri? = null
    val REQUEST_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        );
        setContentView(R.layout.activity_bank_details)

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()

        // Reads the pay_list string array resource into a local value.
        val pos = resources.getStringArray(R.array.pay_list)

    }



    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage saves the bitmap to the shared image store under the title "Title" and
        // returns its location as a string, which is then parsed into a Uri.
        val path = MediaStore.Images.Media.insertImage(
            applicationContext?.getContentResolver(),
            photo,
            "Title",
            null
        )
        return Uri.parse(path)
    }
    override fun onImageUploaded(imageUrl: String, filename: String) {

    }

}
