/*
 * Ticker callback that copies high, lastprice, low, perchange and volume from a TickerModel into
 * each Data entry of templist with the same pair_name, and keeps every other field. templist is
 * changed in place, so the caller's list sees the new values. After the merge, unless
 * ll_nodata_found is visible, it sets a fresh vertical layout manager on rv_search and a new
 * MarketPairsAdapter over templist, which is also stored in homeActivity.search_Adapter. Extending
 * Lambda with arity 1 and implementing Function1 lets it be passed wherever a (TickerModel) ->
 * Unit is expected.
 */
package com.application.koinbazar.ui

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.TickerModel
import kotlin.jvm.internal.Lambda

internal class HomeActivityUpdateFilter1(private val templist: ArrayList<Data>, private val homeActivity: HomeActivity) : Lambda<Unit>(1), Function1<TickerModel, Unit> {
    override fun invoke(it: TickerModel) {
        // An empty list skips both the merge and the adapter rebuild.
        if (templist.isNotEmpty()) {
            for (i in templist.indices) {
                // Every matching index is updated, not only the first. For example, a ticker with
                // lastprice 100 sets that row's lastprice to 100, while its fees and icons stay as
                // they were.
                if (templist.get(i).pair_name == it.pair_name) {
                    // The arguments are positional, so their order must follow the Data
                    // constructor; only the five ticker fields take their values from it.
                    templist.set(i, Data(
                        templist.get(i).amount_length,
                        templist.get(i).amount_type,
                        templist.get(i).currency,
                        templist.get(i).from_symbol_id,
                        it.high,
                        it.lastprice,
                        templist.get(i).liq,
                        templist.get(i).liqname,
                        it.low,
                        templist.get(i).maker_fee,
                        templist.get(i).min_amount,
                        templist.get(i).min_trade_amount,
                        templist.get(i).pair_name,
                        templist.get(i).pairfullname,
                        it.perchange,
                        templist.get(i).price_length,
                        templist.get(i).price_type,
                        templist.get(i).taker_fee,
                        templist.get(i).to_symbol_id,
                        it.volume,
                        templist.get(i).light_icon,
                        templist.get(i).dark_icon,
                        templist.get(i).from_symbol,
                        templist.get(i).to_symbol,
                        templist.get(i).type,
                        templist.get(i).price_inr,
                        templist.get(i).price_usd,
                        templist.get(i).compress_volume,
                        templist.get(i).to_light_icon,
                        templist.get(i).to_darkt_icon,
                        templist.get(i).to_fullname,
                        templist.get(i).favourite_status)
                    )
                }
            }
            // A new layout manager and adapter are set on each call instead of notifying the
            // existing adapter.
            if (homeActivity.findViewById<LinearLayout>(R.id.ll_nodata_found).visibility != View.VISIBLE) {
                homeActivity.findViewById<RecyclerView>(R.id.rv_search).layoutManager =
                    LinearLayoutManager(homeActivity, LinearLayoutManager.VERTICAL, false)
                homeActivity.search_Adapter = MarketPairsAdapter(templist, homeActivity, homeActivity, "HomeActivity")
                homeActivity.findViewById<RecyclerView>(R.id.rv_search).adapter =
                    homeActivity.search_Adapter
            }
        }
    }
}
