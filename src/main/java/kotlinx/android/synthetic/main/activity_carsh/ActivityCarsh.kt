package kotlinx.android.synthetic.main.activity_carsh

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_carsh, as the retired synthetic imports gave them.
val Activity.crash_txt_sry_id: TextView get() = findViewById(R.id.crash_txt_sry_id)
val Activity.restart_app: Button get() = findViewById(R.id.restart_app)
