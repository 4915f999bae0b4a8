/*
 * Extension properties on Activity that find the currency-preference screen's views by id; they
 * work only after setContentView has installed a layout that holds these ids.
 */
package kotlinx.android.synthetic.main.activity_currency_preference

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R

// The views of activity_currency_preference, as the retired synthetic imports gave them.
val Activity.coinpref_back: ImageView get() = findViewById(R.id.coinpref_back)
val Activity.currencypref_recycler: RecyclerView get() = findViewById(R.id.currencypref_recycler)
val Activity.inr_img: ImageView get() = findViewById(R.id.inr_img)
val Activity.inr_txt: TextView get() = findViewById(R.id.inr_txt)
