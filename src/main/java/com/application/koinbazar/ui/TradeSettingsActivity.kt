/*
 * Shows two trade preference switches whose states are restored from and saved to SharedPreference
 * under the keys "skip" and "advancetrade" as "1" or "0". Only the skip switch also reports its
 * new state to the server: its listener stores the flag in `value`, and TradesettingsApi posts a
 * JSON body to Api.NOTIFICATIONS through a Volley StringRequest and toasts the reply. The advance
 * trade switch is only saved locally. Both the back arrow and the system back button finish the
 * activity with the exit animation.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import org.json.JSONObject

class TradeSettingsActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Status sent in the quicktrade request: 1 when the skip switch is on and 0 when it is off,
     * set just before TradesettingsApi reads it.
     */
    var value:Int =0
    /**
     * Mirrors the advance trade switch, 1 when on and 0 when off.
     */
    var advance_trade_value:Int =0

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_trade_settings)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        // Light status bar when no theme is saved or the saved theme is "light"
        if (!sharedPref!!.getthme("theme").isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        findViewById<ImageView>(R.id.tradeset_back).setOnClickListener{
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }

        // Restoring the switch here, before its listener is attached, means the saved state is
        // shown without sending a request. With no saved value, the switch keeps its state from
        // the layout.
        if (!sharedPref!!.getSwitchData("skip").isNullOrEmpty()) {

            if (sharedPref!!.getSwitchData("skip") == "1"){
                findViewById<Switch>(R.id.skipbuy_switch)!!.isChecked = true
            } else {
                findViewById<Switch>(R.id.skipbuy_switch)!!.isChecked = false
            }

        }

        // The listener saves the preference first and then calls the API. A failed request
        // therefore leaves the local flag changed, for example "1", while the server keeps its old
        // status.
        findViewById<Switch>(R.id.skipbuy_switch)?.setOnCheckedChangeListener { buttonView, isChecked ->

            if (findViewById<Switch>(R.id.skipbuy_switch).isChecked){
                value = 1
                sharedPref!!.setSwitchData("skip","1")
            } else {
                value = 0
                sharedPref!!.setSwitchData("skip","0")
            }

            TradesettingsApi()
        }


/*------------------------Advance Trade---------------------------*/
        if (!sharedPref!!.getSwitchData("advancetrade").isNullOrEmpty()) {

            if (sharedPref!!.getSwitchData("advancetrade") == "1"){
                findViewById<Switch>(R.id.advance_trade_switch)!!.isChecked = true
            } else {
                findViewById<Switch>(R.id.advance_trade_switch)!!.isChecked = false
            }

        }

        // Unlike the skip switch, this listener makes no network call.
        findViewById<Switch>(R.id.advance_trade_switch)?.setOnCheckedChangeListener { buttonView, isChecked ->

            if (findViewById<Switch>(R.id.advance_trade_switch).isChecked){
                advance_trade_value = 1
                sharedPref!!.setSwitchData("advancetrade","1")
            } else {
                advance_trade_value = 0
                sharedPref!!.setSwitchData("advancetrade","0")
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The result of networkCheck is registered on every resume, not only in onCreate.
        commonclass!!.networkCheck(this).register()
    }


    private fun TradesettingsApi() {

        // The body carries the stored token and login id with type "quicktrade" and status 0 or 1.
        // For example, turning the switch on sends status 1.
        val jsonBody = JSONObject()
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("type", "quicktrade")
        jsonBody.put("status", value)
        // The JSON is serialized once here, and the getBody override below returns exactly these
        // bytes.
        val json = jsonBody.toString()
        val swictbuy_url =  Api.NOTIFICATIONS


        val jsonOblicoinrequest = object : StringRequest(Request.Method.POST,
            swictbuy_url,
            Response.Listener { response ->

                val obj = JSONObject(response)

                // getString throws JSONException if either key is missing, and
                // JSONObject(response) throws if the reply is not a JSON object.
                val responsecode = obj.getString("responseCode")
                val msg = obj.getString("message")

                // Only a "success" code shows a toast; other codes give the user no feedback.
                // Network errors are reported by the error listener.
                if (responsecode.equals("success")) {

                    Toast.makeText(this@TradeSettingsActivity, msg, Toast.LENGTH_LONG).show()

                }


            }, Response.ErrorListener {
                Toast.makeText(this@TradeSettingsActivity, "Could not update the setting", Toast.LENGTH_LONG).show()
            }) {

            // Volley's default StringRequest body is form-encoded, so both overrides are needed to
            // send the JSON text.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return json.toByteArray(Charsets.UTF_8)
            }
        }

        // The request runs asynchronously, so TradesettingsApi returns before either listener
        // fires.
        Appclass.queue(this).add(jsonOblicoinrequest)

    }
}
