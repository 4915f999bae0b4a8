package com.application.koinbazar.ui

import android.view.View
import android.widget.AdapterView

/** Keeps the currency chosen in the withdraw screen's currency spinner in its currencyname. */
internal class CurrencySpinnerListener(private val activity: WthdrawFiat) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        activity.currencyname = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
