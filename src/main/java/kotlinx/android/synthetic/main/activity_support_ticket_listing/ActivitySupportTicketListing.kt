/*
 * Extension properties on Activity that find the ticket list screen's views by id.
 */
package kotlinx.android.synthetic.main.activity_support_ticket_listing

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R

// The views of activity_support_ticket_listing, as the retired synthetic imports gave them.
val Activity.add_ticket: ImageView get() = findViewById(R.id.add_ticket)
/**
 * nodata is its own id, distinct from the leaderboard's ll_nodata.
 */
val Activity.nodata: LinearLayout get() = findViewById(R.id.nodata)
val Activity.settingsback: ImageView get() = findViewById(R.id.settingsback)
val Activity.ticket_recycler: RecyclerView get() = findViewById(R.id.ticket_recycler)
