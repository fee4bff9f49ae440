/*
 * Posts the text in comments_reply_text as a reply when tapped. Empty text only shows a toast.
 * Otherwise the panel is hidden and the reply goes to the submission when no comment is selected,
 * or to activity.currentComment when one is. Each reply is sent from a background task inside the
 * reddit user context, and the returned id is inserted into commentsAdapter on the UI thread.
 */
package com.melvavo.reddit.Comments

import android.view.View
import android.widget.EditText
import com.melvavo.reddit.R
import net.dean.jraw.managers.AccountManager
import org.jetbrains.anko.async
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

internal class ReplyClickListener(private val activity: CommentsActivity) : (View?) -> Unit {

    override fun invoke(v: View?) {
        // Whitespace-only text has a nonzero length, so it passes this check and is posted.
        if (activity.findViewById<EditText>(R.id.comments_reply_text).text.toString().length == 0) {
            activity.toast("uh oh!? forgot to type comment?")
        } else {
            activity.hidePanel()
            if (activity.currentComment == null) {
                // no comment selected: reply to the submission itself
                activity.reddit.withUserContext {
                    activity.async {

                        val replyId = AccountManager(activity.reddit.client).reply(activity.submission,
                                activity.findViewById<EditText>(R.id.comments_reply_text).text.toString())
                        uiThread {
                            activity.commentsAdapter.insertComment(replyId)
                        }
                    }

                }
            } else {
                // reply to the selected comment
                activity.reddit.withUserContext {
                    activity.async {

                        val replyId = AccountManager(activity.reddit.client).reply(activity.currentComment,
                                activity.findViewById<EditText>(R.id.comments_reply_text).text.toString())
                        uiThread {
                            // The selected node is passed along with the new id; the !! requires
                            // currentCommentNode to be set whenever currentComment is.
                            activity.commentsAdapter.insertComment(replyId,
                                    activity.currentCommentNode!!)
                        }
                    }
                }
            }
        }
    }
}
