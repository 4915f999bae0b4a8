package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.ui.MarketFragment
import com.application.koinbazar.ui.QrScanActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_withdraw_bottom.view.*
import java.util.ArrayList

class WithdrawBottomFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mview =inflater.inflate(R.layout.fragment_withdraw_bottom, container, false)
        sharedPref=SharedPreference(requireContext())
        commonclass= Commonclass()
        // TDS is not requested by default for users whose stored country is India and is requested
        // for everyone else. The tds_check listener overrides this value.
        tds_api_request = if(sharedPref!!.getuserinfo("u_country")=="India"){
            "off"
        }else{
            "on"
        }
        Activity()
        myClipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        try {
            // If any link in this chain is null, clone_market_model_item stays null.
            clone_market_model_item = MarketFragment.getInstance()!!.instance!!.market_model_item!!

        }catch (e:Exception){

        }

        getIntentData()
        getAmountLength()
        gettingvalue()
        loadNetworks()
        calculateTotal(mview!!)
        // withdrawaddress is read only after the calls above, so any value they assign is what
        // pre-fills the field.
        mview!!.findViewById<EditText>(R.id.addresstext).setText(withdrawaddress)
        if (sharedPref!!.getuserinfo("u_main_securityType").equals("Email")){
            mview!!.findViewById<TextView>(R.id.withdraw_otp).visibility = View.VISIBLE
            mview!!.findViewById<EditText>(R.id.otp).setHint(resources.getString(R.string.enter_otp))
        }else{
            mview!!.findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
            mview!!.findViewById<EditText>(R.id.otp).setHint(resources.getString(R.string.enter_2fa))
            // With a non-Email security type the code comes from an authenticator, so nothing has
            // to be sent first. Setting clicktag to 1 here skips the "send code first" check on
            // submit.
            clicktag = 1
        }

        mview!!.withdrawclose.setOnClickListener {
            dismiss()
        }

        mview!!.domain_submit.setOnClickListener {
            if (mview!!.domain_name.text.toString().length==0){
                Toast.makeText(context?.applicationContext,"Enter the "+secondText, Toast.LENGTH_SHORT).show()
            }else{
                nickName()
            }
        }
        mview!!.tfa_paste.setOnClickListener {
            pasteText()
        }

        mview!!.withdraw_back.setOnClickListener {
            this.dismiss()
        }

        mview!!.withdrawall.setOnClickListener {
            // Fills in the balance string exactly as stored, so it passes the balance check only
            // if it also falls within the min and max.
            mview!!.withdrawcryptoamount.setText(total)
        }
        mview!!.tds_note_imj.setOnClickListener {
            if (mview!!.tds_note_card.visibility==View.VISIBLE) {
                mview!!.tds_note_card.visibility = View.GONE
            }else{
                mview!!.tds_note_card.visibility = View.VISIBLE
            }
        }
        // The switch can only stay on once a real network is picked. "Select Network" is the
        // spinner's placeholder entry.
        mview!!.fio_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!mview!!.network_type_spin.selectedItem.equals("Select Network")){
                if (mview!!.fio_switch.isChecked){
                    mview!!.fio_mail_lay.visibility=View.VISIBLE
                    fio_status_text = "on"
                }else{
                    // Turning FIO off clears both the address and the handle, so a handle-resolved
                    // address is not kept by mistake.
                    mview!!.fio_mail_lay.visibility=View.GONE
                    mview!!.addresstext.setText("")
                    mview!!.fio_mail_txt.setText("")
                    fio_status_text = "off"
                }
            } else{
                mview!!.fio_switch.isChecked = false
                mview!!.fio_mail_lay.visibility=View.GONE
                Toast.makeText(context?.applicationContext, "Kindly choose the Network", Toast.LENGTH_LONG).show()
            }}
        mview!!.withdrawcrypto.setOnClickListener {
            try {
                mview!!.withdrawcrypto.startAnimation(AnimationUtils.loadAnimation(context,R.anim.scale_down))
                // The checks run in this order, and only the first failing one is shown: FIO
                // handle, network, address, empty amount, minimum, maximum, balance, code
                // requested, code present, code length of at least 6.
                if (mview!!.fio_switch.isChecked){
                    if (mview!!.fio_mail_txt.text.toString().length == 0){
                        Toast.makeText(context?.applicationContext,"FIO Crypto Handle field should not be empty", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                }
                if (mview!!.network_type_spin.selectedItem.equals("Select Network")){
                    Toast.makeText(context?.applicationContext,"Kindly choose the Network", Toast.LENGTH_LONG).show()
}
                else if(mview!!.addresstext.text.toString().length==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.addr_empty), Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().length==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.withdrawamountnot_empty), Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()<minwithdraw!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.minalertwithdraw)+" "+minwithdraw, Toast.LENGTH_LONG).show()
                }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()>maxwithdraw!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.maxalertwithdraw)+" "+maxwithdraw, Toast.LENGTH_LONG).show()
                }
                else if(mview!!.withdrawcryptoamount.text.toString().toDouble() > total!!.toDouble()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enoughbal), Toast.LENGTH_LONG).show()
                }else if(clicktag==0){
                    Toast.makeText(context?.applicationContext,getString(R.string.click_sendotp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.isNullOrEmpty()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_otp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.length<6){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_validotp), Toast.LENGTH_LONG).show()
                }else if(requireView().findViewById<EditText>(R.id.otp).text.isNullOrEmpty()){
                    Toast.makeText(context?.applicationContext,getString(R.string.enter_otp), Toast.LENGTH_LONG).show()
                }
                else if(coin_symbol == "XRP"){
                    if(requireView().findViewById<EditText>(R.id.edtag).text.isNullOrEmpty()){
                        if(xrpTagConfim != "1"){
                            // xrp popup
                            xrpPopup()
                        }else{
                            Withdraw_Crypto_Api(mview!!)
                        }
                    }else{
                        Withdraw_Crypto_Api(mview!!)
                    }
                }else{
                    Withdraw_Crypto_Api(mview!!)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        mview!!.withdraw_otp.setOnClickListener{
            // The address check runs for any non-empty address, even when a later amount check
            // stops the code from being sent.
            if (mview!!.addresstext.text.toString().length!=0) {

                Address_Check_Api()
            }
            if(mview!!.addresstext.text.toString().length==0){
                Toast.makeText(context?.applicationContext,getString(R.string.addr_empty), Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().length==0){
                Toast.makeText(context?.applicationContext,getString(R.string.withdrawamountnot_empty), Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()<minwithdraw!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.minalertwithdraw)+" "+minwithdraw, Toast.LENGTH_LONG).show()
            }else if(mview!!.withdrawcryptoamount.text.toString().toDouble()>maxwithdraw!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.maxalertwithdraw)+" "+maxwithdraw, Toast.LENGTH_LONG).show()
            }
            else if(mview!!.withdrawcryptoamount.text.toString().toDouble() > total!!.toDouble()){
                Toast.makeText(context?.applicationContext,getString(R.string.enoughbal), Toast.LENGTH_LONG).show()
            }else {
                // clicktag becomes 1 only after every amount check passes, which unlocks the
                // submit path for Email users.
                WithdrawOtpCountdown(this@WithdrawBottomFragment).start()
                clicktag = 1
                sendCode()
            }
        }

        // A resend skips the address and amount checks, so it relies on the first send having
        // passed them.
        mview!!.withdraw_resendotp.setOnClickListener{
            ResendOtpCountdown(this@WithdrawBottomFragment).start()
            sendCode()
        }


        // The address is checked when the field loses focus, and only if it is non-empty.
        mview!!.addresstext.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){

                }else{
                    if (mview!!.addresstext.text.toString().length != 0){
                        Address_Check_Api()
                    }
                }
            }

        })
        // The FIO handle is checked when the field loses focus, and only if it is non-empty.
        mview!!.fio_mail_txt.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){

                }else{
                    if (mview!!.fio_mail_txt.text.toString().length != 0){
                        Fio_Check_Api()
                    }
                }
            }

        })

        mview!!.qrcode.setOnClickListener {
            if (askForPermissions(requireActivity())) {
                // REQUESTCODE tags this launch so the scan result can be told apart from other
                // activity results.
                startActivityForResult(Intent(context, QrScanActivity::class.java), REQUESTCODE)
            }
        }


        // After this listener runs, tds_checkbox_status and tds_api_request always hold opposite
        // values. A checked box means TDS is requested and the percentage row is hidden.
        mview!!.tds_check.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                mview!!.tds_percentage_lay.visibility = View.GONE
                tds_checkbox_status = "off"
                tds_api_request = "on"
                withdrawCalculation()
            }
            else
            {
                mview!!.tds_percentage_lay.visibility = View.VISIBLE
                tds_checkbox_status = "on"
                tds_api_request = "off"
                withdrawCalculation()
            }
        }
        return mview
    }

    private var sharedPref: SharedPreference?=null
    private  var mview:View?=null
    private var commonclass: Commonclass?=null
    private var coin_symbol:String?=null
    private var minwithdraw:String?=null
    private var maxwithdraw:String?=null
    /**
     * 0 means no code has been requested yet, and 1 means submit may proceed to the code checks.
     */
    private var clicktag:Int=0
    private var total:String?=null
    private var withdrawaddress="";
    private var fio_status_text: String?=null
    private var xrpTagConfim:String?=null
    private var myClipboard:ClipboardManager?=null
    private var tds_checkbox_status = "on"
    private var tds_api_request = "off"
    private var secondText = ""
    private var clone_market_model_item: ArrayList<MarketModelItem>?=null

    private val REQUESTCODE = 234

}
