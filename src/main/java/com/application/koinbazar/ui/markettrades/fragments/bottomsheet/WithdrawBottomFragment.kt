package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.Manifest
import android.app.Dialog
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.NetworkModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WithdrawBottomFragment : BottomSheetDialogFragment() {

    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    var mview: View? = null
    var totalamount: String? = null
    var withdrawfeestype: String? = null
    var selected_net_type: String? = null
    var selected_network_id: String? = null
    var withdrawfee: String? = null
    var clicktag = 0
    private var myClipboard: ClipboardManager? = null
    var coin_symbol: String? = null
    var minwithdraw: String? = null
    var maxwithdraw: String? = null
    var mindeposit: String? = null
    var maxdeposit: String? = null
    var userSMSStatus: String? = null
    var userTFAStatus: String? = null
    var userKYCStatus: String? = null

    var cointype: String? = null
    var name: String? = null
    var amount: String? = null
    var symbol: String? = null
    var currency: String? = null
    var total: String? = null
    var mType: String? = null


    var withdraw_fixed_fees: String? = null
    var bep_withdrawfee: String? = null
    var bep_maxwithdraw: String? = null
    var bep_minwithdraw: String? = null

    var xrpTagConfim: String? = null
    var cor_msg: String? = null
    var securetype: String? = null
    var currencyname: String? = null
    var currencylist = ArrayList<String>()
    var testlist = ArrayList<String>()
    var withdrawaddress: String? = ""

    var bankname_spinnerlist = ArrayList<String>()
    var bankname: String? = null
    var content: String = ""
    var fiocryptohandle: String? = null
    var amount_length: String? = "8"
    var address_status: String? = null
    var tds_status: String? = null
    var fio_status_text: String? = null
    var tds_checkbox_status: String = "on"
    var tds_api_request: String = "off"
    var firstText: String? = ""
    var secondText: String? = ""

    var domain_status: String = ""
    var selected_radio: String = ""
    var tds_fee: String? = null
    var tds_notes: String? = null
    var tds_amount: Double? = null
    var tds_internal_status: String? = null

    private val CAMERA = 5

    /**
     * On Android 13 (TIRAMISU) and later, the storage permissions are replaced by granular media
     * permissions. Only the camera is requested there.
     */
    private val PERMISSIONS =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

    val REQUESTCODE = 100
    var destinationTag = ""

    var network_list = ArrayList<String>()
    var network_list_model = ArrayList<NetworkModel>()
    var tag_status: String? = "0"
    val REQUEST_CODE = 100
    var withdraw_responz_message: String = ""
    var clone_market_model_item: ArrayList<MarketModelItem>? = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs only once the dialog is shown, because the design_bottom_sheet container is not in
        // the view hierarchy before that.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            // Clears the container's default background so that only the fragment layout's own
            // background is drawn.
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)

            val d = dialogInterface as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Sets the height to MATCH_PARENT before expanding, so the sheet opens at full
                // screen height rather than stopping at its peek height.
                setupFullHeight(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // Lets a back press or a touch outside the sheet dismiss the dialog.
            this.dialog!!.setCancelable(true)
        }
        return dialog
    }

    /**
     * Reassigning layoutParams, and not just mutating the height, makes the view request a new
     * layout pass so the height change takes effect.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

}
