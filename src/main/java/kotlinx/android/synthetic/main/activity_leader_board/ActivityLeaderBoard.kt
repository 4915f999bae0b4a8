/*
 * Extension properties on Activity that find the leaderboard screen's views by id. R.id values are
 * shared by name across the app, so these getters match any activity whose content holds the id,
 * not only this screen, and each read is a fresh findViewById lookup.
 */
package kotlinx.android.synthetic.main.activity_leader_board

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R

// The views of activity_leader_board, as the retired synthetic imports gave them.
val Activity.clock_cons: ConstraintLayout get() = findViewById(R.id.clock_cons)
/**
 * dayss, hrss, minss and secss are four separate TextViews, each with its own lookup.
 */
val Activity.dayss: TextView get() = findViewById(R.id.dayss)
val Activity.description: TextView get() = findViewById(R.id.description)
val Activity.hrss: TextView get() = findViewById(R.id.hrss)
val Activity.join_btn: TextView get() = findViewById(R.id.join_btn)
val Activity.leade_board: TextView get() = findViewById(R.id.leade_board)
val Activity.leader_back: ImageView get() = findViewById(R.id.leader_back)
/**
 * leaderview and pricefunds are typed as plain View, so only View members are available through
 * them without a cast.
 */
val Activity.leaderview: View get() = findViewById(R.id.leaderview)
val Activity.ll_leaderboard: LinearLayout get() = findViewById(R.id.ll_leaderboard)
/**
 * ll_nodata and ll_nodata1 are different ids; showing or hiding one has no effect on the other.
 */
val Activity.ll_nodata: LinearLayout get() = findViewById(R.id.ll_nodata)
val Activity.ll_nodata1: LinearLayout get() = findViewById(R.id.ll_nodata1)
val Activity.ll_pricefunds: LinearLayout get() = findViewById(R.id.ll_pricefunds)
val Activity.ll_tit: LinearLayout get() = findViewById(R.id.ll_tit)
val Activity.lltittle: LinearLayout get() = findViewById(R.id.lltittle)
val Activity.minss: TextView get() = findViewById(R.id.minss)
val Activity.no_data_text: TextView get() = findViewById(R.id.no_data_text)
val Activity.pricefunds: View get() = findViewById(R.id.pricefunds)
val Activity.prize_list: TextView get() = findViewById(R.id.prize_list)
val Activity.prizz: TextView get() = findViewById(R.id.prizz)
val Activity.rv_leaderfunds: RecyclerView get() = findViewById(R.id.rv_leaderfunds)
val Activity.rv_pricefunds: RecyclerView get() = findViewById(R.id.rv_pricefunds)
/**
 * The NestedScrollView type is checked only when the property is read, so switching the layout to
 * another scroll container fails with a ClassCastException at that point.
 */
val Activity.scroll_nested_leaderBoard: NestedScrollView get() = findViewById(R.id.scroll_nested_leaderBoard)
val Activity.secss: TextView get() = findViewById(R.id.secss)
val Activity.terms_txttt: TextView get() = findViewById(R.id.terms_txttt)
val Activity.tv_tittle: TextView get() = findViewById(R.id.tv_tittle)
val Activity.tv_totalprice: TextView get() = findViewById(R.id.tv_totalprice)
