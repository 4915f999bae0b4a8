/*
 * Renders each LendModel in earnlist as a row showing its icon, name, balance and colour-coded
 * percentage, and opens a details screen when a row is tapped. Binding reads the model at the
 * row's position. The click handler copies that model's fields into a Bundle for
 * EarnLendDetailsFragment, which replaces the activity's content view and is pushed on the back
 * stack under "earnings". The click path casts context to FragmentActivity and then to
 * HomeActivity, so the adapter needs that activity as its context.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.LendModel
import com.application.koinbazar.ui.EarnFragment
import com.application.koinbazar.ui.EarnLendDetailsFragment
import com.application.koinbazar.ui.HomeActivity
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.util.Locale

class Earn_Adapter(val earnlist : ArrayList<LendModel>,var context: Context, var earnFragment: EarnFragment):RecyclerView.Adapter<Earn_Adapter.ViewHolder>() {
    var sharedPref: SharedPreference? = null
    var commonclass : Commonclass? = null


    class ViewHolder (itemView: View):RecyclerView.ViewHolder(itemView){
        var eran_coin_img = itemView.findViewById<ImageView>(R.id.eran_coin_img)
        var earn_lend_name = itemView.findViewById<TextView>(R.id.earn_lend_name)
        var earn_est = itemView.findViewById<TextView>(R.id.earn_est)
        var earn_lend_amount = itemView.findViewById<TextView>(R.id.earn_lend_amount)
        var earn_per = itemView.findViewById<TextView>(R.id.earn_per)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Earn_Adapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.earn_list_item,parent,false)
        sharedPref = SharedPreference(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Earn_Adapter.ViewHolder, position: Int) {
        // A fresh Commonclass is created on every bind, so the non-null assertion on commonclass
        // below always succeeds.
        commonclass = Commonclass()

        val earn = earnlist[position]

        Glide.with(context).load(earn.icon).circleCrop().into(holder.eran_coin_img)
        holder.earn_lend_name.setText(earn.crypto_name)
        // BigDecimal parses the string balance, and toPlainString avoids exponent notation, so
        // "1E-8" is shown as "0.00000001". A non-numeric balance makes the constructor throw.
        holder.earn_lend_amount.setText(" "+BigDecimal(earn.balance).toPlainString())

        // This is a string comparison, so only the exact text "0" hides the amount, while "0.00"
        // stays visible.
        if(earn.balance == "0"){
            holder.earn_lend_amount.visibility = View.GONE
        }else{
            holder.earn_lend_amount.visibility = View.VISIBLE
        }
        holder.earn_per.setText("${commonclass!!.trimDecimals(earn.percentage,2, Locale.ENGLISH)}"+"%")

        // Zero counts as non-negative and gets the green colour; only values below zero turn red.
        if(earn.percentage >= 0){
            holder.earn_per.setTextColor(context.resources.getColor(R.color.earn_green_text))
        }else{
            holder.earn_per.setTextColor(context.resources.getColor(R.color.new_trend_inr_red_txt_col))
        }

        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                try {

                    // The scale-down animation plays on the tapped row while the fragment
                    // transaction below swaps the screen.
                    val animation = AnimationUtils.loadAnimation(context, R.anim.slow_scale_down)
                    holder.itemView .startAnimation(animation);

                    // The tapped model's identifiers, balance, terms URL and price length travel
                    // to the details fragment under these keys.
                    val bundle = Bundle()
                    bundle.putString("earning_id",earn.earn_id)
                    bundle.putString("crypto_id",earn.cry_id)
                    bundle.putString("balance_amount",earn.balance)
                    bundle.putString("terms_condition_url",earn.terms_condition_url)
                    bundle.putString("price_length",earn.price_length)

                    val fragment: Fragment = EarnLendDetailsFragment()
                    fragment.setArguments(bundle)
                    (context as FragmentActivity).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left, R.anim.enter_left_to_right, R.anim.exit_left_to_right).replace(android.R.id.content, fragment).addToBackStack("earnings").commit()
                    (context as HomeActivity).setOnBack_(true)

                }catch (e:Exception){

                }
            }
        })
    }

    /**
     * The row count reads earnlist directly, so any change to that list must be followed by a
     * notify call to keep the rows in step.
     */
    override fun getItemCount(): Int {
        return earnlist.size
    }
}
