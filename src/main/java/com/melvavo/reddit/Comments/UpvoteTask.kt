/*
 * Background step of the upvote chain: it casts an upvote on the activity's currentComment through
 * a JRAW AccountManager, then posts UpvoteUiCallback to the UI thread.
 */
package com.melvavo.reddit.Comments

import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.VoteDirection
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UpvoteTask(val withUserContext: UpvoteWithUserContext): (AnkoAsyncContext<CommentsActivity>) -> Unit{
    override fun invoke(it: AnkoAsyncContext<CommentsActivity>) {
        val am = AccountManager(withUserContext.listener.activity.reddit.client)
        am.vote(withUserContext.listener.activity.currentComment, VoteDirection.UPVOTE)
        it.uiThread(UpvoteUiCallback(this))
    }
}
