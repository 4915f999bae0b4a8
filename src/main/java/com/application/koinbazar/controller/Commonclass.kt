/*
 * Gathers helpers that screens share: Retrofit client factories, number and date formatting, input
 * checks, snackbars and toasts, and two modal dialogs. Each client factory builds its own OkHttp
 * client with a one-minute connect timeout, 30-second read and write timeouts and body-level
 * logging, then returns a RemoteApis proxy, or null when any building step throws. LocalEarn,
 * reactbase and userModal also add localHosts ahead of logging. The loader dialog and the
 * no-network dialog each pair a Dialog field with a boolean flag, so a show call only takes effect
 * after the matching close call has reset the flag. networkCheck drives the no-network dialog from
 * NetworkMonitorUtil callbacks, and getHeaderDetails builds request headers, adding a short-lived
 * token from getJToken when preferences enable it.
 */
package com.application.koinbazar.controller

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.icu.text.CompactDecimalFormat
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.application.koinbazar.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Commonclass : AppCompatActivity() {

    /**
     * Set by loaderViewdd while its dialog is up and cleared by clossDialogue or dismisDialogue;
     * while it is true, further loaderViewdd calls do nothing, so loaders never stack.
     */
    var boolean = false
    /**
     * Plays the same role for netdialog: netcheckview sets it, and only netcheckclose clears it.
     */
    var netboolean = false
    var dialog: Dialog? = null
    var netdialog: Dialog? = null
    /**
     * Holds the claim string from the latest getJToken call and is overwritten on every call.
     */
    var randomString: String? = null
    var randomString1: String? = null

    /**
     * Truncates with FLOOR to at most decimalCount fraction digits, using English grouping, then
     * strips the commas; trailing zeros are dropped. For example 1234.5678 with 2 gives
     * "1,234.56", then "1234.56". For -1.235 with 2, FLOOR moves away from zero and gives "-1.24".
     */
    fun trimDecimals(value: Double, decimalCount: Int, locale: Locale): String {
        val otherSymbols = NumberFormat.getInstance(Locale.ENGLISH)
        otherSymbols.roundingMode = RoundingMode.FLOOR
        otherSymbols.maximumFractionDigits = decimalCount
        val roundOf = otherSymbols.format(value)
        roundOf.replace(",", "")
        val format1 = otherSymbols.format(value)
        return format1.replace(",", "")
    }

    /**
     * Uses the same FLOOR truncation as trimDecimals but returns the text with its English
     * grouping commas, so 1234.5678 with 2 gives "1,234.56".
     */
    fun trimWalletDecimals(value: Double, decimalCount: Int, locale: Locale): String {
        val otherSymbols = NumberFormat.getInstance(Locale.ENGLISH)
        otherSymbols.roundingMode = RoundingMode.FLOOR
        otherSymbols.maximumFractionDigits = decimalCount
        val roundOf = otherSymbols.format(value)
        roundOf.replace(",", "")
        return otherSymbols.format(value)
    }

    /**
     * Builds a fixed pattern with exactly decimalCount zeros after the point, so trailing zeros
     * stay. With 3 the pattern is "0.000" and 1.23456 prints as "1.234"; with 0 it is "0" and 7.9
     * prints as "7". Separators come from the given locale, so a German locale prints a comma as
     * the decimal mark, and no grouping is applied.
     */
    fun orderBookDecimals(value: Double, decimalCount: Int, locale: Locale): String {
        var factor = "0"
        if (decimalCount != 0) {
            factor = "0."
            for (i in 1..decimalCount) {
                factor += "0"
            }
        }
        val format = DecimalFormat(factor, DecimalFormatSymbols(locale))
        format.roundingMode = RoundingMode.FLOOR
        return format.format(value)
    }

    /**
     * Uses the locale's grouping and the default limit of three fraction digits with HALF_EVEN
     * rounding, so 1234.5678 in an English locale gives "1,234.568".
     */
    fun walletDecimal(value: Double, locale: Locale): String {
        val userLanguageCode = NumberFormat.getNumberInstance(locale)
        val spannableString = userLanguageCode.format(value)
        Log.d("walletDecimal", "walletDecimal: $spannableString")
        return spannableString
    }

    /** RemoteApis' absolute earn and learning addresses go to exchange.url too, as Api.local sends the others. */
    private val localHosts = okhttp3.Interceptor { it.proceed(it.request().newBuilder().url(Api.local(it.request().url.toString())).build()) }

    /**
     * Adds no localHosts rewrite; the base address passes through Api.local once, when the client
     * is built.
     */
    fun createRestAdaptorForMyAppStr(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()
            // BODY level writes full request and response headers and bodies to logcat for every
            // call made through this client.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
            builder.addInterceptor(interceptor)
            val client = builder.build()
            // Scalars is registered before Gson, and Retrofit uses the first factory that accepts
            // a type, so String and primitive bodies go through scalars and everything else falls
            // to Gson.
            return Retrofit.Builder()
                .baseUrl(Api.local("https://google.com/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    fun toast(cont: Context, msg: String) {
        Toast.makeText(cont, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds an HS256-signed JWT that carries one custom claim and an expiry ms milliseconds after
     * now. The signing key is the UTF-8 bytes of what WCCipher.decryptKey returns for the
     * constant. With ms 50000 issued at time t, exp is t + 50000 ms, which the JWT format stores
     * in whole seconds.
     */
    fun getJToken(ms: Int): String {
        // Random 18-character claim, used as both claim name and value
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Draws each of the 18 positions independently from 62 symbols (26 lower case, 26 upper
        // case, 10 digits), so every call yields a new string.
        randomString = (1..18)
            .map { kotlin.random.Random.nextInt(0, chars.size) }
            .map(chars::get)
            .joinToString("")
        val date = Date()
        Log.d("JWT ", "date1  $date")
        val t = date.time
        Log.d("JWT ", "t1  " + t.toString())
        // t is a Long of epoch milliseconds, so adding the Int ms widens it and cannot overflow; a
        // negative ms gives an expiry already in the past.
        val expirationTime = Date(t + (ms))
        Log.d("JWT ", "expirationTime  $expirationTime")
        val jwt: String
        jwt = Jwts.builder().claim(randomString!!, randomString)
            .setExpiration(expirationTime)  //expiration
            .signWith(SignatureAlgorithm.HS256, WCCipher.decryptKey("fiRg1oD3q0edKBTbaa8xZgEHq8KRgmVqMw3ECHGLGqM=").toByteArray(charset = Charsets.UTF_8))
            .compact()
        return jwt
    }

    /**
     * The headers the app's requests send: kb-type "android" always, and kb-token when the
     * screen's preferences say "an_jt_status" is "1" (valid for "an_ex_t" ms, 50000 when unset).
     */
    fun getHeaderDetails(context: Context? = null): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["kb-type"] = "android"
        // With a null context, sharedPref is null, the comparison below is false, and only kb-type
        // is sent.
        val sharedPref = context?.let { SharedPreference(it) }
        if (sharedPref?.getPreferenz("an_jt_status") == "1") {
            // An "an_ex_t" value that doesn't parse as an Int, such as "5e4" or blank text, also
            // falls back to 50000; every call signs a new token with a new claim and expiry.
            headers["kb-token"] = getJToken(sharedPref.getPreferenz("an_ex_t")?.toIntOrNull() ?: 50000)
        }
        return headers
    }

    /**
     * Same client setup as createRestAdaptorForMyAppStr; only the address passed to Api.local for
     * the base URL differs.
     */
    fun createDigiLockerForMulti(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)

            // add logging as last interceptor
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.local("https://sandbox.surepass.io/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Passes Api.NODE_PROFILEBASE straight to baseUrl, without Api.local or localHosts. Retrofit
     * throws if that value isn't an http(s) URL ending in a slash, and the catch turns that into a
     * null return.
     */
    fun createRestAdaptorForMulti(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)

            // add logging as last interceptor
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.NODE_PROFILEBASE)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Builds a client with the same setup and base address as nodewallet, without the localHosts
     * rewrite.
     */
    fun streaming(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)

            // add logging as last interceptor
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.local("https://api.example/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    fun nodewallet(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)

            // add logging as last interceptor
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.local("https://api.example/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Adds localHosts before the logging interceptor. Interceptors run in the order they are
     * added, so each request URL passes through Api.local first and the log shows the rewritten
     * address.
     */
    fun LocalEarn(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)
            builder.addInterceptor(localHosts)
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.local("https://api.example/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Combines the REACT_BASE base with the localHosts rewrite; the companion's baseUrl exposes
     * the same constant.
     */
    fun reactbase(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)
            builder.addInterceptor(localHosts)
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.REACT_BASE)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Uses the same NODE_PROFILEBASE base as createRestAdaptorForMulti and differs from it only by
     * the localHosts interceptor.
     */
    fun userModal(): RemoteApis? {
        try {
            val interceptor = HttpLoggingInterceptor()

            // set your desired log level
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.connectTimeout(1, TimeUnit.MINUTES).readTimeout(
                30,
                TimeUnit.SECONDS
            ).writeTimeout(30, TimeUnit.SECONDS)
            builder.addInterceptor(localHosts)
            builder.addInterceptor(interceptor)
            val client = builder.build()
            return Retrofit.Builder()
                .baseUrl(Api.NODE_PROFILEBASE)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create<RemoteApis>(RemoteApis::class.java!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }

    }

    /**
     * Uses ICU's short compact style in English, so 1500000.0 gives "1.5M" and 1234.0 gives
     * "1.2K". android.icu.text needs API 24 or later.
     */
    fun compressDigits(number: Double): String {
        val compactFormat = CompactDecimalFormat.getInstance(Locale.ENGLISH, CompactDecimalFormat.CompactStyle.SHORT)
        return compactFormat.format(number)
    }

    /**
     * isFinishing is read from this Commonclass instance, not from the passed context. Any
     * exception here, including one from building the dialog, is swallowed.
     */
    fun loaderViewdd(context: Context) {
        try {
            if (!isFinishing && !boolean) {
                boolean = true
                dialog = Dialog(context)
                dialog!!.setCancelable(false)
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setContentView(R.layout.loader)
                try {
                    // Turning off both the memory and disk caches makes the loading drawable
                    // decode fresh on each show; a failed load is ignored and the dialog still
                    // appears.
                    Glide.with(context).load(R.drawable.koin_loading_final)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(
                            dialog!!.findViewById<ImageView>(R.id.binan_loader)
                        )
                } catch (e: Exception) {
                }

                val window = dialog!!.window
                // A transparent window background leaves only the layout's own content visible,
                // without the default dialog frame.
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                dialog!!.show()
            }

        } catch (ex: Exception) {

        }

    }

    /**
     * Dismisses only when the flag says a loader is up, so a repeat call, or a call with no
     * earlier show, does nothing.
     */
    fun clossDialogue(context: Context) {
        try {
            if (boolean) {
                dialog!!.dismiss()
                boolean = false
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * Dismisses without checking the flag; if dialog was never created, the !! throws, the catch
     * hides it, and the flag is left as it was.
     */
    fun dismisDialogue() {
        try {
            dialog!!.dismiss()
            boolean = false
        } catch (ex: Exception) {
        }

    }


    fun setLocale(context: Context, locale: Locale) {
        val locale = Locale.ENGLISH
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.ENGLISH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(config)
        }

        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * Picks the input pattern from the string's shape. A slash means month-first "MM/dd/yyyy
     * HH:mm:ss" in the device zone, a T means UTC with milliseconds and a literal Z, and anything
     * else means "yyyy-MM-dd HH:mm:ss" in the device zone. Output puts the day first and keeps the
     * 24-hour hour with an AM/PM marker added, so 14:05:09 prints as "14:05:09 PM". Text that
     * doesn't fit the chosen pattern throws ParseException.
     */
    fun getDateTime(date: String): String {
        var newtext = ""
        val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss aa", Locale.ENGLISH)
        if (date.contains("/")) {
            val currentFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH)
            val date0 = currentFormat.parse(date)
            newtext = outputFormat.format(date0);
        } else if (date.contains("T")) {
            val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            // The quoted 'Z' is matched as a literal, not read as a zone, so the parser's zone
            // must be set to GMT by hand for the instant to come out right. The output formatter
            // still uses the device zone.
            utcFormat.timeZone = TimeZone.getTimeZone("GMT")
            val date1 = utcFormat.parse(date)
            newtext = outputFormat.format(date1);
        } else {
            val localFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val date2 = localFormat.parse(date)
            newtext = outputFormat.format(date2);
        }
        return newtext
    }

    /**
     * setDuration(5000) overrides LENGTH_LONG with exactly 5 seconds, and maxLines 5 lets long
     * messages wrap instead of being cut short.
     */
    fun onSNACK1(view: View, message: String, color: Int) {
        val snackbar = Snackbar
            .make(view, message, Snackbar.LENGTH_LONG)
            .setAction("Close", null)
        snackbar.setActionTextColor(Color.BLUE).setDuration(5000)
        val sbView = snackbar.view
        sbView.setBackgroundColor(Color.RED)
        val textView = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 14f
        textView.maxLines = 5  // show multiple line

        snackbar.show()
    }

    /**
     * Matches onSNACK1 except for the green background taken from resources and a 6-second
     * duration.
     */
    fun snackGreen(view: View, message: String, color: Int) {
        val snackbar = Snackbar
            .make(view, message, Snackbar.LENGTH_LONG)
            .setAction("Close", null)
        snackbar.setActionTextColor(Color.BLUE).setDuration(6000)
        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.snack_green))
        val textView =
            sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 14f
        textView.maxLines = 5  // show multiple line

        snackbar.show()
    }

    /**
     * The lookaheads need at least one digit, one lower-case letter, one upper-case letter and one
     * of @#$%^&+=, no whitespace anywhere, and 4 or more characters. So "Ab1@" passes and "ab1@"
     * fails for want of an upper-case letter. A null password throws from matcher.
     */
    fun isValidPassword(password: String?): Boolean {
        val expression =
            "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\S+\$).{4,}\$"
        val pattern = Pattern.compile(expression)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Checks the 6 to 13 character range before Patterns.PHONE runs, so "12345" is rejected on
     * length alone.
     */
    fun isValidPhoneNumber(target: CharSequence?): Boolean {
        return if (target == null || target!!.length < 6 || target!!.length > 13) {
            false
        } else {
            android.util.Patterns.PHONE.matcher(target).matches()
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and "", and otherwise Android's EMAIL_ADDRESS pattern
     * decides.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Parses the input as device-local wall time and prints it, then reparses that text as UTC and
     * prints it in the device zone. The net effect reads the input's clock fields as UTC and shows
     * device time. On a UTC+5:30 device, a time part of T10:00:00 ends as 15:30:00:PM. parse
     * ignores trailing text, so a ".000Z" suffix after the seconds is accepted.
     */
    fun changeDateTime(time: String): String {
        var result = ""
        var input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        var output = SimpleDateFormat("dd.MM.yyyy HH:mm:ss:aa", Locale.ENGLISH)
        var date = output.format(input.parse(time))
        output = SimpleDateFormat("dd.MM.yyyy HH:mm:ss:aa", Locale.ENGLISH)
        output.timeZone = TimeZone.getTimeZone("UTC")
        val value = output.parse(date)
        output.timeZone = TimeZone.getDefault()
        result = output.format(value)

        return result
    }

    /**
     * Runs the same UTC-to-device round trip for "yyyy-MM-dd HH:mm:ss" input. The first text
     * carries :aa, but the reparse pattern stops at the seconds, so the marker is ignored and the
     * result has no AM/PM.
     */
    @Throws(ParseException::class)
    fun changeHistryTime(time: String): String {
        var result = ""
        var input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        var output = SimpleDateFormat("dd.MM.yyyy HH:mm:ss:aa", Locale.ENGLISH)
        var date = output.format(input.parse(time))
        output = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH)
        output.timeZone = TimeZone.getTimeZone("UTC")
        val value = output.parse(date)
        output.timeZone = TimeZone.getDefault()
        result = output.format(value)

        return result
    }

    /**
     * Reads the input directly as UTC and prints it day-first in the device zone, giving the same
     * shift as changeHistryTime in one step; unparseable text throws ParseException.
     */
    fun changeOrdersTime(time: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        inputFormat.timeZone = TimeZone.getTimeZone("UTC");
        val varDate: Date = inputFormat.parse(time);

        val out = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)
        val dateformat = out.format(varDate)

        return dateformat.toString()
    }

    /**
     * Applies the same UTC-to-device conversion but keeps the year-first layout, so 10:00:00 UTC
     * prints as 15:30:00 on a UTC+5:30 device.
     */
    fun changeProOrdersTime(time: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        inputFormat.timeZone = TimeZone.getTimeZone("UTC");
        val varDate: Date = inputFormat.parse(time);

        val out = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val dateformat = out.format(varDate)

        return dateformat.toString()
    }

    /**
     * Treats the input as epoch seconds and multiplies by 1000 to get milliseconds. Non-numeric
     * text throws NumberFormatException, and the pattern uses the device's default locale and
     * zone.
     */
    fun timeStampConverter(time: String): String {
        val yourmilliseconds = time.toLong()
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val resultdate = Date(yourmilliseconds * 1000)
        return sdf.format(resultdate)

    }

    /**
     * Takes the same seconds input and prints an English month abbreviation with a 12-hour clock
     * that has no leading zero, so 13:05 shows as "1:05 PM".
     */
    fun timeStampConverterNew(time: String): String {
        val yourmilliseconds = time.toLong()
        val sdf = SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.ENGLISH)
        val resultdate = Date(yourmilliseconds * 1000)
        return sdf.format(resultdate)

    }

    /**
     * Uses en-IN currency format, which groups in lakhs, so 1234567.5 gives "₹12,34,567.50".
     * BigDecimal(value) keeps the double's exact binary value before rounding to two digits, and a
     * null value throws at !!.
     */
    fun getIndianRupee(value: Double?): String {
        val indiaLocal = Locale("en", "in")
        val format    = NumberFormat.getCurrencyInstance(indiaLocal)
        return format.format(BigDecimal(value!!))
    }


    /**
     * The input format uses the default locale, and only minute precision is kept.
     */
    @Throws(ParseException::class)
    fun changeTime(time: String): String {
        // Runs the same wall-clock-as-UTC round trip as changeDateTime at minute precision; any
        // seconds in the input lie beyond the parse pattern and are dropped.
        var result = ""
        var input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        var output = SimpleDateFormat("dd.MM.yyyy HH:mm:aa", Locale.ENGLISH)
        var date = output.format(input.parse(time))
        output = SimpleDateFormat("dd.MM.yyyy HH:mm:aa", Locale.ENGLISH)
        output.timeZone = TimeZone.getTimeZone("UTC")
        val value = output.parse(date)
        output.timeZone = TimeZone.getDefault()
        result = output.format(value)
        return result
    }

    /**
     * Always prints eight fraction digits with HALF_EVEN rounding and the device locale's
     * separators, so 0.123456789 gives "0.12345679".
     */
    fun changeCryptoFormat(value: Double): String {

        val dr = DecimalFormat("0.00000000")
        return dr.format(value).toString()
    }

    /**
     * RoundingMode.DOWN cuts toward zero, so 1.999 gives "1.99" and -1.999 gives "-1.99", where
     * the FLOOR in trimDecimals would give "-2.00".
     */
    fun cutDown2(d: Double): String {
        val precision = DecimalFormat("0.00")
        precision.setRoundingMode(RoundingMode.DOWN)
        return precision.format(d)
    }

    /**
     * Truncates toward zero at eight digits, so 0.123456789 gives "0.12345678" where
     * changeCryptoFormat would round up to "0.12345679".
     */
    fun cutDown8(d: Double): String {
        val precision = DecimalFormat("0.00000000")
        precision.setRoundingMode(RoundingMode.DOWN)
        return precision.format(d)
    }


    /**
     * Shows two decimals unless that rounds to "0.00", then switches to eight so tiny amounts stay
     * visible. For example 1.234 gives "1.23", while 0.004 gives "0.00" at first and then
     * "0.00400000".
     */
    fun changeFiatFormat(value: Double): String {

        val dr = DecimalFormat("0.00")
        val dr1 = DecimalFormat("0.00000000")
        var dis = dr.format(value).toString()
        if (dis.equals("0.00")) {
            dis = dr1.format(value).toString()
        }

        return dis
    }

    /**
     * Prints two fixed decimals with HALF_EVEN rounding, so 12.5 gives "12.50".
     */
    fun changePercentage(value: Double): String {
        val dr = DecimalFormat("0.00")
        return dr.format(value).toString()
    }

    /**
     * Prints four fixed decimals, so 0.1 gives "0.1000".
     */
    fun changeCommFormat(value: Double): String {
        return DecimalFormat("0.0000").format(value).toString()
    }


    /**
     * Shows a dialog at once and also returns the builder, so calling create().show() on the
     * result opens a second dialog. No buttons are set, and the builder is cancelable by default.
     */
    fun alertBox(context: Context, tittle: String, mes: String): AlertDialog.Builder {

        var builder = AlertDialog.Builder(context)
        builder.setTitle(tittle)
        builder.setMessage(mes)
        builder.setIcon(R.drawable.logo)
        builder.create().show()
        return builder

    }

    /**
     * Builds and shows the non-cancellable no-network dialog only when no earlier one is flagged;
     * exceptions, such as a null window at !!, are swallowed.
     */
    fun netcheckview(context: Context) {
        try {
            if (!isFinishing && !netboolean) {
                netboolean = true
                netdialog = Dialog(context)
                netdialog!!.setCancelable(false)
                netdialog!!.setCanceledOnTouchOutside(false)
                netdialog!!.setContentView(R.layout.internetlay)
                val window = netdialog!!.window
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val socket = Glide.with(context).load(R.drawable.nointernetconnection)
                socket.into(
                    netdialog!!.findViewById<ImageView>(R.id.gifimj)
                )
                val clikdone =
                    netdialog!!.findViewById<TextView>(R.id.clickdone)
                // The button dismisses the dialog but leaves netboolean true, so later
                // netcheckview calls stay silent until netcheckclose resets the flag.
                clikdone.setOnClickListener { netdialog!!.dismiss() }
                netdialog!!.show()
            }
        } catch (ex: Exception) {
        }


    }

    /**
     * Dismisses only when flagged. Dismissing a dialog the button already closed has no further
     * effect, but the call still clears the flag.
     */
    fun netcheckclose(context: Context) {
        try {
            if (netboolean) {
                netdialog!!.dismiss()
                netboolean = false
            }
        } catch (ex: Exception) {
        }

    }


    /**
     * A null field returns at once. The input method acts only if editText is the view it
     * currently serves, which usually means the view has focus, and the Boolean result is dropped.
     */
    fun showSoftKeyboard(context: Context, editText: EditText?) {
        if (editText == null) {
            return
        }
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    /**
     * Hides using the field's window token, so a field not yet attached to a window has no effect.
     */
    fun showHideKeyboard(context: Context, editText: EditText?) {
        if (editText == null) {
            return
        }
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }


    fun checkInternetSpeed(context: Context): String {
        Connectivity.isConnectedFast(context)
        return Connectivity.getConnectionStrength(context)
    }

    fun checkInternetConnetion(context: Context): Boolean? {
        val b = Connectivity.isConnectedFast(context)
        Connectivity.getConnectionStrength(context)
        return b
    }

    /**
     * Connectivity changes call this callback, which hops to this activity's UI thread because
     * dialogs must be touched there. Wifi and Cellular connections close the no-network dialog, a
     * lost connection shows it, and other connected types leave it as it is.
     */
    fun networkCheck(context: Context): NetworkMonitorUtil {
        val connectivityManager = NetworkMonitorUtil(context)
        connectivityManager.setResult { isConnected, type ->
            this@Commonclass.runOnUiThread {
                if (isConnected) {
                    when (type) {
                        ConnectionType.Wifi -> {
                            netcheckclose(context)
                        }
                        ConnectionType.Cellular -> {
                            netcheckclose(context)
                        }
                        else -> {
                        }
                    }
                } else if (!isConnected) {
                    netcheckview(context)
                }
            }

        }
        return connectivityManager
    }

    companion object {
        /** The trade server's base address (the Retrofit and Volley trade calls use it). */
        val baseUrl: String = Api.REACT_BASE
    }

}
