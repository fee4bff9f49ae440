/*
 * Downvote button handler: with a comment selected, it calls hidePanel, then passes the downvote
 * chain to reddit.withUserContext.
 */
package com.melvavo.reddit.Comments

import android.view.View

class DownvoteClickListener(val activity: CommentsActivity): (View?) -> Unit{
    override fun invoke(it: View?){
        if(activity.currentComment!=null) {
            activity.hidePanel()
            activity.reddit.withUserContext(DownvoteWithUserContext(this))
        }
    }
}
