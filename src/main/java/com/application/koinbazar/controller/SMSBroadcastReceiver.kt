package com.application.koinbazar.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver for the SMS Retriever's verification SMS. The verify screens create it but never
 * register it, so it is never called and hands nothing on.
 */
class SMSBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
