/*
 * Shows a paged list of Reddit submissions for the subreddit held by mainActivity, from either a
 * subreddit listing or, for names starting with "u/", a user contribution listing. loadSubmissions
 * builds a fresh paginator off the UI thread, fetches the first page of 25 and passes it to
 * populate, which clears the list first. Scrolling near the end triggers onLoadMore, which pulls
 * the next page from the same paginator and appends it. The swipe-refresh spinner acts as a busy
 * flag shared by both paths: onLoadMore does nothing while it shows, and populate or an exhausted
 * paginator turns it off.
 */
package com.melvavo.reddit.Submissions

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melvavo.reddit.App
import com.melvavo.reddit.Post.PostActivity
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.BaseFragment
import com.melvavo.reddit.Utils.EndlessRecyclerOnScrollListener
import com.melvavo.reddit.Utils.TimeUtils

import kotlinx.android.synthetic.main.submissions_fragment.*

import net.dean.jraw.models.Submission
import net.dean.jraw.paginators.SubredditPaginator
import net.dean.jraw.paginators.UserContributionPaginator

import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.uiThread

class SubmissionsFragment : BaseFragment() {

    /**
     * Set by loadSubmissions; the next onLoadMore sees it true, calls the scroll listener's
     * reset() and clears it, so that happens once per newly loaded listing.
     */
    var reset: Boolean = false
    override var layout: Int = R.layout.submissions_fragment

    /**
     * Copy of mainActivity.subreddit taken in loadSubmissions; the post button's click handler
     * reads it at click time to tell PostActivity where to post.
     */
    var subreddit: String? = null

    lateinit var submissionsAdapter: SubmissionsAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Only the paginator matching the current listing kind is created by loadSubmissions;
     * onLoadMore reads the one chosen by the "u/" prefix, so it must already be initialized or
     * lateinit access throws.
     */
    lateinit var subredditPaginator: SubredditPaginator
    lateinit var userContributionPaginator: UserContributionPaginator


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        mainActivity.submissionsFragment = this
        layoutManager = LinearLayoutManager(context)
        submissionsAdapter = SubmissionsAdapter(ArrayList<Submission>(), activity)
        submissionsAdapter.submissionsFragment = this

        // Keeps up to 25 off-screen item views, the same count as one fetched page.
        submissions_recyclerView.setItemViewCacheSize(25)
        submissions_recyclerView.layoutManager = layoutManager
        submissions_recyclerView.itemAnimator = DefaultItemAnimator()
        submissions_recyclerView.adapter = submissionsAdapter



