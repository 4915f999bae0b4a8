/*
 * Lets the user pick a from date and a to date, each through its own date picker backed by a
 * Calendar field, and shows both as text. A network check runs on creation and is registered again
 * on every resume. The status bar style follows the stored theme.
 */
package com.application.koinbazar.ui

import android.app.DatePickerDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DownloadTradeActivity : AppCompatActivity() {

    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null

    /**
     * Both Back and the toolbar arrow close the screen with the same exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right,R.anim.exit_left_to_right)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_download_trade)

        commonclass = Commonclass()
        sharedPref= SharedPreference(this)

        commonclass!!.networkCheck(this)

        // Status bar icons turn dark when no theme is stored or the stored value is exactly
        // "light". Case matters, so "Light" keeps the window default, as does any other value.
        if(sharedPref!!.getthme("theme").isNullOrEmpty()==true) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else{
            if(sharedPref!!.getthme("theme").equals("light",false)){
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        findViewById<ImageView>(R.id.downloadtrade_back).setOnClickListener{
            overridePendingTransition(R.anim.exit_left_to_right,R.anim.exit_left_to_right)
            finish()
        }

        // A pick copies only year, month and day into cal, so its time of day stays, then both
        // labels are refreshed.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }
        var todateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            tocal.set(Calendar.YEAR, year)
            tocal.set(Calendar.MONTH, monthOfYear)
            tocal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }
        // The picker opens at cal's current value: today on the first tap, the last picked from
        // date after that. No minimum or maximum date is set.
        findViewById<LinearLayout>(R.id.fromdate_lay)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                DatePickerDialog(
                        this@DownloadTradeActivity, dateSetListener,
                        // set DatePickerDialog to point to today's date when it loads up
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })
        findViewById<LinearLayout>(R.id.todate_lay)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                DatePickerDialog(
                        this@DownloadTradeActivity, todateSetListener,
                        // set DatePickerDialog to point to today's date when it loads up
                        tocal.get(Calendar.YEAR),
                        tocal.get(Calendar.MONTH),
                        tocal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The object returned by networkCheck is registered on each resume, while onStop only
        // calls super.
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Both calendars are made when the activity is constructed, before onCreate runs, so the
     * listeners set up there can use them. Each starts at the current time.
     */
    var cal: Calendar = Calendar.getInstance()
    var tocal: Calendar = Calendar.getInstance()
    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        // Both labels are rewritten on every pick, so picking a to date also redraws the from
        // label. The format is an abbreviated month, two-digit day and four-digit year in US
        // locale.
        findViewById<TextView>(R.id.fromdate)!!.text = sdf.format(cal.getTime())
        findViewById<TextView>(R.id.todate)!!.text = sdf.format(tocal.getTime())
    }
}
