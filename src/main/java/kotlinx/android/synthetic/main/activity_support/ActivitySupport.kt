/*
 * Extension properties on Activity that find the support screen's views by id, with each getter
 * repeating findViewById on every read.
 */
package kotlinx.android.synthetic.main.activity_support

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_support, as the retired synthetic imports gave them.
val Activity.belrabex_rej_reason: TextView get() = findViewById(R.id.belrabex_rej_reason)
/**
 * kyc_title_ and non_info_ end with an underscore, as the layout ids do; the name inside R.id must
 * match the XML id for this to compile.
 */
val Activity.kyc_title_: TextView get() = findViewById(R.id.kyc_title_)
val Activity.non_info_: TextView get() = findViewById(R.id.non_info_)
val Activity.non_kyc_image_: ImageView get() = findViewById(R.id.non_kyc_image_)
val Activity.sett_head: ImageView get() = findViewById(R.id.sett_head)
val Activity.start_verify_belrabex: Button get() = findViewById(R.id.start_verify_belrabex)
