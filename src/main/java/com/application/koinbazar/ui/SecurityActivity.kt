/*
 * Drives the security settings screen: it opens ChangePasscode, ChangePassword, SecurityTFA and
 * DeleteAccountActivity, shows an optional notice fetched from the server, and mirrors PIN and
 * fingerprint lock flags kept in SharedPreference onto two switches. onCreate builds the
 * preference and network helpers that every later method dereferences, so it must run first.
 * onResume reloads the PIN flag into switch_status, derives the fingerprint flags from it, sets
 * both switches and only then attaches their listeners. The listeners act only on user presses,
 * write the new flags and hand off to CreatePinActivity, naming the source through the isFrom
 * extra.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SecurityActivity : AppCompatActivity() {

    /**
     * Created in onCreate; every later method uses it with !!, so none may run before onCreate.
     */
    var sharedPref: SharedPreference? = null
    /**
     * PIN-lock flag reloaded from the isChecked preference on each onResume; the fingerprint
     * listener reads this cached value to decide whether a PIN lock is already on or must be
     * turned on first.
     */
    var switch_status: Boolean?= false
    var commonclass: Commonclass? = null
    /**
     * Raw fingerpin preference; onResume compares it with "true" to set fingerstatus and
     * isCheckedFinger.
     */
    var finger_pin: String? = null
    var userSMSStatus: String? = null
    var isTouched:Boolean = false

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same exit animation as the back icon in onCreate.
        this.overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_security)

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // An unset theme is treated like "light": both request dark status-bar icons, while any
        // other value leaves the default flags.
        if(sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }else {
            if (sharedPref!!.getthme("theme").equals("light")) {
                window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        }

        val activity = this@SecurityActivity

        findViewById<ImageView>(R.id.security_back).setOnClickListener {
            activity.overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            activity.finish()
        }

        findViewById<RelativeLayout>(R.id.changepasscode_layout).setOnClickListener {
            val intent = Intent(activity, ChangePasscode::class.java)
            intent.putExtra("pinvalue","0")
            activity.startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.changepassword).setOnClickListener {
            activity.startActivity(Intent(activity, ChangePassword::class.java))
        }

        findViewById<RelativeLayout>(R.id.referralalert_layout).setOnClickListener {
            val intent = Intent(activity, SecurityTFA::class.java)
            intent.putExtra("nonestatus","1")
            intent.putExtra("shownone","0")
            activity.startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.delete_cons).setOnClickListener {
            activity.startActivity(Intent(activity, DeleteAccountActivity::class.java))
        }

        // Missing or "1" shows the delete row, "0" hides it, and any other value leaves the
        // layout's own visibility untouched.
        if(sharedPref!!.getPreferenz("delete_status").isNullOrEmpty())
        {
            findViewById<ConstraintLayout>(R.id.delete_cons).visibility = View.VISIBLE
        }
        else
        {
            if (sharedPref!!.getPreferenz("delete_status").equals("1"))
                findViewById<ConstraintLayout>(R.id.delete_cons).visibility = View.VISIBLE
            else if (sharedPref!!.getPreferenz("delete_status").equals("0"))
                findViewById<ConstraintLayout>(R.id.delete_cons).visibility = View.GONE
        }

        notes_Api()
    }

    /**
     * Fetches the notice with withdrawNotes and, when the reply has status "1" and a non-empty
     * data.withdraw_block_content, shows that text in the sec_notes card. Any other status hides
     * the card, while an empty text leaves it as the layout set it. Parse errors and network
     * failures are caught or ignored, so the screen then just shows no notice.
     */
    private fun notes_Api() {
        var enterTime:Int = 1000
        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty())
        {
            enterTime = 1000
        }
        else
        {
            enterTime = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
        }
        val userservice = Commonclass().userModal()
        userservice!!.withdrawNotes("").enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    try {
                        // The body is read once as a string; a null body throws here and ends in
                        // the empty catch.
                        val jsonobject = JSONObject(response.body()?.string()!!)
                        if(jsonobject.optString("status")=="1") {
                            // With !!, a missing data object throws into the same catch, leaving
                            // the card unchanged.
                            val dataObj = jsonobject.optJSONObject("data")!!
                            val withdraw_block_content = dataObj.optString("withdraw_block_content")

                            if(withdraw_block_content.length > 0)
                            {
                                findViewById<CardView>(R.id.sec_notes_lay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.sec_notes).text = withdraw_block_content
                            }
                        }
                        else
                        {
                            findViewById<CardView>(R.id.sec_notes_lay).visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }
        })
    }

     /**
      * Turning the PIN switch on stores pinstatus "0" and askpin "true" and resets pins to 0;
      * turning it off stores pinstatus "1" and askpin "false" and sets pins to 1 only if a PIN is
      * saved. Either way CreatePinActivity opens with createkey and isFrom "security".
      */
     fun checkSwitch() {
        if (findViewById<Switch>(R.id.pin_switch)!=null){
            // Setting isChecked in onResume also fires this listener on later resumes; the
            // isPressed check ignores those calls, so only a real tap writes preferences or opens
            // a screen.
            findViewById<Switch>(R.id.pin_switch).setOnCheckedChangeListener { compoundButton, b ->
                if (compoundButton.isPressed){
                    if (b){
                        sharedPref!!.setSwitchData("pinstatus","0")
                        sharedPref!!.setSwitchData("askpin","true")
                        // Both branches store 0, so pins is 0 after enabling whether or not a PIN
                        // exists.
                        if (sharedPref!!.getStringData("pin").isNullOrEmpty()){
                            sharedPref!!.setIntData("pins",0)
                        }else{
                            sharedPref!!.setIntData("pins",0)
                        }
                        val intent = Intent(this, CreatePinActivity::class.java)
                        intent.putExtra("createkey", "security")
                        intent.putExtra("isFrom", "security")
                        startActivity(intent)
                    }else{
                        sharedPref!!.setSwitchData("pinstatus","1")
                        sharedPref!!.setSwitchData("askpin","false")
                        // Example: with a saved PIN, switching off stores pins = 1; with none,
                        // pins = 0.
                        if (sharedPref!!.getStringData("pin").isNullOrEmpty()){
                            sharedPref!!.setIntData("pins",0)
                        }else{
                            sharedPref!!.setIntData("pins",1)
                        }
                        val intent = Intent(this, CreatePinActivity::class.java)
                        intent.putExtra("createkey", "security")
                        intent.putExtra("isFrom", "security")
                        startActivity(intent)
                    }
                }
            }
        }

    }

     /**
      * Attaches the fingerprint switch listener with the same isPressed guard. Switching on while
      * the PIN lock is on sets pins from whether a PIN is saved and opens CreatePinActivity with
      * isFrom "finger_true". Switching on without a PIN lock first enables it as checkSwitch does,
      * with pins 0, marks fingerpin "true" and uses isFrom "security". Switching off sets pins
      * from the saved PIN and uses isFrom "finger".
      */
     fun checkSwitchFinger() {
        if (findViewById<Switch>(R.id.finger_switch)!=null){
            findViewById<Switch>(R.id.finger_switch).setOnCheckedChangeListener { compoundButton, b ->
                if (compoundButton.isPressed){
                    if (b){
                        // switch_status holds the value read at the last onResume, not the PIN
                        // switch's current position.
                        if (switch_status!!){
                            if (sharedPref!!.getStringData("pin").isNullOrEmpty()){
                                sharedPref!!.setIntData("pins",0)
                            }else{
                                sharedPref!!.setIntData("pins",1)
                            }
                            val intent = Intent(this, CreatePinActivity::class.java)
                            intent.putExtra("createkey", "security")
                            intent.putExtra("isFrom", "finger_true")
                            startActivity(intent)
                        }else{
                            sharedPref!!.setSwitchData("pinstatus","0")
                            sharedPref!!.setSwitchData("askpin","true")
                            if (sharedPref!!.getStringData("pin").isNullOrEmpty()){
                                sharedPref!!.setIntData("pins",0)
                            }else{
                                sharedPref!!.setIntData("pins",0)
                            }
                            // Remembered so that a later onResume, once the PIN lock is on,
                            // derives fingerstatus "1" and checks the finger switch.
                            sharedPref!!.setSwitchData("fingerpin", "true")
                            val intent = Intent(this, CreatePinActivity::class.java)
                            intent.putExtra("createkey", "security")
                            intent.putExtra("isFrom", "security")
                            startActivity(intent)
                        }
                    }else{
                        if (sharedPref!!.getStringData("pin").isNullOrEmpty()){
                            sharedPref!!.setIntData("pins",0)
                        }else{
                            sharedPref!!.setIntData("pins",1)
                        }
                        val intent = Intent(this, CreatePinActivity::class.java)
                        intent.putExtra("createkey", "security")
                        intent.putExtra("isFrom", "finger")
                        startActivity(intent)
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // networkCheck is called again and its result registered on every resume.
        commonclass!!.networkCheck(this@SecurityActivity).register()
        switch_status = sharedPref!!.getischecked("isChecked",)
        finger_pin = sharedPref!!.getSwitchData("fingerpin")
        // Example: isChecked true with fingerpin "true" gives fingerstatus "1" and isCheckedFinger
        // true; isChecked false forces fingerstatus "0", fingerpin "false" and isCheckedFinger
        // false, so the fingerprint flag is never left on without the PIN lock.
        if (switch_status!!){
            findViewById<Switch>(R.id.pin_switch).isChecked = true
            findViewById<RelativeLayout>(R.id.changepasscode_layout).visibility = View.VISIBLE
            if (finger_pin!! == "true"){
                sharedPref!!.setSwitchData("fingerstatus","1")
                sharedPref!!.setischecked("isCheckedFinger",true)
            }else{
                sharedPref!!.setSwitchData("fingerstatus","0")
                sharedPref!!.setischecked("isCheckedFinger",false)
            }
        }
            else{
            findViewById<Switch>(R.id.pin_switch).isChecked = false
            findViewById<RelativeLayout>(R.id.changepasscode_layout).visibility = View.GONE
            sharedPref!!.setSwitchData("fingerstatus","0")
            sharedPref!!.setSwitchData("fingerpin","false")
            sharedPref!!.setischecked("isCheckedFinger",false)
        }

        // Attached after isChecked is set above, so on the first resume the programmatic change
        // happens before any listener exists.
        checkSwitch()

        var fingerprintManagerCompat: FingerprintManagerCompat =
            FingerprintManagerCompat.from(this@SecurityActivity)
        // The fingerprint row is shown only when the device reports a sensor and at least one
        // enrolled fingerprint.
        if (!fingerprintManagerCompat.isHardwareDetected) {
            findViewById<RelativeLayout>(R.id.finger_print_layout).visibility = View.GONE
        }else if (!fingerprintManagerCompat.hasEnrolledFingerprints()){
            findViewById<RelativeLayout>(R.id.finger_print_layout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.finger_print_layout).visibility = View.VISIBLE
        }

        // Reads the flag written earlier in this same call, so the finger switch follows the
        // values just derived from the PIN state.
        if (sharedPref!!.getischecked("isCheckedFinger")!!){
            findViewById<Switch>(R.id.finger_switch).isChecked = true
        }else{
            findViewById<Switch>(R.id.finger_switch).isChecked = false
        }
        checkSwitchFinger()
    }


}
