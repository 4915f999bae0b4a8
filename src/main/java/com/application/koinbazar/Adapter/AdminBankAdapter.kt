/*
 * Binds bank entries to grid cards and keeps a single selection. selectedPosition starts at
 * NO_POSITION. A tap moves it, rebinds the old and new cards so only one shows the accent
 * background, and then reports the new index through getPosition.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.model.AdminBankModel
import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * The exchange's bank accounts as a grid of cards (logo and bank name). Tapping a card marks it as
 * chosen and reports its position, so the screen can show that account's details.
 */
class AdminBankAdapter(val bankList: ArrayList<AdminBankModel>, var context: Context, var listener: getPosition) :
    RecyclerView.Adapter<AdminBankAdapter.ViewHolder>() {

    /**
     * Index of the chosen card; NO_POSITION means none is chosen yet, so every card starts grey.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bank_logo: ImageView = itemView.findViewById(R.id.admin_bank_logo)
        var bank_name: TextView = itemView.findViewById(R.id.admin_bank_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.admin_bank_row, parent, false))
    }

    override fun getItemCount(): Int {
        return bankList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bank = bankList[position]
        holder.bank_name.text = bank.bank_name
        if (bank.bank_logo.isNotEmpty()) {
            Glide.with(context).load(bank.bank_logo).into(holder.bank_logo)
        }
        // Selection and background are set on every bind because rows are recycled. For example,
        // tapping card 2 after card 0 rebinds 0 as grey and 2 as accent.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setBackgroundColor(
            context.resources.getColor(if (position == selectedPosition) R.color.colorAccent else R.color.grey)
        )
        holder.itemView.setOnClickListener {
            val previous = selectedPosition
            // adapterPosition is read when the tap happens, not taken from the bound position,
            // which may have shifted since binding.
            selectedPosition = holder.adapterPosition
            // The earlier card is rebound only if one was chosen, so that it drops its accent.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            listener.getClickPosition(selectedPosition)
        }
    }

    /** Told which bank card was tapped. */
    interface getPosition {
        fun getClickPosition(position: Int)
    }
}
