/*
 * Builds the comment screen's button icons on a background thread and passes them to
 * SetIconsUiCallback for the UI thread to apply. Seven 18dp IconicsDrawables are made: five white
 * ones for upvote, downvote, gild, close and profile, and two black ones for send and preview.
 */
package com.melvavo.reddit.Comments

import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class LoadIconsTask(val activity: CommentsActivity):(AnkoAsyncContext<CommentsActivity>) -> Unit{
    override fun invoke(it: AnkoAsyncContext<CommentsActivity>){
        val gmdThumbUp = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_thumb_up)
                .color(activity.whiteColor)
                .sizeDp(18)
        val gmdThumbDown = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_thumb_down)
                .color(activity.whiteColor)
                .sizeDp(18)
        val cmdCoin = IconicsDrawable(activity, CommunityMaterial.Icon.cmd_coin)
                .color(activity.whiteColor)
                .sizeDp(18)
        val gmdClose = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_close)
                .color(activity.whiteColor)
                .sizeDp(18)
        val gmdAccountCircle = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_account_circle)
                .color(activity.whiteColor)
                .sizeDp(18)
        // Send and preview use blackColor, unlike the white icons above.
        val gmdSend = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_send)
                .color(activity.blackColor)
                .sizeDp(18)
        val gmdRemoveRedEye = IconicsDrawable(activity, GoogleMaterial.Icon.gmd_remove_red_eye)
                .color(activity.blackColor)
                .sizeDp(18)

        // Arguments follow SetIconsUiCallback's parameter order, so gmdAccountCircle goes last
        // although it is built fifth. Every parameter is a Drawable, so swapped arguments would
        // still compile but would put icons on the wrong buttons.
        it.uiThread (SetIconsUiCallback(this, gmdThumbUp, gmdThumbDown, cmdCoin, gmdClose, gmdSend, gmdRemoveRedEye, gmdAccountCircle))
    }

}
