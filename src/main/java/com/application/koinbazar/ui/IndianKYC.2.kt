package com.application.koinbazar.ui

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import java.util.ArrayList

// KYC screen: Aadhaar, PAN, selfie and AML declaration steps.
class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {
    /**
     * These stay null until assigned. A null String? never equals "Verified" or "Pending", so the
     * step handlers treat a null status as unverified and not pending.
     */
    private var userIdProofStatus: String? = null
    private var userSelfieStatus: String? = null
    private var panProofStatus: String? = null
    private lateinit var commonclass: Commonclass
    private var panimage: String? = null
    private var adhaarfront_image: String? = null
    private var adhaarback_image: String? = null
    private var selfieimage: String? = null
    private lateinit var stateList: ArrayList<String>
    private lateinit var cityList: ArrayList<String>
    private lateinit var stateidList: ArrayList<String>
    private lateinit var cityidList: ArrayList<String>
    /**
     * "1" marks the AML step as done. The step handlers compare against that literal.
     */
    private var str_amlstatus: String? = ""
    private var selected_occupation: String? = ""
    private var selected_sourceoffund: String? = ""
    private var selected_income: String? = ""
    private lateinit var dialog_pep: Dialog
    private lateinit var image_close: ImageView
    private lateinit var btn_gotit: Button
    /**
     * An empty string means no PEP option is chosen yet.
     */
    private var selected_radio: String = ""
    private var type = 0
    private lateinit var sharedPref: SharedPreference
    private var documentNumber: String? = null
    private var edit_status: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_indian_k_y_c)
        sharedPref = SharedPreference(this@IndianKYC)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this@IndianKYC)
        // A light status bar is used when the theme is "light" or not stored at all. Any other
        // stored theme keeps the window default.
        val theme = sharedPref!!.getthme("theme")
        if (!theme.isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light")) {
                this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // This call has to run before the listeners below. They read the lateinit dialog_pep,
        // btn_gotit and image_close, which throw UninitializedPropertyAccessException if still
        // unassigned.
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

        // These lists are lateinit, so they must be assigned here before anything reads them.
        stateList = ArrayList()
        stateidList = ArrayList()
        cityList = ArrayList()
        cityidList = ArrayList()
        // Initial state: step one is active and only the Aadhaar layout is visible, the same
        // layout the step one tap restores.
        findViewById<ImageView>(R.id.step_one)
            .setImageResource(R.drawable.active_one)
        findViewById<LinearLayout>(R.id.pan_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.selfie_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.national_id_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.aml_layout).visibility = View.GONE
        // Reaching Step 2/3 needs only the verified KYC text. The check below can raise it to Step
        // 3/3, so the 3/3 branch has to stay after this one.
        if (sharedPref.getuserinfo("u_kycVerifiedText").equals("Verified")) {
            findViewById<TextView>(R.id.stepcount).setText("Step 2/3")
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay2)
        } else {
            findViewById<TextView>(R.id.stepcount).setText("Step 1/3")
            findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay1)
        }
        if (sharedPref.getuserinfo("u_kycVerifiedText").equals("Verified")) {
            // Step 3/3 needs both the verified KYC text and a security type other than "None". In
            // any other case the label set above stays.
            if (!sharedPref.getuserinfo("u_main_securityType").equals("None")) {
                findViewById<TextView>(R.id.stepcount).setText("Step 3/3")
                findViewById<ImageView>(R.id.step_view).setImageResource(R.drawable.lay3)
            }
        }


        findViewById<ImageView>(R.id.kycverifybackz).setOnClickListener {
            // The exit transition is set before finish so it applies to this close.
            overridePendingTransition(
                R.anim.exit_left_to_right,
                R.anim.exit_left_to_right
            )
            finish()
        }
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
            // The PAN step opens when either PAN or Aadhaar is already Verified or Pending.
            // Otherwise it shows the Aadhaar snackbar and the layouts stay as they are.
            if (panProofStatus.equals("Verified") || panProofStatus.equals("Pending") || userIdProofStatus.equals(
                    "Verified"
                ) || userIdProofStatus.equals("Pending")
            ) {


                // Each step icon is reset only while that step is unverified, so a verified step
                // keeps its finished icon.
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
            // This is the outer gate: PAN Verified or Pending, or a selfie already Pending or
            // Verified.
            if (panProofStatus.equals("Verified") || panProofStatus.equals("Pending") || userSelfieStatus.equals(
                    "Pending"
                ) || userSelfieStatus.equals("Verified") || userSelfieStatus.equals("Pending")
            ) {
                // This is the inner gate. If the outer gate passes but this one fails, the tap
                // changes nothing and shows no message.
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
            // The AML step opens once the selfie is Verified or Pending. It only gets its active
            // icon when the selfie is Verified.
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

        findViewById<ImageView>(R.id.uploadimage).setOnClickListener {
            // type records which upload control was tapped before showpic runs: 0 uploadimage, 1
            // Aadhaar front, 2 Aadhaar back, 3 selfie, 4 PAN.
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
        findViewById<ImageView>(R.id.selfie).setOnClickListener {
            imagePreview()
        }

        findViewById<TextView>(R.id.pan_submit).setOnClickListener {

            val myAnim =
                AnimationUtils.loadAnimation(this, R.anim.scale_down)
            findViewById<TextView>(R.id.pan_submit).startAnimation(myAnim)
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
        // The phone comes from stored user info and is shown disabled, so it cannot be edited
        // here.
        findViewById<EditText>(R.id.kyc_mobil).setText(sharedPref.getuserinfo("u_phone"))
        findViewById<EditText>(R.id.kyc_mobil).setClickable(false);
        findViewById<EditText>(R.id.kyc_mobil).setEnabled(false);
        findViewById<TextView>(R.id.send_aadhaar_otp).setOnClickListener {
            try {
                var imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager;
                // currentFocus is null when no view has focus, and the !! then throws. The empty
                // catch lets the rest of the handler run without the keyboard call.
                imm.hideSoftInputFromWindow(this.currentFocus!!.getWindowToken(), 0);
            } catch (e: Exception) {
            }
            // Sending the OTP locks the Aadhaar number and swaps the send button for the edit
            // icon, so the number the OTP belongs to cannot change silently.
            findViewById<TextView>(R.id.send_aadhaar_otp).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.aadharr_editz).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.readhaar_edit).setEnabled(false);
            findViewById<EditText>(R.id.readhaar_edit).setClickable(false);
            // A previous OTP is cleared so it is not submitted against a new request.
            findViewById<EditText>(R.id.adhaar_otp_edit).getText().clear()
            // "0" means the number is locked after a send. aadharr_editz sets "1" while it is
            // being edited.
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
            // The empty checks come before the length checks so each case gets its own message.
            // The Aadhaar number must be exactly 12 characters and the OTP exactly 6.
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
            // This undoes send_aadhaar_otp: it hides the OTP row, unlocks the number field and
            // puts the cursor at its end.
            edit_status = "1"
            findViewById<ImageView>(R.id.aadharr_editz).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.aadhaar_otp_lay).setVisibility(View.GONE)
            findViewById<EditText>(R.id.readhaar_edit).setEnabled(true);
            findViewById<EditText>(R.id.readhaar_edit).setClickable(true);
            findViewById<EditText>(R.id.readhaar_edit).requestFocus()
            findViewById<EditText>(R.id.readhaar_edit).setSelection(findViewById<EditText>(R.id.readhaar_edit).text.length)

        }

        findViewById<TextView>(R.id.pan_no_verify_btn).setOnClickListener {
            // This matches any character other than ASCII letters, digits and space. The space
            // check runs just before, so together only 10 ASCII letters or digits pass.
            // "ABCDE1234F" passes, "ABCDE 234F" fails on the space, and "ABCDE-234F" fails on the
            // regex.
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
        kyc_Info()
        findViewById<RadioGroup>(R.id.radioGroup_).setOnCheckedChangeListener { group, checkedId ->
            val mRadioButton = group.findViewById<RadioButton>(checkedId)
            // The checked button's label is stored as the PEP answer. aml_submit treats the empty
            // string as no answer chosen.
            selected_radio = mRadioButton.getText().toString()
        }
        findViewById<TextView>(R.id.aml_submit).setOnClickListener {

            // Only the placeholder text counts as unselected. The checks run in order, so the
            // first missing field is the one reported, and the declaration checkbox is checked
            // last.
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
}
