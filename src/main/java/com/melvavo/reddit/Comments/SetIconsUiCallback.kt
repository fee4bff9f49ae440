/*
 * Applies the drawables built by LoadIconsTask to the comment screen's image buttons on the UI
 * thread, with one drawable for each button id.
 */
package com.melvavo.reddit.Comments

import android.graphics.drawable.Drawable
import android.widget.ImageButton
import com.melvavo.reddit.R

/**
 * LoadIconsTask's positional call depends on this parameter order.
 */
class SetIconsUiCallback(val task:LoadIconsTask,val gmdThumbUp:Drawable, val gmdThumbDown:Drawable, val cmdCoin:Drawable, val gmdClose:Drawable, val gmdSend:Drawable, val gmdRemoveRedEye:Drawable, val gmdAccountCircle:Drawable):(CommentsActivity) -> Unit{
    override fun invoke(it:CommentsActivity){
        // findViewById yields null for an id that is missing from the current layout, and calling
        // setImageDrawable on it would then throw, so every id below must be present.
        task.activity.findViewById<ImageButton>(R.id.comments_upvote_btn).setImageDrawable(gmdThumbUp)
        task.activity.findViewById<ImageButton>(R.id.comments_downvote_btn).setImageDrawable(gmdThumbDown)
        task.activity.findViewById<ImageButton>(R.id.comments_gild_btn).setImageDrawable(cmdCoin)
        task.activity.findViewById<ImageButton>(R.id.comments_close_btn).setImageDrawable(gmdClose)
        task.activity.findViewById<ImageButton>(R.id.post_comment_btn).setImageDrawable(gmdSend)
        task.activity.findViewById<ImageButton>(R.id.comment_preview_btn).setImageDrawable(gmdRemoveRedEye)
        task.activity.findViewById<ImageButton>(R.id.comments_profile_btn).setImageDrawable(gmdAccountCircle)
    }
}
