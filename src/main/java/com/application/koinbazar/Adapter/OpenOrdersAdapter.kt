/*
 * Shows a list of open-order records as rows of the myorderlist layout, one row per
 * AllOpenordersModel. onCreateViewHolder inflates a row and copies price_length and amount_length
 * from MarketTradeHomeFragment's shared values. onBindViewHolder splits the order's pair, then
 * fills in amount, price, total, status, stop price, fee and TDS, hiding the optional fields when
 * their value is empty or "0". Tapping the status label sends the order's details to the
 * My_open_order_fragment given at construction. notify and notifyLatest replace the backing list
 * and redraw every row.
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
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.My_open_order_fragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment
import java.text.DecimalFormat

/**
 * pairlist backs every row and is swapped by notify or notifyLatest; tradeMyordersFragment
 * receives the cancel requests made from rows.
 */
class OpenOrdersAdapter(var pairlist: ArrayList<AllOpenordersModel>,
                        var context: Context, var tradeMyordersFragment : My_open_order_fragment,)
    : RecyclerView.Adapter<OpenOrdersAdapter.ViewHolder>() {

    var commonclass: Commonclass? = null
    var from_name: String? = null
    var to_name: String? = null
    var amount_length: String? = null
    var price_length: String? = null
    var sharedPref: SharedPreference? = null
    var openorder: TradeMyordersFragment? = null
    var sharedPreference: SharedPreference? = null
    var amount_totalprecision: DecimalFormat? = null
    var priz_totalprecision: DecimalFormat? = null
    var feevalue: String? = null


    /**
     * Looks up each child view once per inflated row, so binding a recycled row only sets text,
     * tint and visibility.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


         var time: TextView = itemView.findViewById(R.id.time)
         var cancel: TextView = itemView.findViewById(R.id.cancel)
        var ordertype: TextView = itemView.findViewById(R.id.ordertype)
        var mainbalamount: TextView = itemView.findViewById(R.id.mainbalamount)
        var peramount: TextView = itemView.findViewById(R.id.peramount)
        var price: TextView = itemView.findViewById(R.id.price)
        var total: TextView = itemView.findViewById(R.id.total)
        var frompairname: TextView = itemView.findViewById(R.id.frompairname)
        var topairname: TextView = itemView.findViewById(R.id.topairname)
        var stoppricetittle: TextView = itemView.findViewById(R.id.stoppricetittle)
        var stopricevalue: TextView = itemView.findViewById(R.id.stopricevalue)
        var fee: TextView = itemView.findViewById(R.id.feez)
        var feez_title: TextView = itemView.findViewById(R.id.feez_title)
        var pairs:TextView = itemView.findViewById(R.id.pairs)
        var tds_title: TextView = itemView.findViewById(R.id.tds_titlee)
        var tds_fee: TextView = itemView.findViewById(R.id.tds_feee)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.myorderlist, parent, false)
        // These adapter-wide values are refreshed each time a row is created, so every bind sees
        // whatever the latest holder creation read.
        sharedPref = SharedPreference(context)
        price_length = MarketTradeHomeFragment.price_length
        amount_length= MarketTradeHomeFragment.amount_length

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        commonclass = Commonclass()
        var model = pairlist[position]


        // pairs has the form "FROM/TO"
        var ss = model.pairs.split("/");
        // pairs must contain "/": "BTC/INR" gives from_name "BTC" and to_name "INR", while a value
        // with no slash makes ss[1] throw.
        from_name = ss[0]
        to_name = ss[1]

        sharedPreference = SharedPreference(context)
        openorder = TradeMyordersFragment()

        holder.itemView.setOnClickListener {

        }

        // When tds_fee is empty the text is left from the previously bound row, but the next check
        // hides that field anyway.
        if (model.tds_fee.length > 0) {
            holder.tds_fee.text = model.tds_fee
        }

        // Visibility is set in both branches because a recycled row keeps the visibility of the
        // order it showed before.
        if (model.tds_fee == "0" || model.tds_fee == "") {

            holder.tds_fee.visibility = View.GONE
            holder.tds_title.visibility = View.GONE

        } else {
            holder.tds_fee.visibility = View.VISIBLE
            holder.tds_title.visibility = View.VISIBLE

        }


        // A remaining amount of "0" falls back to the full amount, so remainingAmount "0" with
        // amount "2.5" shows 2.5.
        if(model.remainingAmount == "0"){
            holder.mainbalamount.setText(model.amount)

        }
        else{
            holder.mainbalamount.setText(model.remainingAmount)
        }


        if(price_length.equals("0")){
            holder.price.setText(model.price)
            holder.total.setText(model.total)
        }
        else{
            holder.price.setText(model.price)
            holder.total.setText(model.total)
        }


// A CLOSED order is relabelled COMPLETED with the buttonbackground tint, and any other status is
// shown as it is with the rose tint.
if(model.status == "CLOSED"){
    holder.cancel.setText("COMPLETED")
    holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.buttonbackground)

}
else{

    holder.cancel.setText(model.status)
    holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.rose)
}

        // An empty stop price hides the title and value. The string "null" only clears the value
        // text and leaves visibility as the recycled row had it. Any other value makes both
        // visible.
        if(model.stopprice== ""){
            holder.stoppricetittle.visibility = View.GONE
            holder.stopricevalue.visibility = View.GONE
        }
        else{
            if(model.stopprice == "null"){
                holder.stopricevalue.text = ""

            }
            else{
                holder.stoppricetittle.visibility = View.VISIBLE
                holder.stopricevalue.visibility = View.VISIBLE

                if(MarketTradeHomeFragment.toPrice.equals("INR")){

                    if(MarketTradeHomeFragment.fromPrice.equals("SAITAMA")){
                        holder.stopricevalue.text = model.stopprice
                    }
                    else{
                        holder.stopricevalue.text = model.stopprice
                    }
                }
                else{
                    holder.stopricevalue.text = model.stopprice
                }

            }

        }


        // Fees follow the same rules as the stop price, with "0" also hidden. feevalue is a single
        // adapter field, overwritten on every bind before it is copied into the row.
        if(model.fees == "" || model.fees == "0"){
            holder.fee.visibility = View.GONE
            holder.feez_title.visibility = View.GONE
        }
        else{

            if(model.fees == "null"){
                holder.fee.text = ""

            }
            else{
                if(MarketTradeHomeFragment.toPrice.equals("INR")){

                    if(model.ordertype.equals("Buy")) {
                        feevalue = model.fees
                    }

                    else {
                        feevalue = model.fees
                    }
                }
                else{
                    feevalue = model.fees
                }
                holder.fee.visibility = View.VISIBLE
                holder.feez_title.visibility = View.VISIBLE
                holder.fee.text = feevalue
            }

        }



        var ordertype = model.ordertype
        var pairs = model.pairs

        holder.pairs.text = model.pairs
        holder.time.text = commonclass!!.changeProOrdersTime(model.time)

        // The click does something only when the label reads exactly "Cancel", which happens only
        // if model.status is "Cancel". The pair halves are passed to-currency first, then
        // from-currency.
        holder.cancel.setOnClickListener {
            if(holder.cancel.text.toString() == "Cancel"){
                tradeMyordersFragment.cacelTrade(model.id,
                    ordertype,
                    pairs,
                    ss[1],
                    ss[0])
            }

        }


        // Only the exact value "buy" gives the Buy label in buttonbackground. Any other value,
        // including "Buy", is shown as Sell in rose.
        if (model.ordertype == "buy") {

            holder.ordertype.text = "Buy"
            holder.ordertype.setTextColor(ContextCompat.getColor(context,R.color.buttonbackground))
        } else {
            holder.ordertype.text = "Sell"
            holder.ordertype.setTextColor(ContextCompat.getColor(context,R.color.rose))
        }

    }

    /**
     * Keeps a reference to the given list rather than a copy, then rebinds every row.
     */
    fun notify(list: ArrayList<AllOpenordersModel>) {
        pairlist = list
        notifyDataSetChanged()
    }

    fun notifyLatest(list: ArrayList<AllOpenordersModel>) {
        pairlist = list
        // Rebinds every row after the list is replaced, whatever its size.
        notifyDataSetChanged()
    }

    /**
     * The count is read from the current pairlist, so it changes as soon as notify or notifyLatest
     * swaps the list.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }



    }
