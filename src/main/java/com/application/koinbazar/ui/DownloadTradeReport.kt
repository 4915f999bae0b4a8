package com.application.koinbazar.ui

import android.app.DatePickerDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Report screen with separate from and to date pickers; the from picker is capped at its calendar's
 * current value and the to picker at the current time.
 */
class DownloadTradeReport : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_download_trade_report)



        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }
        val to_dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            to_cal.set(Calendar.YEAR, year)
            to_cal.set(Calendar.MONTH, monthOfYear)
            to_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            to_DateInView()
        }

        findViewById<ConstraintLayout>(R.id.fromdate_cons).setOnClickListener {
            val datePickerDialog=DatePickerDialog(this, dateSetListener,  cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH))
            // cal holds the last picked date, which the next opening shows; the latest date
            // allowed is always the current time, as for the to-date.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis())
            cal.add(Calendar.DATE, 0)
            datePickerDialog.show()
        }
        findViewById<ConstraintLayout>(R.id.todate_cons).setOnClickListener {
            to_cal.add(Calendar.DATE, 0)
            val datePickerDialog=DatePickerDialog(this, to_dateSetListener,  to_cal.get(Calendar.YEAR), to_cal.get(Calendar.MONTH),
                to_cal.get(Calendar.DAY_OF_MONTH))
            // to_cal holds the last picked date, which the next opening shows; the latest date
            // allowed is always the current time.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis())
            datePickerDialog.show()
        }
    }

    var cal: Calendar = Calendar.getInstance()
    var to_cal: Calendar = Calendar.getInstance()
    private fun updateDateInView() {
        // Dash-separated two-digit month, two-digit day and four-digit year; Locale.US fixes the
        // digits used.
        val myFormat = "MM-dd-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        findViewById<TextView>(R.id.sel_fromdate)!!.text = sdf.format(cal.getTime())
    }
    private fun to_DateInView() {
        val myFormat = "MM-dd-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        findViewById<TextView>(R.id.sel_todate)!!.text = sdf.format(to_cal.getTime())
    }
}
