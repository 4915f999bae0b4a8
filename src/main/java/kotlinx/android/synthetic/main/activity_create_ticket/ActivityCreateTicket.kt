package kotlinx.android.synthetic.main.activity_create_ticket

import android.app.Activity
import android.widget.ImageView
import com.application.koinbazar.R

// The views of activity_create_ticket, as the retired synthetic imports gave them.
val Activity.ticket_backz: ImageView get() = findViewById(R.id.ticket_backz)
