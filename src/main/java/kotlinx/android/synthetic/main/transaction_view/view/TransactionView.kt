/*
 * Extension properties on View that find the views of the transaction detail layout by id under
 * the receiver, with each read searching again.
 */
package kotlinx.android.synthetic.main.transaction_view.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.application.koinbazar.R

// The views of transaction_view, as the retired synthetic imports gave them.
val View.copy_trans_id: ImageView get() = findViewById(R.id.copy_trans_id)
/**
 * download_btn and explore_btn are Buttons, while download_lay and explore_lay are separate
 * LinearLayout ids.
 */
val View.download_btn: Button get() = findViewById(R.id.download_btn)
val View.download_lay: LinearLayout get() = findViewById(R.id.download_lay)
val View.est_time: TextView get() = findViewById(R.id.est_time)
val View.explore_btn: Button get() = findViewById(R.id.explore_btn)
val View.explore_lay: LinearLayout get() = findViewById(R.id.explore_lay)
val View.final_amount: TextView get() = findViewById(R.id.final_amount)
val View.final_amount_label: TextView get() = findViewById(R.id.final_amount_label)
/**
 * Properties ending in _viu are typed as plain View, so only View members are reachable through
 * them without a cast.
 */
val View.final_amount_viu: View get() = findViewById(R.id.final_amount_viu)
val View.ifsc_no_txt: TextView get() = findViewById(R.id.ifsc_no_txt)
/**
 * tds is a TextView, tds_viu is a plain View and trans_tdslay is a LinearLayout: three ids with no
 * link made between them here.
 */
val View.tds: TextView get() = findViewById(R.id.tds)
val View.tds_viu: View get() = findViewById(R.id.tds_viu)
val View.trans_accno_txt: TextView get() = findViewById(R.id.trans_accno_txt)
val View.trans_accno_viu: View get() = findViewById(R.id.trans_accno_viu)
/**
 * The *lay properties are LinearLayouts with their own ids. Changing one of them does not reach
 * the like-named TextView or _viu view, which are separate lookups.
 */
val View.trans_accnumlay: LinearLayout get() = findViewById(R.id.trans_accnumlay)
val View.trans_action_id: TextView get() = findViewById(R.id.trans_action_id)
val View.trans_address: TextView get() = findViewById(R.id.trans_address)
val View.trans_address_lay: LinearLayout get() = findViewById(R.id.trans_address_lay)
val View.trans_address_viu: View get() = findViewById(R.id.trans_address_viu)
val View.trans_amount: TextView get() = findViewById(R.id.trans_amount)
val View.trans_bank_txt: TextView get() = findViewById(R.id.trans_bank_txt)
val View.trans_bank_viu: View get() = findViewById(R.id.trans_bank_viu)
val View.trans_banknamelay: LinearLayout get() = findViewById(R.id.trans_banknamelay)
val View.trans_close: ImageView get() = findViewById(R.id.trans_close)
val View.trans_date: TextView get() = findViewById(R.id.trans_date)
val View.trans_fee: TextView get() = findViewById(R.id.trans_fee)
val View.trans_fee_viu: View get() = findViewById(R.id.trans_fee_viu)
val View.trans_feelay: LinearLayout get() = findViewById(R.id.trans_feelay)
val View.trans_final_amount_lay: LinearLayout get() = findViewById(R.id.trans_final_amount_lay)
val View.trans_ifsc_viu: View get() = findViewById(R.id.trans_ifsc_viu)
val View.trans_ifsclay: LinearLayout get() = findViewById(R.id.trans_ifsclay)
val View.trans_lay: LinearLayout get() = findViewById(R.id.trans_lay)
val View.trans_status: TextView get() = findViewById(R.id.trans_status)
val View.trans_tdslay: LinearLayout get() = findViewById(R.id.trans_tdslay)
/**
 * trans_title, trans_type and trans_status are TextViews; nothing here sets their text.
 */
val View.trans_title: TextView get() = findViewById(R.id.trans_title)
val View.trans_type: TextView get() = findViewById(R.id.trans_type)
