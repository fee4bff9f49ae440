/*
 * Final UI-thread step of the upvote: redraws currentCommentNode in the adapter, and the node must
 * be non-null.
 */
package com.melvavo.reddit.Comments

class UpvoteUiCallback(val task:UpvoteTask):(CommentsActivity) -> Unit{
    override fun invoke(it:CommentsActivity) {
        task.withUserContext.listener.activity.commentsAdapter.updateComment(task.withUserContext.listener.activity.currentCommentNode!!)
    }
}
