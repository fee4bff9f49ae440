package com.melvavo.reddit.Comments

class DownvoteUiCallback(val t:DownvoteTask):(CommentsActivity) -> Unit{
    override fun invoke(it:CommentsActivity) {
        // Redraws the current comment node after the vote; the !! throws if it is null.
        t.context.listener.activity.commentsAdapter.updateComment(t.context.listener.activity.currentCommentNode!!)
    }
}
