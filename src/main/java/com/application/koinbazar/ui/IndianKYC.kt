package com.application.koinbazar.ui

import android.app.Dialog
import android.net.Uri
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.countryModel

class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {
    var tag: Int = 0
    var type: Int = 0
    var image_uri: Uri? = null
    var photoLink: String? = null
    var select_from: String? = null
    var cityList: ArrayList<String>? = null
    var cityidList: ArrayList<String>? = null
    var stateList: ArrayList<String>? = null
    var stateidList: ArrayList<String>? = null
    var selectedcityId: String? = null
    var selectedstateId: String? = null
    var selectedcountryId: String? = null
    private var adapter: ArrayAdapter<String>? = null

    var firstname: String? = null
    var lastname: String? = null
    var mCountry: String? = null
    var dialog_pep: Dialog? = null
    var txt_pep_description: TextView? = null
    var btn_gotit: Button? = null
    var image_close: ImageView? = null
    var country: String? = null
    var state: String? = null
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var username: String? = null
    var sharedPref: SharedPreference? = null
    var mobile: String? = null
    var document_type: String? = null
    var documentNumber: String? = null
    var aadhaar_name: String? = null
    var aadhaar_expire_status: String? = null
    var adhaar_api_status: String? = null
    var adhaar_number_status: String? = null
    var pan_api_status: String? = null
    var pan_name: String? = null
    var pan_number: String? = null
    var ex_ms: Int = 0
    var adhaarfront_image: String? = null
    var adhaarback_image: String? = null
    var selfieimage: String? = null
    var panimage: String? = null
    var pancard_image: String? = null

    // Separate hash variables for Indian KYC
    var adhaarfront_image_hash: String? = null
    var adhaarback_image_hash: String? = null
    var selfieimage_hash: String? = null
    var panimage_hash: String? = null
    var pancard_image_hash: String? = null

    var fileUri: Uri? = null

    private val PERMISSIONS: Array<String>

    init {
        // Chosen once per instance, before any lifecycle callback runs. From Android 13 (TIRAMISU)
        // only CAMERA is requested. Older releases also ask for external storage read and write
        // alongside CAMERA.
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

    var commonclass: Commonclass? = null
    /**
     * The selected_* values start as empty strings rather than null, so reading them before any
     * selection gives "" instead of null.
     */
    var selected_occupation: String? = ""
     var selected_sourceoffund:String? = ""
    var selected_income: String? = ""

    var selected_radio: String = ""
    var occupation_list = java.util.ArrayList<String>()
    var source_list = java.util.ArrayList<String>()
    var income_range_list = java.util.ArrayList<String>()
    var str_amlstatus: String? = ""
    var panNO: String? = null
    var getUsermobile: String? = null
    var client_id: String? = null
    /**
     * The two request codes differ so that permission and camera-capture results can be told apart
     * when they come back.
     */
    val REQUEST_CODE: Int = 100
    private val IMAGE_CAPTURE_CODE: Int = 1001
    var panProofStatus: String? = null
    var userSelfieStatus: String? = null
    var userIdProofStatus: String? = null
    var kycverified: String? = null
    var edit_status: String? = "0"
    var submit_key: String? = "nothing"
    var countrylist: MutableList<countryModel> = ArrayList<countryModel>()


    /**
     * The default back handling runs first. The exit_left_to_right animation is then set for both
     * the entering and exiting transition, and the activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        this.finish()
    }

}
