/*
 * Shows a list of submissions as cards in a RecyclerView, loading an ad into some cards and
 * letting a text selection on a title start a search. onBindViewHolder resets the ad, wires the
 * title's selection callback, fills the card through SubmissionsCard and then calls setAnimation,
 * which uses lastPosition so that each position slides in only the first time it is reached.
 */
package com.melvavo.reddit.Submissions

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.ActionModeCallback
import com.melvavo.reddit.Utils.TimeUtils
import com.google.android.gms.ads.AdView
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity

import net.dean.jraw.models.Submission

class SubmissionsAdapter(var items: MutableList<Submission>, private val context: Context) : RecyclerView.Adapter<SubmissionsAdapter.ViewHolder>() {

    private var lastPosition = -1
    /**
     * The fragment showing this adapter; the title search action goes through the context instead,
     * so a screen without a fragment need not assign it.
     */
    lateinit var submissionsFragment: SubmissionsFragment

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val cardView = LayoutInflater.from(viewGroup.context).inflate(R.layout.submission_cardview, viewGroup, false)
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        val submission = items[position]
        // The ad is hidden first because holders are recycled: a holder that showed an ad at
        // position 11 may be bound again at position 12.
        viewHolder.itemView.findViewById<AdView>(R.id.submission_cardview_ad).visibility = View.GONE
        // Show an ad on every 11th card
        if (position % 11 == 0) {

            viewHolder.itemView.findViewById<AdView>(R.id.submission_cardview_ad).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<AdView>(R.id.submission_cardview_ad).loadAd(App.adRequest)
        }

        val title = viewHolder.itemView.findViewById<TextView>(R.id.submission_cardview_header_title)
        // The lambda receives q from ActionModeCallback and opens SearchActivity with q as its
        // query string over a transparent background.
        title.customSelectionActionModeCallback = ActionModeCallback(context, title) { q ->
            val builder = SearchActivity.IntentBuilder()
            builder.showTransparentBackground(true)
            builder.setQueryString(q)

            val i = builder.buildIntent(context)
            context.startActivity(i)
        }

        TimeUtils.runOnUiThread {
            // The SubmissionsCard result is not kept, so it acts on the card only while it is
            // constructed.
            SubmissionsCard(
                context = context,
                submission = submission,
                card = viewHolder.itemView
            )
        }
        setAnimation(viewHolder.itemView, position)
    }


    private fun setAnimation(viewToAnimate: View, position: Int) {
        // After binding 0 through 4, binding 2 again while scrolling back does not animate, since
        // 2 is not greater than 4.
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            animation.duration = 500
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    fun add(submission: Submission) {
        // Only appends to items; no change is reported to the RecyclerView here.
        items.add(submission)
    }

    fun clear() {
        // The size is read before removing because each removeAt(0) shrinks the list; five items
        // take five removals and one range notice covering positions 0 to 4, and an empty list
        // sends no notice.
        val size = this.items.size
        if (size > 0) {
            for (i in 0 until size) {
                this.items.removeAt(0)
            }
            this.notifyItemRangeRemoved(0, size)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
