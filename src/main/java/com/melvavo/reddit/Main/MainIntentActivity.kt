/*
 * Routes an incoming link by its URL path: comment links open CommentsActivity, user links open
 * ProfileActivity, and all others open SubmissionsActivity. Each branch passes one path segment as
 * an extra, and the activity then finishes itself so it does not stay on the back stack.
 */
package com.melvavo.reddit.Main

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.melvavo.reddit.Comments.CommentsActivity
import com.melvavo.reddit.Profile.ProfileActivity
import com.melvavo.reddit.Submissions.SubmissionsActivity

class MainIntentActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data
        if (data.toString().contains("/comments/")) {
            // For /r/android/comments/abc123/title/def456 the segments are r, android, comments,
            // abc123, title, def456, so index 3 is the submission and index 5 the comment.
            val submission = data.pathSegments[3]
            var comment: String? = null
            try {
                // Links without a comment segment throw here, which leaves the focus extra null.
                comment = data.pathSegments[5]
            } catch (e: Exception) {
            }

            val intent = Intent(this, CommentsActivity::class.java)
            intent.putExtra("submission", submission)
            intent.putExtra("focus", comment)
            startActivity(intent)
        } else if (data.toString().contains("/user/")) {
            val username = data.pathSegments[1]

            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("username", username)
            startActivity(intent)
        }else if (data.toString().contains("/u/")) {
            val username = data.pathSegments[1]

            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("username", username)
            startActivity(intent)
        } else {
            val subreddit = data.pathSegments[1]

            val intent = Intent(this, SubmissionsActivity::class.java)
            intent.putExtra("subreddit", subreddit)
            startActivity(intent)
        }
        finish()
    }
}
