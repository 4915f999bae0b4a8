/*
 * Binds each AllOpenorders item into a homeorders_list row, with amounts, prices, totals and fees
 * passed through plainNumber so that exponent forms show as plain digits. Fee, TDS and stop-price
 * label and value pairs are shown or hidden from their string values. The status chip and the
 * order type are coloured green or red. pairlist is the single source of rows: onBindViewHolder
 * reads it by position, getItemCount reads its size, and notify or notifyLatest swap it and rebind
 * every row.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.ui.complete_order_fragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment

import java.math.BigDecimal

/**
 * pairlist is read by adapter position, so it must not shrink between a notify call and the binds
 * that follow.
 */
class AllCompletedOrdersAdapter(
    var pairlist: ArrayList<AllOpenorders>,
    var context: Context,
    var tradeMyordersFragment: complete_order_fragment
) :
    RecyclerView.Adapter<AllCompletedOrdersAdapter.ViewHolder>() {

    /**
     * Set anew at the start of each bind. The time line relies on that through its non-null
     * assertion.
     */
    var commonclass: Commonclass? = null
    var loader: Commonclass? = null
    var openorder: TradeMyordersFragment? = null
    var sharedPreference: SharedPreference? = null



    /**
     * Passing false to inflate leaves attaching the row to RecyclerView, which adds the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.homeorders_list, parent, false)
        return AllCompletedOrdersAdapter.ViewHolder(inflatedView)
    }

    /**
     * Rows are recycled, so each visibility is set on both paths below. Otherwise a row hidden for
     * one item would stay hidden for the next.
     */
    override fun onBindViewHolder(holder: AllCompletedOrdersAdapter.ViewHolder, position: Int) {
        commonclass = Commonclass()
        val item = pairlist[position]
       sharedPreference = SharedPreference(context)
        openorder= TradeMyordersFragment()

        // A value that does not parse as a decimal is shown as given. toPlainString keeps "1E-8"
        // showing as "0.00000001".
        holder.mainbalamount.text = plainNumber(item.amount)

        // The pair name is shown raw. It also selects the INR branches below.
        holder.pairsvalue.text = item.pairs
        // Numeric fields below go through plainNumber(), so a value that does not parse is shown as
        // given instead of ending the block early.
        try {
            // An empty tds_fee leaves the recycled row's old text in place. The check below hides
            // the pair for "", so that text never shows.
            if(item.tds_fee.length>0){

                if(item.tds_fee.length>0) {
                    holder.tds_fee.text =  plainNumber(item.tds_fee)
                }

            }
            // The test compares strings, not numbers. "0" hides the TDS pair, but "0.00" stays
            // visible and shows "0.00".
            if(item.tds_fee == "0" || item.tds_fee ==""){
                holder.tds_fee.visibility = View.GONE
                holder.tds_titl.visibility = View.GONE
            }else{
                holder.tds_fee.visibility = View.VISIBLE
                holder.tds_titl.visibility = View.VISIBLE
            }
            // Values transfer from here
            if (item.pairs.contains("INR")){
               if (item.pairs.contains("SAITAMA")){
                    holder.total.text =
                        plainNumber(item.total)
                    holder.price.text = plainNumber(item.price)
                }
                else{

                    // INR - All Pairs
                    holder.total.text =
                        plainNumber(item.total)
                    holder.price.text = plainNumber(item.price)
                }

            }
            else {
                // Values transfer from here
                holder.total.text =
                    plainNumber(item.total)
                holder.price.text = plainNumber(item.price)
            }

            // Only the exact status "CLOSED" is relabelled "COMPLETED" in green. Any other status,
            // for example "PARTIAL", is shown as given on red.
            if(item.status=="CLOSED"){
                holder.cancel.text ="COMPLETED"
                holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.app_green)
            }
            else{
                holder.cancel.text =item.status
                holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.app_red)
            }
            // A literal "null" blanks the text and hides the fee pair.
            if(item.fees=="" || item.fees=="0"){
                holder.all_feez.visibility = View.GONE
                holder.fee_titl.visibility = View.GONE
            }else{
                if(item.fees == "null"){
                    holder.all_feez.text =""
                    holder.all_feez.visibility = View.GONE
                    holder.fee_titl.visibility = View.GONE
                }else{
                    holder.all_feez.visibility = View.VISIBLE
                    holder.fee_titl.visibility =  View.VISIBLE
                    // The INR test and the order-type test both end in the same
                    // plainNumber(item.fees) call.
                    if(item.pairs.contains("INR")){

                        if(item.ordertype=="Buy"){
                            if(item.fees.length>0) {

                                holder.all_feez.text = plainNumber(item.fees)
                            }

                        }else{
                            if(item.fees.length>0) {
                               holder.all_feez.text = plainNumber(item.fees)
                            }

                        }
                    }  else{
                        if(item.fees.length>0) {
                           holder.all_feez.text = plainNumber(item.fees)
                        }

                    }
                }
            }

            }
        catch (e: Exception) {
        }
        // Unlike the other numeric fields, the stop price is not passed through plainNumber, so an
        // exponent form shows as given.
        if (item.stopprice=="")
        {
            holder.stoppricetittle.visibility=View.GONE
            holder.stopprice.visibility=View.GONE
        }
        else
        {
            holder.stoppricetittle.visibility=View.VISIBLE
            holder.stopprice.visibility=View.VISIBLE
            holder.stopprice.text=item.stopprice
        }

        item.type
        item.pairs

        // The time text is whatever Commonclass.changeOrdersTime returns for item.time.
        holder.time.setText(commonclass!!.changeOrdersTime(item.time))

        // The tap only disables the chip when its text is exactly "Cancel". The bind above sets
        // the text to "COMPLETED" or the raw status, so this happens only for a status equal to
        // "Cancel".
        holder.cancel.setOnClickListener {

            // Disable the button once a cancel is requested
            if(holder.cancel.text.toString()== "Cancel" ){
                holder.cancel.isEnabled=false

            }
        }

        // The match is case-sensitive. Only "buy" gives green "Buy"; any other value, "Buy"
        // included, gives red "Sell".
        if(item.ordertype=="buy") {

            holder.ordertype.text="Buy"
            holder.ordertype.setTextColor(ContextCompat.getColor(context,R.color.app_green))


        }

        else {

            holder.ordertype.text="Sell"
            holder.ordertype.setTextColor(ContextCompat.getColor(context,R.color.app_red))

        }
    }

    /**
     * The count follows whichever list notify or notifyLatest last assigned.
     */
    override fun getItemCount() = pairlist.size

    /**
     * Each view is looked up once, when a row is inflated, and then reused on every bind of that
     * row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time: TextView = itemView.findViewById(R.id.time)
        var cancel: TextView = itemView.findViewById(R.id.cancel)
        var ordertype: TextView = itemView.findViewById(R.id.ordertype)
        var mainbalamount: TextView = itemView.findViewById(R.id.mainbalamount)
        var peramount: TextView = itemView.findViewById(R.id.peramount)
        var price: TextView = itemView.findViewById(R.id.price)
        var total: TextView = itemView.findViewById(R.id.total)
        var frompairname: TextView =itemView.findViewById(R.id.frompairname)
        var topairname: TextView =itemView.findViewById(R.id.topairname)
        var pairsvalue: TextView =itemView.findViewById(R.id.pairs)
        var stopprice:TextView =itemView.findViewById(R.id.stopprice)
        var all_feez:TextView =itemView.findViewById(R.id.all_feez)
        var fee_titl:TextView =itemView.findViewById(R.id.fee_titl)
        var stoppricetittle:TextView =itemView.findViewById(R.id.stoppricetittle)
        var tds_titl:TextView =itemView.findViewById(R.id.tds_titl)
        var tds_fee:TextView =itemView.findViewById(R.id.tds_fee)


    }

    /**
     * The caller's list becomes the backing list by reference. Later changes the caller makes to
     * it reach the adapter without a notify call.
     */
    public fun notify(list: ArrayList<AllOpenorders>) {
        this.pairlist= list

        notifyDataSetChanged()
    }
    public fun notifyLatest(list: ArrayList<AllOpenorders>) {
        this.pairlist= list

        // The new list may differ in size, so every row is rebound.
        notifyDataSetChanged()
    }




}

/**
 * A number in plain digits, so "1E-8" shows as "0.00000001"; a value that does not parse as a
 * decimal is shown as given. The order adapters use it for amounts, prices, totals and fees.
 */
internal fun plainNumber(value: String?): String = value?.toBigDecimalOrNull()?.toPlainString() ?: value ?: ""