        submissions_recyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                // The spinner is on while loadSubmissions or an earlier page is in flight, so this
                // check keeps two fetches from running against one paginator at once.
                if (!submissions_swiperefresh.isRefreshing) {
                    if (reset) {
                        reset()
                        reset = false
                    }

                    submissions_swiperefresh.isRefreshing = true

                    async {
                        // The branch is picked from mainActivity.subreddit, not from this
                        // fragment's subreddit field.
                        if (mainActivity.subreddit.startsWith("u/")) {
                            mainActivity.reddit.withUserContext {
                                if (userContributionPaginator.hasNext()) {
                                    val contributions = userContributionPaginator.next()
                                    val submissions: ArrayList<Submission> = ArrayList<Submission>()
                                    contributions.forEach({
                                        // Each contribution is rewrapped as a Submission from its
                                        // data node so populate can take it.
                                        submissions.add(Submission(it.dataNode))
                                    })
                                    uiThread {
                                        // Passing false appends after the current items instead of
                                        // clearing them.
                                        populate(submissions, false)
                                    }
                                } else {
                                    // No further pages, so only the spinner is stopped.
                                    uiThread { submissions_swiperefresh.isRefreshing = false }
                                }
                            }
                        } else {

                            if (subredditPaginator.hasNext()) {
                                val results = subredditPaginator.next()
                                uiThread {
                                    populate(results, false)
                                }
                            } else {
                                uiThread { submissions_swiperefresh.isRefreshing = false }
                            }
                        }
                    }
                }

            }
        })

        submissions_swiperefresh.onRefresh({
            loadSubmissions()
        })

        submission_post_fab.hide()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With reset true the list scrolls to the top and is emptied before adding. For example, with
     * 25 items shown and reset false, a page of 25 is inserted at positions 25 to 49, one
     * notification per item.
     */
    fun populate(submissions: List<Submission>, reset: Boolean = true) {
        TimeUtils.runOnUiThread({
            if (reset) {
                submissions_recyclerView.scrollToPosition(0)
                submissionsAdapter.clear()
                submissionsAdapter.notifyDataSetChanged()
            }

            for (submission in submissions) {
                submissionsAdapter.add(submission)
                // After each add, size minus one is the index of the item just appended.
                submissionsAdapter.notifyItemInserted(submissionsAdapter.items.size - 1)
            }

            submissions_swiperefresh.isRefreshing = false
        })
    }

    fun loadSubmissions() {
        debug("loadSubmissions")

        // Makes the next scroll-triggered load reset the scroll listener for this new listing.
        reset = true

        subreddit = mainActivity.subreddit

        // Posting is only offered for a single, concrete subreddit
        fun checkPostFAB(subreddit: String?) {
            // Cases in order: empty or null, the "friends" and "all" listings, "u/" listings, and
            // names with "+" all hide the button; only a single plain name such as "pics" may show
            // it, while "pics+aww" hides it. Each hide also sets an empty click handler so a stale
            // handler cannot post to the previous subreddit.
            when (subreddit) {
                "", null -> {
                    submission_post_fab.hide()
                    submission_post_fab.onClick {}
                    debug("hide fab")
                }
                "friends", "all" -> {
                    submission_post_fab.hide()
                    submission_post_fab.onClick {}
                    debug("hide fab")
                }
                else -> {
                    if (subreddit.startsWith("u/")) {
                        submission_post_fab.hide()
                        submission_post_fab.onClick {}
                        debug("hide fab")

                    } else {
                        if (!subreddit.contains("+")) {
                            debug("may show fab")
                            // Hidden until the user context answers, which it never does signed out.
                            submission_post_fab.hide()
                            submission_post_fab.onClick {}

                            App.reddit.withUserContext {
                                submission_post_fab.show()
                                submission_post_fab.onClick {
                                    val intent = Intent(context, PostActivity::class.java)
                                    // Reads the field when clicked, so the subreddit loaded most
                                    // recently is used.
                                    intent.putExtra("subreddit", this@SubmissionsFragment.subreddit)
                                    startActivity(intent)
                                }

                                debug("show fab")
                            }
                        } else {
                            submission_post_fab.hide()
                            submission_post_fab.onClick {}
                            debug("hide fab")
                        }
                    }
                }
            }
        }

        checkPostFAB(subreddit)

        // Turned on before the fetch so onLoadMore stays idle until populate turns it off.
        submissions_swiperefresh.isRefreshing = true

        debug("load ${mainActivity.subreddit}")
        App.reddit.withContext {

            async {
                if (mainActivity.subreddit.startsWith("u/")) {

                    debug("attempt to load private subreddit, if user is not authenticated this will fail")

                    // Without a user context, a "u/" listing falls back to "all" and is loaded
                    // again, on the UI thread since loading touches views.
                    if (!App.reddit.hasUserContext()) {
                        mainActivity.subreddit = "all"
                        uiThread { loadSubmissions() }
                    }

                    App.reddit.withUserContext {
                        // Every "u/" is removed, so "u/saved" becomes "saved", which is passed
                        // with App.username to the paginator.
                        val where = mainActivity.subreddit.replace("u/", "")
                        userContributionPaginator = UserContributionPaginator(App.reddit.client, where, App.username)

                        // Indicate that we want the first batch of paginator
                        userContributionPaginator.reset()

                        // Page size of 25, kept for the later next() calls made by onLoadMore.
                        userContributionPaginator.setLimit(25)

                        val contributions = userContributionPaginator.next()

                        val submissions: ArrayList<Submission> = ArrayList<Submission>()
                        contributions.forEach({
                            submissions.add(Submission(it.dataNode))
                        })

                        uiThread {
                            populate(submissions)
                        }
                    }
                } else {
                    subredditPaginator = SubredditPaginator(App.reddit.client)
                    // An empty name leaves the paginator with no subreddit set.
                    if (mainActivity.subreddit != "") {
                        subredditPaginator.setSubreddit(mainActivity.subreddit)
                    }
                    subredditPaginator.reset()
                    subredditPaginator.setLimit(25)

                    val results = subredditPaginator.next()
                    uiThread {
                        // Uses the default reset, so the previous listing is cleared before this
                        // page is shown.
                        populate(results)
                    }
                }
            }
        }
    }
}
