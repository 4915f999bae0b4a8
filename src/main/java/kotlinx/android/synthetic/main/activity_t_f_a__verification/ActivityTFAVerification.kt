/*
 * Extension properties on Activity that find the two-factor setup screen's views by id, looked up
 * anew on each read.
 */
package kotlinx.android.synthetic.main.activity_t_f_a__verification

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_t_f_a__verification, as the retired synthetic imports gave them.
val Activity.addresslay: LinearLayout get() = findViewById(R.id.addresslay)
val Activity.authshow_btn: ImageView get() = findViewById(R.id.authshow_btn)
val Activity.barcode_scan: ImageView get() = findViewById(R.id.barcode_scan)
/**
 * close is declared as a CheckBox, so it exposes isChecked and checked-change listeners.
 */
val Activity.close: CheckBox get() = findViewById(R.id.close)
val Activity.copy: ImageView get() = findViewById(R.id.copy)
val Activity.enable_setup: TextView get() = findViewById(R.id.enable_setup)
val Activity.enabletext: TextView get() = findViewById(R.id.enabletext)
val Activity.passwordtext: EditText get() = findViewById(R.id.passwordtext)
val Activity.paste: ImageView get() = findViewById(R.id.paste)
/**
 * qraddress_text is declared here for Activity and, with the same id, in the deposit packages for
 * Fragment and for View; which one applies depends on the import.
 */
val Activity.qraddress_text: TextView get() = findViewById(R.id.qraddress_text)
val Activity.scan: TextView get() = findViewById(R.id.scan)
val Activity.secrettext: EditText get() = findViewById(R.id.secrettext)
val Activity.show_btn: ImageView get() = findViewById(R.id.show_btn)
val Activity.submit: Button get() = findViewById(R.id.submit)
val Activity.tfa_back: ImageView get() = findViewById(R.id.tfa_back)
