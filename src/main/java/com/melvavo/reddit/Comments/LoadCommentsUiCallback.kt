package com.melvavo.reddit.Comments

import android.support.v4.widget.SwipeRefreshLayout
import com.melvavo.reddit.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.find
import org.jetbrains.anko.toast

class LoadCommentsUiCallback(val t: LoadCommentsTask, val error: Ref.ObjectRef<String>): (CommentsActivity) -> Unit {
    override fun invoke(it:CommentsActivity): Unit{
        // An empty message means the fetch succeeded. A failed refresh repopulates what the screen
        // had; a failed first load only stops the spinner.
        t.activity.loadAnswered = true
        if (error.element!=""){
            t.activity.toast(error.element as String)
            if (!t.activity.hasPost) {
                t.activity.find<SwipeRefreshLayout>(R.id.comments_swiperefresh).isRefreshing = false
                return
            }
        }
        if(!t.activity.cardLoaded){
            t.activity.setCardView(t.activity.submission)
        }
        t.activity.populateComments()
    }

}
