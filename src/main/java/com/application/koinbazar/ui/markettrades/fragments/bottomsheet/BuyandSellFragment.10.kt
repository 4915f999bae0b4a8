package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BuyandSellFragment : BottomSheetDialogFragment() {

    private var mview: View?=null
    private var selectedposition:String?=null
    private var commonclass: Commonclass?=null
    private var sharedPref: SharedPreference?=null
    private var formatedbalance:String?=null

    // Checks the order form for the selected order type, then either places the order
    // directly (when "skip" is set) or goes through callJsonData.
    fun validation(){
        if (selectedposition.equals("Limit")){
            // Limit orders have no stop price, so any earlier stop alert is hidden.
            mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.GONE
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.pricealert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            }
            else if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.lastpriceminiumamount),Toast.LENGTH_LONG).show()
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }
            else{
                // The popup does not stop this call. The skip check below still places or forwards
                // the order right after it is shown.
                if(sharedPref!!.getuserinfo("u_tds_status").equals("1")){
                    if(sharedPref!!.getuserinfo("local_tds_status").isNullOrEmpty()){
                        trade_alert_popup()
                    }
                }
                // A null or empty "skip" and any value other than "1" both go through
                // callJsonData. Only "1" places the order directly.
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    // The string argument tells callJsonData the order type: "limit", "stopprice",
                    // "market", or "" for any other selection.
                    callJsonData("limit")

                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){

                        // The buy-or-sell choice rests on the button's exact, case-sensitive label
                        // "BUY". Any other label is handled as a sell.
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                buyData()
                            }else{
                                // The button is enabled again so the user can fix the values and
                                // retry after a refusal.
                                mview!!.findViewById<Button>(R.id.buy).isClickable = true
                                mview!!.findViewById<Button>(R.id.buy).isEnabled = true
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }else{
                            //sellData
                            if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                sellData()
                            }else{
                                mview!!.findViewById<Button>(R.id.buy).isClickable = true
                                mview!!.findViewById<Button>(R.id.buy).isEnabled = true
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }

                    }else{
                        callJsonData("limit")
                    }
                }



            }
        }else if (selectedposition.equals("Stop Limit")){
            // Stop Limit checks the stop price first, then the same price and amount checks as
            // Limit.
            if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.pricealert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            } else if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.stopminiumamount),Toast.LENGTH_LONG).show()
            }
            else if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.lastpriceminiumamount),Toast.LENGTH_LONG).show()
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }else{
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    callJsonData("stopprice")
                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                buyData()
                            }else{
                                commonclass!!.clossDialogue(requireActivity())
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }else{
                            //sellData
                            if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                sellData()
                            }else{
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }
                    }else{
                        callJsonData("stopprice")
                    }
                }

            }
        }else if (selectedposition.equals("Market")){

            // Market orders need only an amount. No price is read.
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            }
            else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }

            else{
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    callJsonData("market")
                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){
                        // Unlike the other order types, a direct market order makes no balance
                        // comparison before buyData or sellData.
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            buyData()
                        }else{
                            //sellData
                            sellData()

                        }

                    }else{
                        callJsonData("market")
                    }
                }



            }
        }
        else{
            // Any other selectedposition, including null, lands here, so no field checks run
            // before callJsonData("") or a direct buy or sell.
            if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                callJsonData("")
            } else {
                if (sharedPref!!.getSwitchData("skip").equals("1")){
                    if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                        //buyData
                        if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                            buyData()
                        }else{
                            commonclass!!.clossDialogue(requireActivity())
                            Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                        }
                    }else{
                        //sellData
                        if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                            sellData()
                        }else{
                            Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                        }
                    }
                }else{
                    callJsonData("")
                }
            }


        }
    }

}
