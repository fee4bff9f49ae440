/*
 * Shows each subreddit as a row with its name, subscriber count and title, plus a subscribe switch
 * that is hidden unless the client has a user context. Row taps and switch toggles both go back to
 * the owning SubredditsFragment. A tap sends the row's displayed name to setSubreddit, and a
 * toggle sends the subreddit and the switch's new state to toggleSubredditSubscribe.
 */
package com.melvavo.reddit.Subreddits

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvavo.reddit.R
import org.jetbrains.anko.onClick
import net.dean.jraw.models.Subreddit
import java.util.ArrayList

class SubredditsAdapter(
    var items: ArrayList<Subreddit>,
    var context: Context,
    var subredditsFragment: SubredditsFragment
) : RecyclerView.Adapter<SubredditsAdapter.SubredditsViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SubredditsViewHolder {
        val v = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.subreddits_subreddits_item, viewGroup, false)
        // Every row shares this one listener, so onClick finds the subreddit through the row's url
        // text rather than the adapter position.
        v.setOnClickListener(this)
        return SubredditsViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: SubredditsViewHolder, i: Int) {
        val subreddit = items[i]
        viewHolder.titleUrl.text = subreddit.displayName + " - " + subreddit.subscriberCount + " subscribers"
        viewHolder.title.text = subreddit.title
        viewHolder.url.text = subreddit.displayName
        // Reset first, because a recycled holder may still carry alpha 0 from a row bound without
        // a user context.
        viewHolder.subreddits_subunsub.alpha = 1f
        if (!subredditsFragment.mainActivity.reddit.hasUserContext()) {
            viewHolder.subreddits_subunsub.alpha = 0f
        } else {
            // A missing subscription flag counts as not subscribed
            var isUserSubscriber = false
            try {
                isUserSubscriber = subreddit.isUserSubscriber()
            } catch (e: Exception) {
            }
            viewHolder.subreddits_subunsub.isChecked = isUserSubscriber

            // Set on every bind so that a recycled switch acts on its current subreddit. The click
            // has already toggled the switch, so isChecked holds the new state.
            viewHolder.subreddits_subunsub.onClick {
                subredditsFragment.toggleSubredditSubscribe(subreddit, viewHolder.subreddits_subunsub.isChecked)
            }
        }
    }

    override fun onClick(v: View) {
        val url = v.findViewById<TextView>(R.id.subreddits_url)
        subredditsFragment.setSubreddit(url.text.toString())
    }

    override fun getItemCount(): Int = items.size

    inner class SubredditsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var titleUrl: TextView = v.findViewById(R.id.subreddits_title_url)
        var title: TextView = v.findViewById(R.id.subreddits_title)
        var url: TextView = v.findViewById(R.id.subreddits_url)
        var subreddits_subunsub: SwitchCompat = v.findViewById(R.id.subreddits_subunsub)
    }
}
