/*
 * Exercises push handling and the crash handler without a device. deliver builds the Bundle that
 * Firebase would send, adding the gcm.n notification keys when a title is given, and passes it to
 * a freshly created messaging service. The tests then read the posted notifications from the
 * shadow NotificationManager, along with the intent each one would launch when tapped. The crash
 * test throws on the main looper, hands the caught exception to the default uncaught-exception
 * handler as Android would, and follows the crash screen's restart button to the splash screen.
 */
package com.application.koinbazar

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.application.koinbazar.Notification.MyFirebaseMessagingService
import com.application.koinbazar.ui.CrashActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.MarketFragment
import com.application.koinbazar.ui.ReferralLinkActivity
import com.application.koinbazar.ui.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push message shows its notification and opens its screen; a crash opens the crash screen. */
@RunWith(RobolectricTestRunner::class)
class PushAndCrashTest : AppTest() {

    /**
     * These are getters rather than stored values, so each read goes to the application and
     * notification manager of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Hands [data] (and a notification block, where given) to the app's messaging service as Firebase does. */
    private fun deliver(data: Map<String, String>, title: String? = null) {
        val bundle = Bundle()
        data.forEach { (k, v) -> bundle.putString(k, v) }
        if (title != null) {
            bundle.putString("gcm.n.e", "1")
            bundle.putString("gcm.n.title", title)
            bundle.putString("gcm.n.body", "Trade now")
        }
        // A new service instance is made for each message, created through Robolectric so that its
        // onCreate runs before onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    /**
     * Returns the saved intent of the latest notification's content PendingIntent, which is what
     * tapping that notification would start.
     */
    private fun tappedIntent(): Intent = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent

    @Test
    fun aReferralMessageIsShownOnTheAppChannelAndOpensTheReferralScreen() {
        signedIn()
        deliver(mapOf("referral_cta" to "1", "tittle" to "Invite friends", "body" to "Earn on their trades"))
        // single() also asserts that exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.app_name), notification.channelId)
        assertEquals("Invite friends", shadowOf(notification).contentTitle)
        val intent = tappedIntent()
        assertEquals(ReferralLinkActivity::class.java.name, intent.component!!.className)
        assertEquals("yes", intent.getStringExtra("getpush"))
        // Starting the screen with the tapped intent checks that it opens from a push without
        // failing.
        Robolectric.buildActivity(ReferralLinkActivity::class.java, intent).setup()
    }

    @Test
    fun aTradeMessageOpensTheMarketsAndThePair() {
        val home = openHome()
        // allpairs is filled once the home screen has loaded the markets, and the first pair's
        // name goes into the message so the app has a real pair to open.
        waitFor { HomeActivity.allpairs.isNotEmpty() }
        val pair = HomeActivity.allpairs.first().pair_name!!
        deliver(mapOf("trade_redirection" to "1", "pair_name" to pair), title = "BTC is moving")
        // the broadcast that comes with it opens the pair on the running home screen
        waitFor { home.supportFragmentManager.fragments.any { it.javaClass.simpleName == "MarketTradeHomeFragment" } }
        val intent = tappedIntent()
        assertEquals("Star", intent.getStringExtra("pairz"))
        val opened = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertEquals(R.id.nav_markets, opened.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        // both market pages build their tabs from the stored pairs, then reload them: let the tabs
        // come first, so that no reload answers into the next test, whose looper dropped the tabs
        waitFor { listOf(home, opened).flatMap { it.supportFragmentManager.fragments }.filterIsInstance<MarketFragment>().all { it.homePager_Adapter != null } }
    }

    @Test
    fun anImageMessageOpensItsLinkOnlyWhenMeantForTheBrowser() {
        deliver(mapOf("imageclick" to "1", "actiontype" to "app", "url" to "https://example.com/news"))
        // An image message meant for the app posts no notification at all.
        assertTrue(notifications.allNotifications.isEmpty())
        deliver(mapOf("imageclick" to "1", "actiontype" to "browser", "url" to "https://example.com/news", "tittle" to "News"))
        assertEquals(Intent.ACTION_VIEW, tappedIntent().action)
        assertEquals("https://example.com/news", tappedIntent().dataString)
    }

    @Test
    fun anyOtherMessageOpensTheHomeScreen() {
        deliver(mapOf("body" to "Markets are open"), title = "Hello")
        assertEquals(HomeActivity::class.java.name, tappedIntent().component!!.className)
    }

    @Test
    fun aCrashOnTheMainThreadShowsTheCrashScreenWhichRestartsTheApp() {
        openHome()
        // Android hands an exception thrown on the main thread to the default handler
        val failure = try {
            Handler(Looper.getMainLooper()).post { throw IllegalStateException("the ledger is empty") }
            shadowOf(Looper.getMainLooper()).idle()
            null
        } catch (e: IllegalStateException) { e }
        // The main thread is passed as the failing thread, matching what the platform does for a
        // crash on it.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, failure!!)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, started.component!!.className)
        val crash = Robolectric.buildActivity(CrashActivity::class.java, started).setup().get()
        // The crash screen shows the exception's message.
        assertTrue(crash.findViewById<TextView>(R.id.crash_txt_sry_id).text.contains("the ledger is empty"))
        click(crash, R.id.restart_app)
        assertEquals(SplashActivity::class.java.name, shadowOf(crash).nextStartedActivity.component!!.className)
    }
}
