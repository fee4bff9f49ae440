/*
 * Shows one post's card above its comment tree, with a slide-up panel for replying to, voting on
 * and gilding a chosen comment. onCreate wires the views, starts the first comment load through
 * loadComments, and parses the post passed in the intent once the enter transition ends.
 * populateComments then refills the adapter on the UI thread from submission's comment tree.
 * setFocus records which comment the panel acts on and updateVoteInfo repaints the panel from that
 * choice, so setFocus has to run first. submission is lateinit, so menu actions that read it check
 * hasPost.
 */
package com.melvavo.reddit.Comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.transition.Transition
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

import com.melvavo.rdown.HtmlTextView
import com.melvavo.rdown.Rdown
import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Profile.ProfileActivity
import com.melvavo.reddit.Submissions.SubmissionsActivity
import com.melvavo.reddit.Submissions.SubmissionsCard
import com.melvavo.reddit.Utils.TimeUtils
import com.melvavo.reddit.api.Reddit
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.ads.AdView
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import kotlin.properties.Delegates

import net.dean.jraw.models.Comment
import net.dean.jraw.models.CommentNode
import net.dean.jraw.models.Submission
import net.dean.jraw.models.VoteDirection

import org.jetbrains.anko.alert
import org.jetbrains.anko.async
import org.jetbrains.anko.find
import org.jetbrains.anko.longToast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.support.v4.onRefresh

class CommentsActivity : AppCompatActivity() {
    /**
     * The client defaults to the one held by App, and the first load in onCreate runs inside its
     * withContext block.
     */
    var reddit: Reddit = App.reddit

    lateinit var commentsAdapter: CommentsAdapter
    lateinit var submission: Submission

    /**
     * Filled from the intent: json from the "json" extra when the enter transition ends, id and
     * focus from the "submission" and "focus" extras in onCreate.
     */
    var json: String? = null
    var id: String? = null
    var focus: String? = null


    /**
     * Target of the reply panel, written only through setFocus; a null comment with position -1
     * means the reply goes to the post itself, as the toolbar reply action sets it.
     */
    var currentComment: Comment? = null
    var currentCommentNode: CommentNode? = null
    var currentCommentPosition: Int = -1


    /**
     * Delegates.notNull throws IllegalStateException if read before assignment; onCreate sets all
     * four colors before the menu or updateVoteInfo can read them.
     */
    var blueColor by Delegates.notNull<Int>()
    var redColor by Delegates.notNull<Int>()
    var blackColor by Delegates.notNull<Int>()
    var whiteColor by Delegates.notNull<Int>()

    /**
     * True only after the intent's JSON parsed and the card was drawn; a parse failure leaves it
     * false.
     */
    var cardLoaded = false
    /** Set once the first load has answered, so the delayed spinner no longer turns on. */
    var loadAnswered = false
    /**
     * Reading the lateinit submission before assignment throws, so this isInitialized check guards
     * each menu action that uses it.
     */
    val hasPost get() = ::submission.isInitialized

    lateinit var layoutManager: LinearLayoutManager

    /**
     * Returns Log.d's own result.
     */
    fun debug(line: String): Int {
        return Log.d("Comments", line)
    }

    /**
     * currentComment is derived from the node, so passing null clears both; setFocus(null, -1)
     * makes the post the target.
     */
    fun setFocus(comment: CommentNode?, position: Int) {
        currentCommentNode = comment
        currentComment = currentCommentNode?.comment
        currentCommentPosition = position
    }

