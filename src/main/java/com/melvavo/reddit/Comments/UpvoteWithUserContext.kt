/*
 * Starts UpvoteTask on a background thread through Anko's async on the activity.
 */
package com.melvavo.reddit.Comments

import org.jetbrains.anko.async

class UpvoteWithUserContext(val listener: UpvoteClickListener): () -> Unit{
    override fun invoke(){
        listener.activity.async(UpvoteTask(this))
    }
}
