/*
 * Shows recent trades as rows of time, price and volume, with an arrow and a price colour chosen
 * by each trade's direction. Formatting depends on shared values read from
 * MarketTradeHomeFragment: price_length and amount_length give the decimal places, and
 * compress_volume switches large volumes to a compact form. These values must be set before the
 * list is bound, since the lengths are unwrapped with !!. Commonclass does the time conversion and
 * the number formatting.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.MarketTradepairsModel
import com.application.koinbazar.ui.MarketTradeHomeFragment

import java.text.ParseException
import java.util.ArrayList
import java.util.Locale

class MarketTradeAdapter(val pairlist: ArrayList<MarketTradepairsModel>, var context: Context) : RecyclerView.Adapter<MarketTradeAdapter.ViewHolder>() {
    var commonclass: Commonclass?=null
    var lastResult: Boolean =false

    /**
     * Looks up the row's three labels, the arrow image and the background layout once per inflated
     * view, so binding only sets values.
     */
    class ViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        var getTime:TextView
        var getPrice:TextView
        var getVolume:TextView
        var arrows:ImageView
        var root:LinearLayout
        init {
            getTime=itemView.findViewById(R.id.getTime) as TextView
            getPrice=itemView.findViewById(R.id.getPrice) as TextView
            getVolume=itemView.findViewById(R.id.getVolume) as TextView
            arrows=itemView.findViewById(R.id.arrows) as ImageView
            root=itemView.findViewById(R.id.tittleLayout) as LinearLayout
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tradepair_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       val model=pairlist[position]
        commonclass=Commonclass()
        // On ParseException the time text is cleared.
        try {
            // Show only the time part that follows the first space
            val date= commonclass!!.changeHistryTime(model.time)
            // indexOf returns -1 when there is no space, so the +1 starts the substring at 0 and
            // keeps the whole string; the next line then needs at least eight characters, e.g. "x
            // 12:34:56.5" gives "12:34:56".
            val parts=date.substring(date.indexOf(' ') + 1)
            val time=parts.substring(0,8)

            holder.getTime.setText(time)

        } catch (e: ParseException) {
            holder.getTime.setText("")
        }

        // Only when compress_volume is "1" are volumes above 999 passed to compressDigits; e.g.
        // 999 is trimmed to amount_length decimals while 1000 is compressed. Prices are trimmed to
        // price_length decimals in both branches, with Locale.ENGLISH passed in.
        if (MarketTradeHomeFragment.compress_volume.equals("1")){
            holder.getPrice.setText(commonclass!!.trimDecimals(model.price.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
            if (model.volume.toDouble()<=999) {
                holder.getVolume.setText(commonclass!!.trimDecimals(model.volume.toDouble(),MarketTradeHomeFragment.amount_length!!.toInt(), Locale.ENGLISH))
            }else {
                holder.getVolume.setText(commonclass!!.compressDigits(model.volume.toDouble()))

            }
        }else {
            holder.getPrice.setText(commonclass!!.trimDecimals(model.price.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
            holder.getVolume.setText(commonclass!!.trimDecimals(model.volume.toDouble(),MarketTradeHomeFragment.amount_length!!.toInt(), Locale.ENGLISH))

        }


          // An arrow value of true gives an up arrow, a green price and black time and volume;
          // false gives a down arrow and a red price. Both branches set the same row background.
          if (model.arrow==true){

              holder.arrows.setBackgroundResource(R.drawable.uparrow)
              holder.getPrice.setTextColor(context.getResources().getColor(R.color.app_green));
              holder.getTime.setTextColor(context.getResources().getColor(R.color.black));
              holder.getVolume.setTextColor(context.getResources().getColor(R.color.black));

              holder.root.setBackgroundResource(R.drawable.textbackground)

          }else{
              holder.arrows.setBackgroundResource(R.drawable.downarrow)
              holder.getPrice.setTextColor(context.getResources().getColor(R.color.app_red));
              holder.root.setBackgroundResource(R.drawable.textbackground)

          }

         model.price



        }

    override fun getItemCount(): Int {
        return pairlist.size
    }



}
