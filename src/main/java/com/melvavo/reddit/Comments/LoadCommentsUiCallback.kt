package com.melvavo.reddit.Comments

import android.support.v4.widget.SwipeRefreshLayout
import com.melvavo.reddit.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.find
import org.jetbrains.anko.toast

class LoadCommentsUiCallback(val task: LoadCommentsTask, val error: Ref.ObjectRef<String>): (CommentsActivity) -> Unit {
    override fun invoke(it:CommentsActivity): Unit{
        // An empty message means the fetch succeeded. A failed refresh repopulates what the screen
        // had; a failed first load only stops the spinner.
        task.activity.loadAnswered = true
        if (error.element!=""){
            task.activity.toast(error.element)
            if (!task.activity.hasPost) {
                task.activity.find<SwipeRefreshLayout>(R.id.comments_swiperefresh).isRefreshing = false
                return
            }
        }
        if(!task.activity.cardLoaded){
            task.activity.setCardView(task.activity.submission)
        }
        task.activity.populateComments()
    }

}
