/*
 * Shows network names as tappable cards in a RecyclerView. A tap stores the card's name in a
 * companion field shared by every instance of the adapter, then passes the row position and the
 * tapped card to the getPosition callback given by the caller.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.NetworkModel

class NetworkAdapter( val list: ArrayList<NetworkModel>,
                      var positiondata: getPosition,
                      var context: Context ) : RecyclerView.Adapter<NetworkAdapter.ViewHolder>()  {

    companion object {
        /**
         * Null until the first tap. It then keeps the last tapped name across all instances of the
         * adapter, even after the list is rebuilt.
         */
        var selected_network_type:String?=null;
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var choose_network= itemView.findViewById<TextView>(R.id.net_txt)
        var card_view= itemView.findViewById<CardView>(R.id.net_card)

    }

    var commonclass: Commonclass?=null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.netwok_item, parent, false)
        commonclass= Commonclass()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info:NetworkModel= list[position]
        holder.choose_network.text= info.choose_network

        // remembers the chosen network and reports the click to the listener
        holder.card_view.setOnClickListener {
            selected_network_type = info.choose_network
            // The position passed here is the one bound to this holder when the listener was set.
            positiondata.getClickPosition(position, holder.card_view)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Callback that the owning screen implements to react to a card tap.
     */
    interface getPosition {
        fun getClickPosition(position: Int,view: View)
    }

}
