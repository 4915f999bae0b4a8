/*
 * Shows a numbered accordion list of viewbanklist items, where each row has a detail panel that
 * collapses to zero height. At most one row is open at a time, tracked by a single adapter-wide
 * expandedHolderPosition. A click on a row finds the previously open holder through getViewHolder
 * and collapses it with an animation, then opens the clicked row. getViewHolder only finds holders
 * after onAttachedToRecyclerView has replaced its default, which returns null. Heights are
 * measured after layout and reapplied on every bind, so recycled holders show the open or closed
 * state of their current position.
 */
package com.application.koinbazar.Adapter

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.viewbanklist
import com.application.koinbazar.ui.EarnLendDetailsFragment

import java.util.ArrayList

class EarnTermsList_Adapter(val pairlist: ArrayList<viewbanklist>, var context: Context,var banklist: EarnLendDetailsFragment) : RecyclerView.Adapter<EarnTermsList_Adapter.ViewHolder>() {
    var position_tag=0
    var currposition= -1
    var selecteditem=0
    var sharedPref: SharedPreference? = null

    private var itemList: ArrayList<viewbanklist> = pairlist
    /**
     * The default returns null, so before the adapter is attached to a RecyclerView a click never
     * collapses another row.
     */
    private var getViewHolder: ((position: Int) -> ViewHolder?) = { null }

    /**
     * NO_POSITION means that no row is open.
     */
    private var expandedHolderPosition = RecyclerView.NO_POSITION
    var sharedPreference: SharedPreference?=null
    var commonclass: Commonclass? = null
    var tag=0


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_earn_title: TextView = itemView.findViewById(R.id.txt_earn_title)
        var txt_count_row: TextView = itemView.findViewById(R.id.txt_count_row)
        var txt_earn_desc: TextView = itemView.findViewById(R.id.txt_earn_desc)
        var bank_det_lay = itemView.findViewById(R.id.bank_det_lay) as RelativeLayout
        var rotate_drop = itemView.findViewById<ImageView>(R.id.rotate_drop_earn)

        /**
         * This holds the panel's full natural height. It stays 0 until the posted measure in
         * bindItem has run.
         */
        private var desiredTextViewHeight = 0

        /**
         * This compares the holder's current adapter position with the shared open position, so it
         * is true for at most one bound row.
         */
        private val isExpanded: Boolean
            get() = adapterPosition == expandedHolderPosition


        fun bindItem(item:viewbanklist) {
            // Posting waits until layout has given bank_det_lay a real width. The panel is then
            // measured at that exact width with an unspecified height to get its full height. The
            // stored open or closed state is applied without animation, which resets heights left
            // over from recycling.
            bank_det_lay.post {
                bank_det_lay.measure(
                    View.MeasureSpec.makeMeasureSpec(bank_det_lay.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                desiredTextViewHeight = bank_det_lay.measuredHeight
                if (isExpanded) showDescription(false) else hideDescription(false)
            }

            itemView.setOnClickListener {
                // The position is read on click, not at bind time, so it stays correct after items
                // shift.
                val clickedHolderPosition = adapterPosition
                if (isExpanded) {
                    expandedHolderPosition = RecyclerView.NO_POSITION
                    hideDescription(true)
                    rotate_drop.animate().rotation(0f).start()
                } else {
                    rotate_drop.animate().rotation(180f).start()
                    // collapse the previously expanded row, if it is still on screen
                    if (getViewHolder.invoke(expandedHolderPosition) != null) {
                        getViewHolder.invoke(expandedHolderPosition)?.hideDescription(true)
                        getViewHolder.invoke(expandedHolderPosition)?.rotate_drop!!.animate().rotation(0f).start()
                    }
                    showDescription(true)
                    expandedHolderPosition = clickedHolderPosition
                }

            }
        }

        private fun hideDescription(animate: Boolean) {
            if (animate) {
                changeHeightWithAnimation(desiredTextViewHeight, 0)
            } else {
                updateDescriptionHeight(0)
            }
        }

        private fun showDescription(animate: Boolean) {
            if (animate) {
                changeHeightWithAnimation(0, desiredTextViewHeight)
            } else {
                updateDescriptionHeight(desiredTextViewHeight)
            }
        }
        /**
         * This animates the height over 300 ms. For example, 0 to 240 rewrites the height on each
         * frame, rising through values such as 60 and 120 before reaching 240.
         */
        private fun changeHeightWithAnimation(from: Int, to: Int) {
            val anim = ValueAnimator.ofInt(from, to)
            anim.duration = 300
            anim.addUpdateListener { valueAnimator ->
                updateDescriptionHeight(valueAnimator.animatedValue as Int)
            }
            anim.start()
        }
        /**
         * Assigning layoutParams back makes the view lay itself out again, so the new height takes
         * effect.
         */
        private fun updateDescriptionHeight(newHeight: Int) {
            val layoutParams = bank_det_lay.layoutParams
            layoutParams.height = newHeight
            bank_det_lay.layoutParams = layoutParams
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_earntermslist, parent, false)
        sharedPref=SharedPreference(context)
        return ViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        getViewHolder = { position -> recyclerView.findViewHolderForAdapterPosition(position) as? ViewHolder }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        commonclass = Commonclass()
        sharedPreference = SharedPreference(context)
        val recyclerData = pairlist[position]
        val item = pairlist[position]
        holder.bindItem(item)
        // The row number is 1-based, so position 0 shows "1".
        holder.txt_count_row.text = (position + 1).toString()
    }

    override fun getItemCount(): Int {
        return pairlist.size
    }

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every adapter instance.
         */
        var bankid = ""
    }

    interface getPosition{
        fun getClickPosition(position: Int, view: View)
    }

}
