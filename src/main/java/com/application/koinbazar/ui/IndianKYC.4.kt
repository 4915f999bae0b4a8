package com.application.koinbazar.ui

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.bumptech.glide.Glide

import org.json.JSONObject

/**
 * This suppression covers the flagless Html.fromHtml calls and resources.getColor(int) used
 * throughout the status branches.
 */
@Suppress("DEPRECATION")
class IndianKYC : AppCompatActivity(), AWSUtil.AWSAction {

    /**
     * commonclass and sharedPref must be set before kyc_Info runs, because both are dereferenced
     * with !!.
     */
    private var commonclass: Commonclass? = null
    private var sharedPref: SharedPreference? = null
    /**
     * Holds "pan", "id" or "selfie" and picks which step is shown after the status reload. Any
     * other value leaves the step layouts unchanged.
     */
    private var submit_key: String? = null

    //Id Verification
    private var userIdProofStatus: String? = null
    /**
     * The API statuses are compared as the strings "1" and "0", not as numbers.
     */
    private var pan_api_status: String? = null
    private var adhaar_api_status: String? = null
    private var adhaar_number_status: String? = null
    private var aadhaar_expire_status: String? = null


    private var client_id: String? = null
    private var documentNumber: String? = null
    private var pan_number: String? = null
    private var aadhaar_name: String? = null
    private var pan_name: String? = null
    /**
     * Image URLs from the server. They are reset to "" when the matching proof is "Rejected".
     */
    private var adhaarfront_image: String? = null
    private var adhaarback_image: String? = null
    private var panimage: String? = null
    private var selfieimage: String? = null
    private var panProofStatus: String? = null
    private var userSelfieStatus: String? = null

    /*Aml*/
    private var txt_pep_description: TextView? = null
    /**
     * Holds the PEP answer, "Yes" or another value. It stays "" until an answer is stored or
     * chosen.
     */
    private var selected_radio = ""
    /**
     * Each list is rebuilt on every load, with a prompt entry at index 0.
     */
    private var occupation_list = ArrayList<String>()
    private var source_list = ArrayList<String>()
    private var income_range_list = ArrayList<String>()
    /**
     * "1" means the AML answers are already submitted.
     */
    private var str_amlstatus: String = ""

