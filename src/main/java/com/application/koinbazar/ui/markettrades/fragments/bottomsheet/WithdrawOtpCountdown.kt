package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import com.application.koinbazar.ui.WithdrawOtpTimer

/** The withdrawal code's 60 s wait of [WithdrawOtpTimer], on the crypto withdrawal sheet. */
internal open class WithdrawOtpCountdown(fragment: WithdrawBottomFragment) : WithdrawOtpTimer({ fragment.view })
