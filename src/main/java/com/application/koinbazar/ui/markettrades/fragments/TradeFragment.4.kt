package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import java.util.Locale
import kotlin.jvm.internal.Ref

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    private val WRITTEN_PERMISSION_REQUEST_CODE: Int = 1023

    private var toPrice: String? = null
    private var commonclass: Commonclass? = null

    private var mView: View? = null

    /**
     * "Limit" and "Market" are the only values the percentage handlers compare against; anything
     * else is treated like Limit.
     */
    private var selectedposition: String? = "Limit"

    private var firsttime = true

    private var formatedpercen: String? = null

    private var formatedpercentttz: String? = null

    private var formatedpercenzz: String? = null

    private var totalformatedpercen: String? = null

    private var selltotalformatedpercen: String? = null


    private var calculatedpercentage: Double? = null

    private var calculatedamount: Double? = null

    private var selltag = 0
    private val tag = 0

    private var lastprice: String? = null




    private val URL = Commonclass.baseUrl.toString()

    private var price:String? = null
    private var amount_length:String? = null


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    companion object {
        // Fills amount and total with 50% of the balance d; z is true for a buy order.
        private fun onPer50Click(
            fragment: TradeFragment,
            d: Double,
            tradeType: Ref.BooleanRef,
            z: Boolean,
            view: View
        ) {
            // Every view lookup here needs mView, so this must run only after the fragment's view
            // has been created.
            if (fragment.selectedposition!!.equals("Market")) {
                fragment.price = fragment.lastprice
            } else {

                // In Limit mode an empty price field falls back to lastprice and writes it into
                // the field, so the price used here and the one shown match.
                if (fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString().isEmpty()) {
                    fragment.price = fragment.lastprice
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setText(fragment.price)
                    // Moves the cursor to the end of the price just inserted.
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }
            }

            // Share of the balance, e.g. d = 1000 gives 500.0.
            fragment.calculatedpercentage = ((d * 50) / 100)

            // Coin amount a buy share can purchase at the current price, e.g. 500 / 250 = 2.0. A
            // price of "0" yields Infinity, and a non-numeric price throws.
            fragment.calculatedamount =
                fragment.calculatedpercentage!! / (fragment.price!!.toDouble())

            // selltag 0 marks the buy side; the caller reads the result through tradeType.
            if (fragment.selltag.equals(0)) {
                tradeType.element = true
            } else {
                tradeType.element = false
            }

            // z picks the buy layout: the amount is derived from the share, and the share itself
            // becomes the total.
            if (z) {
                // amount_length must hold an integer string, or toInt throws.
                fragment.formatedpercentttz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedamount!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)
                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercentttz)



                // INR totals use fiat formatting; other quote currencies keep up to 8 decimals.
                if (fragment.toPrice.equals("INR")) {
                    fragment.formatedpercen =
                        fragment.commonclass!!.changeFiatFormat(fragment.calculatedpercentage!!)
                } else {
                    fragment.formatedpercen =
                        fragment.commonclass!!.cutDown8(fragment.calculatedpercentage!!)
                }
                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.formatedpercen.toString())
            } else {
                // For a sell, d is taken as a coin balance: the share goes straight into the
                // amount field, and the total is derived from it below.
                fragment.formatedpercenzz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedpercentage!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)

                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercenzz.toString())
                // The sell total is computed from the text just written to amount_editz, not the
                // raw share, so the total always matches the amount the user sees after trimming
                // to amount_length decimals.
                val amounts: String = fragment.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                // In Limit mode price_edit was already filled above, so this re-read gives the
                // same price as before.
                if (fragment.selectedposition!!.equals("Market")) {
                    fragment.price = fragment.lastprice
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }


                // Throws NumberFormatException if price is blank or not numeric, and fails on null
                // if lastprice was never set while in Market mode.
                val amount = amounts.toDouble() * fragment.price!!.toDouble()
                if (fragment.toPrice.equals("INR")) {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown2(amount)

                } else {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown8(amount)

                }

                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.selltotalformatedpercen.toString())
            }


            // Highlights the 50% option and resets the other three, so only one percentage looks
            // selected.
            fragment.mView!!.findViewById<TextView>(R.id.per50).setTextColor(fragment.resources.getColor(R.color.colorPrimary))
            fragment.mView!!.findViewById<TextView>(R.id.per25).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per75).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per100).setTextColor(fragment.resources.getColor(R.color.colortransblack))
        }

        // Fills amount and total with 25% of the balance d; z is true for a buy order.
        private fun onPer25Click(
            fragment: TradeFragment,
            d: Double,
            tradeType: Ref.BooleanRef,
            z: Boolean,
            view: View
        ) {
            if (fragment.selectedposition!!.equals("Market")) {
                fragment.price = fragment.lastprice
            } else {

                if (fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString().isEmpty()) {
                    fragment.price = fragment.lastprice
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setText(fragment.price)
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }
            }

            // Same flow as onPer50Click with a quarter share, e.g. d = 1000 gives 250.0.
            fragment.calculatedpercentage = ((d * 25) / 100)

            fragment.calculatedamount =
                fragment.calculatedpercentage!! / (fragment.price!!.toDouble())

            if (fragment.selltag.equals(0)) {
                tradeType.element = true
            } else {
                tradeType.element = false
            }

            if (z) {
                fragment.formatedpercentttz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedamount!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)
                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercentttz)

                // INR totals are cut to 2 decimals, others to 8.
                if (fragment.toPrice.equals("INR")) {
                    fragment.totalformatedpercen =
                        fragment.commonclass!!.cutDown2(fragment.calculatedpercentage!!)
                } else {
                    fragment.totalformatedpercen =
                        fragment.commonclass!!.cutDown8(fragment.calculatedpercentage!!)
                }
                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.totalformatedpercen.toString())
            } else {
                fragment.formatedpercenzz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedpercentage!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)

                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercenzz.toString())
                val amounts: String = fragment.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                if (fragment.selectedposition!!.equals("Market")) {
                    fragment.price = fragment.lastprice
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }


                val amount = amounts.toDouble() * fragment.price!!.toDouble()
                if (fragment.toPrice.equals("INR")) {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown2(amount)

                } else {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown8(amount)

                }

                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.selltotalformatedpercen.toString())
            }

            fragment.mView!!.findViewById<TextView>(R.id.per25).setTextColor(fragment.resources.getColor(R.color.colorPrimary))
            fragment.mView!!.findViewById<TextView>(R.id.per50).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per75).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per100).setTextColor(fragment.resources.getColor(R.color.colortransblack))


        }
    }
}
