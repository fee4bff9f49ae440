/*
 * Lists a user's contributions in a RecyclerView, showing a submission as a card and any other
 * contribution as a comment row with its submission title above the body. getItemViewType picks a
 * code from each item's runtime type, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder fills the row and then calls setAnimation, which uses lastPosition across
 * binds.
 */
package com.melvavo.reddit.Profile

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.melvavo.rdown.HtmlTextView
import com.melvavo.reddit.R
import com.melvavo.reddit.Submissions.SubmissionsCard
import com.google.android.gms.ads.AdView

import net.dean.jraw.models.Comment
import net.dean.jraw.models.Contribution
import net.dean.jraw.models.Submission

import org.jetbrains.anko.padding

class ProfileAdapter(var items: MutableList<Contribution>, private val context: Context) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    private var lastPosition = -1

    override fun getItemCount(): Int {
        return items.size
    }

    // 3 = submission card, 2 = comment item
    override fun getItemViewType(position: Int): Int {
        val thing = items[position]

        return when (thing) {
            is Submission -> 3
            else -> 2
        }
    }

    /**
     * The viewType is the code from getItemViewType, so any code other than 3 gets the comment
     * layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            3 -> {
                val cardView = LayoutInflater.from(viewGroup.context).inflate(R.layout.submission_cardview, viewGroup, false)
                ViewHolder(cardView)
            }
            else -> {
                val commentsView = LayoutInflater.from(viewGroup.context).inflate(R.layout.comments_item, viewGroup, false)
                ViewHolder(commentsView)
            }
        }
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val thing = items[position]
        when (thing) {
            is Submission -> {
                val submission = items[position] as Submission
                // The card layout contains an ad view, which this adapter hides on every bind, so
                // profile cards never show an ad.
                viewHolder.itemView.findViewById<AdView>(R.id.submission_cardview_ad).visibility = View.GONE

                // The SubmissionsCard instance is not kept, so whatever it does to the card must
                // happen while it is constructed.
                SubmissionsCard(



                    context = context,
                    submission = submission,
                    card = viewHolder.itemView
                )
            }
            else -> {
                // Anything that is not a Submission is cast to Comment here, so items must hold
                // only submissions and comments or this cast throws.
                val commentItem = items[position] as Comment

                viewHolder.itemView.findViewById<TextView>(R.id.comment_header).text = commentItem.getSubmissionTitle().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.comment_header).setPadding(12, 6, 6, 6)
                viewHolder.itemView.findViewById<TextView>(R.id.comment_header).setBackgroundColor(ContextCompat.getColor(context, R.color.belize_hole))
                viewHolder.itemView.findViewById<HtmlTextView>(R.id.comment_body).text = commentItem.body
                viewHolder.itemView.findViewById<HtmlTextView>(R.id.comment_body).setPadding(12, 6, 6, 6)
                viewHolder.itemView.findViewById<LinearLayout>(R.id.comment_layout).padding = 2
            }
        }

        setAnimation(viewHolder.itemView, position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Only positions beyond the furthest one already animated slide in: after binding 0, 1 and
        // 2, binding 1 again while scrolling back is skipped because 1 is not greater than 2.
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
            animation.duration = 500
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    fun add(thing: Contribution) {
        items.add(thing)
        // The new item sits at the last index, so that is the position reported as inserted.
        notifyItemInserted(items.size - 1)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
