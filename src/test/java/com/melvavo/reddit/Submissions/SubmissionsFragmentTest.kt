/*
 * Tests the posts page inside MainActivity: which listings load, paging and refresh, the parts of
 * each card, and voting and saving. open points the subreddits fragment at a listing and waits
 * until the refresh ends and the post button's visibility matches fabShown. It then taps that
 * button, checks whether a post form was started for the listing, and returns the ids shown. pull
 * fakes a drag-to-refresh on any SwipeRefreshLayout and is also used by SubmissionsActivityTest.
 */
package com.melvavo.reddit.Submissions

import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.YQL
import com.google.gson.JsonObject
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

/**
 * A pull-down of the list a moment after it shows, through the layout's own touch handling, which takes it only
 * while the spinner is off and the list is at its top. A taken pull turns the spinner on and ends in the refresh
 * listener once the spinner's animation is drawn; Robolectric draws nothing, so that last step is called here.
 */
fun SwipeRefreshLayout.pull() {
    // Advancing the main looper 300 ms first lets tasks posted when the list appeared run before
    // the drag begins.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    // The refresh listener is called only when this drag switched the spinner from off to on; if
    // the spinner was already on, the listener is not called a second time.
    val wasRefreshing = isRefreshing
    val t = SystemClock.uptimeMillis()
    // One down, two moves and an up at x 50. The drag runs from y 10 to 400, a pull of 390 pixels,
    // and every event shares the same time t.
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
        .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0)) }
    if (!wasRefreshing && isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

@RunWith(RobolectricTestRunner::class)
class SubmissionsFragmentTest : AppTest() {
    lateinit var main: MainActivity
    val posts get() = main.submissionsFragment!!.submissionsAdapter.items
    val list get() = main.findViewById<RecyclerView>(R.id.submissions_recyclerView)
    val swipe get() = main.findViewById<SwipeRefreshLayout>(R.id.submissions_swiperefresh)

    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting until the refresh ends as well keeps later listing changes from overlapping the
        // first load.
        waitFor("first page") { main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true && !swipe.isRefreshing }
    }

    fun open(listing: String, fabShown: Boolean = false): List<String> {
        val fab = main.findViewById<FloatingActionButton>(R.id.submission_post_fab)
        main.subredditsFragment!!.setSubreddit(listing)
        // The post button is expected only where fabShown is true, which the calls below pass only
        // for a single subreddit while signed in.
        waitFor(listing) { !swipe.isRefreshing && (fab.visibility == View.VISIBLE) == fabShown }
        fab.performClick()
        // A click on a hidden button starts nothing, so the expected extra is null.
        assertEquals(if (fabShown) listing else null, shadowOf(main).nextStartedActivity?.getStringExtra("subreddit"))
        return posts.map { it.id }
    }

    @Test fun listsEachListingWithThePostButtonOnlyForOneSubredditSignedIn() {
        signIn()
        start()
        // "" is the front page, "kotlin+android" merges two subreddits, and "all" returns a full
        // page of 25.
        assertEquals(listOf("k1", "a1", "k2", "a2"), open(""))
        assertEquals(listOf("k1", "k2"), open("kotlin", true))
        assertEquals(listOf("k1", "a1", "k2", "a2"), open("kotlin+android"))
        assertEquals(listOf("p1", "a1", "k2", "a2"), open("friends"))
        assertEquals(listOf("p1", "a1"), open("u/saved"))
        assertEquals(25, open("all").size)
        open("kotlin", true)
        // Clearing currentAccount in settings makes the next open behave as a guest, so the post
        // button stays hidden even for kotlin.
        App.editSettings.putString("currentAccount", "").commit()
        open("kotlin")
    }

    @Test fun scrollLoadsTheNextPageOnceAndRefreshStartsOver() {
        start()
        assertEquals(listOf("k1", "k2"), open("kotlin"))
        // As a guest, u/saved still gives a full page, and main.subreddit ends up as "all".
        assertEquals(25, open("u/saved").size)
        assertEquals("all", main.subreddit)
        // Running the cycle twice shows that a refresh resets paging, so the next page loads again
        // after it.
        repeat(2) {
            list.scrollToPosition(24)
            waitFor("next page") { posts.size > 25 && !swipe.isRefreshing }
            // Scrolling further reaches the end of the listing, 37 posts in total, with no
            // duplicates and nothing loaded twice.
            list.scrollToPosition(35)
            waitFor("last page") { !swipe.isRefreshing }
            assertEquals(37, posts.map { it.id }.toSet().size)
            assertEquals(37, posts.size)
            list.scrollToPosition(0)
            swipe.pull()
            waitFor("refresh") { !swipe.isRefreshing }
            assertEquals(25, posts.size)
        }
    }

    @Test fun cardsShowTheirPartsToAGuest() {
        start()
        val adapter = main.submissionsFragment!!.submissionsAdapter
        // card binds a position into a holder, a fresh one by default, then idles the looper so
        // work posted during binding runs.
        fun card(position: Int, holder: SubmissionsAdapter.ViewHolder = adapter.createViewHolder(list, 0)): View {
            adapter.bindViewHolder(holder, position)
            shadowOf(Looper.getMainLooper()).idle()
            return holder.itemView
        }
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
        val p1 = card(0)
        // A regex allows any run of spaces between "✪" and "x2".
        assertTrue(p1.findViewById<TextView>(R.id.submission_cardview_header_title).text.toString().matches(Regex("Sunset over the bay ✪ +x2")))
        assertEquals("310", p1.findViewById<Button>(R.id.submission_cardview_votes).text.toString())
        // A guest's vote button has no click listener.
        assertFalse(p1.findViewById<Button>(R.id.submission_cardview_votes).hasOnClickListeners())
        assertEquals(View.INVISIBLE, p1.findViewById<View>(R.id.submission_cardview_bookmark).visibility)
        val k1 = card(1)
        assertEquals("4 comments \n/r/kotlin \u25CF 2h", k1.findViewById<Button>(R.id.submission_cardview_footer_comments).text.toString())
        // The ad slot shows for positions 0 and 11 but not for 1.
        assertEquals(listOf(true, false, true), listOf(p1, k1, card(11)).map { it.shown(R.id.submission_cardview_ad) })
        val a2 = card(4)
        assertTrue(a2.shown(R.id.submission_cardview_type))
        assertEquals(SubmissionsCard.album, a2.findViewById<ImageButton>(R.id.submission_cardview_type).drawable)
        val p2holder = adapter.createViewHolder(list, 0)
        // p2holder is kept so that rebinding it to post k1 later checks that the NSFW mark is
        // cleared when a holder is reused.
        val p2 = card(5, p2holder)
        assertTrue(p2.shown(R.id.submission_cardview_nsfw))
        // p1's thumbnail appears only later, so the check waits for it, while the NSFW post p2
        // shows none.
        waitFor("thumbnail") { p1.shown(R.id.submission_cardview_thumbnail) }
        assertFalse(p2.shown(R.id.submission_cardview_thumbnail))
        assertFalse(card(1, p2holder).shown(R.id.submission_cardview_nsfw))
        val k2 = posts.first { it.id == "k2" }
        // saveFile stores a response for k2's url. Of the two og:title entries, the card takes the
        // one that has content.
        YQL.saveFile(k2.url, """{"query":{"results":{"meta":[{"name":"twitter:card"},{"property":"og:title"},{"property":"og:title","content":"Kotlin 1.7"}]}}}""")
        val og = card(posts.indexOf(k2))
        assertTrue(og.shown(R.id.submission_cardview_og))
        assertEquals("Kotlin 1.7", og.findViewById<TextView>(R.id.submission_cardview_og_title).text.toString())
        var twitter: JsonObject? = null
        // Right after the call the callback has not set a result.
        YQL.getTwitter(main, k2.url) { _, result -> twitter = result }
        assertNull(twitter)
    }

    @Test fun votesAndSavesAPostSignedIn() {
        signIn()
        start()
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        val votes = card.findViewById<Button>(R.id.submission_cardview_votes)
        fun vote(long: Boolean, score: String, direction: VoteDirection) {
            if (long) votes.performLongClick() else votes.performClick()
            waitFor("score $score") { votes.text.toString() == score }
            assertEquals(direction, App.reddit.client.getSubmission("p1").vote)
        }
        // A click upvotes (310 to 311), a second click clears the vote (back to 310), and a long
        // click downvotes (309). Each step is checked against the vote the server reports.
        vote(false, "311", VoteDirection.UPVOTE)
        vote(false, "310", VoteDirection.NO_VOTE)
        vote(true, "309", VoteDirection.DOWNVOTE)
        val bookmark = card.findViewById<ImageView>(R.id.submission_cardview_bookmark)
        // Post p1 starts out saved for this user, and each bookmark tap toggles that on the
        // server.
        assertEquals(SubmissionsCard.iconSaved, bookmark.drawable)
        bookmark.performClick()
        waitFor("unsaved") { bookmark.drawable == SubmissionsCard.iconUnsaved }
        assertFalse(App.reddit.client.getSubmission("p1").isSaved)
        bookmark.performClick()
        waitFor("saved") { bookmark.drawable == SubmissionsCard.iconSaved }
        assertTrue(App.reddit.client.getSubmission("p1").isSaved)
    }
}
