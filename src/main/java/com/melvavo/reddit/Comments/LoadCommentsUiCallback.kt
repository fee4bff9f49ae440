package com.melvavo.reddit.Comments

import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

class LoadCommentsUiCallback(val t: LoadCommentsTask, val error: Ref.ObjectRef<String>): (CommentsActivity) -> Unit {
    override fun invoke(it:CommentsActivity): Unit{
        // An empty message means the fetch succeeded, but the comments are repopulated either way.
        if (error.element!=""){
            t.activity.toast(error.element as String)
        }
        if(!t.activity.cardLoaded){
            t.activity.setCardView(t.activity.submission)
        }
        t.activity.populateComments()
    }

}
