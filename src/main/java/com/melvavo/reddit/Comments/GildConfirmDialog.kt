/*
 * Fills in a confirmation dialog builder for gilding the submission itself rather than a comment.
 * "Yes" runs giveGold on activity.submission in a background task inside the reddit user context.
 * The outcome is then reported on the UI thread as a long snackbar anchored to the comments
 * sliding layout, so nothing is sent until the user confirms.
 */
package com.melvavo.reddit.Comments

import android.support.design.widget.Snackbar
import com.melvavo.reddit.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import net.dean.jraw.managers.AccountManager
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

internal class GildConfirmDialog(private val activity: CommentsActivity) : (AlertDialogBuilder) -> Unit {

    override fun invoke(it: AlertDialogBuilder) {
        // gild the submission
        it.positiveButton("Yes, Gild it") {
            activity.reddit.withUserContext {
                this@positiveButton.async {
                    // Set only on the background thread and read afterwards in the uiThread block,
                    // so null there means no message was caught.
                    var error: String? = null
                    // Any exception becomes the snackbar message instead of being thrown.
                    try {
                        AccountManager(activity.reddit.client).giveGold(activity.submission)
                    } catch (e: Exception) {
                        error = e.message
                    }

                    uiThread {
                        if (error != null) {
                            // The failure text is "Gild Failed, " followed by the exception
                            // message.
                            Snackbar.make(activity.findViewById<SlidingUpPanelLayout>(R.id.comments_sliding_layout),
                                    "Gild Failed, " + error,
                                    Snackbar.LENGTH_LONG).show()
                        } else {
                            Snackbar.make(activity.findViewById<SlidingUpPanelLayout>(R.id.comments_sliding_layout),
                                    "Gilded, Thank you",
                                    Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
        // "No" sends nothing and leaves the submission as it is.
        it.negativeButton("No") {
            // do nothing
        }
    }
}
