package com.application.koinbazar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Robolectric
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
    fun resetStub() {
        call("POST", "__reset", "{}")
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
