/*
 * Handles a finished slide on the accept control of EarnLendDetailsFragment, and every path first
 * resets the slider so it can be slid again. A user whose stored login status is not exactly
 * "true" is sent to LoginActivity. A logged-in user without the terms box ticked sees a toast, and
 * a ticked box only resets the slider.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.util.Log
import android.widget.CheckBox
import com.application.koinbazar.R
import com.ncorti.slidetoact.SlideToActView

class EarnLendSlideCompleteListener(private val fragment: EarnLendDetailsFragment) :
        SlideToActView.OnSlideCompleteListener {

    override fun onSlideComplete(view: SlideToActView) {
        Log.d("onSlideComplete", "onSlideComplete: ${SlideToActView.Companion}")
        if (fragment.sharedPref!!.getloginstatus("loginstatus").equals("true", false)){
            if (fragment.view!!.findViewById<CheckBox>(R.id.terms_conditions_cb).isChecked){
                fragment.mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).resetSlider()

            }else{
                fragment.mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).resetSlider()
                fragment.showToast("Kindly accept terms and conditions")
            }
        }else{
            fragment.mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).resetSlider()
            var intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
        }
    }
}
