/*
 * A test screen: it inflates activity_main, creates its helpers and a Handler, and wires a like
 * checkbox. It also fills and logs a list of integers and formats numbers to eight decimal places.
 * The nested WebAppInterface exposes a toast call to JavaScript running in a WebView. The
 * companion keeps a lateinit BroadcastReceiver that must be assigned before it is read.
 */
package com.application.koinbazar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.checkbox.MaterialCheckBox
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList

class MainActivity : AppCompatActivity()
{
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var handler: Handler? = null
    var split_x = ArrayList<String>()
    var anonymx = ArrayList<Int>()
    var runnable: Runnable? = null
    var new_string:String=""
    var array_count:String = "5"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        );
        setContentView(R.layout.activity_main)

        commonclass = Commonclass()
        sharedPref = SharedPreference(this)
        handler = Handler()
        // Formats the value to eight decimal places, giving "123.00000000".
        decimalLength(123.00)

        // After the first toggle in either direction the checkbox stops taking clicks, and
        // unchecking also clears any running animation.
        findViewById<MaterialCheckBox>(R.id.homeLikeBtn).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<MaterialCheckBox>(R.id.homeLikeBtn).isClickable= false

            } else {
                findViewById<MaterialCheckBox>(R.id.homeLikeBtn).clearAnimation()
                findViewById<MaterialCheckBox>(R.id.homeLikeBtn).isClickable= false

            }
        }

         // These adds leave eleven values in the list, and the log below prints them in insertion
         // order.
         anonymx.add(2)
         anonymx.add(0)
         anonymx.add(5)
         anonymx.add(5)
         anonymx.add(2)
         anonymx.add(69)
        anonymx.add(277)
         anonymx.add(5)
        anonymx.add(26)
        anonymx.add(87)
        anonymx.add(33)


        // currentPrice holds the count of values (11) and maxValue holds 5.0, parsed from
        // array_count.
        val currentPrice = anonymx.size
        val maxValue = array_count.toDouble()

        Log.d("new_string", anonymx.toString())
        for (i in 0 until anonymx.size) {

        }

        val startingNumber = BigDecimal("1")
        // Adds one to the unscaled digits but keeps the scale, so the last digit goes up by one:
        // "1" (unscaled 1, scale 0) becomes 2, and "1.5" (unscaled 15, scale 1) would become 1.6.
        val result = BigDecimal(startingNumber.unscaledValue().add(BigInteger.ONE), startingNumber.scale())
    }

    fun addZeroesAfterDecimal(number: Double, decimalPlaces: Int): String {
        // Builds a pattern such as "%.8f"; String.format uses the default locale, so the decimal
        // separator follows that locale.
        val formatString = "%.${decimalPlaces}f"
        return String.format(formatString, number)
    }

    fun decimalLength(number: Double) : String{
        val decimalPlaces = 8
        return addZeroesAfterDecimal(number, decimalPlaces)
    }


    class WebAppInterface(private val mContext: Context) {
        /** Show a toast from the web page  */
        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }
    }


    companion object {
        /**
         * Reading receiver before anything assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var receiver: BroadcastReceiver
    }
}
