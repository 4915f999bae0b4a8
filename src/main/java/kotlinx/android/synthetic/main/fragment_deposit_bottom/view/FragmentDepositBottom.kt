/*
 * Extension properties on View that find the deposit sheet's views among the receiver and its
 * descendants. They suit code that holds the inflated root rather than the fragment, and each read
 * searches again.
 */
package kotlinx.android.synthetic.main.fragment_deposit_bottom.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.application.koinbazar.R

// The views of fragment_deposit_bottom, as the retired synthetic imports gave them.
val View.closepage: ImageView get() = findViewById(R.id.closepage)
val View.copy: ImageView get() = findViewById(R.id.copy)
val View.copytag: ImageView get() = findViewById(R.id.copytag)
val View.dep_note: TextView get() = findViewById(R.id.dep_note)
val View.deposit_cryptolay: LinearLayout get() = findViewById(R.id.deposit_cryptolay)
val View.deposit_fiatlay: LinearLayout get() = findViewById(R.id.deposit_fiatlay)
val View.depositcrypto: TextView get() = findViewById(R.id.depositcrypto)
/**
 * depositqr and qraddress_text have Fragment counterparts in the parent package that resolve the
 * same ids through requireView().
 */
val View.depositqr: ImageView get() = findViewById(R.id.depositqr)
val View.h2: TextView get() = findViewById(R.id.h2)
val View.min_value: TextView get() = findViewById(R.id.min_value)
/**
 * network_type_spin is also declared, with the same id and type, in the withdraw layout's package.
 */
val View.network_type_spin: Spinner get() = findViewById(R.id.network_type_spin)
val View.noti_card: CardView get() = findViewById(R.id.noti_card)
val View.progressbar: ProgressBar get() = findViewById(R.id.progressbar)
val View.qraddress_text: TextView get() = findViewById(R.id.qraddress_text)
