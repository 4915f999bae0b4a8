/*
 * Extension properties on View that find the trade form's inputs by id under the receiver.
 */
package kotlinx.android.synthetic.main.fragment_trade.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R

// The views of fragment_trade, as the retired synthetic imports gave them.
val View.amount_editz: EditText get() = findViewById(R.id.amount_editz)
/**
 * per25, per50, per75 and per100 are four separate TextView lookups, with no shared type or list.
 */
val View.per100: TextView get() = findViewById(R.id.per100)
val View.per25: TextView get() = findViewById(R.id.per25)
val View.per50: TextView get() = findViewById(R.id.per50)
val View.per75: TextView get() = findViewById(R.id.per75)
val View.price_edit: EditText get() = findViewById(R.id.price_edit)
val View.stopprice_edit: EditText get() = findViewById(R.id.stopprice_edit)
val View.total_edit: EditText get() = findViewById(R.id.total_edit)