    /**
     * Colors follow the focused comment's vote: UPVOTE gives a red thumb up and white thumb down,
     * DOWNVOTE a white up and blue down, and any other vote or no comment gives both white. It
     * also re-enables the vote and gild buttons that the toolbar reply action dims.
     */
    fun updateVoteInfo() {
        val upVoteColor =
                if (currentComment?.vote == VoteDirection.UPVOTE)
                    redColor
                else
                    whiteColor

        val downVoteColor =
                if (currentComment?.vote == VoteDirection.DOWNVOTE)
                    blueColor
                else
                    whiteColor

        // The icons are rebuilt on each call at 18 dp, tinted with the colors chosen above.
        val up = IconicsDrawable(this, GoogleMaterial.Icon.gmd_thumb_up).color(upVoteColor).sizeDp(18)
        val down = IconicsDrawable(this, GoogleMaterial.Icon.gmd_thumb_down).color(downVoteColor).sizeDp(18)

        val upvoteButton = find<ImageButton>(R.id.comments_upvote_btn)
        val downvoteButton = find<ImageButton>(R.id.comments_downvote_btn)
        val goldButton = find<ImageButton>(R.id.comments_gild_btn)

        upvoteButton.setImageDrawable(up)
        downvoteButton.setImageDrawable(down)

        val replyTo = find<AppCompatTextView>(R.id.comments_reply_to_text)
        toast("${currentComment?.author}'s comment")
        replyTo.text = "${currentComment?.author}'s comment: \n\n ${currentComment?.body}"
        val replyText = find<EditText>(R.id.comments_reply_text)
        // The draft is emptied on each new focus, so text typed for one target is not carried to
        // the next.
        replyText.setText("")
        // Full alpha and enabled state undo the 0.30 alpha and disabled state set by the toolbar
        // reply action.
        downvoteButton.isEnabled = true
        upvoteButton.isEnabled = true
        goldButton.isEnabled = true
        downvoteButton.alpha = 1.0f
        upvoteButton.alpha = 1.0f
        goldButton.alpha = 1.0f
    }

