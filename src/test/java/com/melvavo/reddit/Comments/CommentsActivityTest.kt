/*
 * Checks CommentsActivity. The tests cover opening from a submission card or a reddit link, and
 * collapsing, expanding and refreshing the comment tree. They also cover the sliding panel that a
 * tap on a comment opens for voting, gilding, replying and the author's profile, plus the toolbar
 * menu, links in bodies and the text-selection menu. The helpers step the main looper and the
 * panel's slide by hand and send raw touch events. Rows are read back by adapter position after a
 * layout pass, and comments are checked by id, depth, header text and the first five characters of
 * each body.
 */
package com.melvavo.reddit.Comments

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.transition.Transition
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.melvavo.rdown.HtmlTextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.Main.MainIntentActivity
import com.melvavo.reddit.Profile.ProfileActivity
import com.melvavo.reddit.R
import com.melvavo.reddit.Submissions.SubmissionsActivity
import com.melvavo.reddit.Submissions.pull
import com.mikepenz.iconics.IconicsDrawable
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.time.Duration
import net.dean.jraw.models.VoteDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CommentsActivityTest : AppTest() {
    /**
     * Waits until the adapter holds comments, so callers can read rows right away.
     */
    private fun start(intent: Intent): CommentsActivity {
        val a = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        waitFor("comments") { a.commentsAdapter.items.isNotEmpty() }
        return a
    }

    /**
     * Opens submission k1, the post whose comments c1 to c4 the tests check.
     */
    private fun open() = start(Intent(App.context, CommentsActivity::class.java).putExtra("submission", "k1"))

    /** Runs the layout passes and timed steps due in the next 100 ms. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The idle lets the RecyclerView lay out first. The !! fails the test if the position has no
     * view holder yet.
     */
    private fun row(a: CommentsActivity, pos: Int): View {
        idle()
        return a.findViewById<RecyclerView>(R.id.comments_recyclerView).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun body(a: CommentsActivity, pos: Int) = row(a, pos).findViewById<HtmlTextView>(R.id.comment_body)
    private fun header(a: CommentsActivity, pos: Int) = row(a, pos).findViewById<TextView>(R.id.comment_header)
    private fun ids(a: CommentsActivity) = a.commentsAdapter.items.map { it.comment.id }
    /**
     * The first five characters of each row's body in adapter order, enough to tell the comments
     * apart after replies are inserted. For example, "Coroutines..." gives "Corou".
     */
    private fun shown(a: CommentsActivity) = a.commentsAdapter.items.indices.map { body(a, it).text.toString().take(5) }
    private fun button(a: CommentsActivity, id: Int) = a.findViewById<ImageButton>(id)

    /** The panel's state once its slide has run (Robolectric draws nothing, so the slide is stepped here). */
    private fun panel(a: CommentsActivity): PanelState {
        val layout = a.findViewById<SlidingUpPanelLayout>(R.id.comments_sliding_layout)
        // Each computeScroll steps the slide once and each idle runs 100 ms of queued work, so
        // twelve rounds give the slide time to settle before its state is read.
        repeat(12) { layout.computeScroll(); idle() }
        return layout.panelState
    }

    /**
     * Sends a down and an up 10 ms apart at x 15, y 10 inside the view. HtmlTextView's
     * onTouchEvent therefore sees an ACTION_UP, checks for a link under that point, and the view's
     * click listener follows.
     */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15f, 10f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 15f, 10f, 0))
    }

    /**
     * An empty text is expected to give a toast instead of a reply.
     */
    private fun send(a: CommentsActivity, text: String) {
        a.findViewById<EditText>(R.id.comments_reply_text).setText(text)
        button(a, R.id.post_comment_btn).performClick()
    }

    /**
     * Collects every TextView's text under v, depth first, so a snackbar can be found anywhere in
     * the window.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Confirms the gild dialog that the gild button or menu item has just opened.
     */
    private fun gild() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test fun opensFromACardWithItsCommentTree() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("posts") { main.submissionsFragment?.submissionsAdapter?.items?.any { it.id == "k1" } == true }
        val k1 = main.submissionsFragment!!.submissionsAdapter.items.indexOfFirst { it.id == "k1" }
        val list = main.findViewById<RecyclerView>(R.id.submissions_recyclerView)
        waitFor("the card") {
            // Scrolls to the card so its view holder exists. This runs inside the wait because a
            // reload of the list scrolls back to the top.
            list.scrollToPosition(k1) // again after a reload, which scrolls back to the top
            list.findViewHolderForAdapterPosition(k1) != null
        }
        list.findViewHolderForAdapterPosition(k1)!!.itemView
            .findViewById<Button>(R.id.submission_cardview_footer_comments).performClick()
        // The comments button is expected to start CommentsActivity, and that intent is built into
        // a real activity here.
        val a = Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val enter = a.window.enterTransition
        // Robolectric runs no window transitions, so each listener of the enter transition is told
        // the transition has ended, which is expected to load the card.
        ReflectionHelpers.getField<List<Transition.TransitionListener>>(enter, "mListeners").toList().forEach { it.onTransitionEnd(enter) }
        assertTrue(a.cardLoaded)
        waitFor("comments") { a.commentsAdapter.items.size == 4 }
        // Pairs of id and depth: c2 and c3 nest under c1, and c4 is back at depth 1.
        assertEquals(listOf("c1/1", "c2/2", "c3/3", "c4/1"), a.commentsAdapter.items.map { "${it.comment.id}/${it.depth}" })
        assertTrue(header(a, 0).text.endsWith("\u272a*1"))
        assertTrue(header(a, 1).text.contains("kotlin_dev [S]"))
        waitFor("icons") { button(a, R.id.comments_profile_btn).drawable != null }
    }

    @Test fun opensFromALinkFocusedOnItsComment() {
        // The link's path ends in comment c2, so only that comment's branch is expected: c1, c2
        // and c3, without c4.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/r/kotlin/comments/k1/coroutines/c2"))
        val a = start(shadowOf(Robolectric.buildActivity(MainIntentActivity::class.java, link).setup().get()).nextStartedActivity)
        assertEquals(listOf("c1", "c2", "c3"), ids(a))
        assertTrue(a.findViewById<TextView>(R.id.submission_cardview_header_title).text.startsWith("Coroutines or threads"))

        // A submission id the server does not have. Loading is expected to fail with a toast, stop
        // the refresh spinner and leave share with nothing to start.
        val gone = Robolectric.buildActivity(CommentsActivity::class.java, Intent().putExtra("submission", "none")).setup().get()
        waitFor("error") { ShadowToast.getTextOfLatestToast()?.startsWith("loadComments failed") == true }
        idle()
        assertFalse(gone.findViewById<SwipeRefreshLayout>(R.id.comments_swiperefresh).isRefreshing)
        shadowOf(gone).clickMenuItem(R.id.comments_tb_share)
        assertNull(shadowOf(gone).nextStartedActivity)
    }

    @Test fun collapsesExpandsAndRefreshes() {
        val a = open()
        // Tapping c1's header hides its children, leaving c1 and c4.
        header(a, 0).performClick()
        waitFor("collapse") { ids(a) == listOf("c1", "c4") }
        // Rebinds row 0 so that its view shows the collapsed state, with the body gone.
        a.commentsAdapter.notifyItemChanged(0)
        assertEquals(View.GONE, body(a, 0).visibility)
        header(a, 0).performClick()
        waitFor("expand") { ids(a).size == 4 }
        assertEquals(listOf("c1", "c2", "c3", "c4"), ids(a))

        // A pull to refresh while collapsed reloads the whole tree and shows c1's body again.
        header(a, 0).performClick()
        waitFor("collapse") { ids(a).size == 2 }
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.comments_swiperefresh)
        swipe.pull()
        waitFor("refresh") { !swipe.isRefreshing }
        assertEquals(listOf("c1", "c2", "c3", "c4"), ids(a))
        assertEquals(View.VISIBLE, body(a, 0).visibility)
        // With the server stopped, a refresh is expected to fail with a toast and keep the four
        // comments already loaded.
        server.stop()
        swipe.pull()
        waitFor("error") { ShadowToast.getTextOfLatestToast()?.startsWith("loadComments failed") == true }
        assertEquals(4, a.commentsAdapter.items.size)
    }

    @Test fun tapsOpenThePanelWithTheVotesOfTheComment() {
        signIn()
        val a = open()
        // Row 3 is c4 by news_bot. Tapping its body opens the panel, collapsed, with a toast
        // naming the author.
        tap(body(a, 3))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        assertEquals("news_bot's comment", ShadowToast.getTextOfLatestToast())
        // A vote is expected to close the panel and update the header count, here from 1 to 2, and
        // then to 0 when the upvote turns into a downvote.
        button(a, R.id.comments_upvote_btn).performClick()
        waitFor("upvote") { a.commentsAdapter.items[3].comment.vote == VoteDirection.UPVOTE }
        assertEquals(PanelState.HIDDEN, panel(a))
        assertTrue(header(a, 3).text.startsWith("\u2191 2"))
        tap(body(a, 3))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        // Reopened on the upvoted comment, the panel shows the upvote button in redColor.
        assertEquals(a.redColor, (button(a, R.id.comments_upvote_btn).drawable as IconicsDrawable).color)
        button(a, R.id.comments_downvote_btn).performClick()
        waitFor("downvote") { a.commentsAdapter.items[3].comment.vote == VoteDirection.DOWNVOTE }
        assertTrue(header(a, 3).text.startsWith("\u2193 0"))
        assertEquals(PanelState.HIDDEN, panel(a))
        // The panel keeps c2 while c1 is collapsed and c2 leaves items. The vote still lands, on
        // masterList, which also holds the comments hidden from items.
        tap(body(a, 1))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        header(a, 0).performClick()
        waitFor("collapse") { ids(a).size == 2 }
        button(a, R.id.comments_upvote_btn).performClick()
        waitFor("upvote of the hidden comment") { a.commentsAdapter.masterList[1].comment.vote == VoteDirection.UPVOTE }
        header(a, 0).performClick()
        waitFor("expand") { ids(a).size == 4 }
        assertTrue(header(a, 1).text.startsWith("\u2191"))
    }

    @Test fun showsAuthorFlairsAndOpensNoPanelOnAnArchivedComment() {
        // signInClient leaves the client holding the user context, which the flair check needs.
        signInClient()
        assertTrue(header(open(), 0).text.contains("droid_fan Android dev"))
        // o1 is an archived post, so tapping its comment is expected to leave the panel hidden.
        val old = start(Intent(App.context, CommentsActivity::class.java).putExtra("submission", "o1"))
        tap(body(old, 0))
        assertEquals(PanelState.HIDDEN, panel(old))
    }

    @Test fun aSecondTapClosesThePanelAndTheProfileButtonOpensTheAuthor() {
        signIn()
        val a = open()
        tap(body(a, 1))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        // A second tap on the same comment closes the panel and clears currentComment. The profile
        // button then has no author to open.
        tap(body(a, 1))
        waitFor("closed") { panel(a) == PanelState.HIDDEN }
        assertNull(a.currentComment)
        button(a, R.id.comments_profile_btn).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        tap(body(a, 1))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        // Opens ProfileActivity for c2's author, kotlin_dev, and closes the panel.
        button(a, R.id.comments_profile_btn).performClick()
        val profile = shadowOf(a).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("kotlin_dev", profile.getStringExtra("username"))
        assertEquals(PanelState.HIDDEN, panel(a))
    }

    @Test fun gildsACommentAndThePost() {
        signIn()
        val a = open()
        tap(body(a, 3))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        // Gilds c4 from the panel, then the post from the toolbar. The post's count, read back
        // from the server, is expected to reach 2.
        button(a, R.id.comments_gild_btn).performClick()
        gild()
        waitFor("gilded comment") { a.commentsAdapter.items[3].comment.timesGilded == 1 }
        waitFor("snackbar") { "Gilded, Thank you" in texts(a.window.decorView) }
        shadowOf(a).clickMenuItem(R.id.comments_tb_gild)
        gild()
        waitFor("gilded post") { a.reddit.client.getSubmission("k1").timesGilded == 2 }
    }

    @Test fun repliesToThePostAndToComments() {
        signIn()
        val a = open()
        tap(body(a, 0))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        // The toolbar reply targets the post even though c1 is selected, and the vote buttons are
        // disabled while it is pending.
        shadowOf(a).clickMenuItem(R.id.comments_tb_reply)
        assertFalse(button(a, R.id.comments_upvote_btn).isEnabled)
        send(a, "")
        assertEquals("uh oh!? forgot to type comment?", ShadowToast.getTextOfLatestToast())
        send(a, "to the post")
        waitFor("reply") { ids(a).size == 5 }
        // The reply to the post comes first, above c1.
        assertEquals(listOf("to th", "Corou", "Thank", "Call ", "Threa"), shown(a))
        assertEquals(PanelState.HIDDEN, panel(a))

        tap(body(a, 1))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        assertTrue(button(a, R.id.comments_upvote_btn).isEnabled)
        // The preview renders the markdown: **late** shows as the four characters "late" carrying
        // one StyleSpan.
        a.findViewById<EditText>(R.id.comments_reply_text).setText("**late**")
        button(a, R.id.comment_preview_btn).performClick()
        val preview = a.findViewById<HtmlTextView>(R.id.comment_body_preview).text as Spanned
        assertEquals("late", preview.toString())
        assertEquals(1, preview.getSpans(0, 4, StyleSpan::class.java).size)
        button(a, R.id.post_comment_btn).performClick()
        waitFor("reply") { ids(a).size == 6 }
        // The reply to c1 goes straight under c1, before its older children c2 and c3.
        assertEquals(listOf("to th", "Corou", "late", "Thank", "Call ", "Threa"), shown(a))
        assertEquals(PanelState.HIDDEN, panel(a))

        // With c1 collapsed, the rows are the post reply, c1 and c4, so row 2 is c4. Its new reply
        // shows after c4 once c1 is expanded again.
        header(a, 1).performClick()
        waitFor("collapse") { ids(a).size == 3 }
        tap(body(a, 2))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }
        send(a, "last")
        waitFor("reply") { ids(a).size == 4 }
        header(a, 1).performClick()
        waitFor("expand") { ids(a).size > 4 }
        assertEquals(listOf("to th", "Corou", "late", "Thank", "Call ", "Threa", "last"), shown(a))
    }

    @Test fun toolbarSharesOpensAndRepliesAndBackClosesThePanelFirst() {
        val a = open()
        shadowOf(a).clickMenuItem(R.id.comments_tb_share)
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.reddit.com/r/kotlin/comments/k1/coroutines_or_threads_for_a_small_app/\n\n- via https://redd.it/k1",
            share.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(a).clickMenuItem(R.id.comments_tb_profile)
        assertEquals("kotlin_dev", shadowOf(a).nextStartedActivity.getStringExtra("username"))
        shadowOf(a).clickMenuItem(R.id.comments_tb_view_subreddit)
        val sub = shadowOf(a).nextStartedActivity
        assertEquals(SubmissionsActivity::class.java.name, sub.component!!.className)
        assertEquals("kotlin", sub.getStringExtra("subreddit"))

        shadowOf(a).clickMenuItem(R.id.comments_tb_reply)
        // The toolbar reply opens the panel fully. The first back only hides the panel and the
        // second finishes the activity.
        assertEquals(PanelState.EXPANDED, panel(a))
        // Each back press is a key down followed by a key up, as the activity's key handling
        // expects.
        val back = { for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) a.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(PanelState.HIDDEN, panel(a))
        assertFalse(a.isFinishing)
        back()
        assertTrue(a.isFinishing)
    }

    @Test fun linksInBodiesOpenThroughTheUrlHandlerAndSelectionSearches() {
        signIn()
        val a = open()
        val self = a.findViewById<HtmlTextView>(R.id.submission_cardview_selftext)
        (self.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(self) }
        val web = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://kotlinlang.org/docs/coroutines-guide.html", web.dataString)

        shadowOf(a).clickMenuItem(R.id.comments_tb_reply)
        panel(a)
        // Three links. The r/android link has a path URLhandler opens in the app. The autolinked
        // address becomes a mailto link with no path, and /comments/k1 is not a path URLhandler
        // reads, so both of those go to ACTION_VIEW.
        send(a, "[r/android](https://www.reddit.com/r/android) <me@example.com> [post](https://www.reddit.com/comments/k1)")
        waitFor("reply") { ids(a).size == 5 }
        // The tap lands at the body's top left, on the first link. HtmlTextView passes its URL on,
        // and the view's own click is not reported, so the panel stays hidden.
        tap(body(a, 0))
        val inApp = shadowOf(a).nextStartedActivity
        assertEquals(MainIntentActivity::class.java.name, inApp.component!!.className)
        assertEquals("https://www.reddit.com/r/android", inApp.dataString)
        val links = (body(a, 0).text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(3, links.size)
        for (link in links.drop(1)) {
            link.onClick(body(a, 0))
            assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        }
        assertEquals(PanelState.HIDDEN, panel(a))
        tap(body(a, 1))
        waitFor("panel") { panel(a) == PanelState.COLLAPSED }

        val text = body(a, 1)
        text.requestFocus()
        // Selects from 10 back to 0, the first ten characters "Coroutines", the query the Search
        // item is expected to send.
        Selection.setSelection(text.text as Spannable, 10, 0)
        val menu = text.startActionMode(text.customSelectionActionModeCallback)!!.menu
        val search = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Search" }
        menu.performIdentifierAction(search.itemId, 0)
        assertEquals("Coroutines", shadowOf(a).nextStartedActivity.getStringExtra("query"))
        text.clearFocus()
        // Copy is added to the menu here so that performIdentifierAction has an item with that id.
        // With focus cleared, the copy is expected to hold the whole body text.
        val copy = text.startActionMode(text.customSelectionActionModeCallback)!!.menu
        copy.add(0, android.R.id.copy, 0, "Copy")
        copy.performIdentifierAction(android.R.id.copy, 0)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(text.text.toString(), clip.getItemAt(0).text.toString())
    }
}
