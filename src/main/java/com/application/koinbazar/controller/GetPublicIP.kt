package com.application.koinbazar.controller

import android.content.Context
import android.os.AsyncTask
import org.json.JSONObject
import java.net.URL

/** Looks up this device's public IP address (Api.PROXY) in the background; the last answer stays in publicIP. */
class GetPublicIP(context: Context) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? = try {
        JSONObject(URL(Api.PROXY).readText()).optString("ip")
    } catch (e: Exception) {
        null
    }

    override fun onPostExecute(result: String?) {
        if (!result.isNullOrEmpty()) publicIP = result
    }

    companion object {
        var publicIP: String? = null
    }
}