    /**
     * The four colors and the empty adapter are set up here, before the first load, so
     * populateComments has an adapter to clear and refill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_activity)
        val toolbar = find<Toolbar>(R.id.comments_toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        window.enterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {

            }

            // Runs only once the enter transition finishes, and removes itself first so it never
            // runs again. Here the card's submission comes from the intent's JSON; LoadCommentsTask
            // assigns the server's.
            override fun onTransitionEnd(transition: Transition) {
                window.enterTransition.removeListener(this)
                json = intent.getStringExtra("json")
                try {
                    val mapper = ObjectMapper()
                    // Any error while reading the JSON or building the Submission lands in the
                    // catch below, which leaves cardLoaded false and only logs it.
                    val actualObj = mapper.readTree(json)
                    submission = Submission(actualObj)
                    setCardView(submission)
                    cardLoaded = true
                } catch (e: Exception) {
                    cardLoaded = false
                    debug("json error " + e)
                }

            }

            override fun onTransitionCancel(transition: Transition) {

            }

            override fun onTransitionPause(transition: Transition) {

            }

            override fun onTransitionResume(transition: Transition) {

            }
        })


        //vote colors
        blueColor = ContextCompat.getColor(this, R.color.blue)
        redColor = ContextCompat.getColor(this, R.color.red)
        blackColor = ContextCompat.getColor(this, R.color.black)
        whiteColor = ContextCompat.getColor(this, R.color.white)

        //set up recyclerview

        commentsAdapter = CommentsAdapter(this, ArrayList())
        // The adapter starts with an empty list; populateComments fills it after each load.
        find<RecyclerView>(R.id.comments_recyclerView).adapter = commentsAdapter
        find<RecyclerView>(R.id.comments_recyclerView).isNestedScrollingEnabled = false
        //set up reply panel
        find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).setDragView(R.id.comments_reply_appbar)
        find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN

        //get ID
        id = intent.getStringExtra("submission")
        focus = intent.getStringExtra("focus")

        //set up recyclerview manager
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        find<RecyclerView>(R.id.comments_recyclerView).layoutManager = layoutManager


        debug("comment id " + id)
        debug("focus id " + focus)


        reddit.withContext {
            debug("loadComments()")
            loadComments()
        }
        val swipeRefresh = find<SwipeRefreshLayout>(R.id.comments_swiperefresh)
        // Pull-to-refresh reloads the whole tree; the catch sees only errors raised while starting
        // the background task, shown as a long toast.
        swipeRefresh.onRefresh {
            try {
                loadComments()
            } catch (e: Exception) {
                longToast(e.message.toString())
            }
        }
        async() {
            //wait for the submission card to load
            while (!cardLoaded) {
                Thread.sleep(200)
                debug("!cardLoaded")
            }
        }
        //set up vote onclicks
        val upvoteButton = find<ImageButton>(R.id.comments_upvote_btn)
        val downvoteButton = find<ImageButton>(R.id.comments_downvote_btn)
        val goldButton = find<ImageButton>(R.id.comments_gild_btn)

        upvoteButton.onClick(UpvoteClickListener(this))

        downvoteButton.onClick(DownvoteClickListener(this))
        goldButton.onClick(GildClickListener(this))
        // Icons are prepared by LoadIconsTask on a background thread.
        async(LoadIconsTask(this))

        find<ImageButton>(R.id.comments_close_btn).onClick {
            hidePanel()
        }

        find<ImageButton>(R.id.post_comment_btn).onClick(ReplyClickListener(this))

        // Toggles the preview: if shown it is hidden; if hidden the current reply text is run
        // through Rdown.process and shown as HTML. The preview is rendered only when turned on, so
        // typing while it is shown does not update it.
        find<ImageButton>(R.id.comment_preview_btn).onClick {
            val isPreviewing = find<HtmlTextView>(R.id.comment_body_preview).visibility == View.VISIBLE
            if (isPreviewing) {
                find<HtmlTextView>(R.id.comment_body_preview).visibility = View.GONE

            } else {
                find<HtmlTextView>(R.id.comment_body_preview).visibility = View.VISIBLE
                var replyText = find<EditText>(R.id.comments_reply_text).text.toString()
                replyText = Rdown.process(replyText)
                find<HtmlTextView>(R.id.comment_body_preview).setHtmlFromString(replyText)

            }
        }

        // The panel is always hidden first; the author's profile opens only when a comment is
        // focused, so with the post as target the button just closes the panel.
        find<ImageButton>(R.id.comments_profile_btn).onClick {
            hidePanel()
            if (currentComment != null) {
                val profileActivity = Intent(this, ProfileActivity::class.java)
                profileActivity.putExtra("username", currentComment?.author)
                startActivity(profileActivity)
            }

        }

        // Shows the spinner 100 ms after creation, unless the first load has already answered.
        // populateComments is the step that clears it.
        TimeUtils.runDelayedOnUiThread(100, {
            if (!loadAnswered) find<SwipeRefreshLayout>(R.id.comments_swiperefresh).isRefreshing = true
        })
    }

    /**
     * Closes the soft keyboard through the reply field's window token, then hides the panel now
     * and once more 500 ms later, so it ends hidden even if its state changed in between.
     */
    fun hidePanel() {
        val imm = this@CommentsActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(find<EditText>(R.id.comments_reply_text).windowToken, 0)
        find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        TimeUtils.runDelayedOnUiThread(500, { find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN })
    }

    /**
     * Builds the card from the root view of the card layout, then hides the ad slot inside it.
     */
    fun setCardView(submission: Submission) {
        val view = find<LinearLayout>(R.id.submission_cardview).rootView
        SubmissionsCard(this, submission, view, true)


        //hide ads
        val adView = find<AdView>(R.id.submission_cardview_ad)
        adView.visibility = View.GONE


    }

    /**
     * Only queues LoadCommentsTask on a background thread and returns at once; results reach the
     * list through populateComments.
     */
    fun loadComments() {
        async(LoadCommentsTask(this))
    }

