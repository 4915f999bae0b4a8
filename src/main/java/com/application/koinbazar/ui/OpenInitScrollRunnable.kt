/*
 * Advances the paging of open orders each time it runs. While MarketTradeHomeFragment's shared
 * list is shorter than open_recordsTotal, it shows the progress bar and fetches more. Once the
 * list reaches that total, it hides the bar.
 */
package com.application.koinbazar.ui

import android.view.View
import android.widget.ProgressBar
import com.application.koinbazar.R

internal class OpenInitScrollRunnable(private val fragment: My_open_order_fragment) : Runnable {

    override fun run() {

        // load the next page while not all open orders are fetched
        if (MarketTradeHomeFragment.global_openordersList.size < MarketTradeHomeFragment.open_recordsTotal) {
            fragment.mView!!.findViewById<ProgressBar>(R.id.open_my_order_progressBar).visibility = View.VISIBLE
            // The counter is incremented before the fetch, so open_count 1 becomes 2 and
            // getOpenOrdersdata(2) is called.
            fragment.open_count++
            fragment.getOpenOrdersdata(fragment.open_count)
        } else {

            fragment.mView!!.findViewById<ProgressBar>(R.id.open_my_order_progressBar).visibility = View.GONE
        }

    }
}
