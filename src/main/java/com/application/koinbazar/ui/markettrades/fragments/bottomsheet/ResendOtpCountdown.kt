package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

/** The same 60 s wait as [WithdrawOtpCountdown], started again when a code is resent. */
internal class ResendOtpCountdown(fragment: WithdrawBottomFragment) : WithdrawOtpCountdown(fragment)
