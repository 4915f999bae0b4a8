/*
 * Drives the app's start-up screens under Robolectric, with the state kept in the shared
 * preferences file. The first test starts from a fresh state: the splash, then the three-page
 * intro slider, then home, and then a second start that opens home. The second test seeds the
 * stored flags of a signed-in user with the PIN lock on, launches the PIN screen, and checks that
 * it was told it came from the splash.
 */
package com.application.koinbazar

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.application.koinbazar.ui.CreatePinActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.Introslider
import com.application.koinbazar.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The splash, the intro slider on the first launch, then home; home straight away after. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest : AppTest() {

    @Test
    fun firstLaunchShowsTheIntroThenHomeAndLaterLaunchesGoHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        // Idles the main looper for 2100 ms so that a delayed hand-over on the splash can run. The
        // assertion below fails if the splash is still open by then.
        idleFor(2100)
        assertTrue(splash.isFinishing)
        val intro = next(splash, Introslider::class.java)
        val pager = intro.findViewById<ViewPager2>(R.id.vpIntroSlider)
        // With three pages, two Next taps reach index 2, the last page, where Get Started is
        // shown.
        assertEquals(3, pager.adapter!!.itemCount)
        click(intro, R.id.tvNext)
        click(intro, R.id.tvNext)
        assertEquals(2, pager.currentItem)
        click(intro, R.id.getStarted)
        next(intro, HomeActivity::class.java)

        launch(HomeActivity::class.java)
    }

    @Test
    fun aSignedInUserWithThePinLockOnIsAskedForThePinFirst() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("koinbazar", Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once, so the launch below already sees
        // these values even before they reach disk.
        prefs.edit().putString("intro", "fine").putString("loginstatus", "true").putBoolean("isChecked", true)
            .putString("pin", "1234").apply()
        val pin = launch(CreatePinActivity::class.java)
        assertEquals("splash", pin.intent.getStringExtra("isFrom"))
        // The pins counter, 0 when unset, has been raised to 1 by the time the PIN screen is up.
        assertEquals(1, prefs.getInt("pins", 0))
    }
}
