/*
 * Runs the INR deposit screen. It fetches the deposit configuration and the user's own bank record
 * over Volley, and lets the user choose between Manual and QR deposit, attach a proof image, and
 * enter an amount and a transaction id. It then posts the deposit to the manual or the QR
 * endpoint. mGetInr_Detail fills the admin bank grid, the payment type spinner and list, and the
 * limits mindeposit and maxdeposit, and it picks the starting mode from qr_status and
 * manual_status. transactionType, set by the mode switches, decides which submit method runs, and
 * transaction_hash, set when an image upload finishes, is sent as the receipt. Images go from the
 * camera or the picker through onActivityResult, through Luban when above 4 MB, to a Retrofit
 * multipart upload, and all Volley requests share one lazily created queue that onDestroy stops.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.AdminBankAdapter
import com.application.koinbazar.Adapter.PaymentTypeAdapter
import com.application.koinbazar.R
import com.application.koinbazar.compressor.Luban
import com.application.koinbazar.compressor.OnCompressListener
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AdminBankModel
import com.application.koinbazar.model.ImageResponse
import com.application.koinbazar.model.PaymentType
import com.application.koinbazar.model.fundsrow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DepositFiat_Activity : AppCompatActivity(), AWSUtil.AWSAction,
    AdminBankAdapter.getPosition, PaymentTypeAdapter.getPaymentPosition {
    /**
     * Request code for the camera intent. onActivityResult uses it to tell the camera result apart
     * from the picker result, which arrives under REQUEST_CODE (100).
     */
    private val IMAGE_CAPTURE_CODE = 1001
    /**
     * Set in onCreate. pasteText reads the primary clip through this field, while copyText looks
     * the clipboard service up again on its own.
     */
    private var myClipboard: ClipboardManager? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Image URL from the last finished proof upload. Both upload callbacks store it here and pass
     * it to loadImage for the preview.
     */
    var transaction_image: String? = null
    var cointype: String? = null
    var amount: String? = null
    var symbol: String? = null
    var uploadedImage: String? = null
    /**
     * Text of the chosen spinner item. The deposit button and the amount watcher compare it with
     * the placeholder text that mGetInr_Detail puts first in pay_spinner_list. Both submit methods
     * send it as deposit_type.
     */
    var selected_pay_type: String? = null
    var name: String? = null
    /**
     * Filled just before submitting: from bnk_trans_id, trimmed, by the deposit button, or from
     * transactionid, untrimmed, by the done button.
     */
    var transact_id: String? = null
    var check_deposit_status: String? = null
    var image_uri: Uri? = null
    var totalamount: String? = null
    var bank_account_number: String? = null
    var bank_swift: String? = null
    var bank_account_name: String? = null
    var bank_name: String? = null
    var bank_city: String? = null
    var bank_type: String? = null
    /**
     * Configuration flags read as the text "1" or "0". The mode setup in mGetInr_Detail and the
     * standard tab both branch on the pair.
     */
    var manual_status: String? = null
    var qr_status: String? = null
    /**
     * Spinner position kept as text. It is reset to "-1" whenever the placeholder at position 0 is
     * chosen.
     */
    var selected_pay_position: String = "-1"
    var upiid: String? = null
    /**
     * Plain text of the INR alert, with the HTML removed and the text trimmed. alertPopup shows
     * it.
     */
    var inr_alert_details: String? = null
    /**
     * IFSC from the configuration's bank object. Every AdminBankModel built from
     * manual_bank_details receives this same value.
     */
    var ifscbank: String? = null
    var qrimj: String? = null
    /**
     * Reference from the configuration. It is shown in trans_txt for copying and sent with both
     * kinds of deposit.
     */
    var deposit_ref_id: String? = null
    /**
     * Absolute path of the file the camera is told to write. onActivityResult reads it back
     * because the camera result is not read for a path.
     */
    var photoLink: String? = null
    /**
     * Holds "Manual" or "Qr". Both submit buttons post to QR_DEPOSIT when it is "Qr" and to
     * MANUAL_DEPOSIT for any other value.
     */
    var transactionType: String? = null
    /**
     * Hash from the last finished upload, sent as receipt. The mode switches clear uploadedImage
     * and the preview but leave this value in place.
     */
    var transaction_hash: String? = null
    var maxdeposit: String? = null
    var mindeposit: String? = null
    /**
     * The next four hold HTML from the configuration. The mode switches show them as plain text in
     * standrd_notes and guide.
     */
    var manual_text: String? = null
    var qr_text: String? = null
    var manual_steps: String? = null
    var qr_steps: String? = null
    /**
     * When this is "1", mGetInr_Detail opens notificationPopup, which loads deposit_alert_image.
     */
    var deposit_alert_status: String? = null
    var deposit_alert_image: String? = null
    lateinit var admin_model: AdminBankModel
    lateinit var payType_model: PaymentType
    var backround_service: Boolean? = false
    /**
     * Admin banks from manual_bank_details, in response order. getClickPosition reads an entry by
     * its index.
     */
    var adminBanklist: ArrayList<AdminBankModel>? = null
    /**
     * Holds only the payment types whose status is "1". The entry at index i matches spinner
     * position i + 1, because the spinner has a placeholder first.
     */
    var paymentTypeList: ArrayList<PaymentType>? = null
    val coinlist: ArrayList<fundsrow> = ArrayList()
    /**
     * Used both as the picker's activity result code and as the permission request code. The two
     * arrive in different callbacks, so they do not clash.
     */
    val REQUEST_CODE = 100
    var s3_url = ""
    var fileUri: Uri? = null
    /**
     * Value passed to getJToken for uploads. It is the an_ex_t preference as an Int, or 50000 when
     * that preference is empty.
     */
    var ex_ms = 0
    /**
     * Set to "Gallery" or "Camera" by showpic. onRequestPermissionsResult reads it with !! to
     * resume the chosen action after the permission prompt.
     */
    var select_from: String? = null
    var payment_adapter: PaymentTypeAdapter? = null
    var currencyname: String? = null
    var currencylist = ArrayList<String>()
    var banknamelist = ArrayList<String>()
    var currency: String = ""
    /**
     * Spinner labels: the placeholder first, then the type field of each active payment type.
     */
    var pay_spinner_list = ArrayList<String>()
    /**
     * Created the first time it is read. Every request of this screen is added to it, and
     * onDestroy stops it.
     */
    private val volleyQueue: RequestQueue by lazy { Volley.newRequestQueue(applicationContext) }

    /**
     * Number of digits allowed after the decimal point. afterTextChanged compares it as a Double
     * with the length of the fraction.
     */
    var amount_length: String = "2"
    /**
     * At API 33 and above this lists only the camera. Lower levels also list external storage read
     * and write. It serves as the default argument of isPermissionsAllowed.
     */
    private val PERMISSIONS = if (android.os.Build.VERSION.SDK_INT >= 33) {
        arrayOf(
            Manifest.permission.CAMERA,
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
        )
    }

    /**
     * Builds the screen in a fixed order. The helpers come first, then getIntentData, which
     * installs the amount watcher and so needs the layout set, then the two network calls, then
     * the listeners. Several listeners read fields such as mindeposit that stay null until
     * mGetInr_Detail answers.
     */
    @SuppressLint("SetTextI18n", "UseRequireInsteadOfGet", "Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_deposit_fiat_)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this@DepositFiat_Activity)
        commonclass!!.networkCheck(this)


        // An empty or missing theme and the value "light" both set the light status bar flag. Any
        // other theme leaves the system UI flags unchanged.
        if (!sharedPref!!.getthme("theme").isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }



        // Both lists must exist before the configuration answer arrives, because its handler
        // clears and refills them with !!.
        adminBanklist = ArrayList()
        paymentTypeList = ArrayList()
        getIntentData()
        gettingvalue()
        userBankDetailsAPi()
        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        transactionType = "Manual"
        mGetInr_Detail()

        // The proof area opens the Gallery or Camera chooser.
        findViewById<RelativeLayout>(R.id.proof_upload).setOnClickListener {
            showpic()
        }
        // The checks run in order, and the first one that fails shows a single snackbar:
        // placeholder type, empty amount, empty transaction id, amount not above zero, amount
        // under mindeposit, id shorter than three characters. The maximum is not checked here. No
        // proof upload is demanded: when transaction_hash is still null, the body simply has no
        // receipt key.
        findViewById<TextView>(R.id.deposit).setOnClickListener {

            try {
                findViewById<TextView>(R.id.deposit).startAnimation(
                    AnimationUtils.loadAnimation(
                        applicationContext, R.anim.scale_down
                    )
                )

                // Stored trimmed. The length check further down measures the untrimmed field, so "
                // AB" passes it while "AB" is sent.
                transact_id = findViewById<EditText>(R.id.bnk_trans_id).text.toString().trim()
                if (selected_pay_type == "Select Your Payment Type") {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.select_payment),
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.dep_amount).text.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.amountnot_empty),
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.bnk_trans_id).text.isNullOrEmpty()) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.transaction_notempty),
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.dep_amount).text.toString()
                        .toDouble() <= 0.0
                ) {
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.valid_amount),
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.dep_amount).text.toString()
                        .toDouble() < mindeposit!!.toDouble()
                ) {
                    // Example: with mindeposit "100", an amount of 50 ends here, and the snackbar
                    // shows the minalertdeposit text followed by " 100 INR".
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.minalertdeposit) + " " + mindeposit + " INR",
                        resources.getColor(R.color.rose)
                    )
                } else if (findViewById<EditText>(R.id.bnk_trans_id).length() < 3) {
                    // EditText.length() counts the raw characters, spaces included, so three
                    // characters is the shortest accepted id.
                    commonclass!!.onSNACK1(
                        findViewById(R.id.depuploadproofimage),
                        getString(R.string.valid_trans_id),
                        resources.getColor(R.color.rose)
                    )
                } else if (transactionType == "Qr") {
                    // At this point every check has passed. transactionType alone picks the
                    // endpoint.
                    deposit_fiat_Api_QR()
                } else {
                    deposit_fiat_Api_Manual()
                }
            } catch (e: Exception) {
                commonclass!!.onSNACK1(
                    findViewById(R.id.depuploadproofimage),
                    getString(R.string.valid_amount),
                    resources.getColor(R.color.rose)
                )
                return@setOnClickListener
            }
            try {
                // currentFocus can be null when nothing has focus. The empty catch absorbs the
                // resulting exception.
                val imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }
        }
        // Second submit path, reading transactionid instead of bnk_trans_id. It only checks that
        // the field is not empty, skipping the payment type and amount checks, and then follows
        // the same transactionType rule.
        findViewById<TextView>(R.id.done).setOnClickListener {
            transact_id = findViewById<EditText>(R.id.transactionid).text.toString()
            if (findViewById<EditText>(R.id.transactionid).text.isNullOrEmpty()) {
                commonclass!!.onSNACK1(
                    findViewById(R.id.depuploadproofimage),
                    getString(R.string.transaction_notempty),
                    resources.getColor(R.color.rose)
                )
            } else if (transactionType == "Qr") {
                deposit_fiat_Api_QR()
            } else {
                deposit_fiat_Api_Manual()
            }
        }
        findViewById<ImageView>(R.id.kycverifyback).setOnClickListener {
            finish()
        }

        // The tab handlers each show one of impslay, upilay and depositlay and tint the chosen tab
        // green. neftclick shows impslay just as impsclick does; only the tinted tab differs.
        findViewById<TextView>(R.id.impsclick).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.depositlay).visibility = View.GONE
            findViewById<TextView>(R.id.impsclick).setTextColor(
                resources.getColor(
                    R.color.selectedgreen
                )
            )
            findViewById<TextView>(R.id.upit).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.standard).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.neftclick).setTextColor(resources.getColor(R.color.black))
        }
        findViewById<TextView>(R.id.upit).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.depositlay).visibility = View.GONE
            findViewById<TextView>(R.id.impsclick).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.upit).setTextColor(
                resources.getColor(
                    R.color.selectedgreen
                )
            )
            findViewById<TextView>(R.id.standard).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.neftclick).setTextColor(resources.getColor(R.color.black))
        }
        findViewById<TextView>(R.id.neftclick).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.depositlay).visibility = View.GONE
            findViewById<TextView>(R.id.impsclick).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.upit).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.standard).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.neftclick).setTextColor(
                resources.getColor(
                    R.color.selectedgreen
                )
            )
        }

        // Each copy icon hands the text view beside it to copyText. Where one icon gets a second
        // listener, the later listener replaces the earlier one.
        findViewById<ImageView>(R.id.namecopy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.nametxt))
        }
        findViewById<ImageView>(R.id.bankname_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.banknametxt))
        }

        findViewById<ImageView>(R.id.acnum_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.accnametxt))
        }
        findViewById<ImageView>(R.id.acnum_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.accnumbertxt))
        }
        findViewById<ImageView>(R.id.ifsc_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.ifsctxt))
        }
        findViewById<ImageView>(R.id.typecopy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.typetxt))
        }
        findViewById<ImageView>(R.id.branchcopy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.bankbranchtxt))
        }
        findViewById<ImageView>(R.id.trans_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.trans_txt))
        }
        findViewById<ImageView>(R.id.upi_copy).setOnClickListener {
            copyText(findViewById<TextView>(R.id.upi_txt))
        }

        findViewById<ImageView>(R.id.copy_bankname).setOnClickListener {
            copyText(findViewById<TextView>(R.id.bank_name_txt))
        }
        findViewById<ImageView>(R.id.copy_accname).setOnClickListener {
            copyText(findViewById<TextView>(R.id.acc_name_txt))
        }
        findViewById<ImageView>(R.id.copy_accnumber).setOnClickListener {
            copyText(findViewById<TextView>(R.id.acc_num_txt))
        }
        findViewById<ImageView>(R.id.copy_ifsc).setOnClickListener {
            copyText(findViewById<TextView>(R.id.ifsc_txt))
        }
        findViewById<ImageView>(R.id.copy_branch).setOnClickListener {
            copyText(findViewById<TextView>(R.id.bnk_locat_txt))
        }

        // Standard
        findViewById<TextView>(R.id.standard).setOnClickListener {
            // First resets everything to Manual. If the configuration allows QR only, it then
            // shows the UPI dialog to an unverified user or switches a verified user to Qr. If it
            // allows Manual only, it repeats the Manual setup and also shows manual_lay. With both
            // or neither allowed, the first reset stands.
            transactionType = "Manual"
            uploadedImage = ""
            findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.depositlay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
            // Clearing the amount fires the watcher synchronously. For the empty field it shows
            // the "Min" alert.
            findViewById<EditText>(R.id.dep_amount).setText("")
            findViewById<EditText>(R.id.bnk_trans_id).setText("")
            // Html.fromHtml gives styled text, and toString keeps only its characters, so tags are
            // dropped and only the visible text remains.
            findViewById<TextView>(R.id.standrd_notes).text = Html.fromHtml(manual_text).toString()
            findViewById<TextView>(R.id.guide).text = Html.fromHtml(manual_steps).toString()
            // Puts the upload icon back in the preview. uploadedImage was cleared above, while
            // transaction_hash keeps any earlier upload.
            Glide.with(this).load(R.drawable.upload).into(findViewById(R.id.depuploadproofimage))
            findViewById<TextView>(R.id.impsclick).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.upit).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.standard).setTextColor(
                resources.getColor(
                    R.color.selectedgreen
                )
            )
            findViewById<TextView>(R.id.neftclick).setTextColor(resources.getColor(R.color.black))

            if (qr_status == "1" && manual_status == "0") {
                // Only a stored value of exactly "Verified" lets the user into QR mode from here.
                if (sharedPref!!.getuserinfo("u_upiStatus") != "Verified") {
                    showUpiAlertDialog()

                } else {
                    transactionType = "Qr"
                    uploadedImage = ""
                    findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.warning).visibility = View.GONE
                    (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                    (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
                    findViewById<EditText>(R.id.dep_amount).setText("")
                    findViewById<EditText>(R.id.bnk_trans_id).setText("")
                    findViewById<TextView>(R.id.standrd_notes).text =
                        Html.fromHtml(qr_text).toString()
                    findViewById<TextView>(R.id.guide).text =
                        Html.fromHtml(qr_steps).toString()
                    Glide.with(this).load(R.drawable.upload)
                        .into(findViewById(R.id.depuploadproofimage))
                }

            }
            if (qr_status == "0" && manual_status == "1") {
                findViewById<ConstraintLayout>(R.id.manual_lay).visibility = View.VISIBLE
                (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                (findViewById<RadioButton>(R.id.instant_button)).isChecked = false
                transactionType = "Manual"
                uploadedImage = ""
                findViewById<ConstraintLayout>(R.id.impslay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
                (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                findViewById<EditText>(R.id.dep_amount).setText("")
                findViewById<EditText>(R.id.bnk_trans_id).setText("")
                findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.VISIBLE
                findViewById<TextView>(R.id.standrd_notes).text = Html.fromHtml(manual_text).toString()
                findViewById<TextView>(R.id.guide).text =
                    Html.fromHtml(manual_steps).toString()
                Glide.with(this).load(R.drawable.upload)
                    .into(findViewById(R.id.depuploadproofimage))
            }
        }

        // QR mode needs a verified UPI. Without it, only the dialog appears and the current mode
        // and inputs are left untouched.
        findViewById<ConstraintLayout>(R.id.qr_lay).setOnClickListener {
            if (sharedPref!!.getuserinfo("u_upiStatus") != "Verified") {
                showUpiAlertDialog()
            } else {

                transactionType = "Qr"
                uploadedImage = ""
                findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.warning).visibility = View.GONE
                (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
                findViewById<EditText>(R.id.dep_amount).setText("")
                findViewById<EditText>(R.id.bnk_trans_id).setText("")
                findViewById<TextView>(R.id.standrd_notes).text = Html.fromHtml(qr_text).toString()
                findViewById<TextView>(R.id.guide).text = Html.fromHtml(qr_steps).toString()
                Glide.with(this).load(R.drawable.upload).into(findViewById(R.id.depuploadproofimage))

            }
        }
        // Applies the Manual setup without any verification check, the same steps as the manual
        // radio button.
        findViewById<ConstraintLayout>(R.id.manual_lay).setOnClickListener {
            transactionType = "Manual"
            uploadedImage = ""
            findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
            findViewById<EditText>(R.id.dep_amount).setText("")
            findViewById<EditText>(R.id.bnk_trans_id).setText("")
            findViewById<TextView>(R.id.standrd_notes).text = Html.fromHtml(manual_text).toString()
            findViewById<TextView>(R.id.guide).text = Html.fromHtml(manual_steps).toString()
            Glide.with(this).load(R.drawable.upload).into(findViewById(R.id.depuploadproofimage))
        }

        // Shows the instant panel and tints impsclick. transactionType is not touched, so a later
        // submit follows whichever of Manual or Qr was last set.
        findViewById<ConstraintLayout>(R.id.instant_lay).setOnClickListener {
            findViewById<TextView>(R.id.impsclick).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.depositlay).visibility = View.GONE
            findViewById<TextView>(R.id.impsclick).setTextColor(
                resources.getColor(
                    R.color.selectedgreen
                )
            )
            findViewById<TextView>(R.id.upit).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.standard).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.neftclick).setTextColor(resources.getColor(R.color.black))
        }

        // Checks only the instant radio button and clears both inputs. transactionType and the
        // manual_user_bank and impslay panels keep their current state.
        findViewById<RadioButton>(R.id.instant_button).setOnClickListener {
            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
            (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
            (findViewById<RadioButton>(R.id.instant_button)).isChecked = true
            findViewById<EditText>(R.id.dep_amount).setText("")
            findViewById<EditText>(R.id.bnk_trans_id).setText("")
        }
        // Same steps as tapping qr_lay: an unverified UPI gets the dialog, and a verified one
        // switches to Qr with cleared inputs and the QR notes.
        findViewById<RadioButton>(R.id.qr_button).setOnClickListener {
            if (sharedPref!!.getuserinfo("u_upiStatus") != "Verified") {
                showUpiAlertDialog()
            } else {
                transactionType = "Qr"
                uploadedImage = ""
                findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.warning).visibility = View.GONE
                (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
                findViewById<EditText>(R.id.dep_amount).setText("")
                findViewById<EditText>(R.id.bnk_trans_id).setText("")
                findViewById<TextView>(R.id.standrd_notes).text =
                    Html.fromHtml(qr_text).toString()
                findViewById<TextView>(R.id.guide).text =
                    Html.fromHtml(qr_steps).toString()
                Glide.with(this).load(R.drawable.upload)
                    .into(findViewById(R.id.depuploadproofimage))
            }
        }
        // Same steps as tapping manual_lay.
        findViewById<RadioButton>(R.id.manual_button).setOnClickListener {
            transactionType = "Manual"
            uploadedImage = ""
            findViewById<LinearLayout>(R.id.manual_user_bank).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.impslay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
            findViewById<EditText>(R.id.dep_amount).setText("")
            findViewById<EditText>(R.id.bnk_trans_id).setText("")
            findViewById<TextView>(R.id.standrd_notes).text = Html.fromHtml(manual_text).toString()
            findViewById<TextView>(R.id.guide).text = Html.fromHtml(manual_steps).toString()
            Glide.with(this).load(R.drawable.upload).into(findViewById(R.id.depuploadproofimage))
        }

        (findViewById<RadioButton>(R.id.instant_button)).isChecked = false
        (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
        (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
        // Fills bnk_trans_id from the clipboard.
        findViewById<ImageView>(R.id.dep_paste).setOnClickListener {
            pasteText()
        }
        // Enlarges the loaded QR image in a dialog.
        findViewById<ImageView>(R.id.qr_imj).setOnClickListener {
            imagePreview()
        }
    }

    /**
     * Shows the configuration's INR alert in a dialog that only acknowledge_btn closes. It is
     * called only after inr_alert_details was found not empty, so its !! holds. Any failure while
     * building the dialog is swallowed, and the screen carries on without it.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun alertPopup() {
        try {
            val dialog = Dialog(this)
            val window = dialog.window!!
            window.attributes.windowAnimations = R.style.SlideDialogAnimation
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.deposit_alert)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.show()
            if (this.inr_alert_details!!.isNotEmpty()) {
                dialog.findViewById<TextView>(R.id.tv_Des).setText(this.inr_alert_details)
            }
            val close = dialog.findViewById<Button>(R.id.acknowledge_btn)
            close?.setOnClickListener { dialog.dismiss() }
        } catch (e: Exception) {

        }
    }

    /**
     * Shows the QR in a dialog that can be cancelled. qr_imj must already hold a drawable, meaning
     * Glide has finished loading the QR. newDrawable builds a separate instance from the shared
     * constant state, so the dialog does not reuse the on-screen drawable object.
     */
    fun imagePreview() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.image_preview)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.show()
        val drawable: Drawable? = findViewById<ImageView>(R.id.qr_imj).drawable
        val constant_state = drawable!!.constantState
        val drawable1 = constant_state!!.newDrawable()
        Glide.with(this).load(drawable1).into(dialog.findViewById(R.id.preview_image))

    }

    /**
     * Writes the clipboard's first item into bnk_trans_id. With an empty clipboard the item is
     * null and the field is cleared. The "Text Pasted" toast shows either way.
     */
    fun pasteText() {
        val clip = myClipboard?.primaryClip
        val item = clip?.getItemAt(0)
        findViewById<EditText>(R.id.bnk_trans_id).setText(item?.text)
        Toast.makeText(applicationContext, "Text Pasted", Toast.LENGTH_SHORT).show()
    }

    /**
     * Binds pay_spinner_list to the spinner. A selection clears the amount and updates the limits.
     * Position 0 is the placeholder, so item i maps to paymentTypeList[i - 1]. Example: types A
     * and B give [placeholder, A, B], and choosing position 2 takes B's min_amount and max_amount.
     * Any exception while binding is swallowed.
     */
    fun loadSpinnerData() {
        try {
            val ad: ArrayAdapter<*> = ArrayAdapter<Any?>(
                this,
                R.layout.spinner_text,
                R.id.tv_spinner,
                pay_spinner_list as List<Any?>
            )
            ad.setDropDownViewResource(R.layout.dropdown_spinnertext)
            findViewById<Spinner>(R.id.payment_type_spin).adapter = ad
            findViewById<Spinner>(R.id.payment_type_spin).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {

                        selected_pay_type =
                            findViewById<Spinner>(R.id.payment_type_spin).selectedItem.toString()
                        selected_pay_position = i.toString()
                        // setText fires the amount watcher at once, which shows the minimum alert
                        // for the empty field. The next line hides that alert again, and only
                        // after that are the limits updated.
                        findViewById<EditText>(R.id.dep_amount).setText("")
                        findViewById<TextView>(R.id.amount_min_alert).visibility = View.GONE

                        // The placeholder resets selected_pay_position to "-1". Both branches
                        // refresh the payment type list through payment_adapter, which must
                        // already be assigned.
                        if (i == 0) {
                            selected_pay_position = "-1"
                            payment_adapter!!.notifyDataSetChanged()
                        }
                        if (i != 0) {
                            payment_adapter!!.notifyDataSetChanged()
                            mindeposit = paymentTypeList!![i - 1].min_amount
                            maxdeposit = paymentTypeList!![i - 1].max_amount
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>) {}
                }
        } catch (e: Exception) {

        }
    }

    /**
     * Posts user_id and token and applies the INR deposit configuration. The response nests data
     * inside data: the outer object holds the alert, the remark, instantbank, bank and the two
     * arrays, and the inner object holds the statuses, texts, QR and limits. Everything runs in
     * one try in order, so the first failure stops all later steps and is only logged. A network
     * error does nothing, and no loader is shown.
     */
    private fun mGetInr_Detail() {
        val jsonObject1 = JSONObject()
        jsonObject1.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject1.put("token", sharedPref!!.getToken("token"))
        val requestBody = jsonObject1.toString()
        val URL = Api.GET_INR_INFO
        val jsonObjectRequest: Request<String> = object : StringRequest(Method.POST, URL,
            Response.Listener { response ->
                if (response != null) {

                    try {
                        // `object`!! throws when the data key is missing, and the catch below only
                        // logs it.
                        val `object` = JSONObject(response).optJSONObject("data")
                        val jsonObject = `object`!!.getJSONObject("data")
                        val inr_alert_details_status =
                            `object`.optString("inr_alert_details_status")
                        // The popup opens only when the status is "1" and some text is left after
                        // HTML removal and trimming.
                        inr_alert_details =
                            Html.fromHtml(`object`.optString("inr_alert_details")).toString()
                                .trim()
                        if (inr_alert_details_status.equals("1") && inr_alert_details!!.isNotEmpty()) {
                            alertPopup()
                        }

                        var inr_remark_content = `object`.optString("inr_remark_content")
                        val deposit_trans_mesage =
                            findViewById<TextView>(R.id.deposit_trans_mesage)
                        deposit_trans_mesage.text = (inr_remark_content.trim())

                        // These are read from the inner data object. The outer object is used only
                        // for the alert, the remark, the bank objects and the arrays.
                        qr_status = jsonObject.optString("qr_status")
                        deposit_alert_status = jsonObject.optString("deposit_alert_status")
                        deposit_alert_image = jsonObject.optString("deposit_alert_image")

                        // The notification is opened before the rest of the configuration is
                        // parsed. It stays up even if a later step fails.
                        if (deposit_alert_status == "1") {
                            notificationPopup("depo")
                        }

                        qrimj = jsonObject.optString("qr")
                        manual_status = jsonObject.optString("manual_status")
                        val instant_status = jsonObject.optString("instant_status")
                        val instant_withdraw_status =
                            jsonObject.optString("instant_withdraw_status")
                        val instant_withdraw_max =
                            jsonObject.optString("instant_withdraw_max")

                        qr_text = jsonObject.optString("qr_text")
                        manual_text = jsonObject.optString("manual_text")
                        val instant_text = jsonObject.optString("instant_text")
                        val min: String = jsonObject.optString("min_amount")
                        val max: String = jsonObject.optString("max_amount")
                        val qr_imj: String = jsonObject.optString("qr")
                        deposit_ref_id = jsonObject.optString("deposit_ref_id")
                        manual_steps = jsonObject.optString("manual_steps")
                        qr_steps = jsonObject.optString("qr_steps")
                        // These become the default limits. Choosing a spinner type later replaces
                        // them with that type's values.
                        mindeposit = jsonObject.optString("min_amount")
                        maxdeposit = jsonObject.optString("max_amount")
                        var upi: String = jsonObject.optString("qr_upi")
                        val upi_txt = findViewById<TextView>(R.id.upi_txt)
                        upi_txt.text = upi
                        // Both "" and the literal text "null" hide the UPI row. Any other value
                        // shows it, along with the copy icon for upi_txt.
                        if (upi.equals("") || upi.equals("null")) findViewById<RelativeLayout>(R.id.upi_lay).visibility =
                            View.GONE else if (upi.isNullOrEmpty()) {
                            findViewById<RelativeLayout>(R.id.upi_lay).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(R.id.upi_lay).visibility = View.VISIBLE
                        }
                        val trans_txt = findViewById<TextView>(R.id.trans_txt)
                        trans_txt.text = deposit_ref_id

                        // Loads the QR URL into qr_imj. imagePreview later copies this drawable,
                        // so it needs the load to have finished.
                        Glide.with(this@DepositFiat_Activity).load(qrimj)
                            .into(findViewById(R.id.qr_imj))
                        // instantbank fills the instant transfer rows, with its name in both
                        // nametxt and accnametxt. Next, the bank object fills the manual rows and
                        // the bank fields, including ifscbank.
                        val instantbank = `object`.getJSONObject("instantbank")

                        val ifsc = instantbank.optString("ifsc")
                        val account_number = instantbank.optString("account_number")
                        val name = instantbank.optString("name")
                        val account_type = instantbank.optString("account_type")
                        val branch = instantbank.optString("branch")

                        val bankjsonObject = `object`.getJSONObject("bank")
                        bank_account_number =
                            bankjsonObject.optString("bank_account_number")
                        bank_swift = bankjsonObject.optString("bank_swift")
                        bank_account_name = bankjsonObject.optString("bank_account_name")
                        bank_name = bankjsonObject.optString("bank_name")
                        bank_city = bankjsonObject.optString("bank_city")
                        bank_type = bankjsonObject.optString("bank_type")
                        ifscbank = bankjsonObject.optString("ifsc")

                        findViewById<TextView>(R.id.nametxt).text = name
                        findViewById<TextView>(R.id.banknametxt).text = bank_name
                        findViewById<TextView>(R.id.accnumbertxt).text =
                            account_number
                        findViewById<TextView>(R.id.bankbranchtxt).text = branch
                        findViewById<TextView>(R.id.ifsctxt).text = ifsc
                        findViewById<TextView>(R.id.accnametxt).text =
                            name
                        findViewById<TextView>(R.id.typetxt).text = account_type
                        findViewById<TextView>(R.id.imps_notes).text = Html.fromHtml(
                            instant_text
                        )

                        findViewById<TextView>(R.id.min_instant).text = min
                        findViewById<TextView>(R.id.max_instant).text = max

                        // getIndianRupee gets the parsed numbers. Example: min "100" is passed as
                        // 100.0, while min_instant shows the raw "100". A non-numeric value throws
                        // here and leaves the admin banks and payment types unfilled.
                        findViewById<TextView>(R.id.min_instant_manual).text =
                            commonclass!!.getIndianRupee(min.toDouble())
                        findViewById<TextView>(R.id.max_instant_manual).text =
                            commonclass!!.getIndianRupee(max.toDouble())

                        findViewById<TextView>(R.id.bank_name_txt).text = bank_name
                        findViewById<TextView>(R.id.acc_name_txt).text = bank_account_name
                        findViewById<TextView>(R.id.acc_num_txt).text =
                            bank_account_number
                        findViewById<TextView>(R.id.ifsc_txt).text = ifscbank
                        findViewById<TextView>(R.id.bnk_locat_txt).text = bank_city
                        findViewById<TextView>(R.id.bnk_acc_typ).text = bank_type


                        // Each entry overwrites the bank fields, so after the loop they hold the
                        // last entry's values. ifscbank keeps the bank object's IFSC for every
                        // model built here. The list is cleared first, so repeated answers do not
                        // pile up entries.
                        val manual_bank_details = `object`.getJSONArray("manual_bank_details")
                        adminBanklist!!.clear()
                        for (i in 0 until manual_bank_details.length()) {
                            val jsonObject = manual_bank_details.getJSONObject(i)
                            bank_account_number =
                                jsonObject.optString("bank_account_number")
                            bank_swift = jsonObject.optString("bank_swift")
                            bank_account_name = jsonObject.optString("bank_account_name")
                            bank_name = jsonObject.optString("bank_name")
                            bank_city = jsonObject.optString("bank_city")
                            bank_type = jsonObject.optString("bank_type")
                            val bank_logo = jsonObject.optString("bank_logo")
                            adminBanklist!!.add(
                                AdminBankModel(
                                    bank_account_number!!,
                                    bank_swift!!,
                                    bank_account_name!!,
                                    bank_name!!,
                                    bank_city!!,
                                    bank_type!!,
                                    ifscbank!!,
                                    bank_logo
                                )
                            )
                        }
                        // Two columns with no nested scrolling. The activity is passed to
                        // AdminBankAdapter and implements its getPosition interface through
                        // getClickPosition.
                        findViewById<RecyclerView>(R.id.admin_bank_recycler).layoutManager =
                            GridLayoutManager(this@DepositFiat_Activity, 2)
                        findViewById<RecyclerView>(R.id.admin_bank_recycler).setHasFixedSize(
                            true
                        )
                        findViewById<RecyclerView>(R.id.admin_bank_recycler).isNestedScrollingEnabled =
                            false
                        val bankAdapter = AdminBankAdapter(
                            adminBanklist!!,
                            this@DepositFiat_Activity,
                            this@DepositFiat_Activity
                        )
                        findViewById<RecyclerView>(R.id.admin_bank_recycler).adapter =
                            bankAdapter


                        // Only entries with status "1" enter the lists, and both lists are built
                        // in the same loop, so the spinner stays one position ahead of
                        // paymentTypeList. Example: statuses 1, 0, 1 for types A, B, C give
                        // [placeholder, A, C] and [A, C].
                        var receipt_types_details = `object`.getJSONArray("receipt_types_details")
                        paymentTypeList!!.clear()
                        pay_spinner_list.clear()
                        pay_spinner_list.add("Select Your Payment Type")
                        for (i in 0 until receipt_types_details.length()) {
                            val jsonObject = receipt_types_details.getJSONObject(i)
                            var status = jsonObject.optString("status")
                            var type_name = jsonObject.optString("type_name")
                            var type = jsonObject.optString("type")
                            var min_amount = jsonObject.optString("min_amount")
                            var max_amount = jsonObject.optString("max_amount")
                            if (status.equals("1")) paymentTypeList!!.add(
                                PaymentType(
                                    status,
                                    type_name,
                                    type,
                                    min_amount,
                                    max_amount
                                )
                            )
                            if (status.equals("1")) pay_spinner_list.add(type)
                        }
                        // Binds the spinner once both lists are complete. payment_adapter is
                        // assigned right after, and the spinner's selection handler uses it with
                        // !!.
                        loadSpinnerData()
                        findViewById<RecyclerView>(R.id.payment_type_recycler).setHasFixedSize(
                            true
                        )
                        findViewById<RecyclerView>(R.id.payment_type_recycler).setNestedScrollingEnabled(
                            false
                        )
                        findViewById<RecyclerView>(R.id.payment_type_recycler).layoutManager =
                            LinearLayoutManager(
                                this@DepositFiat_Activity,
                                RecyclerView.HORIZONTAL,
                                false
                            )
                        // The activity is passed in and implements
                        // PaymentTypeAdapter.getPaymentPosition through getPayClickPosition.
                        payment_adapter = PaymentTypeAdapter(
                            paymentTypeList!!,
                            this@DepositFiat_Activity,
                            this@DepositFiat_Activity
                        )
                        findViewById<RecyclerView>(R.id.payment_type_recycler).adapter =
                            payment_adapter





                        // The standard tab shows when either mode is allowed. The blocks below
                        // then pick the mode. manual_status "1" applies Manual first, and
                        // qr_status "1" applies Qr after it without a UPI check, so when both are
                        // "1" the screen ends in Qr. Example: qr "1" and manual "0" leaves Qr set
                        // and then shows the UPI dialog to an unverified user.
                        if (qr_status == "1" || manual_status == "1") {
                            findViewById<TextView>(R.id.standard).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.standard).visibility = View.GONE
                        }
                        if (manual_status == "1") {
                            findViewById<ConstraintLayout>(R.id.manual_lay).visibility =
                                View.VISIBLE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                            (findViewById<RadioButton>(R.id.instant_button)).isChecked = false
                            transactionType = "Manual"
                            uploadedImage = ""
                            findViewById<LinearLayout>(R.id.manual_user_bank).visibility =
                                View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.impslay).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                            findViewById<EditText>(R.id.dep_amount).setText("")
                            findViewById<EditText>(R.id.bnk_trans_id).setText("")
                            findViewById<TextView>(R.id.standrd_notes).text =
                                Html.fromHtml(manual_text).toString()
                            findViewById<TextView>(R.id.guide).text =
                                Html.fromHtml(manual_steps).toString()
                            Glide.with(this@DepositFiat_Activity).load(R.drawable.upload)
                                .into(findViewById(R.id.depuploadproofimage))
                        } else {
                            findViewById<ConstraintLayout>(R.id.manual_lay).visibility =
                                View.GONE
                        }
                        if (qr_status == "1") {
                            findViewById<ConstraintLayout>(R.id.qr_lay).visibility =
                                View.VISIBLE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
                            (findViewById<RadioButton>(R.id.instant_button)).isChecked = false
                            transactionType = "Qr"
                            uploadedImage = ""
                            findViewById<LinearLayout>(R.id.manual_user_bank).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.deposit_qr).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.warning).visibility = View.GONE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = false
                            findViewById<EditText>(R.id.dep_amount).setText("")
                            findViewById<EditText>(R.id.bnk_trans_id).setText("")
                            findViewById<TextView>(R.id.standrd_notes).text =
                                Html.fromHtml(qr_text).toString()
                            findViewById<TextView>(R.id.guide).text =
                                Html.fromHtml(qr_steps).toString()
                            Glide.with(this@DepositFiat_Activity).load(R.drawable.upload)
                                .into(findViewById(R.id.depuploadproofimage))
                        } else {
                            findViewById<ConstraintLayout>(R.id.qr_lay).visibility = View.GONE
                        }
                        // The block above has already set Qr for this case. An unverified user
                        // gets the dialog on top of it, and transactionType stays "Qr".
                        if (qr_status == "1" && manual_status == "0") {
                            if (sharedPref!!.getuserinfo("u_upiStatus") != "Verified") {
                                showUpiAlertDialog()

                            } else {
                                transactionType = "Qr"
                                uploadedImage = ""
                                findViewById<LinearLayout>(R.id.manual_user_bank).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.deposit_qr).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.bank_data).visibility =
                                    View.GONE
                                findViewById<RelativeLayout>(R.id.warning).visibility =
                                    View.GONE
                                (findViewById<RadioButton>(R.id.qr_button)).isChecked = true
                                (findViewById<RadioButton>(R.id.manual_button)).isChecked =
                                    false
                                findViewById<EditText>(R.id.dep_amount).setText("")
                                findViewById<EditText>(R.id.bnk_trans_id).setText("")
                                findViewById<TextView>(R.id.standrd_notes).text =
                                    Html.fromHtml(qr_text).toString()
                                findViewById<TextView>(R.id.guide).text =
                                    Html.fromHtml(qr_steps).toString()
                                Glide.with(this@DepositFiat_Activity).load(R.drawable.upload)
                                    .into(findViewById(R.id.depuploadproofimage))
                            }

                        }
                        // Repeats the Manual setup for the Manual-only case. The block above
                        // already did the same when manual_status is "1".
                        if (qr_status == "0" && manual_status == "1") {
                            findViewById<ConstraintLayout>(R.id.manual_lay).visibility =
                                View.VISIBLE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                            (findViewById<RadioButton>(R.id.instant_button)).isChecked = false
                            transactionType = "Manual"
                            uploadedImage = ""
                            findViewById<LinearLayout>(R.id.manual_user_bank).visibility =
                                View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.impslay).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.deposit_qr).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.bank_data).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.warning).visibility = View.VISIBLE
                            (findViewById<RadioButton>(R.id.qr_button)).isChecked = false
                            (findViewById<RadioButton>(R.id.manual_button)).isChecked = true
                            findViewById<EditText>(R.id.dep_amount).setText("")
                            findViewById<EditText>(R.id.bnk_trans_id).setText("")
                            findViewById<TextView>(R.id.standrd_notes).text =
                                Html.fromHtml(manual_text).toString()
                            findViewById<TextView>(R.id.guide).text =
                                Html.fromHtml(manual_steps).toString()
                            Glide.with(this@DepositFiat_Activity).load(R.drawable.upload)
                                .into(findViewById(R.id.depuploadproofimage))
                        }

                        // When instant transfers are enabled, impslay is shown, depositlay (which
                        // the standard tab shows) is hidden, and impsclick is tinted. Otherwise
                        // the instant tab is hidden.
                        if (instant_status.equals("1")) {
                            findViewById<TextView>(R.id.impsclick).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.impslay).visibility =
                                View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.upilay).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.depositlay).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.impsclick).setTextColor(
                                resources.getColor(
                                    R.color.selectedgreen
                                )
                            )
                            findViewById<TextView>(R.id.upit).setTextColor(resources.getColor(R.color.black))
                            findViewById<TextView>(R.id.standard).setTextColor(
                                resources.getColor(
                                    R.color.black
                                )
                            )
                            findViewById<TextView>(R.id.neftclick).setTextColor(
                                resources.getColor(R.color.black)
                            )
                        } else {
                            findViewById<TextView>(R.id.impsclick).visibility = View.GONE
                        }


                    } catch (e: Exception) {
                        // Any parse failure in the steps above ends up here. Only the text of the
                        // exception is logged.
                        Log.d("GetInr_respons", ""+e.toString())
                    }
                }
            }, Response.ErrorListener {

            }) {
            // The body is the prepared JSON text. These overrides make the StringRequest post it
            // as JSON instead of form parameters.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }

        // Initial timeout 0 ms, one retry and a backoff multiplier of 1. Every other request in
        // this screen uses the same policy.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        volleyQueue.add(jsonObjectRequest)
    }


    fun copyText(textView: TextView) {
        //get the clipboard manager service
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        //create a clip data with label and the text to be copied.
        val clip = ClipData.newPlainText("note_copy", textView.text.toString())

        // Set the clip data into clipboard manager
        clipboard.setPrimaryClip(clip)

        //display a Toast message for successful copy operation
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }

    /**
     * Calls networkCheck and registers the result on every resume. onCreate made one networkCheck
     * call as well.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /** A deposit request that fails closes the loader and says so. */
    private fun depositFailed() {
        commonclass!!.clossDialogue(this@DepositFiat_Activity)
        Toast.makeText(this@DepositFiat_Activity, "Deposit request failed, please try again", Toast.LENGTH_LONG).show()
    }

    /**
     * Stops the queue's dispatchers before the activity is destroyed. Because volleyQueue is lazy,
     * reading it here creates a queue if none was made yet.
     */
    override fun onDestroy() {
        volleyQueue.stop()
        super.onDestroy()
    }

    /**
     * Gallery launches the picker at once. Camera opens only when checkAndRequestPermissions
     * reports nothing missing. Otherwise it waits for onRequestPermissionsResult, which reads
     * select_from to carry on.
     */
    fun showpic() {
        val builder =
            android.app.AlertDialog.Builder(this@DepositFiat_Activity)
        builder.setTitle("Choose Your Option")
        builder.setItems(
            arrayOf<CharSequence>(
                "Gallery",
                "Camera"
            )
        ) { dialog, which ->
            when (which) {
                0 -> {
                    select_from = "Gallery"
                    launchPhotoPicker()
                }
                1 -> {
                    select_from = "Camera"
                    if (checkAndRequestPermissions(this@DepositFiat_Activity)) {
                        openCamera()
                    }
                }
            }
        }
        builder.show()
    }

    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The file name is the current time in milliseconds plus ".png". photoLink keeps the path
        // because onActivityResult reads the photo from the file, not from the result Intent.
        val file = getPhotoFileUri(System.currentTimeMillis().toString() + ".png")
        photoLink = file.absolutePath
        // wrap File object into a content provider
        fileUri =
            FileProvider.getUriForFile(this@DepositFiat_Activity, packageName + ".provider", file)
        // Through EXTRA_OUTPUT the camera writes the full image straight into the shared file,
        // under the FileProvider authority packageName + ".provider".
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // On Lollipop and below the write grant for the content URI is added to the intent
        // explicitly.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(takePictureIntent, IMAGE_CAPTURE_CODE)
    }

    //For storing image in custom folder of the device
    fun getPhotoFileUri(fileName: String): File {
        // Get safe storage directory for photos
        var mediaStorageDir: File? = null
        // Returns a File that is not created here. Each fallback directory is tried only when the
        // one before still does not exist: Documents/ExchangeApp from Android R, or ExchangeApp at
        // the storage root below it; then Pictures/ExchangeApp; then Pictures itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    .absolutePath, "ExchangeApp"
            )
        } else {
            mediaStorageDir =
                File(Environment.getExternalStorageDirectory().absolutePath, "ExchangeApp")
        }
        // Create the storage directory if it does not exist
        if (!mediaStorageDir!!.exists()) {
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .absolutePath, "ExchangeApp"
            )
            mediaStorageDir.mkdirs()
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .absolutePath
            )
            mediaStorageDir.mkdirs()
        }
        // Joins the chosen directory and the caller's file name with File.separator.
        return File(mediaStorageDir.path + File.separator + fileName)
    }

    /**
     * AWSUtil.AWSAction callback. It stores the URL in uploadedImage and shows it through
     * loadImage, which closes the loader. An empty URL leaves the preview as it is.
     */
    override fun onImageUploaded(imageUrl: String, filename: String) {
        uploadedImage = imageUrl
        if (!TextUtils.isEmpty(uploadedImage)) {
            loadImage(uploadedImage!!, findViewById(R.id.depuploadproofimage))
        }
    }

    /**
     * Both Glide outcomes close the loader. Returning false lets Glide carry on with its own
     * handling, either setting the image or its failure handling. Exceptions thrown while starting
     * the load are swallowed.
     */
    fun loadImage(url: String, imageview: ImageView) {
        try {
            Glide.with(this@DepositFiat_Activity).load(url)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@DepositFiat_Activity)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        commonclass!!.clossDialogue(this@DepositFiat_Activity)
                        return false
                    }
                }).into(imageview)
        } catch (e: Exception) {
        }
    }


    fun getImageUri(applicationContext: Context, photo: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path =
            MediaStore.Images.Media.insertImage(applicationContext.contentResolver, photo, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Both branches measure the file in MB as bytes / 1,048,576 and compress only above 4.
     * Example: 5,242,880 bytes is 5.0 and goes through compressImage, while 3,145,728 bytes is 3.0
     * and uploads as it is. Any exception, such as a null photoLink, is swallowed, and no upload
     * starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK && requestCode == IMAGE_CAPTURE_CODE) {
                // A camera result is taken from the file at photoLink, which the camera wrote
                // through EXTRA_OUTPUT.
                if (File(photoLink!!).length() / (1024.0 * 1024.0) > 4) {
                    compressImage(photoLink.toString())
                } else {
                    callUploadImage("file-to-upload", photoLink.toString())
                }
            }

            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
                val selectedImageUri = data?.data
                if (selectedImageUri != null) {
                    // The picker returns a content URI, so the image is first copied into a cache
                    // file to get a path that the upload can open as a File.
                    var actualImagePath = copyUriToFile(selectedImageUri)
                    //compress image
                    if (File(actualImagePath).length() / (1024.0 * 1024.0) > 4) {
                        compressImage(actualImagePath)
                    } else {
                        callUploadImage("file-to-upload", actualImagePath)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the URI's stream into a new upload_*.jpg in cacheDir and returns its path. If the
     * resolver returns no stream, nothing is copied and the path of the empty file is returned.
     * That empty file measures 0 MB and goes to callUploadImage directly.
     */
    @Throws(IOException::class)
    fun copyUriToFile(uri: Uri): String {
        val inputStream = contentResolver.openInputStream(uri)
        val file = File.createTempFile("upload_", ".jpg", cacheDir)
        val outputStream = FileOutputStream(file)
        inputStream?.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }
        return file.absolutePath
    }

    fun getRealPathFromURI(uri: Uri?): String? {
        if (uri == null) return null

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

    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri)
        startActivityForResult(intent, REQUEST_CODE)

    }

    private fun launchPhotoPicker() {
        var intent: Intent
        if (Build.VERSION.SDK_INT >= 33) {
            intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
        } else {
            intent =  Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
        }
        startActivityForResult(intent, REQUEST_CODE)
    }
    fun isPermissionsAllowed(context: Context, vararg permissions: String = PERMISSIONS): Boolean =
        permissions.all {
            ActivityCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Above S_V2, meaning API 33 and up, only CAMERA is checked; below, CAMERA and
     * WRITE_EXTERNAL_STORAGE are. It returns true when nothing is missing. Otherwise it asks for
     * the missing ones under REQUEST_CODE and returns false, leaving the next step to
     * onRequestPermissionsResult. CAMERA is always added first when it is missing.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            val cameraPermission = ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(
                Manifest.permission.CAMERA
            )
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }
            return true
        } else {

            val writePermission = ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val cameraPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(
                Manifest.permission.CAMERA
            )
            if (writePermission != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (listPermissionsNeeded.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    context,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE
                )
                return false
            }
            return true
        }
    }

    /**
     * From API 33 the grant array is ignored and the permissions are read again. Gallery reopens
     * the picker. Camera shows a toast when CAMERA is denied and otherwise opens the camera, since
     * on these levels the storage branch also calls openCamera.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (select_from!!.equals("Gallery")) launchPhotoPicker()
                if (select_from!!.equals("Camera")) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        Toast.makeText(applicationContext, "Requires Access to Camara.", Toast.LENGTH_SHORT)
                            .show()
                    } else if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.S_V2) openCamera() else Toast.makeText(applicationContext, "Requires Access to Your Storage.", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        openCamera()
                    }
                }
            } else {
                // Below API 33 only the first result decides. It belongs to CAMERA when CAMERA was
                // requested; when only storage was missing, it is the storage result. Example:
                // camera granted earlier and storage denied now leads to "Permission denied".
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (select_from!!.equals("Gallery")) launchPhotoPicker()
                    if (select_from!!.equals("Camera")) {
                        openCamera()
                    }
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showPermissionDeniedDialog() {

        AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton(
                "App Settings"
            ) { dialogInterface, i ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri =
                    Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Builds the deposit body from the screen state and posts it to QR_DEPOSIT with the loader
     * shown. JsonObjectRequest gets an empty JSONObject, but getBody sends requestBody instead. On
     * status "true" it shows the server message, opens Withdraw_DepositHistroy with
     * withdraw=deposit and finishes. Any other status only shows the message. A missing message
     * throws in getString, and the catch drops it after the loader is closed.
     */
    private fun deposit_fiat_Api_QR() {
        s3_url = AWSUtil.getUrl()
        val jsonObject1 = JSONObject()
        jsonObject1.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject1.put("token", sharedPref!!.getToken("token"))
        jsonObject1.put("type", "Deposit")
        // JSONObject keeps the Editable and writes it out through toString. The amount is
        // therefore sent as a JSON string, e.g. "500" rather than 500; the transaction id is also
        // sent as a string.
        jsonObject1.put("amount", findViewById<EditText>(R.id.dep_amount).text)
        jsonObject1.put("transaction_id", transact_id)
        // JSONObject.put with a null value removes the key. Before any upload, the body therefore
        // has no receipt at all rather than a null one.
        jsonObject1.put("receipt", transaction_hash)
        jsonObject1.put("deposit_ref_id", deposit_ref_id)
        jsonObject1.put("deposit_type", "qr")
        jsonObject1.put("deposit_type", selected_pay_type)
        val requestBody = jsonObject1.toString()
        commonclass!!.loaderViewdd(this)

        val URL = Api.QR_DEPOSIT
        val jsonObjectRequest: Request<JSONObject> = object : JsonObjectRequest(
            Method.POST,
            URL,
            JSONObject(),
            { response: JSONObject? ->
                try {
                    if (response != null) {
                        commonclass!!.clossDialogue(this@DepositFiat_Activity)
                    }
                    val status =
                        response?.optString("status")
                    val message =
                        response?.getString("message")
                    if (status == "true") {
                        Toast.makeText(
                            this@DepositFiat_Activity,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                        startActivity(
                            Intent(
                                this@DepositFiat_Activity,
                                Withdraw_DepositHistroy::class.java
                            ).putExtra("withdraw", "deposit")
                        )
                        finish()
                    } else {
                        Toast.makeText(
                            this@DepositFiat_Activity,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                }
            },
            { depositFailed() }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        volleyQueue.add(jsonObjectRequest)
    }

    /**
     * Same flow as the QR submit, but it posts to MANUAL_DEPOSIT and sets deposit_type once, to
     * the selected payment type. A failed request goes to depositFailed, and a success leads to
     * the deposit history and finishes this screen.
     */
    private fun deposit_fiat_Api_Manual() {
        s3_url = AWSUtil.getUrl()
        val jsonObject1 = JSONObject()
        jsonObject1.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject1.put("token", sharedPref!!.getToken("token"))
        jsonObject1.put("type", "Deposit")
        jsonObject1.put("amount", findViewById<EditText>(R.id.dep_amount).text)
        jsonObject1.put("transaction_id", transact_id)
        jsonObject1.put("receipt", transaction_hash)
        jsonObject1.put("deposit_ref_id", deposit_ref_id)
        jsonObject1.put("deposit_type", selected_pay_type)
        val requestBody = jsonObject1.toString()
        commonclass!!.loaderViewdd(this)

        val URL = Api.MANUAL_DEPOSIT
        val jsonObjectRequest: Request<JSONObject> = object : JsonObjectRequest(
            Method.POST,
            URL,
            JSONObject(),
            { response: JSONObject? ->
                try {
                    if (response != null) {
                        commonclass!!.clossDialogue(this@DepositFiat_Activity)
                    }
                    val status =
                        response?.optString("status")
                    val message =
                        response?.getString("message")
                    if (status == "true") {
                        Toast.makeText(
                            this@DepositFiat_Activity,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                        startActivity(
                            Intent(
                                this@DepositFiat_Activity,
                                Withdraw_DepositHistroy::class.java
                            ).putExtra("withdraw", "deposit")
                        )
                        finish()
                    } else {
                        Toast.makeText(
                            this@DepositFiat_Activity,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                }
            },
            { depositFailed() })
        {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        volleyQueue.add(jsonObjectRequest)
    }

    /**
     * Opens the loader and uploads the file at image as a multipart part named "file" with type
     * image/jpeg, tagged android and transaction and carrying a token from getJToken(ex_ms). An
     * an_ex_t preference that is not a whole number throws in toInt before any request is made.
     */
    fun callUploadImage(folder: String, image: String) {
        commonclass!!.loaderViewdd(this@DepositFiat_Activity)
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val file = File(image)
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, requestBody)

        val apis =
            Commonclass().createRestAdaptorForMulti()
                ?.uploadImage(
                    commonclass!!.getJToken(ex_ms),
                    "android",
                    "transaction",
                    fileToUpload
                )
        // apis!! requires createRestAdaptorForMulti to return an adaptor. The callbacks close the
        // loader, and on success loadImage closes it again once Glide finishes.
        apis!!.enqueue(object : Callback<ImageResponse> {
            override fun onResponse(
                call: Call<ImageResponse>,
                response: retrofit2.Response<ImageResponse>
            ) {
                try {
                    val message = response.body()
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                    // hash becomes transaction_hash, the "receipt" sent with the deposit. imageurl is
                    // kept in transaction_image, which the preview loads. A
                    // null body throws on the !! and is only printed, after the loader has been
                    // closed.
                    transaction_hash = message!!.message.hash.toString()
                    transaction_image = message.message.imageurl.toString()
                    loadImage(transaction_image!!, findViewById(R.id.depuploadproofimage))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure only closes the loader. transaction_hash and the preview keep
            // whatever an earlier upload left.
            override fun onFailure(call: Call<ImageResponse>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Luban's onStart opens the loader. onSuccess hands the compressed file to compressCall, which
     * uploads it the same way as callUploadImage, and onError closes the loader without uploading
     * anything.
     */
    private fun compressImage(imagePath: String) {
        Luban.compress(this, File(imagePath))
            .putGear(1)
            .launch(object : OnCompressListener {
                override fun onStart() {
                    commonclass!!.loaderViewdd(this@DepositFiat_Activity)
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        compressCall("file-to-upload", file)
                    }
                }

                override fun onError(e: Throwable?) {
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                }
            })
    }

    /**
     * Same upload as callUploadImage, but it starts from a File already in hand and opens the
     * loader again although onStart already did. Its success path also sets transaction_hash and
     * transaction_image.
     */
    fun compressCall(folder: String, file: File) {
        commonclass!!.loaderViewdd(this@DepositFiat_Activity)
        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
            ex_ms = 50000
        } else {
            ex_ms = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val apis =
            Commonclass().createRestAdaptorForMulti()
                ?.uploadImage(
                    commonclass!!.getJToken(ex_ms),
                    "android",
                    "transaction",
                    fileToUpload
                )
        apis!!.enqueue(object : Callback<ImageResponse> {
            override fun onResponse(
                call: Call<ImageResponse>,
                response: retrofit2.Response<ImageResponse>
            ) {
                try {
                    val message = response.body()
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                    transaction_hash = message!!.message.hash.toString()
                    transaction_image = message.message.imageurl.toString()
                    loadImage(transaction_image!!, findViewById(R.id.depuploadproofimage))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ImageResponse>, t: Throwable) {
                try {
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Reads the coin and balance from fields of Funds_unsigned rather than from the Intent, so
     * those fields must be filled before this screen starts. calculateTotal installs the amount
     * watcher as the last step.
     */
    private fun getIntentData() {
        cointype = Funds_unsigned.dataname
        amount = Funds_unsigned.total
        symbol = Funds_unsigned.currency_symbol
        name = Funds_unsigned.coinname
        check_deposit_status = Funds_unsigned.depositeTypeStatus
        calculateTotal()
    }

    @SuppressLint("SetTextI18n")
    private fun gettingvalue() {
        // Runs once from onCreate. The label keeps the starting balance even after the watcher
        // reuses amount for the typed value. Example: amount "2500" shows as 2500, a tab, then
        // INR.
        findViewById<TextView>(R.id.availbalance).text = "$amount" + "\t" + "INR"

    }


    /**
     * Opens the loader and posts user_id, token and type "all" to TFA_DETAILS. The user's account
     * number, IFSC and account type are then written into both the instant and the manual rows.
     * Both listeners close the loader.
     */
    fun userBankDetailsAPi() {
        commonclass!!.loaderViewdd(this@DepositFiat_Activity)
        val jsonObject1 = JSONObject()
        jsonObject1.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject1.put("token", sharedPref!!.getToken("token"))
        jsonObject1.put("type", "all")
        val requestBody = jsonObject1.toString()
        val URL = Api.TFA_DETAILS
        val jsonObjectRequest: Request<JSONObject> = object : JsonObjectRequest(
            Method.POST,
            URL,
            JSONObject(),
            { response: JSONObject? ->
                try {
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                    // res_upi must be present even though it is not read. getJSONObject throws
                    // without it, and the catch only closes the loader, leaving the user's bank
                    // rows blank.
                    val res_upi = response!!.getJSONObject("res_upi")
                    val res_bank = response.getJSONObject("res_bank")
                    val res_bank_data = res_bank!!.getJSONObject("data")
                    val  username= res_bank_data.optString("bank_name")
                    val ifsccode = res_bank_data.optString("ifsc")
                    val banakname = res_bank_data.optString("account_name")
                    val accountnumber = res_bank_data.optString("account_number")
                    val bankstatus = res_bank_data.optString("bank_status")
                    val usertype = res_bank_data.optString("account")

                    findViewById<TextView>(R.id.user_accountnumber).text = accountnumber
                    findViewById<TextView>(R.id.ifsccode).text = ifsccode
                    findViewById<TextView>(R.id.usertype).text = usertype

                    findViewById<TextView>(R.id.user_accountnumber_manual).text = accountnumber
                    findViewById<TextView>(R.id.ifsccode_manual).text = ifsccode
                    findViewById<TextView>(R.id.usertype_manual).text = usertype

                    // banknamelist gets the bank_name value. currencylist gets currency, which is
                    // still "" when this runs.
                    banknamelist.add(username)
                    currencylist.add(currency)


                } catch (e: java.lang.Exception) {
                    commonclass!!.clossDialogue(this@DepositFiat_Activity)
                }

            },
            { error: VolleyError? ->
                commonclass!!.clossDialogue(this@DepositFiat_Activity)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headersSys: MutableMap<String, String> = HashMap()
                val jtokenstatus = sharedPref!!.getPreferenz("an_jt_status")
                if (jtokenstatus!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headersSys["kb-token"] =
                                commonclass!!.getJToken(50000)
                            headersSys["kb-type"] = "android"
                        } else {
                            headersSys["kb-token"] =
                                commonclass!!.getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                                )
                            headersSys["kb-type"] = "android"
                        }
                    } else {
                        headersSys["kb-type"] = "android"
                    }
                } else {
                    headersSys["kb-type"] = "android"
                }
                return headersSys
            }

            // There is no getBodyContentType override here, so this body goes out with
            // JsonObjectRequest's own JSON content type.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        volleyQueue.add(jsonObjectRequest)
    }

    /**
     * Attaches the watcher that checks the typed amount against the limits, shows the formatted
     * amount, and caps the decimal places. It needs dep_amount to exist, so it runs after
     * setContentView.
     */
    fun calculateTotal() {
        findViewById<EditText>(R.id.dep_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // With text present and a real payment type chosen, the amount is checked against
            // mindeposit and then maxdeposit, and the first limit crossed is shown. When the
            // placeholder is chosen, it hides the keyboard and asks for a payment type. Any parse
            // failure or null limit ends the handler silently.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    if (findViewById<EditText>(R.id.dep_amount).text.length != 0) {
                        if (selected_pay_type != "Select Your Payment Type") {
                            if (findViewById<EditText>(R.id.dep_amount).text.toString()
                                    .toDouble() < mindeposit!!.toDouble()
                            ) {
                                findViewById<TextView>(R.id.amount_min_alert).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.amount_min_alert).text =
                                    "Min : ${mindeposit}"
                            } else if (findViewById<EditText>(R.id.dep_amount).text.toString()
                                    .toDouble() > maxdeposit!!.toDouble()
                            ) {
                                findViewById<TextView>(R.id.amount_min_alert).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.amount_min_alert).text =
                                    "Max : ${maxdeposit}"
                            } else {
                                findViewById<TextView>(R.id.amount_min_alert).visibility =
                                    View.GONE
                                // Example: "1500.5" with limits 100 and 50000 is in range, so
                                // amount becomes "1500.5" and dep_receivedamt shows "1500.50".
                                val decimalFormat = DecimalFormat("0.00")
                                amount = s.toString()
                                val receivedAmount = decimalFormat.format(amount!!.toDouble())
                                findViewById<TextView>(R.id.dep_receivedamt).text = receivedAmount
                            }
                        } else {
                            try {
                                val imm: InputMethodManager =
                                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                            } catch (e: Exception) {

                            }
                            commonclass!!.onSNACK1(
                                findViewById(R.id.depuploadproofimage),
                                getString(R.string.select_payment),
                                resources.getColor(R.color.rose)
                            )
                        }
                    }
                    // An emptied field clears the formatted amount and shows the minimum, for
                    // example "Min : 100".
                    if (findViewById<EditText>(R.id.dep_amount).text.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.dep_receivedamt).text = ""
                        findViewById<TextView>(R.id.amount_min_alert).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.amount_min_alert).text = "Min : ${mindeposit}"
                    }
                } catch (e: Exception) {

                }
            }

            // Trims the last character while the fraction has more than amount_length digits. Each
            // setText fires the watcher again, so long input shrinks one step at a time. Example:
            // pasting "12.3456" passes through "12.345" and stops at "12.34". The cursor then
            // moves to the end.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.dep_amount).text.toString().contains(".")) {
                    val currentAfterDot =
                        findViewById<EditText>(R.id.dep_amount).text.toString().substring(
                            findViewById<EditText>(R.id.dep_amount).text.toString()
                                .indexOf(".") + 1
                        )
                    if (currentAfterDot.length > amount_length.toDouble()) {
                        findViewById<EditText>(R.id.dep_amount).setText(
                            findViewById<EditText>(R.id.dep_amount).text.toString().substring(
                                0,
                                findViewById<EditText>(R.id.dep_amount).text.toString().length - 1
                            )
                        )
                        findViewById<EditText>(R.id.dep_amount).setSelection(
                            findViewById<EditText>(R.id.dep_amount).text.length
                        )
                    }
                }
            }
        })
    }

    /**
     * Shows the UPI notice in a dialog that cannot be cancelled or closed by touching outside.
     * Only add_upi dismisses it, and it then opens BankListingActivity.
     */
    fun showUpiAlertDialog() {
        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.upialert_popup)
        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialog.findViewById<TextView>(R.id.ok_upi)?.setOnClickListener {

        }
        dialog.findViewById<TextView>(R.id.add_upi)?.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this@DepositFiat_Activity, BankListingActivity::class.java))
        }
    }


    /**
     * Shows the admin bank at position in the bank_data rows. The index must be valid for
     * adminBanklist, which the last configuration answer filled.
     */
    override fun getClickPosition(position: Int) {
        admin_model = adminBanklist!![position]
        findViewById<LinearLayout>(R.id.bank_data).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bank_name_txt).text = admin_model.bank_name
        findViewById<TextView>(R.id.acc_name_txt).text = admin_model.bank_account_name
        findViewById<TextView>(R.id.acc_num_txt).text = admin_model.bank_account_number
        findViewById<TextView>(R.id.ifsc_txt).text = admin_model.bank_swift
        findViewById<TextView>(R.id.bnk_locat_txt).text = admin_model.bank_city
        findViewById<TextView>(R.id.bnk_acc_typ).text = admin_model.bank_type
    }
    /**
     * Keeps the tapped payment type from paymentTypeList. The index must be valid for that list.
     */
    override fun getPayClickPosition(position: Int) {
        payType_model = paymentTypeList!![position]
    }

    /**
     * Shows the deposit notice image from deposit_alert_image in a dialog that cannot be
     * cancelled. Only the closeitz icon dismisses it, and its dismiss listener does nothing.
     */
    fun notificationPopup( msg: String) {
        val dialog = Dialog(this)
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { })
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.notification_popup)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.show()

        val close = dialog.findViewById<ImageView>(R.id.closeitz)
        close.setOnClickListener {
            dialog.dismiss()
        }

        Glide.with(this).load(deposit_alert_image).into(dialog.findViewById<ImageView>(R.id.imgp))
    }

}
