/*
 * Tracks screen on and off broadcasts in a flag. A screen-off starts a thread that clears the
 * flag, waits five seconds, then reads it again.
 */
package com.application.koinbazar.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenReceiver : BroadcastReceiver() {
    var backround_service: Boolean = false

    override fun onReceive(context: Context?, intent: Intent?) {
        // The non-null assertion throws if the broadcast arrives with a null intent.
        if (intent!!.action == Intent.ACTION_SCREEN_OFF) {
            Thread {
                backround_service = false;
                Thread.sleep(5000);
                if (backround_service) {
                }
            }.start();
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            // Setting the flag here lets the sleeping screen-off thread see that the screen came
            // back on.
            backround_service = true;
        }
    }
}
