/*
 * Drives SubmissionsActivity for one subreddit. start launches it with a "subreddit" extra and
 * waits until the first page reaches an expected count. The tests cover the toolbar title, the
 * controls hidden when nobody is signed in, searching from selected title text, paging on scroll,
 * pull-to-refresh, and the subscribe switch. posts and switch are getters, so each read reflects
 * the current screen.
 */
package com.melvavo.reddit.Submissions

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubmissionsActivityTest : AppTest() {
    lateinit var screen: SubmissionsActivity
    val posts get() = screen.submissionsAdapter.items
    val switch get() = screen.findViewById<SwitchCompat>(R.id.submissions_subunsub)

    fun start(subreddit: String, count: Int) {
        screen = Robolectric.buildActivity(SubmissionsActivity::class.java, Intent().putExtra("subreddit", subreddit)).setup().get()
        waitFor("first page") { posts.size == count }
    }

    @Test fun listsPagesAndRefreshesASubreddit() {
        start("news", 25)
        assertEquals("news", screen.supportActionBar!!.title)
        // Without a sign-in, both the subscribe switch and the post button are GONE.
        assertEquals(View.GONE, switch.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.submission_post_fab).visibility)
        val title = screen.findViewById<RecyclerView>(R.id.submissions_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.submission_cardview_header_title)
        // Selecting the first four characters and starting the view's custom action mode gives a
        // menu holding a "Search" item. Running that item starts a search for the selected text,
        // "News".
        Selection.setSelection(title.text as Spannable, 0, 4)
        val menu = title.startActionMode(title.customSelectionActionModeCallback)!!.menu
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Search" }.itemId, 0)
        assertEquals("News", shadowOf(screen).nextStartedActivity.getStringExtra("query"))
        assertEquals(setOf("news"), posts.map { it.subredditName }.toSet())
        // The next page must arrive as inserts at positions 25 through 29, not as a full reload.
        val inserted = insertsOf(screen.submissionsAdapter)
        screen.findViewById<RecyclerView>(R.id.submissions_recyclerView).scrollToPosition(24)
        // Scrolling to the last of the 25 loaded posts fetches the next page, here 5 more, for 30
        // in all.
        waitFor("next page") { posts.size == 30 }
        assertEquals((25 until 30).toList(), inserted)
        // 30 distinct ids among 30 posts means no post repeats across pages.
        assertEquals(30, posts.map { it.id }.toSet().size)
        screen.findViewById<RecyclerView>(R.id.submissions_recyclerView).scrollToPosition(0)
        // A refresh from the top drops back to the first page of 25.
        screen.findViewById<SwipeRefreshLayout>(R.id.submissions_swiperefresh).pull()
        waitFor("first page again") { posts.size == 25 }
    }

    @Test fun subscribeSwitchFollowsTheServer() {
        signIn()
        start("kotlin", 2)
        // Signed in, the switch becomes checked once the subscription state has loaded.
        waitFor("subscribed") { switch.isChecked }
        assertEquals(View.VISIBLE, switch.visibility)
        fun subscribed() = App.reddit.client.getSubreddit("kotlin").isUserSubscriber
        // Each click flips the subscription on the server, which is read back through
        // getSubreddit.
        switch.performClick()
        waitFor("unsubscribed") { !subscribed() }
        switch.performClick()
        waitFor("subscribed again") { subscribed() && switch.isChecked }
    }
}
