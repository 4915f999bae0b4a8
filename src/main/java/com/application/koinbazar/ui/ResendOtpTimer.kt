package com.application.koinbazar.ui

/** The same 60 s wait as [WithdrawOtpTimer], started again when a code is resent. */
internal class ResendOtpTimer(activity: WthdrawFiat) : WithdrawOtpTimer(activity)
