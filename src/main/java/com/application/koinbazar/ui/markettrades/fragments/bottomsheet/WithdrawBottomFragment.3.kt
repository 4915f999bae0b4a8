package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.QrScanActivity
import com.application.koinbazar.ui.Withdraw_DepositHistroy
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WithdrawBottomFragment : BottomSheetDialogFragment() {
    var mview: View? = null
    private var sharedPref: SharedPreference? = null
    var selected_net_type: String? = null
    private var network_list = ArrayList<String>()
    private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /**
     * True only when every given permission is granted. With no permissions passed, all() returns
     * true.
     */
    fun isPermissionsAllowed(context: Context, vararg permissions: String): Boolean {

        return permissions.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true only when nothing had to be requested. False means a request was sent and the
     * answer comes back through the permission callback with REQUEST_CODE. Above API 32 only
     * CAMERA is checked. On 32 and below WRITE_EXTERNAL_STORAGE is checked as well.
     */
    fun checkAndRequestPermissions(context: Activity?): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            val cameraPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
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
            return true
        } else {
            val readPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val cameraPermission = ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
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
            return true
        }
    }


    /**
     * Returns true only when every entry of PERMISSIONS is already granted. When a rationale is
     * due, the settings dialog is shown instead of a new request. Either request branch asks only
     * for PERMISSIONS.
     */
    fun askForPermissions(context: Activity): Boolean {
        if (!isPermissionsAllowed(context, *PERMISSIONS)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.CAMERA
                    )
                ) {
                    showPermissionDeniedDialog()
                } else {
                    ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_CODE)
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        context,
                        Manifest.permission.CAMERA
                    )
                ) {
                    showPermissionDeniedDialog()
                } else {
                    ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_CODE)
                }
            }
            return false
        }
        return true
    }

    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle("Permission Denied")
            .setMessage("Permission is denied, Please allow permissions from App Settings.")
            .setPositiveButton("App Settings") { dialogInterface, i ->
                // send to app settings if permission is denied permanently
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:<name>" uri to open this
                // app's page.
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun loadSpinnerData() {
        try {
            val tradeTypes = resources.getStringArray(R.array.Tradetypes)
            // Create an ArrayAdapter with the list of network names
            val spinnerAdapter = ArrayAdapter<String>(
                requireContext(),
                R.layout.spinner_text,
                R.id.tv_spinner,
                network_list
            )
            spinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            // Set the adapter for the Spinner
            mview!!.findViewById<Spinner>(R.id.network_type_spin).adapter = spinnerAdapter
            // The spinner starts on "Limit" if network_list holds that entry.
            val spinnerPosition = spinnerAdapter.getPosition("Limit")
            mview!!.findViewById<Spinner>(R.id.network_type_spin).setSelection(spinnerPosition)

            mview!!.findViewById<Spinner>(R.id.network_type_spin)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // network_list_model is read at the same position as network_list, so both
                    // lists must keep the same order and length or the wrong network id and fee
                    // status are picked.
                    selected_net_type = parent.getItemAtPosition(position).toString()
                    // The match is exact and case-sensitive. The alert shows each time Bep20 is
                    // selected.
                    if (selected_net_type.equals("Bep20")) load()
                    // decapitalize lowers only the first character, so "Bep20" becomes "bep20" but
                    // "ERC20" becomes "eRC20".
                    val selecteditem = selected_net_type!!.decapitalize()
                    mType = network_list_model[position].getNetwork()
                    selected_network_id = network_list_model[position].getId()

                    // "Select Network" acts as the placeholder entry. Choosing it hides the radio
                    // layout, locks the TDS note and clears the domain name.
                    if (selected_net_type.equals("Select Network")) {
                        mview!!.findViewById<RelativeLayout>(R.id.radio_lay).visibility = View.GONE
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setClickable(false);
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setEnabled(false);
                        mview!!.findViewById<EditText>(R.id.domain_name).text.clear()
                        disableLayouts()
                    } else {
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setClickable(true);
                        mview!!.findViewById<ImageView>(R.id.tds_note_imj).setEnabled(true);
                        enableLayouts()
                        // Status "1" fetches the fee for the lowered name. Status "0" rejects the
                        // choice and shows cor_msg.
                        if (network_list_model[position].getCor_status()
                                .equals("1")
                        ) getCoinFee(selecteditem)
                        // setSelection(0) fires this listener again for item 0. When item 0 is
                        // "Select Network", that run takes the branch above and disables the
                        // layouts.
                        if (network_list_model[position].getCor_status()
                                .equals("0")
                        ) {
                            mview!!.findViewById<Spinner>(R.id.network_type_spin)
                                .setSelection(0)
                            Toast.makeText(activity, cor_msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        } catch (e: Exception) {
        }
    }

    private val REQUESTCODE = 100
    var currencylist: ArrayList<String> = ArrayList()
    var bankname_spinnerlist: ArrayList<String> = ArrayList()

    /**
     * Permission requests use this code. The scanner result is started with REQUESTCODE.
     */
    private val REQUEST_CODE = 123

    /**
     * Requests the given permission if it is not granted yet and opens the QR scanner
     * @param permission Permission to be requested
     * @param requestCode Request Code to be used
     */
    private fun askForPermission(permission: String, requestCode: Int?) {

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {

                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission),
                    requestCode!!
                )
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission),
                    requestCode!!
                )
            }
            // requestPermissions does not wait for the answer, so the scanner activity is started
            // while the request is still pending.
            startActivityForResult(Intent(requireContext(), QrScanActivity::class.java), REQUESTCODE)
        }
    }

    /**
     * Runs for any request code whenever data is non-null, and expects a "barcode" string extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            var barcode = data.getStringExtra("barcode")
            requireView().findViewById<EditText>(R.id.addresstext).post {
                // Every "bitcoin:" is dropped, then everything from the first "?" on, e.g.
                // "bitcoin:abc?amount=1" becomes "abc".
                barcode = barcode!!.replace("bitcoin:", "")


                //substring to remove the unnecessory part of the qrcode
                val end = barcode!!.length
                if (barcode!!.indexOf("?") != -1) {
                    barcode = barcode!!.removeRange(barcode!!.indexOf("?"), end)
                }
                requireView().findViewById<EditText>(R.id.addresstext).setText(barcode)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getIntentData()
        try {
            // If sharedPref or the stored country is null, the exception is swallowed and tds_lay
            // stays visible. It is hidden only when the country is anything other than exactly
            // "India".
            if (!sharedPref!!.getuserinfo( "u_country")!!.equals("India")) {
                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility = View.GONE
            }
        } catch (Ex: Exception) {
        }
    }


    var myClipboard: ClipboardManager? = null
    fun pasteText() {
        // Only the first clip item is used. With an empty clipboard or a null manager, the otp
        // field is set from null, and the toast still shows.
        var textToPaste = myClipboard?.primaryClip?.getItemAt(0)

        mview!!.findViewById<EditText>(R.id.otp).setText(textToPaste?.text)
        Toast.makeText(activity, "Text Pasted", Toast.LENGTH_SHORT).show()
    }

    //Alert box shown when the Bep20 network is selected
    fun load() {
        // The alert has no buttons, so it closes only by back press or an outside touch.
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())

        //set title for alert dialog
        builder.setTitle("Withdraw Alert!")

        //set message for alert dialog
        builder.setMessage("The network you have selected is Bep20.")
        builder.setIcon(R.drawable.logo)

        // Create the AlertDialog
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()

        // Show the Alert Dialog box
        alertDialog.show()
    }

    private fun Load_bankname_spinner() {
        // If the layout has no bank spinner, nothing is bound and bankname keeps its old value.
        if (mview!!.findViewById<Spinner?>(R.id.wd_bank_spinner) != null) {
            val arrayAdapter = ArrayAdapter<String?>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                bankname_spinnerlist
            )
            mview!!.findViewById<Spinner>(R.id.wd_bank_spinner).adapter = arrayAdapter
            mview!!.findViewById<Spinner>(R.id.wd_bank_spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    // The chosen bank name is kept in bankname for later use.
                    bankname =
                        parent.getItemAtPosition(position).toString()
                    mview!!.findViewById<Spinner>(R.id.wd_bank_spinner)
                        .setSelection(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    private fun Load_currencyspinner() {
        // If the layout has no currency spinner, nothing is bound and currencyname keeps its old
        // value.
        if (mview!!.findViewById<Spinner?>(R.id.wd_currency_spinner) != null) {
            val arrayAdapter = ArrayAdapter<String?>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                currencylist
            )
            mview!!.findViewById<Spinner>(R.id.wd_currency_spinner).adapter = arrayAdapter
            mview!!.findViewById<Spinner>(R.id.wd_currency_spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long,
                ) {
                    currencyname =
                        parent.getItemAtPosition(position).toString()
                    mview!!.findViewById<Spinner>(R.id.wd_currency_spinner)
                        .setSelection(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    var withdraw_responz_message = ""
    fun successpopup() {
        val dialog = Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The popup cannot be cancelled, so okbtn is its only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.success_popup);
        // The window background is transparent so the layout's own background is what shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        );


        val message = dialog.findViewById<TextView>(R.id.alerttxtmsg)
        // When the message is empty, the text from the success_popup layout is kept.
        if (withdraw_responz_message.orEmpty().length > 0)
            message.text = withdraw_responz_message
        dialog.show()

        val okbtn = dialog.findViewById<TextView>(R.id.okbtn)
        okbtn?.setOnClickListener {
            try {
                // Opens the history screen with "withdraw" set to "withdrawal". Then the popup and
                // this bottom sheet are both closed. If starting the activity throws, only the
                // popup closes.
                val intent = Intent(context, Withdraw_DepositHistroy::class.java)
                intent.putExtra("withdraw", "withdrawal")
                startActivity(intent)
                dialog.dismiss()
                dismiss()
            } catch (ex: Exception) {
                dialog.dismiss()
            }
        }


    }
}
