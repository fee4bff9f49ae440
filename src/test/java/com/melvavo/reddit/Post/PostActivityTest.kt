/*
 * Exercises PostActivity's submit form. post opens the form with a "subreddit" extra, fills the
 * title and body, and presses submit. alert reads the message of the latest AlertDialog, or null
 * when none was shown. An invalid form shows a dialog and starts nothing. A successful submit
 * opens CommentsActivity for the new post and finishes the form, while a rejection from the API
 * shows its error in a dialog.
 */
package com.melvavo.reddit.Post

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.Comments.CommentsActivity
import com.melvavo.reddit.R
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

@RunWith(RobolectricTestRunner::class)
class PostActivityTest : AppTest() {
    fun post(subreddit: String, title: String, body: String): PostActivity {
        val form = Robolectric.buildActivity(PostActivity::class.java, Intent().putExtra("subreddit", subreddit)).setup().get()
        form.findViewById<EditText>(R.id.post_title).setText(title)
        form.findViewById<EditText>(R.id.post_body).setText(body)
        form.findViewById<View>(R.id.post_submit_btn).performClick()
        return form
    }

    fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    @Test fun refusesAnEmptyTitleOrBody() {
        post("kotlin", "", "Some text")
        // The title is checked first; the body is checked only once a title is present.
        assertEquals("Title cannot be empty", alert())
        val form = post("kotlin", "A title", "")
        assertEquals("You need to share something!", alert())
        // Opened with a "subreddit" extra, the subreddit field stays disabled.
        assertFalse(form.findViewById<View>(R.id.post_subreddit).isEnabled)
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test fun submitsTextOrLinkAndOpensTheNewPostOrShowsTheApiError() {
        signInClient()
        for ((body, link) in listOf("Just text" to false, "https://example.com/x" to true, "example.com/x" to false)) {
            val form = post("kotlin", "About $body", body)
            waitFor("comments of the new post") { shadowOf(form).peekNextStartedActivity() != null }
            val opened = shadowOf(form).nextStartedActivity
            assertEquals(CommentsActivity::class.java.name, opened.component!!.className)
            // The post is read back from the client by the id in the "submission" extra, so title,
            // kind and content are checked on the server side.
            val created = App.reddit.client.getSubmission(opened.getStringExtra("submission"))
            assertEquals(listOf("About $body", link, body), listOf(created.title, !created.isSelfPost, if (link) created.url else created.dataNode["selftext"].asText()))
            assertTrue(form.isFinishing)
        }
        val rejected = post("nosuchsub", "Lost", "Some text")
        waitFor("the API error") { alert() != null }
        // The dialog joins the API error code and its message with ": ".
        assertEquals("SUBREDDIT_NOEXIST: that subreddit doesn't exist", alert())
        assertNull(shadowOf(rejected).nextStartedActivity)
    }
}
