package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.model.PaymentType
import com.application.koinbazar.ui.DepositFiat_Activity

import java.util.ArrayList

/**
 * The payment types of an INR deposit as a horizontal row of chips. The chip of the type chosen in
 * the deposit screen's spinner is highlighted (spinner index i is paymentTypeList[i - 1]; the
 * screen calls notifyDataSetChanged when it changes). Tapping a chip reports its position.
 */
class PaymentTypeAdapter(val typeList: ArrayList<PaymentType>, var context: Context, var listener: getPaymentPosition) :
    RecyclerView.Adapter<PaymentTypeAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var type_name: TextView = itemView.findViewById(R.id.payment_type_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payment_type_row, parent, false))
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = typeList[position]
        holder.type_name.text = type.type_name
        val chosen = (context as? DepositFiat_Activity)?.selected_pay_position?.toIntOrNull()?.minus(1) == position
        holder.type_name.setTextColor(context.resources.getColor(if (chosen) R.color.colorAccent else R.color.black))
        holder.itemView.isSelected = chosen
        holder.itemView.setOnClickListener {
            listener.getPayClickPosition(holder.adapterPosition)
        }
    }

    /** Told which payment type was tapped. */
    interface getPaymentPosition {
        fun getPayClickPosition(position: Int)
    }
}
