/*
 * Shows a form for submitting a new post to the subreddit passed in the intent, then sends it to
 * reddit through JRAW. The submit button validates the title and body, decides whether the body is
 * a link or text, and builds a SubmissionBuilder on a background thread. On success the new
 * submission opens in CommentsActivity and this screen finishes, while an ApiException is shown as
 * an alert instead. On start the title field gets focus and the soft keyboard is requested.
 */
package com.melvavo.reddit.Post

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import com.melvavo.reddit.App
import com.melvavo.reddit.Comments.CommentsActivity
import com.melvavo.reddit.R
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import java.net.MalformedURLException
import java.net.URL
import kotlinx.android.synthetic.main.post_activity.*
import net.dean.jraw.ApiException
import net.dean.jraw.managers.AccountManager
import org.jetbrains.anko.alert
import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.uiThread

class PostActivity : AppCompatActivity() {

    fun debug(line: String): Int = Log.d("PostActivity", line)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.post_activity)

        val subreddit = intent.getStringExtra("subreddit")

        post_subreddit.setText(subreddit)

        post_submit_btn.setImageDrawable(IconicsDrawable(this, CommunityMaterial.Icon.cmd_send)
                .color(Color.WHITE)
                .sizeDp(24))

        post_submit_btn.onClick {
            // Both fields are required, and an empty one only shows an alert without sending
            // anything.
            if (post_title.length() == 0) {
                alert("Title cannot be empty").show()
            } else if (post_body.length() == 0) {
                alert("You need to share something!").show()
            } else {
                var text: String? = null
                var url: URL? = null

                val body = post_body.text.toString()

                val p = Patterns.WEB_URL
                val m = p.matcher(body)
                if (m.matches()) {
                    try {
                        url = URL(body)
                    } catch (e: MalformedURLException) {
                        // Not a usable link (e.g. no scheme): post it as text instead
                        text = body
                    }

                } else {
                    text = body
                }

                async() {
                    val title = post_title.text.toString()

                    val sb: AccountManager.SubmissionBuilder
                    // Exactly one of url and text is set by the branches above, and it picks
                    // between a link post and a self post.
                    if (url == null) {
                        sb = AccountManager.SubmissionBuilder(text, subreddit, title)
                    } else {
                        sb = AccountManager.SubmissionBuilder(url!!, subreddit!!, title)
                    }

                    // Replies to the new post are not delivered to the account's inbox.
                    sb.sendRepliesToInbox(false)

                    val client = App.reddit.client
                    val am = AccountManager(client)
                    try {
                        val submission = am.submit(sb)

                        // Navigation has to happen back on the UI thread, and it here is the
                        // activity.
                        uiThread {
                            val intent = Intent(it, CommentsActivity::class.java)
                            intent.putExtra("submission", submission.id)
                            it.startActivity(intent)
                            // Finishing removes the form, so pressing back skips past it instead
                            // of returning to the post that was already sent.
                            it.finish()
                        }
                    } catch (exception: ApiException) {
                        uiThread {
                            it.alert(exception.message.toString()).show()
                        }
                    }
                }
            }

        }

        post_title.requestFocus()
        var imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(post_title, InputMethodManager.SHOW_IMPLICIT)
    }
}
