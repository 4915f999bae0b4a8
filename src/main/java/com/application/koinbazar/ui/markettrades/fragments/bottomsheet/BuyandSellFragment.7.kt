package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BuyandSellFragment : BottomSheetDialogFragment() {
    var sharedPref: SharedPreference? = null

    var mview: View? = null

    /**
     * Each status set to "0" marks that order type as unavailable. Set these before
     * loadSpinnerData runs. A null status compares unequal to "0".
     */
    var marketStatus: String? = null
    var limitStatus: String? = null
    var stoplimitStatus: String? = null

    private var tradetypeslist = arrayListOf<String>()

    /**
     * Fills the order-type spinner and switches the price, stop-price and amount sections to match
     * the chosen type. Any exception, including mview still being null, is swallowed, and the
     * spinner keeps whatever state it had reached.
     */
    fun loadSpinnerData() {
        try {

            // The spinner is filled from tradetypeslist; the arrays read here are not used.
            var tradetypes = resources.getStringArray(R.array.Tradetypes)

            // String?.equals returns false on a null receiver, so an unset status falls through to
            // the full list.
            if (marketStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithouMarket)
            } else if (limitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutLimit)
            } else if (stoplimitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutStoplimit)
            } else if (limitStatus.equals("0") && stoplimitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutAllLimits)
            } else {
                tradetypes = resources.getStringArray(R.array.Tradetypes)
            }

            val adapter =
                ArrayAdapter(requireActivity(), R.layout.spinner_text, R.id.tv_spinner, tradetypeslist)


            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            mview!!.findViewById<Spinner>(R.id.tradetypespinner).adapter = adapter

            // Limit is preselected only when the list offers it; otherwise the spinner stays on
            // its first entry.
            if (tradetypeslist.contains("Limit")) {
                val spinnerPosition = adapter.getPosition("Limit")
                mview!!.findViewById<Spinner>(R.id.tradetypespinner).setSelection(spinnerPosition)
            }


            mview!!.findViewById<Spinner>(R.id.tradetypespinner).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // This holds the item's label, not its index. The checks below compare exact,
                    // case-sensitive labels, so any other label changes nothing on screen.
                    selectedposition = parent.getItemAtPosition(position).toString()

                    if (selectedposition.equals("Limit")) {
                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.stopalert).visibility = View.GONE


                        // The stored type keys are lower-case and have no space, unlike the
                        // labels.
                        setSelectedType("limit")

                        // The flag is set only by choosing Stop Limit or Market. A Limit selection
                        // before either of those keeps any amount already typed. After switching
                        // from another type, amount and total are cleared.
                        if (boolean) {
                            requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                            requireView().findViewById<EditText>(R.id.total_edit).setText("")
                            requireView().findViewById<TextView>(R.id.amountalert).visibility =
                                View.GONE
                        }


                        // Resetting all four percentage shortcuts leaves none of them shown as
                        // picked after a type change.
                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))

                    } else if (selectedposition.equals("Stop Limit")) {

                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.VISIBLE


                        // Stop Limit starts with the price field filled from lastPriceindecimal,
                        // while amount and total start empty.
                        requireView().findViewById<EditText>(R.id.price_edit)
                            .setText(lastPriceindecimal)

                        requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                        requireView().findViewById<EditText>(R.id.total_edit).setText("")

                        boolean = true
                        requireView().findViewById<TextView>(R.id.amountalert).visibility =
                            View.GONE


                        setSelectedType("stoplimit")

                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                    } else if (selectedposition.equals("Market")) {

                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.GONE

                        // Market hides the price input, so its alert is hidden too, and no stale
                        // price error stays on screen.
                        requireView().findViewById<TextView>(R.id.stopalert).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.pricealert).visibility =
                            View.GONE

                        requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                        requireView().findViewById<EditText>(R.id.total_edit).setText("")

                        boolean = true
                        requireView().findViewById<TextView>(R.id.amountalert).visibility =
                            View.GONE



                        setSelectedType("market")

                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }


        } catch (e: Exception) {

        }
    }


    /**
     * Shows a title and message read from stored user info in a dialog that cannot be cancelled.
     * sharedPref must be assigned before this is called. Any exception is swallowed.
     */
    fun trade_alert_popup() {
        try {
            var tradealertpopup = Dialog(requireActivity())
            tradealertpopup?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // With cancelling off, back and outside taps do nothing, so the OK button is the only
            // way to close it.
            tradealertpopup?.setCancelable(false)
            tradealertpopup.setContentView(R.layout.trade_alert)
            tradealertpopup.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Runs after setContentView, when the window exists. It stretches the dialog to full
            // width and lets its height follow the content.
            tradealertpopup.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tradealertpopup?.show()
            // The views exist once setContentView has run, so looking them up after show() still
            // finds them.
            var alertintitle =
                tradealertpopup.findViewById<TextView>(R.id.trade_alert_title)
            var alertincontent =
                tradealertpopup.findViewById<TextView>(R.id.trade_alert_content)
            alertintitle.text = sharedPref!!.getuserinfo("u_trade_notification_title")
            alertincontent.text = sharedPref!!.getuserinfo("u_trade_notification_content")
            tradealertpopup?.findViewById<TextView>(R.id.trade_alert_okbtn)?.setOnClickListener {
                // "0" is written to local_tds_status before the dialog closes.
                sharedPref!!.setuserinfo("local_tds_status", "0")
                tradealertpopup.dismiss()
            }
        } catch (e: Exception) {
        }
    }


}