    // Loads the user's KYC status and fills the Aadhaar, PAN, selfie and AML sections.
    private fun kyc_Info() {
        try {
            // The loader is shown before the request and closed in both the success and the error
            // listener.
            commonclass!!.loaderViewdd(this)
            val jsonObject = JSONObject()
            jsonObject.put("user_id", sharedPref!!.getID("loginId"))
            jsonObject.put("token", sharedPref!!.getToken("token"))
            val requestBody = jsonObject.toString()
            val url = Api.KYC_INFO
            // Request a string response from the provided URL.
            val fareQuoteRequest: StringRequest = object : StringRequest(Method.POST,
                url, Response.Listener { response ->
                        commonclass!!.clossDialogue(this)
                        val jsonObject = JSONObject(response)
                        val message = jsonObject.optString("status")
                        // Only status "1" updates the screen. Any other status just closes the
                        // loader.
                        if (message == "1") {
                            val data = jsonObject.optJSONObject("data")
                            // When status is "1", "data" and "data.detail" must both be present.
                            // Otherwise the !! throws inside the listener.
                            val data_detail = data!!.optJSONObject("detail")!!

                            // This field is read from the top-level response, not from
                            // data.detail.
                            val adhaar_text_content = jsonObject.optString("adhaar_text_content")
                            findViewById<TextView>(R.id.aadhaar_notes).text = adhaar_text_content


                            // These messages are shown as label text and are also compared against
                            // "Pending", "Rejected", "Unverified" and "Verified" below. Any other
                            // value leaves that section's views as they already were.
                            userIdProofStatus = data_detail.optString("idProofMsg")
                            panProofStatus = data_detail.optString("panProofMsg")
                            userSelfieStatus = data_detail.optString("selfieProofMsg")

                            userSelfieStatus = data_detail.optString("selfieProofMsg")

                            findViewById<TextView>(R.id.pan_status).text = panProofStatus
                            findViewById<TextView>(R.id.proof_status).text = userIdProofStatus
                            findViewById<TextView>(R.id.selfy_status).text = userSelfieStatus

                            pan_number = data_detail.optString("pan_number")
                            pan_name = data_detail.optString("pan_response_name")
                            // optString returns "" for a missing key, so the !! cannot fail. A
                            // JSON null arrives as the text "null", which is non-empty and would
                            // be shown.
                            if (pan_number!!.isNotEmpty()) {
                                findViewById<EditText>(R.id.repancard_edt).setText(pan_number)
                            }

                            panimage = data_detail.optString("pan")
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


                            // The Aadhaar number is API-verified, so the number field is locked,
                            // OTP controls are hidden and the image submit button is shown. The
                            // name appears only when the server sent one.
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
                                // The note card is hidden when the top-level content is "" or "0"
                                // and shown for any other text.
                                if (adhaar_text_content == "" || adhaar_text_content == "0") {
                                    findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                        View.GONE
                                } else {
                                    findViewById<CardView>(R.id.aadhaar_note_card).visibility =
                                        View.VISIBLE
                                }

                                // The Aadhaar number is stored but not verified through the API.
                                // If aadhaar_expire_status is "1", the number is locked and
                                // send_aadhaar_otp is shown so an OTP can be requested again.
                                // Otherwise the OTP entry row is shown, and client_id from this
                                // response is kept for that OTP.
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

                                        // client_id is only read in this branch, so it stays at
                                        // its earlier value whenever an OTP is not pending.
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


                            // Only "1" and "0" change the PAN buttons. Any other value leaves
                            // pan_no_verify_btn and pan_submit as laid out.
                            pan_api_status = data_detail.optString("pan_api_status")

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
                            // "0" means the PAN number is not yet verified, so the verify button
                            // replaces the submit button.
                            if (pan_api_status!! == "0") {
                                findViewById<TextView>(R.id.pan_no_verify_btn).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.pan_submit).visibility = View.GONE
                            }


                            // The ID and PAN reasons are always written to their labels. Their
                            // containers are shown only in the matching "Rejected" branch.
                            val id_proof_reason = data_detail.optString("idRejectReason")
                            val pan_reason = data_detail.optString("panRejectReason")
                            val selfie_reason = data_detail.optString("selfieRejectReason")

                            findViewById<TextView>(R.id.panreason).text = pan_reason
                            findViewById<TextView>(R.id.idreason).text = id_proof_reason

                            // The reference image is loaded into the same R.id.selfie view that
                            // the selfie branch later fills with the user's own selfie for
                            // "Pending" or "Verified". Glide cancels the earlier request when
                            // into() targets the same view again, so the user's selfie wins in
                            // those states.
                            val selfy_proof = jsonObject.optString("selfie_ref_image")
                            try {
                                if (selfy_proof.isNotEmpty()) {
                                    Glide.with(applicationContext)
                                        .load(selfy_proof)
                                        .into(findViewById<ImageView>(R.id.selfie))
                                }
                            } catch (e: Exception) {
                            }

                            // Html.fromHtml without flags is the pre-API-24 form and is covered by
                            // the class-level suppression.
                            val selfie_ref_content = jsonObject.optString("selfie_ref_content_new")
                            findViewById<TextView>(R.id.selfie_notes).text =
                                Html.fromHtml(selfie_ref_content)


                            // The ID status branches run after the adhaar_api_status block, so
                            // they override its visibility and enable states. For example,
                            // "Pending" hides send_aadhaar_otp and aadhaar_otp_lay even when the
                            // expiry branch above made them visible.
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

                                // A rejected ID clears the stored proof URLs and loads no images
                                // into the upload views.
                                adhaarfront_image = ""
                                adhaarback_image = ""

                                // Aadhaar image uploads are enabled only once the number is
                                // API-verified ("1"). Until then idcard_submit stays hidden.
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
                                findViewById<ConstraintLayout>(R.id.id_status_lay).visibility =
                                    View.GONE
                                findViewById<ConstraintLayout>(R.id.idreason_cons).visibility =
                                    View.GONE

                                // In this state the outer front/back containers are disabled,
                                // while the inner image views follow adhaar_api_status.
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

                                // A verified ID marks step_one active and locks the Aadhaar number
                                // and images.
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

                                panimage = ""

                                // After a PAN rejection with the number already API-verified, the
                                // number stays locked and only the image can be re-uploaded.
                                // Otherwise the number is editable and the image upload is
                                // disabled.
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

                                // The same rule as the "Rejected" branch applies: the PAN image is
                                // enabled only after the number is verified, and the number field
                                // is editable only before that.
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
                                // A verified PAN marks step_two active.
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

                            // A pending selfie hides the upload control entirely rather than only
                            // disabling it.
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

                                // A rejected selfie clears the stored URL, re-enables upload and
                                // shows the selfie-specific reject reason. That reason is set only
                                // in this branch.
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
                                // A verified selfie marks step_three active and hides the upload
                                // control.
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



                            // Chooses the next step to show after a submit, using submit_key.
                            // After "pan", the selfie step opens only if the selfie is still
                            // "Unverified" or "Rejected". After "id", PAN comes first if it needs
                            // action, otherwise the selfie. After "selfie", the AML step opens.
                            // This block runs after the status branches, so its step icons replace
                            // any active_kyc_step icons set above. Example: with submit_key "id",
                            // PAN "Verified" and selfie "Rejected", step_two goes back to
                            // step_two_ic and the selfie layout is shown.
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
                            // This is called on every successful load, before the AML lists and
                            // spinners are rebuilt.
                            listeners()
                            // The lists are cleared before they are refilled, so a repeated
                            // kyc_Info call does not append a second copy of each option.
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
                            // FROM_HTML_MODE_LEGACY needs API 24 (N). Older devices use the
                            // single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // txt_pep_description must be bound before a successful response
                                // arrives, or this !! throws.
                                txt_pep_description!!.text =
                                    Html.fromHtml(pep_content_new, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                txt_pep_description!!.text = Html.fromHtml(pep_content_new)
                            }
                            // optJSONArray returns null for a missing or non-array key, so
                            // "occupation", "source_of_fund" and "incomerange" must all be arrays
                            // here.
                            val occupation_array = data_detail.optJSONArray("occupation")
                            val source_of_fund_array = data_detail.optJSONArray("source_of_fund")
                            val incomerange_array = data_detail.optJSONArray("incomerange")
                            // Index 0 of each list is a prompt rather than a server value.
                            // Example: occupation ["Salaried","Business"] gives ["Select
                            // Occupation","Salaried","Business"], so a chosen server value sits at
                            // spinner position 1 or higher.
                            occupation_list.add("Select Occupation")
                            for (i in 0 until occupation_array!!.length()) {
                                // get(i).toString() turns any element, including numbers, into
                                // spinner text. Example: 5 becomes "5".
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
                            // Spinners are loaded only after all three lists hold their prompt and
                            // server values.
                            loadOccupationSpinnerData()
                            loadFundSpinnerData()
                            loadIncomeSpinnerData()
                            // "1" means the AML answers are already stored. They are shown as
                            // read-only text with spinners hidden, consent checked and locked, and
                            // step_four marked active.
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
                                // selected_radio mirrors the stored PEP answer. Any value other
                                // than "Yes" checks the second button.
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
                    // Any Volley error, including a timeout, shows the same toast and closes the
                    // loader.
                    commonclass!!.clossDialogue(this)
                }) {
                // Sends the user id and token as a JSON body
                override fun getBodyContentType(): String {
                    // The body is JSON, so the default form-encoded content type is replaced.
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    // The user id and token are sent as the UTF-8 bytes of the JSON string built
                    // above.
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
            }
            // The initial timeout is 0 ms. Volley grows the timeout on each retry by the current
            // value times the multiplier, so with 0 the retries keep the same timeout.
            fareQuoteRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // A new request queue is created on each kyc_Info call.
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(fareQuoteRequest)
        } catch (e: Exception) {
        }
    }
}
