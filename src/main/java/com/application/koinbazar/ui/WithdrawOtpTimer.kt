package com.application.koinbazar.ui

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.application.koinbazar.R

/**
 * Runs while a withdrawal code is on its way: the "get code" button is hidden and the resend label
 * counts down the 60 s before another code may be asked for, then offers "Resend code". [root] is
 * the screen holding both; once it is gone the timer does nothing.
 */
internal open class WithdrawOtpTimer(private val root: () -> View?) : CountDownTimer(60000, 1000) {

    constructor(activity: WthdrawFiat) : this({ activity.window.decorView })

    override fun onTick(millisUntilFinished: Long) {
        val view = root() ?: return
        view.findViewById<TextView>(R.id.withdraw_otp).visibility = View.GONE
        val resend = view.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.visibility = View.VISIBLE
        resend.isEnabled = false
        resend.text = view.context.getString(R.string.resend_code) + " " + millisUntilFinished / 1000 + "s"
    }

    override fun onFinish() {
        val view = root() ?: return
        val resend = view.findViewById<TextView>(R.id.withdraw_resendotp)
        resend.text = view.context.getString(R.string.resend_code)
        resend.isEnabled = true
    }
}
