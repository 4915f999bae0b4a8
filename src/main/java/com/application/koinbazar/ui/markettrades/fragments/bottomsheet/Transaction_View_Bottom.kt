/*
 * Shows the details of one deposit or withdrawal, taken entirely from string arguments, and lets
 * the user copy values, open an explorer link or download a PDF receipt. onCreateDialog clears the
 * sheet container's background once shown, and getTheme and onViewCreated set its theme and
 * animation. onCreateView copies the arguments into fields, switches rows between GONE and VISIBLE
 * by coin name, type and status, and wires click handlers. downloadFile posts a request built from
 * stored credentials and the transaction id and type, and writeResponseBodyToDisk streams a
 * successful response into the public Downloads folder; both read fields that only onCreateView
 * fills.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UserData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.android.synthetic.main.transaction_view.view.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Transaction_View_Bottom : BottomSheetDialogFragment() {
    /**
     * Inflated layout; every view lookup below goes through it with !!, so it must be set before
     * any handler or helper runs.
     */
    var mview: View? = null
    var commonclass: Commonclass? =null
    var sharedPref:SharedPreference?=null
    /**
     * Each of these is copied from the argument of the same name, except transac_date (key
     * "trans_date") and coin_name_ (key "coin_name"); trans_fee and tds are read only inside the
     * type branches.
     */
    var trans_id: String?=null
    var trans_amount: String?=null
    var trans_type: String?=null
    var trans_status: String?=null
    var transac_date: String?=null
    var coin_name_: String?=null
    var trans_fee: String?=null
    var _id: String?=null
    var explore_link: String?=null
    var download_status: String?=null
    var currencyType: String?=null
    var trans_account_number: String?=null
    var trans_bank_name: String?=null
    var bank_ifsc: String?=null
    var address: String?=null
    var tds: String?=null
    var final_amount: String?=null
    var estimated_time: String?=null
    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The listener runs once the dialog is showing, when the design_bottom_sheet container
        // exists; making it transparent lets the inflated layout's own background show.
        dialog.setOnShowListener(DialogInterface.OnShowListener { d ->
            // Clear the default background of the sheet container
            val bottomSheet =
                dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            bottomSheet.setBackgroundResource(android.R.color.transparent)
        })

       return dialog
    }
    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mview = inflater.inflate(R.layout.transaction_view, container, false)
        sharedPref= SharedPreference(requireActivity())
        commonclass= Commonclass()
        _id= arguments?.getString("_id")
        trans_id= arguments?.getString("trans_id")
        trans_amount= arguments?.getString("trans_amount")
        trans_type= arguments?.getString("trans_type")
        trans_status= arguments?.getString("trans_status")
        transac_date= arguments?.getString("trans_date")
        coin_name_= arguments?.getString("coin_name")
        explore_link= arguments?.getString("explore_link")
        currencyType= arguments?.getString("currencyType")
        download_status= arguments?.getString("download_status")
        trans_account_number= arguments?.getString("trans_account_number")
        trans_bank_name= arguments?.getString("trans_bank_name")
        bank_ifsc= arguments?.getString("bank_ifsc")
        address= arguments?.getString("address")
        final_amount= arguments?.getString("final_amount")
        estimated_time= arguments?.getString("estimated_time")


        // The final amount row is hidden when the value is null or empty or the transaction is
        // cancelled; otherwise its label depends on whether the status is exactly "Completed".
        if(final_amount.isNullOrEmpty() || trans_status == "Cancelled"){

            mview!!.trans_final_amount_lay.visibility=View.GONE
            mview!!.final_amount_viu.visibility=View.GONE
        }else{

                if(trans_status == "Completed")
                mview!!.final_amount_label.text="You recieved"
                else
                    mview!!.final_amount_label.text="You will get"

                // toBigDecimal throws on non-numeric text; toPlainString drops exponent notation,
                // so "1.5E-7" shows as "0.00000015" followed by the coin name.
                mview!!.final_amount.text="${final_amount!!.toBigDecimal().toPlainString()} $coin_name_"
                mview!!.trans_final_amount_lay.visibility=View.VISIBLE
                mview!!.final_amount_viu.visibility=View.VISIBLE


        }
        // INR deposits hide all bank rows and INR withdrawals show bank name, account number and
        // IFSC; other coins show the address row and hide the bank rows. For INR the address row
        // keeps its layout setting.
        if(coin_name_ == "INR"){

            if(trans_type == "Deposit"){
                mview!!.trans_banknamelay.visibility=View.GONE
                mview!!.trans_accnumlay.visibility=View.GONE
                mview!!.trans_ifsclay.visibility=View.GONE
                mview!!.trans_bank_viu.visibility=View.GONE
                mview!!.trans_accno_viu.visibility=View.GONE
                mview!!.trans_ifsc_viu.visibility=View.GONE
            }else {
                mview!!.trans_bank_txt.text = trans_bank_name
                mview!!.trans_accno_txt.text = trans_account_number
                mview!!.ifsc_no_txt.text = bank_ifsc
                mview!!.trans_banknamelay.visibility=View.VISIBLE
                mview!!.trans_accnumlay.visibility=View.VISIBLE
                mview!!.trans_ifsclay.visibility=View.VISIBLE
                mview!!.trans_bank_viu.visibility=View.VISIBLE
                mview!!.trans_accno_viu.visibility=View.VISIBLE
                mview!!.trans_ifsc_viu.visibility=View.VISIBLE
            }
        }else{
            mview!!.trans_address_lay.visibility=View.VISIBLE
            mview!!.trans_banknamelay.visibility=View.GONE
            mview!!.trans_accnumlay.visibility=View.GONE
            mview!!.trans_ifsclay.visibility=View.GONE
            mview!!.trans_bank_viu.visibility=View.GONE
            mview!!.trans_accno_viu.visibility=View.GONE
            mview!!.trans_ifsc_viu.visibility=View.GONE
            mview!!.trans_address_viu.visibility=View.VISIBLE

            mview!!.trans_address.text=address
        }
        if (trans_type == "Withdraw"){
            mview!!.trans_title.text="Withdraw Details"
            trans_fee=arguments?.getString("trans_fee")
            // The fee row is hidden for cancelled withdrawals and for a missing, empty or literal
            // "null" fee.
            if (trans_status == "Cancelled" || trans_fee.isNullOrEmpty() || trans_fee == "null"){
                mview!!.trans_feelay.visibility=View.GONE
                mview!!.trans_fee_viu.visibility=View.GONE
            }else{
                if (trans_fee!!.isNotEmpty()){
                    // coin_name_!! throws here if the coin_name argument was absent.
                    mview!!.trans_fee.text= "${trans_fee!!.toBigDecimal().toPlainString()} ${coin_name_!!}"
                }

                mview!!.trans_feelay.visibility=View.VISIBLE
                mview!!.trans_fee_viu.visibility=View.VISIBLE
            }
            // The TDS row is only for non-INR withdrawals that are not cancelled; its value is
            // shown as given, so a missing "tds_fee_amt" prints "null".
            if (coin_name_ != "INR"){
                if(trans_status == "Cancelled" ){
                    mview!!.trans_tdslay.visibility=View.GONE
                    mview!!.tds_viu.visibility=View.GONE
                }else {
                    tds = arguments?.getString("tds_fee_amt")
                    mview!!.trans_tdslay.visibility = View.VISIBLE
                    mview!!.tds_viu.visibility = View.VISIBLE
                    mview!!.tds.text = "$tds $coin_name_"
                }
            }
        }
        if (trans_type == "Deposit"){
            mview!!.trans_title.text="Deposit Details"
            // Deposit fees use the same hide rule as withdrawals but are printed as given, without
            // BigDecimal formatting.
            trans_fee=arguments?.getString("trans_fee")
            if (coin_name_ == "INR"){
                if (trans_status == "Cancelled" || trans_fee.isNullOrEmpty() || trans_fee == "null"){
                    mview!!.trans_feelay.visibility=View.GONE
                    mview!!.trans_fee_viu.visibility=View.GONE
                }else{
                    mview!!.trans_fee.text=trans_fee!! + " " + coin_name_!!
                    mview!!.trans_feelay.visibility=View.VISIBLE
                    mview!!.trans_fee_viu.visibility=View.VISIBLE
                }
            }else {
                if (trans_status == "Cancelled" || trans_fee.isNullOrEmpty() || trans_fee == "null"){
                    mview!!.trans_feelay.visibility=View.GONE
                    mview!!.trans_fee_viu.visibility=View.GONE
                }else{
                    mview!!.trans_fee.text=trans_fee!! + " " + coin_name_!!
                    mview!!.trans_feelay.visibility=View.VISIBLE
                    mview!!.trans_fee_viu.visibility=View.VISIBLE
                }
                // Estimated time is filled only for pending non-INR deposits.
                if (trans_status == "Pending"){
                    mview!!.est_time.text=estimated_time
                }
            }
        }
        // The download button needs a completed INR transaction with download_status exactly "1".
        if (coin_name_ == "INR" && trans_status == "Completed" && download_status == "1"){
            mview!!.download_lay.visibility=View.VISIBLE
            mview!!.trans_lay.visibility=View.VISIBLE
        }else{
            mview!!.download_lay.visibility=View.GONE
            mview!!.trans_lay.visibility=View.GONE
        }
        // The explorer row appears only for completed Crypto transactions whose id does not
        // contain "internal"; an empty link leaves it at its layout setting, and a missing link or
        // id throws on !!.
        if (currencyType == "Crypto" && trans_status == "Completed"){
            if (trans_id!!.contains("internal")){
                mview!!.explore_lay.visibility=View.GONE
            }
            else{
                if (explore_link!!.isNotEmpty()){
                    mview!!.explore_lay.visibility=View.VISIBLE

                }
            }
        } else{

            mview!!.explore_lay.visibility=View.GONE
        }
        // Runs after the download check, so trans_lay ends up visible for every completed
        // transaction, INR or not.
        if (trans_status == "Completed" && trans_status!!.isNotEmpty() && trans_status!= "null"){
            mview!!.trans_lay.visibility=View.VISIBLE
        }else{
            mview!!.trans_lay.visibility=View.GONE
        }
        // Completed is green, Pending uses the primary colour, and every other status, including
        // null, is red.
        if (trans_status == "Completed"){
            mview!!.trans_status.setTextColor(this.resources.getColor(R.color.green))
            mview!!.trans_status.setBackgroundResource(R.drawable.lite_green_back)
        }else if(trans_status == "Pending"){
            mview!!.trans_status.setTextColor(this.resources.getColor(R.color.colorPrimary))
            mview!!.trans_status.setBackgroundResource(R.drawable.lite_appcolor_back)
        }else{
            mview!!.trans_status.setTextColor(this.resources.getColor(R.color.red))
            mview!!.trans_status.setBackgroundResource(R.drawable.lite_red_back)
        }
        mview!!.trans_action_id.text= trans_id
        // trans_amount and trans_date are required; a missing argument throws on !!, and the date
        // string is passed to timeStampConverterNew for display.
        mview!!.trans_amount.text= "${trans_amount!!.toBigDecimal().toPlainString()} $coin_name_"

        mview!!.trans_type.text= trans_type
        mview!!.trans_status.text= trans_status
        mview!!.trans_date.text= commonclass!!.timeStampConverterNew(transac_date!!)

        // The copy handlers copy the TextView text, so they copy exactly what is displayed.
        mview!!.copy_trans_id.setOnClickListener {
            copyText(mview!!.trans_action_id.text.toString())
        }
        mview!!.trans_address.setOnClickListener {
            copyText(mview!!.trans_address.text.toString())
        }
        mview!!.trans_action_id.setOnClickListener {
            copyText(mview!!.trans_action_id.text.toString())
        }
        mview!!.trans_close.setOnClickListener {
            this.dismiss()
        }
        mview!!.download_btn.setOnClickListener {
            downloadFile()
        }
        // The empty check keeps Uri.parse and the ACTION_VIEW launch from running without a link.
        mview!!.explore_btn.setOnClickListener {
            if (!explore_link.isNullOrEmpty()){
                val browseintnt = Intent(Intent.ACTION_VIEW, Uri.parse(explore_link))
                startActivity(browseintnt)
            }
        }
        return mview
    }
    /**
     * Replaces the system clipboard's primary clip with plain text under the label "note_copy",
     * then confirms with a long toast.
     */
    fun copyText(value:String){
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("note_copy", value)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            requireActivity(),
            "Text copied to clipboard",
            Toast.LENGTH_LONG
        ).show()
    }
    /**
     * The activity is captured before the asynchronous call so the callbacks do not call
     * requireActivity later; both callbacks close the loader before showing a toast.
     */
    private fun downloadFile(){
        val act = requireActivity()
        commonclass!!.loaderViewdd(act)
        val rapis= Commonclass().streaming()!!
        // The request carries the stored login id and token plus trans_id and trans_type; any of
        // them missing throws on !! before the call is sent.
        val call: Call<ResponseBody> =rapis.downloadFile(UserData(sharedPref!!.getID("loginId")!!,sharedPref!!.getToken("token")!!,trans_id!!,trans_type!!))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
               commonclass!!.clossDialogue(act)
               // The && short-circuits, so the file is written only for successful responses;
               // body()!! throws if a successful response has no body.
               if (response.isSuccessful && writeResponseBodyToDisk(response.body()!!)){
                   Toast.makeText(act, "Download Completed", Toast.LENGTH_LONG).show()

               } else {
                   Toast.makeText(act, "Download failed", Toast.LENGTH_LONG).show()
               }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                commonclass!!.clossDialogue(act)
                Toast.makeText(act, "Download failed", Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * Runs inside onResponse, so the copy happens on the callback thread, which Retrofit makes the
     * main thread on Android. It returns true only when every byte has been written and flushed.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        return try {
            // A type of "Withdraw", id "T1" and time 1700000000000 give
            // Exchange_Withdraw_T1_1700000000000.pdf in Downloads; the millisecond stamp stops
            // repeat downloads of one receipt from overwriting each other.
            val futureStudioIconFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator.toString() + "Exchange_" + trans_type!! + "_" + trans_id!! +"_" + System.currentTimeMillis() + ".pdf")
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                body.contentLength()
                inputStream = body.byteStream()
                outputStream = FileOutputStream(futureStudioIconFile)
                // Copies in 4096-byte chunks and writes only the count read each time; read
                // returns -1 at end of stream.
                while (true) {
                    val read: Int = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                true
            } catch (e: IOException) {
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            false
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog's window exists by the time the view is created, so the enter and exit
        // animation can be set here.
        dialog!!.window!!.attributes.windowAnimations =
            R.style.BottomSheetDialogAnimation
    }
    /**
     * super.onCreateDialog builds the dialog with this theme.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

}
