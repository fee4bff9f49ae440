/*
 * Fetches the submission and its comment tree off the UI thread, stores it on the activity, then
 * posts LoadCommentsUiCallback with the outcome whether or not the fetch succeeded.
 */
package com.melvavo.reddit.Comments

import kotlin.jvm.internal.Ref
import net.dean.jraw.http.SubmissionRequest
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class LoadCommentsTask(val activity: CommentsActivity): (AnkoAsyncContext<CommentsActivity>) -> Unit{
    override fun invoke(it: AnkoAsyncContext<CommentsActivity>) {
        var error = Ref.ObjectRef<String>()
        error.element=""
        try {
            if (activity.focus==null) {
                activity.submission = activity.reddit.client.getSubmission(activity.id)
            } else {
                val builder = SubmissionRequest.Builder(activity.id)
                // A focus centres the tree on that comment, with up to three parent levels above
                // it.
                builder.focus(activity.focus).context(3)
                activity.submission = activity.reddit.client.getSubmission(builder.build())
            }
        }catch (e: Exception){
            error.element = "loadComments failed ${e.message}"
        }

        it.uiThread (LoadCommentsUiCallback(this, error))
    }

}
