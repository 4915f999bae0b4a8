/*
 * Robolectric tests that drive the app's support screens against the stub server, checking which
 * help-desk URL each entry point loads and how a ticket's chat posts replies. The chat tests all
 * run in one order: signedIn(), then answeredTicket() to file and answer a ticket on the stub,
 * then chat() to open it in the app. They read the stored ticket back through ticket(). Replies
 * index from the two entries answeredTicket() leaves.
 */
package com.application.koinbazar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.ui.CreateTicket
import com.application.koinbazar.ui.SettingsActivity
import com.application.koinbazar.ui.SupportChat
import com.application.koinbazar.ui.SupportTicketListing
import com.application.koinbazar.ui.Webviewjava
import com.application.koinbazar.ui.WithoutLogin
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Base64

/** The help desk's pages, and a ticket's chat with support. */
@RunWith(RobolectricTestRunner::class)
class SupportTest : AppTest() {

    /**
     * Reads the URL the WebView with this id was last asked to load, from its Robolectric shadow,
     * so a test can check what a screen requested without any page being fetched.
     */
    private fun loaded(activity: Activity, id: Int) = shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl

    /** A ticket opened on the help desk's new-ticket page, answered once by support; its number. */
    private fun answeredTicket(): String {
        // Submits the help desk's new-ticket form with the account's credentials; the stub answers
        // with a page whose text holds the new ticket's number.
        val page = call("POST", "support/tickets", JSONObject().put("email", "ravi@example.com").put("password", "Secret@123")
            .put("subject", "Deposit not credited").put("description", "My INR deposit of 5000 is not in my wallet").toString())
        // Takes the first TKT-prefixed number on the page; if there is none, find gives null and
        // the !! fails the test at once.
        val ref = Regex("TKT[0-9]+").find(page)!!.value
        // Posts a support reply through the stub's "__tickets" route, so the ticket then holds two
        // replies, its description and this answer, which the tests below count from.
        post("__tickets/$ref/reply", JSONObject().put("description", "Please share the UTR number"))
        return ref
    }

    /**
     * Scans the account's tickets for the one with this referenceNo; first throws if none matches.
     * tickets() runs again for each index, so every lookup re-reads the stub and the waitFor loops
     * see fresh status and replies.
     */
    private fun ticket(ref: String) = (0 until tickets().length()).map { tickets().getJSONObject(it) }.first { it.getString("referenceNo") == ref }
    private fun tickets() = JSONArray(call("GET", "__tickets/ravi@example.com", null))

    /**
     * The native ticket list (nothing in the app opens it: the settings open the web help desk),
     * then the chat of its first ticket once its replies have come.
     */
    private fun chat(): SupportChat {
        val list = Robolectric.buildActivity(SupportTicketListing::class.java).setup().visible().get()
        val tickets = list.findViewById<RecyclerView>(R.id.ticket_recycler)
        // The list fills after an asynchronous load, so the first row may not exist yet; clicking
        // before it is bound would hit a null view holder.
        waitFor { tickets.findViewHolderForAdapterPosition(0) != null }
        tickets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = next(list, SupportChat::class.java)
        // The chat fetches its replies after it opens; returning only once the adapter has rows
        // lets callers count items right away.
        waitFor { (chat.findViewById<RecyclerView>(R.id.chatrecyclerview).adapter?.itemCount ?: 0) > 0 }
        return chat
    }

    @Test
    fun theSettingsOpenTheHelpDesksNewTicketAndTicketListPages() {
        val home = signedIn()
        click(home, R.id.home_settings_lay)
        val settings = next(home, SettingsActivity::class.java)
        click(settings, R.id.support_cons)
        assertEquals("${stubUrl}support/tickets/new", loaded(next(settings, Webviewjava::class.java), R.id.webviewjava))
        idleFor(1100)
        click(settings, R.id.coin_list_cons)
        assertEquals("${stubUrl}support/tickets", loaded(next(settings, Webviewjava::class.java), R.id.webviewjava))
    }

    @Test
    fun aGuestReachesTheHelpDesksNewTicketPage() {
        val home = openHome()
        click(home, R.id.home_settings_lay)
        val settings = next(home, WithoutLogin::class.java)
        click(settings, R.id.support_cons)
        assertEquals("${stubUrl}support/tickets/new", loaded(next(settings, CreateTicket::class.java), R.id.ticket_webz))
    }

    @Test
    fun aTicketsChatShowsTheRepliesAndTheUsersAnswerClosesIt() {
        signedIn()
        val ref = answeredTicket()
        val chat = chat()
        // Two rows: the ticket's description and support's reply from answeredTicket().
        assertEquals(2, chat.findViewById<RecyclerView>(R.id.chatrecyclerview).adapter!!.itemCount)
        type(chat, R.id.rplytxt, "UTR 412345678901")
        // Ticking closeticket before sending makes this reply also close the ticket.
        tapAsUser(chat.findViewById<CheckBox>(R.id.closeticket))
        tapAsUser(chat.findViewById(R.id.send))
        // The stub reports status 2 for the ticket once the closing reply has reached it.
        waitFor { ticket(ref).getInt("status") == 2 }
        // Index 2 is the third reply, after the two answeredTicket() left.
        assertEquals("UTR 412345678901", ticket(ref).getJSONArray("replies").getJSONObject(2).getString("description"))
        waitFor { chat.findViewById<RecyclerView>(R.id.chatrecyclerview).adapter!!.itemCount == 3 }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.sendlayout).visibility)
    }

    @Test
    fun anEmptyMessageIsCaughtByTheForm() {
        signedIn()
        val ref = answeredTicket()
        val chat = chat()
        tapAsUser(chat.findViewById(R.id.send))
        // The send tap is stopped by the form while rplytxt is empty, and it shows the
        // enter_message string in a snackbar.
        assertEquals(chat.getString(R.string.enter_message), snackbar(chat))
        idleFor(500)
        // After half a second of idle time the ticket still has its two replies, so the empty
        // message never reached the stub.
        assertEquals(2, ticket(ref).getJSONArray("replies").length())
    }

    @Test
    fun aPictureFromTheGalleryIsUploadedAndSentWithTheReply() {
        signedIn()
        val ref = answeredTicket()
        val chat = chat()
        // With storage access already granted, the gallery tap goes straight to its chooser
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tapAsUser(chat.findViewById(R.id.gallery))
        // The chooser's first item leads to a gallery pick, as the ACTION_PICK check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // a 1x1 PNG, as the gallery hands back
        val png = File(chat.cacheDir, "utr.png").apply {
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
        }
        // Hands the pick back to the chat as the gallery would: RESULT_OK with the file's URI as
        // data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The preview becomes visible once the chat has taken in the picked image.
        waitFor { chat.findViewById<View>(R.id.viewImage).visibility == View.VISIBLE }
        type(chat, R.id.rplytxt, "The UTR is in the picture")
        tapAsUser(chat.findViewById(R.id.send))
        waitFor { ticket(ref).getJSONArray("replies").length() == 3 }
        // The stored attachment is a URL under the stub's uploads/support path, so the image was
        // uploaded and its address sent with the reply.
        assertTrue(ticket(ref).getJSONArray("replies").getJSONObject(2).getString("attachment").startsWith("${stubUrl}uploads/support/"))
    }
}
