/*
 * Drives MainActivity under Robolectric and checks two things: what it shows on launch, and how
 * its toolbar search builds web queries. Each test builds the activity with setup(). It then waits
 * for the submissions or subreddits adapter to fill before asserting, because the data arrives
 * after setup returns. The search helper types into the toolbar input, fires the IME search
 * action, and returns the next activity the shadow recorded, so a null result means nothing was
 * started.
 */
package com.melvavo.reddit.Main

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.R
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test fun startsAsGuestAndLoadsThePosts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("posts") { main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true }
        // The greeting toast is read only after posts have arrived; a launch without signing in
        // greets "Guest".
        assertEquals("hello Guest", ShadowToast.getTextOfLatestToast())
        assertTrue(main.submissionsFragment!!.submissionsAdapter.items.size >= 25)
    }

    @Test fun startsSignedInWithSubscriptions() {
        // Signing in before the activity is built makes the launch pick up that account, so the
        // greeting names kotlin_dev.
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("subreddits") { main.subredditsFragment?.subredditsAdapter?.items?.isNotEmpty() == true }
        assertEquals("hello kotlin_dev", ShadowToast.getTextOfLatestToast())
        // Sorting then reversing fixes the order regardless of the adapter: "kotlin" sorts after
        // "android", so it comes first once reversed.
        assertEquals(listOf("kotlin", "android"), main.subredditsFragment!!.subredditsAdapter.items.map { it.displayName }.sorted().reversed())
    }

    fun search(main: MainActivity, q: String): Intent? {
        // Robolectric's nextStartedActivity removes the start it returns, so each call sees only
        // the starts made since the previous call.
        main.findViewById<EditText>(R.id.main_toolbar_search_input).run { setText(q); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return shadowOf(main).nextStartedActivity
    }

    @Test fun searchesTheWebWithinTheSubreddit() {
        // The "subreddit" extra sets the search domain shown beside the input to
        // reddit.com/r/kotlin.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("subreddit", "kotlin")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("posts") { main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true }
        val domain = main.findViewById<Button>(R.id.main_toolbar_search_input_domain)
        val bar = main.findViewById<View>(R.id.main_toolbar_search)
        main.findViewById<View>(R.id.main_toolbar_search_btn).performClick()
        // The bar is revealed after the click, so this waits for the input to take focus before
        // checking visibility.
        waitFor("reveal") { main.findViewById<View>(R.id.main_toolbar_search_input).hasFocus() }
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("reddit.com/r/kotlin ✖", domain.text.toString())
        // An empty query starts no activity.
        assertNull(search(main, ""))
        val started = search(main, "coroutines")!!
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        // The query is the typed text, then " site:", then the domain label without its " ✖"
        // marker: "coroutines" + " site:reddit.com/r/kotlin".
        assertEquals("coroutines site:reddit.com/r/kotlin", started.getStringExtra("query"))
        // After a search the bar turns INVISIBLE and the input is emptied.
        waitFor("hidden") { bar.visibility == View.INVISIBLE }
        assertEquals("", main.findViewById<EditText>(R.id.main_toolbar_search_input).text.toString())
        main.findViewById<View>(R.id.main_toolbar_search_btn).performClick()
        // The first tap widens the domain from the subreddit to reddit.com. A second tap hides the
        // button, after which the query is sent with no site: part.
        domain.performClick()
        assertEquals("reddit.com ✖", domain.text.toString())
        domain.performClick()
        assertEquals(View.GONE, domain.visibility)
        assertEquals("cats", search(main, "cats")!!.getStringExtra("query"))
    }

    @Test fun searchesAllOfRedditFromTheFrontPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("posts") { main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true }
        main.findViewById<View>(R.id.main_toolbar_search_btn).performClick()
        // With no "subreddit" extra the domain starts at reddit.com, so the first search is
        // already limited to reddit.com.
        assertEquals("cats site:reddit.com", search(main, "cats")!!.getStringExtra("query"))
    }
}
