package com.application.koinbazar.ui

import android.view.View
import android.widget.AdapterView

/** Keeps the bank chosen in the withdraw screen's bank spinner in its bankname. */
internal class BankNameSpinnerListener(private val activity: WthdrawFiat) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        activity.bankname = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
