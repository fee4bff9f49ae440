/*
 * Checks that reddit links resolve, through the manifest's intent filters, to MainIntentActivity.
 * It also checks that this activity forwards each kind of link to the matching screen, with ids
 * taken from the path, and then finishes. handler asks the package manager which activity would
 * take a VIEW intent for a link. assertOpens first checks that answer, then launches the entry
 * activity with the same intent and inspects the one start it recorded.
 */
package com.melvavo.reddit.Main

import android.content.Intent
import android.net.Uri
import com.melvavo.reddit.Comments.CommentsActivity
import com.melvavo.reddit.Profile.ProfileActivity
import com.melvavo.reddit.Submissions.SubmissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainIntentActivityTest {
    /** The activity that the manifest's filters give a link to. */
    fun handler(link: String) = RuntimeEnvironment.getApplication().packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0)?.activityInfo?.name

    /**
     * Each extra pairs a key with its expected value. A null value asserts the extra is missing,
     * since getStringExtra returns null for an absent key.
     */
    fun assertOpens(link: String, screen: Class<*>, vararg extras: Pair<String, String?>) {
        // Every assertion passes the link as its message, so a failure names the link that broke.
        assertEquals(link, MainIntentActivity::class.java.name, handler(link))
        val entry = Robolectric.buildActivity(MainIntentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val next = shadowOf(entry).nextStartedActivity
        assertEquals(link, screen.name, next.component!!.className)
        extras.forEach { assertEquals(link, it.second, next.getStringExtra(it.first)) }
        assertTrue(link, entry.isFinishing)
    }

    @Test fun opensEachKindOfLink() {
        assertOpens("https://www.reddit.com/r/kotlin/comments/k1/coroutines/c2", CommentsActivity::class.java, "submission" to "k1", "focus" to "c2")
        // Without a trailing comment id the "focus" extra is absent.
        assertOpens("https://reddit.com/r/kotlin/comments/k1/coroutines/", CommentsActivity::class.java, "submission" to "k1", "focus" to null)
        // Both the /user/ and /u/ forms yield the same "username" extra.
        assertOpens("https://reddit.com/user/droid_fan", ProfileActivity::class.java, "username" to "droid_fan")
        assertOpens("https://www.reddit.com/u/droid_fan", ProfileActivity::class.java, "username" to "droid_fan")
        assertOpens("https://reddit.com/r/pics/", SubmissionsActivity::class.java, "subreddit" to "pics")
        // No activity resolves the bare front page or a /comments/ path without a subreddit, so
        // resolveActivity returns null.
        assertNull(handler("https://www.reddit.com/"))
        assertNull(handler("https://www.reddit.com/comments/c1"))
    }
}
