/*
 * Runnable posted by the fragment's scroll listener. If fewer rows are loaded than
 * open_recordsTotal, it advances open_count and fetches the next page; otherwise it only hides the
 * paging spinner.
 */
package com.application.koinbazar.ui

import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.application.koinbazar.R

class OpenOrdersScrollLoader(activity: OpenOrdersFragment) : Runnable {

    private val fragment: OpenOrdersFragment = activity

    override fun run() {
        val tag = "openInitScrollListener"
        if (fragment.global_openordersList.size < fragment.open_recordsTotal) {
            Log.d(
                tag,
                "run: " + fragment.global_openordersList.size + "--" + fragment.open_recordsTotal
            )
            fragment.open_count = fragment.open_count + 1
            fragment.tradeOpenOrders()
        } else {
            fragment.mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility = View.GONE
        }
    }
}
