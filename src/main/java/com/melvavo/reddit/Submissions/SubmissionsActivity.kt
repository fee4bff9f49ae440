/*
 * Shows one subreddit's submissions in a pull-to-refresh list that loads more pages as the user
 * scrolls, with a switch to subscribe or unsubscribe. loadSubmissions builds a fresh paginator off
 * the main thread and passes its first page to populate with reset. The scroll listener then pulls
 * later pages from that same paginator and appends them. The fetched subreddit in sub is shared by
 * the initial switch state and the click handler, and subredditPaginator is first assigned inside
 * loadSubmissions' background task.
 */
package com.melvavo.reddit.Submissions

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.EndlessRecyclerOnScrollListener
import com.melvavo.reddit.Utils.TimeUtils

import kotlinx.android.synthetic.main.submissions_fragment.*

import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.Submission
import net.dean.jraw.models.Subreddit
import net.dean.jraw.paginators.SubredditPaginator

import org.jetbrains.anko.async
import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.uiThread

class SubmissionsActivity : AppCompatActivity() {

    /**
     * Name from the intent extra "subreddit"; it is used as the toolbar title, for every subreddit
     * fetch and for the paginator.
     */
    var subreddit: String? = null
    lateinit var subredditPaginator: SubredditPaginator
    lateinit var submissionsAdapter: SubmissionsAdapter
    lateinit var layoutManager: LinearLayoutManager
    var sub: Subreddit? = null
    /** Set once the first page has loaded, so the delayed spinner no longer turns on. */
    var loaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.submissions_fragment)
        subreddit = intent.getStringExtra("subreddit")

        // The subscribe switch is only made visible and set from the fetched subscription state
        // inside this block.
        App.reddit.withUserContext {
            submissions_subunsub.setVisibility(View.VISIBLE)
            async(this) {
                sub = App.reddit.client.getSubreddit(subreddit)
                uiThread {
                    if (sub!!.isUserSubscriber) {
                        submissions_subunsub.isChecked = true
                    } else {
                        submissions_subunsub.isChecked = false
                    }
                }
            }
        }

        submissions_subunsub.onClick {
            // The switch has already toggled when the click fires, so checked means the user is
            // asking to subscribe. It is read at the tap, since an earlier tap's answer may set the
            // switch again meanwhile.
            val checked = submissions_subunsub.isChecked
            async(this) {
                val am = AccountManager(App.reddit.client)
                // A tap before the first fetch answers fetches the subreddit here.
                sub = sub ?: App.reddit.client.getSubreddit(subreddit)
                if (checked) {
                    am.subscribe(sub)
                } else {
                    am.unsubscribe(sub)
                }
                // Fetches the subreddit again after the change, so the switch shows the server's
                // state rather than the tap.
                sub = App.reddit.client.getSubreddit(subreddit)
                uiThread {
                    if (sub!!.isUserSubscriber) {
                        submissions_subunsub.isChecked = true
                    } else {
                        submissions_subunsub.isChecked = false
                    }
                }
            }
        }
        submissions_toolbar.visibility = View.VISIBLE

        setSupportActionBar(submissions_toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar?.title = subreddit
        }

        layoutManager = LinearLayoutManager(this)
        submissionsAdapter = SubmissionsAdapter(ArrayList<Submission>(), this)
        // Converts 60 dp to pixels: at density 2.0 the top padding is 120 px.
        val multiplier = App.context.displayMetrics.density
        submissions_recyclerView.setPadding(0, (60 * multiplier).toInt(), 0, 0)
        submissions_recyclerView.setItemViewCacheSize(25)
        submissions_recyclerView.layoutManager = layoutManager
        submissions_recyclerView.itemAnimator = DefaultItemAnimator()
        submissions_recyclerView.adapter = submissionsAdapter
        submissions_recyclerView.addOnScrollListener(
                object : EndlessRecyclerOnScrollListener(layoutManager) {
                    override fun onLoadMore(current_page: Int) {
                        // The spinner stays on while the page loads; populate turns it off, or the
                        // else branch does when the paginator has no next page.
                        submissions_swiperefresh.isRefreshing = true
                        async(this) {
                            if (subredditPaginator.hasNext()) {
                                val myList = subredditPaginator.next()
                                uiThread {
                                    populate(myList, false)
                                }
                            } else {
                                uiThread { submissions_swiperefresh.isRefreshing = false }
                            }
                        }
                    }
                })
        submissions_swiperefresh.onRefresh {
            loadSubmissions()
        }
        // Sets the refresh indicator again 200 ms later, on top of the one loadSubmissions sets,
        // unless the first page has already loaded.
        TimeUtils.runDelayedOnUiThread(200) {
            if (!loaded) submissions_swiperefresh.isRefreshing = true
        }
        loadSubmissions()
    }

    /**
     * With reset (the default), the list scrolls to the top and clears before adding, for a fresh
     * first page. With false, items are appended after the current ones.
     */
    fun populate(submissions: List<Submission>, reset: Boolean = true) {
        if (reset) {
            submissions_recyclerView.scrollToPosition(0)
            submissionsAdapter.clear()
        }
        loaded = true
        submissions_swiperefresh.isRefreshing = false

        // Every caller is already on the UI thread, so this block runs at once. Each insert is
        // announced at the last index: with 25 items shown and 25 more added, positions 25 through
        // 49 are notified one by one.
        runOnUiThread {
            for (submission in submissions) {
                submissionsAdapter.add(submission)

                submissionsAdapter.notifyItemInserted(submissionsAdapter.items.size - 1)
            }
        }
    }

    fun loadSubmissions() {
        submissions_swiperefresh.isRefreshing = true

        App.reddit.withContext {
            async(this) {
                // A new paginator on each refresh restarts paging from the first page. Later
                // onLoadMore calls read whichever paginator was assigned last.
                subredditPaginator = SubredditPaginator(App.reddit.client)
                subredditPaginator.setSubreddit(subreddit)
                subredditPaginator.reset()
                // Each page, the first and every later one from next(), asks for 25 submissions.
                subredditPaginator.limit = 25
                val myList = subredditPaginator.next()
                uiThread {
                    populate(myList)
                }
            }
        }
    }
}
