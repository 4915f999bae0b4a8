/*
 * Drives the Learn tab and the blog screen from a signed-in home screen, and checks both the app's
 * views and the lesson state stored on the server. learn() signs in, opens the Learn tile and
 * waits until the lesson list has rows. list() and row() then reach the recycler and a bound row,
 * scrolling first because RecyclerView only binds rows near what is on screen. lessons() reads
 * this user's lessons back from the server with the session's loginId and token, so likes and
 * views are checked where they are stored, not only in the views.
 */
package com.application.koinbazar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.BlogActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LearnFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The lessons (likes, views, share, a coin lesson's trade) and the blog. */
@RunWith(RobolectricTestRunner::class)
class LearnBlogTest : AppTest() {

    /**
     * Assigned only in learn(), so only tests that call learn() first can read it.
     */
    private lateinit var home: HomeActivity

    private fun learn(): LearnFragment {
        home = signedIn()
        tapMoreTile(home, R.id.home_learn_lay)
        val learn = home.supportFragmentManager.fragments.first { it is LearnFragment } as LearnFragment
        // The list fills only after the lesson request returns; until an adapter is set the count
        // reads as 0.
        waitFor { (list(learn).adapter?.itemCount ?: 0) > 0 }
        return learn
    }

    private fun list(learn: LearnFragment) = learn.requireView().findViewById<RecyclerView>(R.id.learn_recycler)

    private fun row(learn: LearnFragment, at: Int): View {
        list(learn).scrollToPosition(at)
        // scrollToPosition only requests a layout, so the holder appears on a later pass, and
        // waitFor polls until it is bound.
        waitFor { list(learn).findViewHolderForAdapterPosition(at) != null }
        return list(learn).findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** The lessons as the stub keeps them for this user. */
    private fun lessons() = JSONObject(call("POST", "user/get_learninglist",
        JSONObject().put("user_id", prefs.getString("loginId", null)).put("token", prefs.getString("token", null)).toString()))
        .getJSONArray("result")

    @Test
    fun theLessonsAreListedAndALikeAndTheViewsAreKept() {
        val learn = learn()
        assertEquals(8, list(learn).adapter!!.itemCount)
        val first = row(learn, 0)
        assertEquals("XRP and fast payments", first.findViewById<TextView>(R.id.learn_main_title).text.toString())
        tapAsUser(first.findViewById(R.id.heart_))
        // The like is checked on the server: the first lesson's like_status turns "1" and its
        // like_count reads "32".
        waitFor { lessons().getJSONObject(0).getString("like_status") == "1" }
        assertEquals("32", lessons().getJSONObject(0).getString("like_count"))
        // Going back leaves the lesson list, after which its view is expected to be recorded;
        // executePendingTransactions runs the pop at once, before view_status is polled.
        home.onBackPressed()
        home.supportFragmentManager.executePendingTransactions()
        waitFor { lessons().getJSONObject(0).getString("view_status") == "1" }
    }

    @Test
    fun aCoinLessonOpensItsPairsTradeScreen() {
        val learn = learn()
        tapAsUser(row(learn, 0).findViewById(R.id.learn_trade_now))
        // Gives the fragment transaction that shows the trade screen time to run before the
        // fragments are searched.
        idleFor(500)
        val trade = home.supportFragmentManager.fragments.first { it is MarketTradeHomeFragment }
        // The first lesson is about XRP, so its trade button opens the XRP/INR pair.
        assertEquals("XRP/INR", trade.requireArguments().getString("pairname"))
    }

    @Test
    fun aLessonIsSharedWithItsLink() {
        val learn = learn()
        // FileProvider keeps the folders of the first app it served in this JVM; this test's app has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        tapAsUser(row(learn, 0).findViewById(R.id.learn_share))
        // The share goes out as a chooser, and the share intent itself is carried in the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(home).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text is the lesson link twice, separated by " \n\n ", and the share is typed as an
        // image.
        assertEquals("https://exchange.example/learn/8 \n\n https://exchange.example/learn/8", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("image/*", share.type)
    }

    @Test
    fun theBlogListsTheNewestPostsWithTheMarketUpdateFirst() {
        val home = signedIn()
        tapMoreTile(home, R.id.home_blog_lay)
        val blog = next(home, BlogActivity::class.java)
        val posts = blog.findViewById<RecyclerView>(R.id.blog_recycle)
        waitFor { (posts.adapter?.itemCount ?: 0) > 0 }
        // Ten posts are expected, and the top row must be the market update whose message names
        // BTC/INR.
        assertEquals(10, posts.adapter!!.itemCount)
        waitFor { posts.findViewHolderForAdapterPosition(0) != null }
        val top = posts.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Market update", top.findViewById<TextView>(R.id.info_title).text.toString())
        assertTrue(top.findViewById<TextView>(R.id.info_msg).text.contains("BTC/INR"))
    }
}
