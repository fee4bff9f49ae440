/*
 * Handles a tap meant to gild the selected comment. When activity.currentComment is set, it hides
 * the panel and asks the user to confirm. On "Yes" it sends the gold from a background task inside
 * the reddit user context, then passes any error message to GildResultCallback on the UI thread.
 */
package com.melvavo.reddit.Comments

import android.view.View
import kotlin.jvm.internal.Ref
import com.melvavo.reddit.R
import net.dean.jraw.managers.AccountManager
import org.jetbrains.anko.alert
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import android.support.design.widget.Snackbar
import com.sothree.slidinguppanel.SlidingUpPanelLayout

internal class GildClickListener(private val activity: CommentsActivity) : (View?) -> Unit {

    override fun invoke(v: View?) {
        // Null here means no comment is selected, so the tap shows no dialog and does nothing.
        if (activity.currentComment != null) {

            activity.hidePanel()
            activity.alert("Hi, Gilding requires Reddit Credits, Do you have Reddit Credits?") {
                positiveButton("Yes, Gild it") {
                    activity.reddit.withUserContext {
                        this@positiveButton.async {
                            // A Ref holder lets the catch block set the message and
                            // GildResultCallback read it later; element stays null when giveGold
                            // succeeds.
                            val error = Ref.ObjectRef<String>()
                            try {
                                // A network error is caught below, and its message is shown.
                                AccountManager(activity.reddit.client).giveGold(activity.currentComment)
                            } catch (e: Exception) {
                                error.element = e.message
                            }
                            uiThread(GildResultCallback(activity, error))
                        }
                    }

                }
                // Choosing "No" only closes the dialog.
                negativeButton("No") {}
            }.show()


        }
    }
}
