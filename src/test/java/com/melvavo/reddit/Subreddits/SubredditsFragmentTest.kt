/*
 * Tests the subreddits page, pager tab 1 of MainActivity. It covers the subscriptions list, name
 * search, typed paths, listing buttons, the discover grid, and the subscribe switches. start signs
 * in unless the user is null, waits for posts (and, if signed in, subscriptions), then moves the
 * pager to tab 1. opens runs an action and checks four things: main now shows the listing,
 * settings hold it under "subredditt", the pager is back on page 0, and, unless told otherwise,
 * loading has ended.
 */
package com.melvavo.reddit.Subreddits

import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubredditsFragmentTest : AppTest() {
    lateinit var main: MainActivity
    val page get() = main.subredditsFragment!!
    /**
     * Names are sorted so assertions do not depend on adapter order.
     */
    val names get() = page.subredditsAdapter.items.map { it.displayName }.sorted()
    val posts get() = main.submissionsFragment!!.submissionsAdapter.items

    fun start(user: String? = "kotlin_dev") {
        if (user != null) signIn(user)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("start") { posts.isNotEmpty() && (user == null || names.isNotEmpty()) }
        main.findViewById<ViewPager>(R.id.main_pager).currentItem = 1
    }

    fun <T : View> find(id: Int): T = page.view!!.findViewById<T>(id)!!

    fun row(name: String): View {
        val list = find<RecyclerView>(R.id.subreddits_recyclerView)
        // Only rows currently laid out as children are scanned, matched on their subreddits_url
        // text; the lookup waits because rows bind after data arrives.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.find { it.findViewById<TextView>(R.id.subreddits_url).text == name } }
        waitFor("row $name") { row() != null }
        return row()!!
    }

    /** Runs [tap] and checks that it opened [sub] in the posts page, waiting for the posts unless [loads] is false. */
    fun opens(sub: String, loads: Boolean = true, tap: () -> Unit) {
        tap()
        assertEquals(sub, main.subreddit)
        // The settings key is spelled "subredditt" and must match exactly.
        assertEquals(sub, App.settings.getString("subredditt", null))
        assertEquals(0, main.findViewById<ViewPager>(R.id.main_pager).currentItem)
        val refresh = main.submissionsFragment!!.view!!.findViewById<SwipeRefreshLayout>(R.id.submissions_swiperefresh)
        // With loads false the wait is skipped; only "m/kotlin" is opened that way.
        if (loads) waitFor("posts of $sub") { !refresh.isRefreshing }
    }

    fun type(text: String) = find<EditText>(R.id.subreddits_search_input).run {
        setText(text)
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test fun tappingARowOpensItsPosts() {
        start()
        assertEquals(listOf("android", "kotlin"), names)
        opens("android") { row("android").performClick() }
        assertTrue(posts.isNotEmpty() && posts.all { it.subredditName == "android" })
    }

    @Test fun searchesByNameAsGuest() {
        start(null)
        val inserted = insertsOf(page.subredditsAdapter)
        type("ic")
        // As a guest, searching "ic" finds only pics, added as one insert at position 0.
        waitFor("search") { names == listOf("pics") }
        assertEquals(listOf(0), inserted)
        // A guest's subscribe switch is fully transparent.
        assertEquals(0f, row("pics").findViewById<View>(R.id.subreddits_subunsub).alpha)
        // With the server stopped, the next search fails: the list empties and the progress bar
        // fades to alpha 0.
        server.stop()
        type("kot")
        waitFor("failed search") { names.isEmpty() && find<View>(R.id.subreddits_progressbar).alpha == 0f }
    }

    @Test fun opensTypedPaths() {
        start()
        // Typed "r/" and "u/" paths open the listing directly; "r/news" becomes "news" and
        // "u/upvoted" stays as typed.
        opens("news") { type("r/news") }
        assertTrue(posts.isNotEmpty() && posts.all { it.subredditName == "news" })
        opens("u/upvoted") { type("u/upvoted") }
        opens("m/kotlin", loads = false) { type("m/kotlin") }
    }

    @Test fun buttonsOpenListingsAndDiscoverTopics() {
        start()
        for ((id, sub) in listOf(R.id.subreddits_front_btn to "", R.id.subreddits_all_btn to "all",
                R.id.subreddits_saved_btn to "u/saved", R.id.subreddits_friends_btn to "friends")) {
            opens(sub) { find<View>(id).performClick() }
        }
        // Only the last toast is kept, the one from the friends button.
        assertEquals("My Friends Posts", ShadowToast.getTextOfLatestToast())
        assertTrue(posts.isNotEmpty() && posts.all { it.author == "droid_fan" })
        find<View>(R.id.subreddits_discover_btn).performClick()
        assertEquals(View.VISIBLE, find<View>(R.id.subreddits_discover).visibility)
        waitFor("discover laid out") { find<GridLayout>(R.id.subreddits_discover).width > 0 }
        // Each discover child is a third of the grid's width, within 1 pixel.
        find<GridLayout>(R.id.subreddits_discover).run { (0 until childCount).forEach { assertEquals(width / 3f, getChildAt(it).width.toFloat(), 1f) } }
        // button11 opens a multi-subreddit listing joined with "+" and shows the "Sports" toast.
        opens("nba+soccer+MMA+fantasyfootball+nfl+AdrenalinePorn+CFB+SquaredCircle") { find<View>(R.id.button11).performClick() }
        assertEquals("Sports", ShadowToast.getTextOfLatestToast())
        find<View>(R.id.subreddits_discover_btn).performClick()
        assertEquals(View.GONE, find<View>(R.id.subreddits_discover).visibility)
    }

    @Test fun switchChangesTheSubscription() {
        start()
        row("kotlin").findViewById<View>(R.id.subreddits_subunsub).performClick()
        // After unsubscribing, clearing the search reloads the list and kotlin is gone, leaving
        // only android.
        waitFor("unsubscribed") { page.subredditsAdapter.items.none { it.isUserSubscriber && it.displayName == "kotlin" } }
        find<View>(R.id.subreddits_search_clear).performClick()
        waitFor("reloaded") { names == listOf("android") }
        type("kot")
        waitFor("search") { names == listOf("kotlin") }
        row("kotlin").findViewById<View>(R.id.subreddits_subunsub).performClick()
        // After searching "kot", kotlin is the only item, so it sits at index 0.
        waitFor("subscribed") { page.subredditsAdapter.items[0].isUserSubscriber }
        find<View>(R.id.subreddits_search_clear).performClick()
        waitFor("reloaded") { names == listOf("android", "kotlin") }
        // The clear button also empties the search input.
        assertEquals("", find<EditText>(R.id.subreddits_search_input).text.toString())
    }
}
