package com.application.koinbazar

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.SplashActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/**
 * Base of the app's tests: the stand-in exchange server (stubs/server) is started once per JVM
 * and the app pointed at it through exchange.url; its state is reset before each test.
 */
abstract class AppTest {

    @Before
    fun startApp() {
        call("POST", "__reset", "{}")
        // Android creates the manifest's content providers (FirebaseInitProvider among them) when
        // the app starts; Robolectric leaves that to the test
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // Retrofit hands its callbacks to the main looper only when it finds itself on Android
        // (java.vm.name "Dalvik"), which it checks once, when its Platform class loads
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform") } finally { System.setProperty("java.vm.name", vm) }
        // A fresh install's market cache is empty like its preferences; the Room database is kept
        // open in a static that outlives each test's app
        com.application.koinbazar.controller.MarketDatabase.getInstance(app).clearAllTables()
        // So is Material's SnackbarManager. A snackbar that the last test left showing would make
        // this test's first one wait for its dismissal, held only weakly in the meantime
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Idles the main looper (where Volley and the sockets deliver) until [done] or the time is up. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the activity that [from] asked for, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Waits for [from] to start a [type] screen, then starts it as Android would. Robolectric
     * also lists a picker or camera started for a result, so any start is not enough.
     */
    fun <T : Activity> waitForNext(from: Activity, type: Class<T>, timeoutMs: Long = 10_000): T {
        waitFor(timeoutMs) { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
        return next(from, type)
    }

    /** The text of the snackbar that the screen shows, if any. */
    fun snackbar(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** A tile of the home screen's folded second row (learn, blog, contest), tapped as a user does: More first. */
    fun tapMoreTile(home: HomeActivity, tile: Int) {
        tapAsUser(home.findViewById(R.id.expand_image))
        idleFor(500) // the row unfolds
        tapAsUser(home.findViewById(tile))
    }

    /** Taps [view] as a user can: scrolled to, shown, not 0 px in either way, and with its word if it is a text. */
    fun tapAsUser(view: View) {
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height))
        if (!view.isShown || view.width == 0 || view.height == 0) throw AssertionError("$name can't be seen (${view.width}x${view.height})")
        if (view is TextView && view.text.isBlank()) throw AssertionError("$name has no word")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The codes the stub sent in place of SMS and mail, newest last. */
    fun outbox(): JSONArray = JSONArray(call("GET", "__outbox", null))

    fun lastCode(to: String): String {
        val box = outbox()
        for (i in box.length() - 1 downTo 0) if (box.getJSONObject(i).getString("to") == to) return box.getJSONObject(i).getString("code")
        throw AssertionError("no code sent to $to")
    }

    fun call(method: String, path: String, body: String?): String {
        val connection = URL(stubUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    fun post(path: String, body: JSONObject) = JSONObject(call("POST", path, body.toString()))

    val prefs: SharedPreferences get() = RuntimeEnvironment.getApplication().getSharedPreferences("koinbazar", Context.MODE_PRIVATE)

    /** Launches the app from the splash and returns the screen the splash hands over to after its 2 s. */
    fun <T : Activity> launch(type: Class<T>): T {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        idleFor(2100)
        return next(splash, type)
    }

    /** The way a signed-out user reaches the login screen on a later launch: home, the Orders tab, Log in. */
    fun openLogin(): LoginActivity {
        val home = openHome()
        click(home, R.id.nav_orders)
        click(home, R.id.without_orders_login_btn)
        return next(home, LoginActivity::class.java)
    }

    /** The home screen of a later launch (the intro slider already seen). */
    fun openHome(): HomeActivity {
        prefs.edit().putString("intro", "fine").apply()
        return launch(HomeActivity::class.java)
    }

    /** Opens the login screen and signs in with [email] and [password]. */
    fun logIn(email: String, password: String): LoginActivity {
        val login = openLogin()
        type(login, R.id.login_mail_edt, email)
        type(login, R.id.login_pswd_edt, password)
        click(login, R.id.signin)
        return login
    }

    /** A signed-in user on the home screen: an account made on the stub, signed in through the login screen. */
    fun signedIn(email: String = "ravi@example.com", password: String = "Secret@123", country: String = "99"): HomeActivity {
        account(email, password, "0", country = country)
        return waitForNext(logIn(email, password), HomeActivity::class.java)
    }

    /** The user's session on the stub, as the app keeps it. */
    fun session(): JSONObject = JSONObject().put("user_id", prefs.getString("loginId", null)).put("token", prefs.getString("token", null))

    /** A limit order on BTC/INR that the user places elsewhere (the web site, another phone). */
    fun limitOrder(side: String, price: String, amount: String) = post("trade/place_order",
        session().put("pair", "BTC_INR").put("type", side).put("order_type", "limit").put("price", price).put("amount", amount))

    /** The user's balance of [currency] in the BTC/INR wallet. */
    fun pairBalance(currency: String): Double {
        val rows = post("trade/getpairbalance", session().put("pair", "BTC_INR")).getJSONArray("data")
        return (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getString("currency_symbol") == currency }.getDouble("balance")
    }

    /** The best bid in the stub's BTC/INR book. */
    fun bestBid(): String = JSONObject(call("GET", "__market/BTC_INR", null)).getJSONObject("book").getJSONArray("bids").getJSONArray(0).getString(0)

    /** The trade screen of [pair] ("BTC/INR") as a user opens it from home: the Markets tab, then the pair's row. */
    fun openPair(home: HomeActivity, pair: String): MarketTradeHomeFragment {
        click(home, R.id.nav_markets)
        var row: View? = null
        waitFor(20_000) {
            row = views(home.window.decorView, RecyclerView::class.java).filter { it.id == R.id.test_recycler && it.isShown }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }.firstOrNull {
                    "${it.findViewById<TextView>(R.id.coin_name).text}${it.findViewById<TextView>(R.id.tocoin_name).text}" == pair.replace("/", "/ ")
                }
            row != null
        }
        row!!.performClick()
        waitFor { home.supportFragmentManager.fragments.any { it is MarketTradeHomeFragment && it.isResumed } }
        return home.supportFragmentManager.fragments.first { it is MarketTradeHomeFragment } as MarketTradeHomeFragment
    }

    /** The rows of the shown lists [list] under [root]. */
    fun rows(root: View, list: Int): List<View> =
        views(root, RecyclerView::class.java).filter { it.id == list && it.isShown }.flatMap { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** The views of [type] under [root], depth first. */
    fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    /** An account made straight on the stub; its devices are already known to it. */
    fun account(email: String, password: String, verification: String, devices: List<String> = listOf(Build.MODEL), country: String = "99") =
        post("__account", JSONObject().put("email", email).put("password", password).put("mobile", "9123456780")
            .put("country", country).put("first_name", "Ravi").put("last_name", "Kumar")
            .put("main_verification", verification).put("devices", JSONArray(devices)))

    /** The authenticator app's code (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) for a base32 secret. */
    fun totp(secret: String, step: Long = System.currentTimeMillis() / 30_000): String {
        var bits = 0L
        var count = 0
        val key = java.io.ByteArrayOutputStream()
        for (c in secret.uppercase().trimEnd('=')) {
            bits = (bits shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c).toLong()
            count += 5
            if (count >= 8) {
                key.write(((bits shr (count - 8)) and 0xff).toInt())
                count -= 8
            }
        }
        val mac = javax.crypto.Mac.getInstance("HmacSHA1")
        mac.init(javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        val hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array())
        val offset = hash[hash.size - 1].toInt() and 0xf
        val value = java.nio.ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return "%06d".format(value % 1_000_000)
    }

    /** A six-digit code that is not [code]: the next one up. */
    fun wrongCode(code: String) = "%06d".format((code.toInt() + 1) % 1_000_000)

    companion object {
        /** The stub's base address; the first use starts it and sets exchange.url for the app. */
        val stubUrl: String by lazy {
            System.getProperty("exchange.url") ?: startStub()
        }

        private fun startStub(): String {
            val port = ServerSocket(0).use { it.localPort }
            val process = ProcessBuilder("node", "server.js", port.toString())
                .directory(File("stubs/server")).redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val output = process.inputStream.bufferedReader()
            while (true) {
                val line = output.readLine() ?: throw IllegalStateException("the stub server did not start")
                if (line.startsWith("stub listening")) break
            }
            Thread { output.forEachLine { println("stub: $it") } }.apply { isDaemon = true }.start()
            val url = "http://127.0.0.1:$port/"
            System.setProperty("exchange.url", url)
            return url
        }
    }
}
