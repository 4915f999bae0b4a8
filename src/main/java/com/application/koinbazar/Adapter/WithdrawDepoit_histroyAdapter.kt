/*
 * Shows deposit or withdrawal history records in a RecyclerView, one withdrawhistroylist row per
 * withdrawhistroy item. The adapter's type string chooses the status rules: the exact text
 * "deposit" selects the deposit rules, and any other value selects the withdrawal rules. Within
 * each set, the item's currencyType separates Fiat from other records. onBindViewHolder first sets
 * the status label, its colour, the fee visibility and the link label through those branches, then
 * fills the shared fields for every row. Row taps go to the Position callback, taps on the
 * transaction id copy it, and notify swaps in a new list and rebinds all rows.
 */
package com.application.koinbazar.Adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.withdrawhistroy

import java.math.BigDecimal
import java.text.SimpleDateFormat

/**
 * withdrawlist is held by reference and is replaced only through notify. positiondata receives row
 * taps. context supplies the colours, the clipboard service and the toasts.
 */
class WithdrawDepoit_histroyAdapter(var withdrawlist: ArrayList<withdrawhistroy>,
                                    var positiondata: Position,
                                    var context: Context,
                                    var type: String) : RecyclerView.Adapter<WithdrawDepoit_histroyAdapter.ViewHolder>()
{

    var selectedPosition: Int = 0
    /**
     * Created again at the start of every bind, so the !! used when formatting the date never
     * meets null.
     */
    var commonclass: Commonclass? = null

    /**
     * Implemented by the hosting screen to react to a tapped row. It receives the adapter position
     * captured at bind time and the record's own type field, not the adapter's type.
     */
    interface Position
    {
        fun ClickPosition(position: Int, type: String)
    }

    /**
     * Looks up each row view once, when the holder is created, so a bind only changes text, colour
     * and visibility on these references. Holders are reused for other rows, which is why bind
     * resets fields such as est_time before filling them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var status = itemView.findViewById<TextView>(R.id.status)
        var est_time = itemView.findViewById<TextView>(R.id.est_time)
        var trans_id = itemView.findViewById<TextView>(R.id.trans_id)
        var date = itemView.findViewById<TextView>(R.id.date)
        var amount = itemView.findViewById<TextView>(R.id.amount)
        var type = itemView.findViewById<TextView>(R.id.type)
        /**
         * Bound to the feeamount view. The status branches decide whether it is visible, and the
         * end of bind writes its text.
         */
        var fee = itemView.findViewById<TextView>(R.id.feeamount)
        var tds_amount = itemView.findViewById<TextView>(R.id.tds_amount)
        var final_amount = itemView.findViewById<TextView>(R.id.final_amount)

        var acc_num = itemView.findViewById<TextView>(R.id.acc_num)
        var bank_name = itemView.findViewById<TextView>(R.id.bank_name)
        /**
         * Holds the underlined "View" or "View & Explore" label.
         */
        var trans_view_text = itemView.findViewById<TextView>(R.id.trans_view_text)
    }

    override fun getItemCount(): Int
    {
        // Follows the list currently held, so after notify this is the size of the new list.
        return withdrawlist.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.withdrawhistroylist, parent, false)
        return WithdrawDepoit_histroyAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        commonclass = Commonclass()
        val data = withdrawlist[position]
        // Cleared first because only non-Fiat deposits in Pending status write an estimate.
        // Without this, a reused holder would keep the estimate of the row it showed before.
        holder.est_time.text = ""

        // The match is exact and case-sensitive, so any other adapter type, including "Deposit",
        // falls to the withdrawal rules further down.
        if (type.equals("deposit"))
        {
            // Fiat deposits recognise Pending, Completed and Cancelled, and only Completed can
            // show the fee.
            if (data.currencyType.equals("Fiat"))
            {
                if (data.status.equals("Pending"))
                {
                    holder.status.text = "Pending"

                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.fee.visibility = View.GONE
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Completed"))
                {
                    holder.status.text = "Completed"
                    holder.status.setTextColor(context.resources.getColor(R.color.app_green))
                    // fee is a string, and both the empty string and the literal text "null" mean
                    // no fee. The fee line is shown only for a real value such as "0.5".
                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.acc_num.visibility = View.GONE
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Cancelled"))
                {
                    holder.status.text = "Cancelled"
                    holder.fee.visibility = View.GONE

                    holder.tds_amount.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else
                {
                    holder.status.text = data.status
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                }
            } else
            {
                // For non-Fiat deposits, Pending rows also show the estimated time, and Completed
                // rows can offer the explorer label.
                if (data.status.equals("Pending"))
                {
                    holder.status.text = "Pending"
                    // This is the only place est_time is filled, and the estimated_time string is
                    // shown exactly as given.
                    holder.est_time.text = data.estimated_time
                    holder.fee.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Completed"))
                {
                    holder.status.text = "Completed"
                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }

                    holder.status.setTextColor(context.resources.getColor(R.color.app_green))

                    // An id containing "internal" gets only "View", while any other id, such as
                    // "0xab12", gets "View & Explore". The literal id "null" does not contain
                    // "internal", so it also gets "View & Explore".
                    if (data.transactionId.contains("internal"))
                    {
                        holder.trans_view_text.text = "View"
                    } else
                    {
                        holder.trans_view_text.text = "View & Explore"
                    }
                } else if (data.status.equals("Cancelled"))
                {
                    holder.status.text = "Cancelled"
                    holder.fee.visibility = View.GONE
                    holder.tds_amount.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else
                {
                    holder.status.text = data.status
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                }
            }
        } else
        {
            // For Fiat withdrawals, Processing, Pending and Cancelled hide the fee, and only
            // Completed can show it.
            if (data.currencyType.equals("Fiat"))
            {
                if (data.status.equals("Processing"))
                {
                    holder.status.text = "Processing"

                    holder.fee.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Cancelled"))
                {
                    holder.status.text = "Cancelled"

                    holder.fee.visibility = View.GONE
                    holder.tds_amount.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Pending"))
                {
                    holder.status.text = "Pending"

                    holder.fee.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Cancelled"))
                {
                    holder.status.text = "Cancelled"

                    holder.fee.visibility = View.GONE
                    holder.tds_amount.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Completed"))
                {
                    holder.status.text = "Completed"
                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.status.setTextColor(context.resources.getColor(R.color.app_green))
                    holder.trans_view_text.text = "View"
                } else
                {
                    holder.status.text = data.status
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                }
            } else
            {
                // Non-Fiat withdrawals show the fee whenever it has a value, whether the status is
                // Processing, Pending, Completed or Automated.
                if (data.status.equals("Processing"))
                {
                    holder.status.text = "Processing"

                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Completed"))
                {
                    holder.status.text = "Completed"
                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.status.setTextColor(context.resources.getColor(R.color.app_green))

                    if (data.transactionId.contains("internal"))
                    {
                        holder.trans_view_text.text = "View"
                    } else
                    {
                        holder.trans_view_text.text = "View & Explore"
                    }
                } else if (data.status.equals("Cancelled"))
                {
                    holder.status.text = "Cancelled"
                    holder.fee.visibility = View.GONE
                    holder.tds_amount.visibility = View.GONE
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Pending"))
                {
                    holder.status.text = "Pending"
                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                } else if (data.status.equals("Automated"))
                {
                    // The stored status "Automated" is displayed as "Automatic" and coloured red,
                    // the same colour as cancellations.
                    holder.status.text = "Automatic"

                    if (data.fee != "null" && data.fee != "")
                    {
                        holder.fee.visibility = View.VISIBLE
                    } else
                    {
                        holder.fee.visibility = View.GONE
                    }
                    holder.status.setTextColor(context.resources.getColor(R.color.app_red))
                    holder.trans_view_text.text = "View"
                } else
                {
                    // A status not matched above is shown as it stands, in the primary colour.
                    holder.status.text = data.status
                    holder.status.setTextColor(context.resources.getColor(R.color.colorPrimary))
                    holder.trans_view_text.text = "View"
                }
            }
        }

        // The underline is added after the branches because each branch sets a plain string. The
        // span covers the whole final label, for example 14 characters for "View & Explore".
        val content = SpannableString(holder.trans_view_text.text)
        content.setSpan(UnderlineSpan(), 0, holder.trans_view_text.text.length, 0)
        holder.trans_view_text.text = content

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS'Z'")
        val sdfNew = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")

        // updatedAt is turned into display text by Commonclass.timeStampConverterNew.
        holder.date.text = commonclass!!.timeStampConverterNew(data.updatedAt)

        // The badge tint is red for Fiat and green for Crypto, and the badge text is the raw
        // currencyType.
        if (data.currencyType.equals("Fiat"))
        {
            holder.type.backgroundTintList =
                context.resources.getColorStateList(R.color.app_red)
        }
        if (data.currencyType.equals("Crypto"))
        {
            holder.type.backgroundTintList =
                context.resources.getColorStateList(R.color.app_green)
        }

        holder.type.text = data.currencyType

        // The position is captured when the row is bound, so the callback receives the index from
        // that bind together with the record's own type.
        holder.itemView.setOnClickListener {
            positiondata.ClickPosition(position, data.type)
        }

        // Tapping the id copies the raw transactionId field, not the displayed text.
        holder.trans_id.setOnClickListener {
            copyText(data.transactionId)
        }

        // The TDS line is shown only for non-Fiat rows. It appears only when tds_fee_amt is
        // non-empty and the row is not Cancelled.
        if (!data.currencyType.equals("Fiat"))
        {
            // This runs for every row after the status branches, so it settles tds_amount
            // visibility whatever those branches set. For example, tds_fee_amt "0.01" with
            // basecoin "ETH" reads "TDS: 0.01 ETH".
            if (data.tds_fee_amt.length > 0 && data.status != "Cancelled")
            {
                holder.tds_amount.visibility = View.VISIBLE
                holder.tds_amount.text =
                    "TDS: ${data.tds_fee_amt} ${data.basecoin}"
            } else
            {
                holder.tds_amount.visibility = View.GONE
            }
        } else
        {
            holder.tds_amount.visibility = View.GONE
        }

        // isNullOrEmpty treats null and "" alike as absent. Any other value must parse as a
        // decimal, or the BigDecimal constructor throws NumberFormatException. Completed rows use
        // past tense, and every other status that reaches this point uses "You will get".
        if (!data.final_amount.isNullOrEmpty() && data.status != "Cancelled")
        {
            holder.final_amount.visibility = View.VISIBLE

            if (data.status == "Completed")
            {
                // toPlainString keeps small values out of exponent form, so "1E-8" prints as
                // 0.00000001.
                holder.final_amount.text = "You received: ${
                    BigDecimal(data.final_amount).toPlainString()
                } ${data.basecoin}"
            } else
            {
                holder.final_amount.text = "You will get: ${
                    BigDecimal(data.final_amount).toPlainString()
                } ${data.basecoin}"
            }
        } else
        {
            holder.final_amount.visibility = View.GONE
        }

        // This runs for every row, so amount must always be a decimal string. For example, "25.50"
        // with basecoin "INR" gives "Amount: 25.50 INR", because the scale of the input is kept.
        holder.amount.text =
            "Amount: ${BigDecimal(data.amount).toPlainString()} ${data.basecoin}"

        // Both the literal "null" and the empty string leave the id blank, and any other value is
        // shown as it stands.
        if (data.transactionId.equals("null"))
        {
            holder.trans_id.text = ""
        } else if (data.transactionId.equals(""))
        {
            holder.trans_id.text = ""
        } else
        {
            holder.trans_id.text = data.transactionId
        }

        // The fee text is written only for a real fee value, while the status branches above
        // already decided its visibility. The value must parse as a decimal, for example "0.0010"
        // becomes "Fee: 0.0010" followed by the basecoin.
        if (data.fee != "" && data.fee != "null")
        {
            if (data.currencyType.equals("Fiat"))
            {
                if (data.fee != "")
                {
                    holder.fee.text =
                        "Fee: ${BigDecimal(data.fee).toPlainString()} ${data.basecoin}"
                }
                // Fiat rows with a fee hide the TDS line here too, matching the Fiat case of the
                // TDS block above.
                holder.tds_amount.visibility = View.GONE
            } else
            {
                if (data.fee != "")
                {
                    holder.fee.text =
                        "Fee: ${BigDecimal(data.fee).toPlainString()} ${data.basecoin}"
                }
            }
        }
    }

    /**
     * Replaces the held list reference and signals a full data change, so every visible row is
     * rebound instead of only the changed items.
     */
    fun notify(list: ArrayList<withdrawhistroy>)
    {
        this.withdrawlist = list
        notifyDataSetChanged()
    }

    /**
     * Puts value into the system clipboard as plain text under the label "note_copy", replacing
     * the previous clip, and confirms with a long toast.
     */
    fun copyText(value: String)
    {
        var clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clip =
            ClipData.newPlainText("note_copy", value)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_LONG)
            .show()
    }
}
