/*
 * Reports a gild's outcome when its dialog is dismissed: the selected comment node is redrawn,
 * then a long Snackbar on the sliding panel layout shows success or the failure text.
 */
package com.melvavo.reddit.Comments

import android.content.DialogInterface
import android.support.design.widget.Snackbar
import com.melvavo.reddit.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import kotlin.jvm.internal.Ref

class GildResultCallback(val activity:CommentsActivity, val error:Ref.ObjectRef<String>):(DialogInterface) -> Unit{
    override fun invoke(it:DialogInterface){
        activity.commentsAdapter.updateComment(activity.currentCommentNode!!)
        // The shared error holder stays null on success, and any non-null text is shown as the
        // failure reason.
        if(error.element!=null) {
            Snackbar.make(
                    activity.findViewById<SlidingUpPanelLayout>(R.id.comments_sliding_layout),
                    "Gild Failed, ${error.element}",
                    Snackbar.LENGTH_LONG)
                    .show()
        } else {
            Snackbar.make(
                    activity.findViewById<SlidingUpPanelLayout>(R.id.comments_sliding_layout),
                    "Gilded, Thank you",
                    Snackbar.LENGTH_LONG)
                    .show()
        }
    }
}
