package com.application.koinbazar.ui

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.application.koinbazar.R

/**
 * Runs while a withdrawal code is on its way: the "get code" button is hidden and the resend label
 * counts down the 60 s before another code may be asked for, then offers "Resend code".
 */
internal open class WithdrawOtpTimer(private val activity: WthdrawFiat) : CountDownTimer(60000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        activity.findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
        val resend = activity.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.visibility = View.VISIBLE
        resend.isEnabled = false
        resend.text = activity.getString(R.string.resend_code) + " " + millisUntilFinished / 1000 + "s"
    }

    override fun onFinish() {
        val resend = activity.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.text = activity.getString(R.string.resend_code)
        resend.isEnabled = true
    }
}
