/*
 * Starts DownvoteTask on a background thread through Anko's async on the activity.
 */
package com.melvavo.reddit.Comments

import org.jetbrains.anko.async

class DownvoteWithUserContext(val listener: DownvoteClickListener): () -> Unit{
    override fun invoke(){
        listener.activity.async(DownvoteTask(this))
    }
}
