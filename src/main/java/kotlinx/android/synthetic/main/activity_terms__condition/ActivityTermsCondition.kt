package kotlinx.android.synthetic.main.activity_terms__condition

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_terms__condition, as the retired synthetic imports gave them.
val Activity.content: TextView get() = findViewById(R.id.content)
val Activity.set_title: TextView get() = findViewById(R.id.set_title)
val Activity.trms_back: ImageView get() = findViewById(R.id.trms_back)
