/*
 * Shows a scrollable list of learn posts held as LearnModel items, each row bound from one model.
 * The adapter holds no row state of its own: onBindViewHolder reads the model at the holder's
 * position and decides visibility, text, colours and images from it. Taps on the heart, the trade
 * button and the share icon go back to the host through interfacePosition, with the row's position
 * at tap time. Binding also writes the model's view_status and view_count, so the first display of
 * an item changes the list that the host passed in. share sends a plain-text link through a system
 * send intent.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.LearnModel
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * The adapter works on the list it was given rather than a copy, so changes the host makes to
 * learnlist appear on the next bind, and view-count updates made here can be seen by the host.
 */
class LearnAdapter(
    val learnlist: ArrayList<LearnModel>,
    var context: Context,
    var interface_position: interfacePosition,
) : RecyclerView.Adapter<LearnAdapter.ViewHolder>() {

    var commonclass: Commonclass? = null

    /**
     * Looks up every child view once when a row is inflated, so binding only reads fields;
     * currency_icon is bound to the view with id learn_trade_image.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var learn_title: TextView
        var learn_posted_time: TextView
        var like_count: TextView
        var view_count: TextView
        var learn_main_title: TextView
        var learn_fullname: TextView
        var learn_currency_symbol: TextView
        var learn_perchange: TextView
        var learn_trade_now: TextView
        var learn_description: TextView
        var learn_change_lay: LinearLayout
        var learn_change_arrow: ImageView
        var learn_share: ImageView
        var learn_image: ImageView
        var currency_icon: ImageView
        var heart_: CheckBox
        var views_: ImageView
        var learn_trade_cons: RelativeLayout
        var learn_item_cons: ConstraintLayout


        init {
            learn_title = itemView.findViewById(R.id.learn_title)
            learn_posted_time = itemView.findViewById(R.id.learn_posted_time)
            like_count = itemView.findViewById(R.id.like_count)
            view_count = itemView.findViewById(R.id.view_count)
            learn_main_title = itemView.findViewById(R.id.learn_main_title)
            learn_fullname = itemView.findViewById(R.id.learn_fullname)
            learn_currency_symbol = itemView.findViewById(R.id.learn_currency_symbol)
            learn_perchange = itemView.findViewById(R.id.learn_perchange)
            learn_trade_now = itemView.findViewById(R.id.learn_trade_now)
            learn_description = itemView.findViewById(R.id.learn_description)
            learn_change_lay = itemView.findViewById(R.id.learn_change_lay)
            learn_change_arrow = itemView.findViewById(R.id.learn_change_arrow)
            learn_share = itemView.findViewById(R.id.learn_share)
            learn_image = itemView.findViewById(R.id.learn_image)
            currency_icon = itemView.findViewById(R.id.learn_trade_image)
            heart_ = itemView.findViewById(R.id.heart_)
            views_ = itemView.findViewById(R.id.views_)
            learn_trade_cons = itemView.findViewById(R.id.learn_trade_cons)
            learn_item_cons = itemView.findViewById(R.id.learn_item_cons)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.learn_item, parent, false)
        commonclass = Commonclass()


        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is read from the holder's current position, and the same position is passed to
        // every callback below.
        val info = learnlist[holder.position]

        // For type "0", the trade container appears only when a currency icon URL is present, and
        // only the symbol can show in it; the trade button and change row stay hidden. For any
        // other type the container is always shown, and a non-empty pair_name picks between the
        // trade/change widgets and the plain symbol.
        if (info.type.equals("0")) {

            if (info.curency_icon.length > 0) {
                holder.learn_trade_cons.visibility = View.VISIBLE
                holder.learn_trade_now.visibility = View.GONE
                holder.learn_change_lay.visibility = View.GONE
                holder.learn_perchange.visibility = View.GONE
                holder.learn_change_arrow.visibility = View.GONE

                if (info.learn_fullname.length > 10 && info.type.equals("1") && info.pair_name.length > 0) {
                    holder.learn_currency_symbol.visibility = View.GONE
                }
                else{
                    holder.learn_currency_symbol.visibility = View.VISIBLE
                }

            } else {
                holder.learn_trade_cons.visibility = View.GONE
            }

        } else {
            holder.learn_trade_cons.visibility = View.VISIBLE

            if (info.pair_name.length > 0) {
                holder.learn_trade_now.visibility = View.VISIBLE
                holder.learn_change_lay.visibility = View.VISIBLE
                holder.learn_perchange.visibility = View.VISIBLE
                holder.learn_change_arrow.visibility = View.VISIBLE
                holder.learn_currency_symbol.visibility = View.GONE
            } else {
                holder.learn_trade_now.visibility = View.GONE
                holder.learn_change_lay.visibility = View.GONE
                holder.learn_perchange.visibility = View.GONE
                holder.learn_change_arrow.visibility = View.GONE
                holder.learn_currency_symbol.visibility = View.VISIBLE
            }

        }


        // A liked item shows a checked, disabled heart, so it can't be liked again from this row;
        // every other value re-enables it. Both branches set all three properties because a
        // recycled holder may keep the previous item's state.
        if (info.like_status.equals("1")) {
            holder.heart_.isChecked = true
            holder.heart_.isClickable = false
            holder.heart_.setEnabled(false)
        } else {
            holder.heart_.isChecked = false
            holder.heart_.isClickable = true
            holder.heart_.setEnabled(true)
        }


        // Reports the bound position to the host on every bind, not only on a tap.
        interface_position.getClickPosition(holder.position)
        holder.learn_title.text = info.learn_title
        // Posts older than a month show learn_posted_time; newer ones show the relative time_ago
        // text.
        if (info.time_ago.contains("month") || info.time_ago.contains("months")) {
            holder.learn_posted_time.text = info.learn_posted_time
        } else {
            holder.learn_posted_time.text = info.time_ago
        }
        holder.like_count.text = info.like_count + " Likes"

        // First display of this item counts as a view
        if (info.view_status == "0") {
            holder.view_count.text =
                (info.view_count.toInt() + 1).toString() + " Views"
            info.view_status = "1"
            info.view_count = (info.view_count.toInt() + 1).toString()
        } else {
            holder.view_count.text = info.view_count + " Views"
        }
        holder.learn_main_title.text = info.learn_main_title

        try {

            Log.d("Sikka", "onBindViewHolder: " + info.learn_description)
            // Legacy HTML mode turns the description's markup into styled text, and
            // LinkMovementMethod makes any links in it tappable. If parsing throws, the raw string
            // is shown.
            val spanned = HtmlCompat.fromHtml(info.learn_description, HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.learn_description.text = spanned
            holder.learn_description.movementMethod = LinkMovementMethod.getInstance()
        }
        catch (e:Exception){
            holder.learn_description.text = info.learn_description.toString()
        }


        // The symbol replaces a long full name only for type "1" items with a pair name. For
        // example, a 12-character name on such an item shows just the symbol; otherwise the name
        // is shown, and the symbol gets a "- " prefix.
        if (info.learn_fullname.length > 10 && info.type.equals("1") && info.pair_name.length > 0) {
            holder.learn_fullname.text = info.learn_currency_symbol
        } else {
            holder.learn_fullname.text = info.learn_fullname
            holder.learn_currency_symbol.text = "- " + info.learn_currency_symbol
        }
        Glide.with(context).load(info.learn_image).into(holder.learn_image)
        if (info.curency_icon.length > 0) {
            Glide.with(context).load(info.curency_icon).circleCrop().into(holder.currency_icon)
        } else {
            Glide.with(context).clear(holder.currency_icon)
        }
        // The percent text gets a "%" suffix, and its sign picks the arrow and colour: "2.5" shows
        // green with the up arrow, "-1.2" red with the down arrow, and "0" counts as up. The value
        // must parse as a Double.
        if (info.learn_perchange.length > 0) {
            holder.learn_perchange.text = info.learn_perchange + "%"
            if (info.learn_perchange.toDouble() >= 0) {
                holder.learn_change_arrow.setImageResource(R.drawable.learn_arrow)
                holder.learn_perchange.setTextColor(context.resources.getColor(R.color.app_green))
            } else {
                holder.learn_change_arrow.setImageResource(R.drawable.learn_down_arrow)
                holder.learn_perchange.setTextColor(context.resources.getColor(R.color.app_red))

            }
        }


        // The increased like count is only displayed here; the model is unchanged, so the host
        // must update like_count and like_status through heartTouch, or a rebind will show the old
        // values.
        holder.heart_.setOnClickListener{
                    holder.like_count.text = (info.like_count.toInt() + 1).toString() + " likes"
                    holder.heart_.isClickable = false

                    interface_position.heartTouch(holder.position)
        }

        // Adds a press-scale animation to the trade button, then marks the button not clickable
        // before reporting the tap to the host.
        PushDownAnim.setPushDownAnimTo(holder.learn_trade_now)
            .setScale(1, 15f)
            .setDurationPush(150L)
            .setDurationRelease(225L)
            .setOnClickListener(View.OnClickListener { view ->
                holder.learn_trade_now.isClickable = false
                interface_position.tradeClick(holder.position)
            })


        holder.learn_share.setOnClickListener {

            // The adapter does not share the text itself; it passes the host a fixed prefix joined
            // to the item id, followed by blank lines and the item's share_url.
            interface_position.shareLink(
                holder.position ,
                "https://exchange.example/learn/" + info.id_ + " \n\n "+ info.share_url
            )

        }

        holder.learn_trade_cons.setOnClickListener {
        }

        holder.learn_item_cons.setOnClickListener {

        }


    }

    override fun getItemCount(): Int {
        return learnlist.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * An empty link is ignored; otherwise a text/plain ACTION_SEND intent is started with this
     * adapter's context.
     */
    fun share(link: String) {

        if (link.length > 0) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, link)
            intent.setType("text/plain")
            context.startActivity(intent)
        }

    }

    /**
     * Callbacks the host implements; each one receives the adapter position of the row involved,
     * and shareLink also receives the text to share.
     */
    interface interfacePosition {
        fun getClickPosition(position: Int)

        fun heartTouch(position: Int)
        fun tradeClick(position: Int)
        fun shareLink(position: Int, url: String)

    }

}