    fun populateComments() {
        // Every adapter change happens on the UI thread. Both items and masterList are emptied,
        // and every thread shown open, before the tree is walked again, so a refresh never
        // appends duplicates.
        TimeUtils.runOnUiThread {
            commentsAdapter.items.clear()
            commentsAdapter.masterList.clear()
            commentsAdapter.collapsed.clear()
            commentsAdapter.notifyDataSetChanged()
            // With a zero count or no comment tree the list stays empty, yet the spinner below is
            // still stopped; otherwise each node the tree walk yields is added in that order.
            if (submission.commentCount != 0 && submission.comments != null) {
                for (comment in submission.comments.walkTree()) {
                    commentsAdapter.add(comment)
                }
            }
            // Stopping the spinner here ends both the delayed first-load spinner and a
            // pull-to-refresh.
            find<SwipeRefreshLayout>(R.id.comments_swiperefresh).isRefreshing = false
        }

    }

    /**
     * All three toolbar icons are tinted white at 18 dp, which needs whiteColor already set by
     * onCreate; returning true lets the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.comments_menu, menu)
        val shareItem = menu.findItem(R.id.comments_tb_share)
        val replyItem = menu.findItem(R.id.comments_tb_reply)
        val profileItem = menu.findItem(R.id.comments_tb_profile)

        shareItem.icon = IconicsDrawable(this, GoogleMaterial.Icon.gmd_share).color(whiteColor).sizeDp(18)
        replyItem.icon = IconicsDrawable(this, GoogleMaterial.Icon.gmd_reply).color(whiteColor).sizeDp(18)
        profileItem.icon = IconicsDrawable(this, GoogleMaterial.Icon.gmd_account_circle).color(whiteColor).sizeDp(18)


        return true
    }

    /**
     * Home finishes with the shared-element return transition and returns true; every other case
     * falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            android.R.id.home -> {
                supportFinishAfterTransition()
                return true
            }
            // Share, profile and view subreddit need the post, so they do nothing until it loads.
            R.id.comments_tb_share -> if (hasPost) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, "${submission.url}\n\n- via ${submission.shortURL}")
                startActivity(Intent.createChooser(sendIntent, "Share"))
            }
            // Makes the post the reply target and opens the panel. Vote and gild are disabled at
            // 0.30 alpha, since they act on a focused comment, until updateVoteInfo restores them;
            // unlike that path, the typed draft is kept.
            R.id.comments_tb_reply -> {
                setFocus(null, -1)
                //open SlidingUpPanel
                find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                val downvoteButton = find<ImageButton>(R.id.comments_downvote_btn)
                val upvoteButton = find<ImageButton>(R.id.comments_upvote_btn)
                val goldButton = find<ImageButton>(R.id.comments_gild_btn)
                downvoteButton.isEnabled = false
                upvoteButton.isEnabled = false
                goldButton.isEnabled = false
                downvoteButton.alpha = 0.30f
                upvoteButton.alpha = 0.30f
                goldButton.alpha = 0.30f
                val replyTo = find<AppCompatTextView>(R.id.comments_reply_to_text)
                replyTo.text = ""
            }
            // Not gated on hasPost: it hides the panel and asks for confirmation, handing the
            // answer to GildConfirmDialog.
            R.id.comments_tb_gild -> {
                hidePanel()
                alert("Hi, Gilding requires Reddit Credits, Do you have Reddit Credits?", GildConfirmDialog(this)).show()

            }
            R.id.comments_tb_profile -> if (hasPost) {
                //open ProfileActivity
                val profileActivity = Intent(this, ProfileActivity::class.java)
                profileActivity.putExtra("username", submission.author)
                startActivity(profileActivity)

            }
            R.id.comments_tb_view_subreddit -> if (hasPost) {
                val submissionsActivity = Intent(this, SubmissionsActivity::class.java)
                submissionsActivity.putExtra("subreddit", submission.subredditName)
                startActivity(submissionsActivity)

            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A first Back press while the panel is not hidden only hides it and consumes the event;
     * held-key repeats and Back with the panel hidden go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //check if sliding layout is shown
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.repeatCount == 0) {
            if (find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
                find<SlidingUpPanelLayout>(R.id.comments_sliding_layout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
