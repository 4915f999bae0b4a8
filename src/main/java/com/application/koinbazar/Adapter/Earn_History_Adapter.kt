/*
 * Binds a list of ActiveEarns records into earn_active_his_item cards. Amounts, labels, colours
 * and visibilities differ between rows whose type is "active" and all other rows, which get the
 * closed layout. Each bind attaches four click handlers. Exit and auto-renewal clicks go to the
 * getPosition callback with the row's auto_id, the shared auto_status string and an action tag.
 * The two view-earnings links open View_Earnings_Fragment over android.R.id.content, with the
 * record's ids in a Bundle. The supplied Context is cast to FragmentActivity for those
 * transactions, and to HomeActivity in the active case.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.ActiveEarns
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.View_Earnings_Fragment
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.util.Locale

/**
 * Holds the list, callback and context given at construction and reads the list on every bind and
 * click.
 */
class Earn_History_Adapter(_list: ArrayList<ActiveEarns>, click_position: getPosition, context: Context) :
    RecyclerView.Adapter<Earn_History_Adapter.ViewHolder>() {

    val _list: ArrayList<ActiveEarns>
    var click_position: getPosition
    var context: Context
    var commonclass: Commonclass? = null
    /**
     * Last auto-renewal choice, "1" or "0", shared by every row rather than kept per record. It
     * holds "100" until some row's checkbox is clicked, and the exit callback sends whatever value
     * it holds at that moment.
     */
    var auto_status = "100"

    init {
        this._list = _list
        this.click_position = click_position
        this.context = context
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.earn_active_his_item,parent,false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var status: TextView
        var icon: ImageView
        var full_name: TextView
        var coin: TextView
        var fixed_duration: TextView
        var percentage: TextView
        var percentage_details: TextView
        var actual_amount: TextView
        var maturity_amount: TextView
        var start_date: TextView
        var redempt_date: TextView
        var accrued_earn: TextView
        var accrued_cons: ConstraintLayout
        var auto_renewal_check: CheckBox
        var actice_view_earnings: TextView
        var closed_view_earnings: TextView
        var maturity_lable: TextView
        var redempt_lable: TextView
        var exit: TextView
        var ref_no: TextView

        init {
            status = itemView.findViewById(R.id.status)
            icon = itemView.findViewById(R.id.earn_his_coin_icon)
            full_name = itemView.findViewById(R.id.earn_his_coin_ful_name)
            coin = itemView.findViewById(R.id.earn_his_coin)
            fixed_duration = itemView.findViewById(R.id.fixed_duration)
            percentage = itemView.findViewById(R.id.earn_his_percentage)
            percentage_details = itemView.findViewById(R.id.ann_yield)
            actual_amount = itemView.findViewById(R.id.active_value)
            maturity_amount = itemView.findViewById(R.id.maturity_value)
            maturity_lable = itemView.findViewById(R.id.maturity_lable)
            start_date = itemView.findViewById(R.id.start_date)
            redempt_date = itemView.findViewById(R.id.redempt_date)
            accrued_earn = itemView.findViewById(R.id.accrued_earn)
            redempt_lable = itemView.findViewById(R.id.redempt_lable)
            accrued_cons = itemView.findViewById(R.id.accrued_cons)
            auto_renewal_check = itemView.findViewById(R.id.auto_renewal_check)
            actice_view_earnings = itemView.findViewById(R.id.view_earnings_text_active)
            closed_view_earnings = itemView.findViewById(R.id.view_earnings_text_closed)
            exit = itemView.findViewById(R.id.earn_exit)
            ref_no = itemView.findViewById(R.id.earn_ref_no)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var active_am_decimal = ""
        var acc_earn_decimal = ""
        var maturity_decimal = ""
        val earns = _list[holder.position]
        commonclass = Commonclass()
        Glide.with(context).load(earns._icon).circleCrop().into(holder.icon)
        holder.full_name.setText(earns.fullname)
        holder.coin.setText(earns.stack_symbol)
        // A flexible value of "1" shows the term, so fixed_duration "30" gives "Fixed 30 Days";
        // any other value, including null, shows "Flexible".
        if(earns.flexible == "1"){
            holder.fixed_duration.setText("Fixed "+earns.fixed_duration+" Days")
        }else{
            holder.fixed_duration.setText("Flexible")
        }

        // toPlainString keeps exponent notation out of the text, so "1E+1" is shown as "10%". This
        // conversion sits outside the try below, so a non-numeric percentage throws from the
        // BigDecimal constructor here.
        if(earns.percentage!=null) {
            holder.percentage.setText(BigDecimal(earns.percentage).toPlainString() + "%");
        }
        // Each amount goes BigDecimal, plain string, Double, then trimDecimals with 8 places and
        // Locale.ENGLISH. If any step throws, the rest of the block is skipped silently. Unreached
        // formatted strings stay empty, and the dates and reference number keep the text the view
        // already had.
        try{
            active_am_decimal = commonclass!!.trimDecimals(BigDecimal(earns.active_amount).toPlainString()
                .toDouble(), 8, Locale.ENGLISH)
            maturity_decimal = commonclass!!.trimDecimals(BigDecimal(earns.maturity_amount).toPlainString()
                .toDouble(), 8, Locale.ENGLISH)
            acc_earn_decimal = commonclass!!.trimDecimals(BigDecimal(earns.accrued_earnings).toPlainString()
                .toDouble(), 8, Locale.ENGLISH)
            holder.actual_amount.setText(active_am_decimal!! + " "+earns.stack_symbol)
            holder.start_date.text = earns.start_date
            holder.redempt_date.text = earns.redemption_date
            holder.accrued_earn.text = acc_earn_decimal!!+ ""
            holder.ref_no.setText("Ref No. "+earns.ref_no)
        }catch (ignored: Exception){

        }
        // Only type "active" gets the active layout; every other value, including null, takes the
        // closed branch.
        if (earns.type == "active"){
            holder.status.setText("Active")
            holder.status.setTextColor(context.getResources().getColor(R.color.home_sel_txt_col))

            holder.maturity_amount.setText(maturity_decimal + " "+earns.reward_symbol)
            // Matching staked and reward symbols label the figure Maturity Amount; differing
            // symbols label it Maturity Interest.
            if (earns.stack_symbol == earns.reward_symbol){
                holder.maturity_lable.setText("Maturity Amount")
            }else{
                holder.maturity_lable.setText("Maturity Interest")
            }
            // This overwrites the redempt_date text set inside the try. Flexible "1" rows show the
            // redemption date and the checkbox, while other rows hide the checkbox and show
            // dashes.
            if(earns.flexible == "1"){
                holder.redempt_lable.setText("Redemption Date")
                holder.auto_renewal_check.setVisibility(View.VISIBLE)
                holder.redempt_date.setText(earns.redemption_date)
            }else{
                holder.redempt_lable.setText("Close Date")
                holder.auto_renewal_check.setVisibility(View.GONE)
                holder.redempt_date.setText("------")
            }
            // Visibility is set explicitly in both branches because a ViewHolder can be recycled
            // between active and closed rows.
            holder.percentage.setVisibility(View.VISIBLE)
            holder.percentage_details.setVisibility(View.VISIBLE)
            holder.accrued_cons.setVisibility(View.VISIBLE)
            holder.actice_view_earnings.setVisibility(View.VISIBLE)
            holder.closed_view_earnings.setVisibility(View.GONE)
            holder.exit.setVisibility(View.VISIBLE)
            // The checked state is taken from the record on each bind. A toggle not yet reflected
            // in _list therefore shows the record's value again when the row is rebound.
            if(earns.auto_renewal == "1"){
                holder.auto_renewal_check.isChecked = true
            }else{
                holder.auto_renewal_check.isChecked = false
            }
        }else{
            // close_status is shown as given. Only the exact text "Closed" gets the orange colour,
            // and any other text uses the exit colour.
            holder.status.setText(earns.close_status)
            if(earns.close_status == "Closed"){
                holder.status.setTextColor(context.resources.getColor(R.color.closed_orange))
            }else{
                holder.status.setTextColor(context.resources.getColor(R.color.earn_exit_color))
            }

            // Closed rows show the accrued earnings, not the maturity amount, under Earnings Paid.
            holder.maturity_amount.setText(acc_earn_decimal + " "+earns.reward_symbol)
            holder.maturity_lable.setText("Earnings Paid")
            holder.redempt_lable.setText("Closed Date")

            holder.percentage.setVisibility(View.GONE)
            holder.percentage_details.setVisibility(View.GONE)
            holder.auto_renewal_check.setVisibility(View.GONE)
            holder.accrued_cons.setVisibility(View.GONE)
            holder.auto_renewal_check.setVisibility(View.GONE)
            holder.actice_view_earnings.setVisibility(View.GONE)
            holder.closed_view_earnings.setVisibility(View.VISIBLE)
            holder.exit.setVisibility(View.GONE)
        }

        // Listeners are replaced on every bind and read holder.position at click time, so they act
        // on the record currently shown in that view.
        holder.exit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                click_position.getClickPosition(holder.position,v,_list[holder.position].auto_id,auto_status,"view_exit")
            }

        })

        holder.auto_renewal_check.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. Ticking sends "1", unticking sends "0", both tagged "auto_renewal".
                if(holder.auto_renewal_check.isChecked){
                    auto_status = "1"
                }else{
                    auto_status = "0"
                }
                click_position.getClickPosition(holder.position,v,_list[holder.position].auto_id,auto_status,"auto_renewal")
            }

        })

        // Unlike the callback handlers, this uses the earns captured at bind time instead of
        // rereading _list.
        holder.actice_view_earnings.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putString("active_status","active")
                bundle.putString("earning_id",earns.earn_id)
                bundle.putString("coinname",earns.stack_symbol)
                bundle.putString("auto_id",earns.auto_id)
                val view_earnings_fragment = View_Earnings_Fragment()
                view_earnings_fragment.arguments = bundle
                var fragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(
                    R.anim.enter_right_to_left,
                    R.anim.exit_right_to_left,
                    R.anim.enter_left_to_right,
                    R.anim.exit_left_to_right
                )
                // The fragment replaces the whole content view and goes on the back stack under
                // "earnings", so Back returns here. HomeActivity's onBack_ is then set, which
                // requires the context to be a HomeActivity.
                fragmentTransaction.replace(android.R.id.content,view_earnings_fragment).addToBackStack("earnings").commit()
                (context as HomeActivity).onBack_ = true
            }

        })
        // Same as the active handler with active_status "closed", but it leaves onBack_ alone and
        // needs only a FragmentActivity.
        holder.closed_view_earnings.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putString("active_status","closed")
                bundle.putString("earning_id",earns.earn_id)
                bundle.putString("coinname",earns.stack_symbol)
                bundle.putString("auto_id",earns.auto_id)
                val view_earnings_fragment = View_Earnings_Fragment()
                view_earnings_fragment.arguments = bundle
                var fragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(
                    R.anim.enter_right_to_left,
                    R.anim.exit_right_to_left,
                    R.anim.enter_left_to_right,
                    R.anim.exit_left_to_right
                )
                fragmentTransaction.replace(android.R.id.content,view_earnings_fragment).addToBackStack("earnings").commit()
            }

        })
    }

    /**
     * The row count is the list size, so an empty list shows no cards.
     */
    override fun getItemCount(): Int {
        return _list.size
    }


    /**
     * Implemented by the host. to_do is "view_exit" or "auto_renewal", and auto_status is the
     * shared field's value at click time.
     */
    interface getPosition{
        fun getClickPosition(position : Int, view: View, auto_id:String,auto_status:String,to_do:String)
    }
}
