/*
 * Extension properties on View that find the withdraw sheet's views among the receiver and its
 * descendants. They must be called on the sheet's root, because a lookup from a view outside that
 * tree finds nothing and the getter throws.
 */
package kotlinx.android.synthetic.main.fragment_withdraw_bottom.view

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.application.koinbazar.R

// The views of fragment_withdraw_bottom, as the retired synthetic imports gave them.
val View.addresstext: EditText get() = findViewById(R.id.addresstext)
val View.domain_name: EditText get() = findViewById(R.id.domain_name)
val View.domain_submit: TextView get() = findViewById(R.id.domain_submit)
val View.fio_mail_lay: LinearLayout get() = findViewById(R.id.fio_mail_lay)
val View.fio_mail_txt: EditText get() = findViewById(R.id.fio_mail_txt)
/**
 * fio_switch is the platform android.widget.Switch, not SwitchCompat; the layout must use that
 * class or a subclass of it, or the read throws.
 */
val View.fio_switch: Switch get() = findViewById(R.id.fio_switch)
val View.network_type_spin: Spinner get() = findViewById(R.id.network_type_spin)
val View.qrcode: ImageView get() = findViewById(R.id.qrcode)
/**
 * tds_check is a CheckBox and tds_note_card is a CardView from androidx.cardview, so the layout
 * must use those classes.
 */
val View.tds_check: CheckBox get() = findViewById(R.id.tds_check)
val View.tds_note_card: CardView get() = findViewById(R.id.tds_note_card)
val View.tds_note_imj: ImageView get() = findViewById(R.id.tds_note_imj)
val View.tds_percentage_lay: LinearLayout get() = findViewById(R.id.tds_percentage_lay)
val View.tfa_paste: ImageView get() = findViewById(R.id.tfa_paste)
val View.withdraw_back: ImageView get() = findViewById(R.id.withdraw_back)
val View.withdraw_otp: TextView get() = findViewById(R.id.withdraw_otp)
val View.withdraw_resendotp: TextView get() = findViewById(R.id.withdraw_resendotp)
val View.withdrawall: TextView get() = findViewById(R.id.withdrawall)
val View.withdrawclose: ImageView get() = findViewById(R.id.withdrawclose)
val View.withdrawcrypto: TextView get() = findViewById(R.id.withdrawcrypto)
val View.withdrawcryptoamount: EditText get() = findViewById(R.id.withdrawcryptoamount)
