package com.melvavo.reddit.Comments

import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.Thing
import net.dean.jraw.models.VoteDirection
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class DownvoteTask(val context: DownvoteWithUserContext): (AnkoAsyncContext<CommentsActivity>) -> Unit{
    override fun invoke(it: AnkoAsyncContext<CommentsActivity>) {
        val am = AccountManager(context.listener.activity.reddit.client)
        // The vote is a network call, so it runs in the background task; the UI refresh follows.
        am.vote(context.listener.activity.currentComment as Thing?, VoteDirection.DOWNVOTE)
        it.uiThread(DownvoteUiCallback(this))
    }
}
