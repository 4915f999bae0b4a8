package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.application.koinbazar.R

/**
 * Runs while a crypto withdrawal code is on its way: the "get code" button is hidden and the
 * resend label counts down the 60 s before another code may be asked for, then offers
 * "Resend code". Does nothing once the sheet's view is gone.
 */
internal open class WithdrawOtpCountdown(private val fragment: WithdrawBottomFragment) : CountDownTimer(60000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val view = fragment.view ?: return
        view.findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
        val resend = view.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.visibility = View.VISIBLE
        resend.isEnabled = false
        resend.text = fragment.getString(R.string.resend_code) + " " + millisUntilFinished / 1000 + "s"
    }

    override fun onFinish() {
        val view = fragment.view ?: return
        val resend = view.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.text = fragment.getString(R.string.resend_code)
        resend.isEnabled = true
    }
}
