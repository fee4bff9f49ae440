/*
 * Binds one Submission to a card View. The constructor hides the card's media slots, then fills in
 * the title, vote button, comment footer and bookmark, then the self-text if requested, and
 * finally media unless an NSFW setting blocks it. Vote and bookmark taps do their network calls on
 * an Anko background thread, fetch the submission again, and redraw on the UI thread. For media, a
 * preview-image load starts first, then one path is chosen by host: imgur, gfycat, streamable, or
 * Open Graph. The video paths all end in playVideo.
 */
package com.melvavo.reddit.Submissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import com.melvavo.rdown.HtmlTextView
import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Comments.CommentsActivity
import com.melvavo.reddit.Utils.Imgur
import com.melvavo.reddit.Utils.Media
import com.melvavo.reddit.Utils.TimeUtils
import com.melvavo.reddit.Utils.URLhandler
import com.melvavo.reddit.Utils.YQL
import com.melvavo.reddit.api.Reddit
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable

import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.Submission
import net.dean.jraw.models.VoteDirection

import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onLongClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.uiThread

/**
 * Each instance changes the views inside card and replaces submission after every vote or save, so
 * later handlers read the latest fetched copy.
 */
class SubmissionsCard(var context: Context, var submission: Submission, var card: View, var selfpost: Boolean = false) {

    /**
     * Assigned from App.reddit in init, and used by every network action and login check on this
     * card.
     */
    lateinit var redditClient: Reddit

    /**
     * Created once from App.context and shared by every card, so nothing specific to one card
     * belongs here.
     */
    companion object {
        /**
         * When true, the next tap-up on any card's title is swallowed instead of opening the link,
         * and the flag is reset to false.
         */
        var ignoreTapUp: Boolean = false
        var ic_thumbs_up_down_white_18dp = ContextCompat.getDrawable(App.context, R.drawable.ic_thumbs_up_down_white_18dp)
        var ic_thumb_down_white_18dp = ContextCompat.getDrawable(App.context, R.drawable.ic_thumb_down_white_18dp)
        var ic_thumb_up_white_18dp = ContextCompat.getDrawable(App.context, R.drawable.ic_thumb_up_white_18dp)
        var animation: Animation = AnimationUtils.loadAnimation(App.context, R.anim.fade_in_out);
        val newGray = ContextCompat.getColor(App.context, R.color.newGray)
        val iconSaved: Drawable = IconicsDrawable(App.context, GoogleMaterial.Icon.gmd_bookmark).color(newGray).sizeDp(24)
        val iconUnsaved: Drawable = IconicsDrawable(App.context, GoogleMaterial.Icon.gmd_bookmark_border).color(newGray).sizeDp(24)
        val gif: Drawable = IconicsDrawable(App.context, GoogleMaterial.Icon.gmd_gif).color(newGray).sizeDp(24)
        val album: Drawable = IconicsDrawable(App.context, GoogleMaterial.Icon.gmd_photo_library).color(newGray).sizeDp(24)
    }

    /**
     * Every slot is hidden first because the card view may still show content from an earlier
     * binding. The set* calls below turn back on only what this submission needs.
     */
    init {
        //hide the thumbnail
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).visibility = View.GONE
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).setOnClickListener(null)
        card.findViewById<VideoView>(R.id.submission_cardview_video).visibility = View.GONE
        card.findViewById<LinearLayout>(R.id.submission_cardview_og).visibility = View.GONE
        card.findViewById<ImageButton>(R.id.submission_cardview_type).visibility = View.GONE
        card.findViewById<Button>(R.id.submission_cardview_nsfw).visibility = View.GONE
        redditClient = App.reddit
        setTitle()
        setVotes()
        setComments()
        setBookmark()
        // Self text is rendered only when the caller passes selfpost = true, even if the
        // submission is a self post.
        if (selfpost) {
            setSelfPost()
        }
        // The NSFW badge always shows. Media loads only when "hide_nsfw" is false, and a missing
        // setting counts as true.
        if (submission.isNsfw) {
            card.findViewById<Button>(R.id.submission_cardview_nsfw).visibility = View.VISIBLE
            //if "hide nsfw" is turned on, then don't show images
            if (!App.settings.getBoolean("hide_nsfw", true)) {
                setMedia()
            }
        } else {
            setMedia()
        }
    }

    /**
     * The title is built as HTML so a gilding marker can be appended. For timesGilded = 3 the
     * suffix ends in a small gray " x3", and with zero the plain title is used.
     */
    fun setTitle() {
        var str = submission.title;
        var gold = submission.timesGilded;
        if (gold > 0) {
            str += " <big><font color='#FFD700'>&#x272a;</font></big> <sup><small><small><font color='gray'> x" + gold + "</font></small></small></sup>";
        }
        card.findViewById<TextView>(R.id.submission_cardview_header_title).setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE)
        // Only ACTION_UP is consumed, and it opens the submission's link rather than its comments.
        // Other actions return false.
        card.findViewById<TextView>(R.id.submission_cardview_header_title).onTouch { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (ignoreTapUp) {
                    ignoreTapUp = false
                } else {
                    val lhandler: URLhandler = URLhandler(context)
                    val uri = Uri.parse(submission.url)
                    lhandler.open(uri)
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Does nothing for link posts or when selftext_html is a JSON null, so the self-text view
     * keeps whatever state it had.
     */
    fun setSelfPost() {
        if (submission.isSelfPost && !submission.getDataNode().get("selftext_html").isNull) {
            card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).visibility = View.GONE
            //show the self text as HTML
            val html: Spanned = Html.fromHtml(submission.getDataNode().get("selftext_html").asText())
            card.findViewById<HtmlTextView>(R.id.submission_cardview_selftext).visibility = View.VISIBLE
            card.findViewById<HtmlTextView>(R.id.submission_cardview_selftext).setHtmlFromString(html.toString(), HtmlTextView.RemoteImageGetter())
            card.findViewById<HtmlTextView>(R.id.submission_cardview_selftext).setLinkClickedListener(object : HtmlTextView.OnLinkClickedListener {
                override fun onClick(urlOrigin: String?) {
                    if (urlOrigin != null && urlOrigin != "") {
                        val lhandler: URLhandler = URLhandler(context)
                        val uri = Uri.parse(urlOrigin)
                        lhandler.open(uri)
                    }
                }
            })
        }
    }

    /**
     * DOWNVOTE and UPVOTE get their thumb icons, and any other value gets the neutral one. For
     * example, UPVOTE with "42" shows the up icon above 42.
     */
    fun setVotesInfo(vote: VoteDirection, score: String) {
        var dt = ic_thumbs_up_down_white_18dp
        if (vote == VoteDirection.DOWNVOTE) {
            dt = ic_thumb_down_white_18dp
        } else if (vote == VoteDirection.UPVOTE) {
            dt = ic_thumb_up_white_18dp
        }
        card.findViewById<Button>(R.id.submission_cardview_votes).setCompoundDrawablesWithIntrinsicBounds(null, dt, null, null)
        card.findViewById<Button>(R.id.submission_cardview_votes).setText("" + score)
    }

    /**
     * Clearing the listener and animation first means nothing set earlier on this button survives
     * the rebind.
     */
    fun setVotes() {
        card.findViewById<Button>(R.id.submission_cardview_votes).setOnClickListener(null)
        card.findViewById<Button>(R.id.submission_cardview_votes).clearAnimation()
        var vote = submission.vote;
        setVotesInfo(vote, submission.score.toString())
        var animation = AnimationUtils.loadAnimation(App.context, R.anim.fade_in_out);
        // A tap toggles an upvote: with no vote it upvotes, and with any existing vote, up or
        // down, it clears the vote. The button pulses until the refreshed values are drawn.
        card.findViewById<Button>(R.id.submission_cardview_votes).onClick {
            card.findViewById<Button>(R.id.submission_cardview_votes).startAnimation(animation)
            redditClient.withUserContext {
                async {
                    val am = AccountManager(redditClient.client);
                    //check if it was already upvoted, and remove vote if so
                    if (submission.vote == VoteDirection.NO_VOTE) {
                        am.vote(submission, VoteDirection.UPVOTE);
                    } else {
                        am.vote(submission, VoteDirection.NO_VOTE);
                    }
                    // The submission is fetched again rather than updated locally, so the score
                    // and vote shown are the server's. This replaces the field that every other
                    // handler on the card reads.
                    submission = redditClient.client.getSubmission(submission.getId());
                    uiThread {
                        setVotesInfo(submission.vote, submission.score.toString());
                        card.findViewById<Button>(R.id.submission_cardview_votes).clearAnimation()
                    }
                }
            }
        }
        // A long press always downvotes and then refreshes the same way. Returning true marks the
        // press as handled, so the tap handler does not also fire.
        card.findViewById<Button>(R.id.submission_cardview_votes).onLongClick {

            card.findViewById<Button>(R.id.submission_cardview_votes).startAnimation(animation)
            redditClient.withUserContext {
                async {
                    val am = AccountManager(redditClient.client);
                    am.vote(submission, VoteDirection.DOWNVOTE);
                    submission = redditClient.client.getSubmission(submission.getId());
                    uiThread {
                        setVotesInfo(submission.vote, submission.score.toString());
                        card.findViewById<Button>(R.id.submission_cardview_votes).clearAnimation()
                    }
                }
            }
            true
        }
        // Without a logged-in user both listeners are removed, leaving the button as a score
        // display. These checks must stay after the listeners are assigned.
        if (!redditClient.hasUserContext()) {
            card.findViewById<Button>(R.id.submission_cardview_votes).setOnClickListener(null)
        }
        if (!redditClient.hasUserContext()) {
            card.findViewById<Button>(R.id.submission_cardview_votes).setOnLongClickListener(null)
        }
    }

    fun setComments() {
        // The footer shows the comment count on the first line and the subreddit and age on the
        // second, e.g. "12 comments", then "/r/android" and the TimeUtils age.
        var comments = submission.getCommentCount().toInt();
        var subreddit = submission.getSubredditName();
        var time = TimeUtils.getTimeAgo(submission.getCreatedUtc().time)
        card.findViewById<Button>(R.id.submission_cardview_footer_comments).setText(comments.toString() + " comments \n/r/" + subreddit + " \u25CF " + time);
        card.findViewById<Button>(R.id.submission_cardview_footer_comments).onClick {
            var intent: Intent = Intent(context, CommentsActivity::class.java);
            intent.putExtra("json", submission.getDataNode().toString());
            intent.putExtra("submission", submission.getId());
            // The cast requires context to be an Activity. The card's main layout is shared in the
            // transition under the name "infocard".
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, card.findViewById<LinearLayout>(R.id.submission_cardview), "infocard")
            context.startActivity(intent, options.toBundle())
        }
    }

    /**
     * Follows the setVotes pattern: clear the old listener and animation, then attach a handler
     * that toggles saved, fetches again and redraws the icon. This one uses the companion's shared
     * animation.
     */
    fun setBookmark() {
        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).setOnClickListener(null)
        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).clearAnimation()
        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).onClick {

            redditClient.withUserContext {
                card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).startAnimation(animation)
                async {
                    val am = AccountManager(redditClient.client);
                    //toggle the saved state
                    if (submission.isSaved) {
                        am.unsave(submission);
                    } else {
                        am.save(submission);
                    }
                    submission = redditClient.client.getSubmission(submission.getId());
                    uiThread {
                        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).clearAnimation()
                        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).setImageDrawable(if (submission.isSaved == true) iconSaved else iconUnsaved)
                    }
                }
            }
        }
        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).visibility = View.VISIBLE
        card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).setImageDrawable(if (submission.isSaved == true) iconSaved else iconUnsaved)
        //hide bookmark button when not logged in
        if (!redditClient.hasUserContext()) {
            card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).setOnClickListener(null)
            card.findViewById<ImageButton>(R.id.submission_cardview_bookmark).visibility = View.INVISIBLE
        }
    }

    /**
     * Only link posts get media. A background preview load and a host-based handler both start,
     * and both may write the thumbnail, so whichever finishes later wins.
     */
    fun setMedia() {
        if (!submission.isSelfPost) {
            async {
                var json = submission.getDataNode()
                var quotedThumb = json?.get("preview")?.get("images")?.get(0)?.get("source")?.get("url")?.toString()
                if (quotedThumb != null) {
                    val thumb = quotedThumb.replace("\"", "")
                    // get() blocks this background thread until the bitmap arrives, and views are
                    // touched only inside uiThread.
                    val b = Ion.with(context).load(thumb).asBitmap().get()
                    uiThread {
                        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).setImageBitmap(b)
                        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).visibility = View.VISIBLE
                    }
                }
            }
            if (!submission.isSelfPost) {
                // Hosts are checked in the order imgur, gfycat, streamable, and the first match
                // wins. Any other link tries Open Graph. Exceptions here are swallowed, leaving
                // the card without host media.
                try {
                    if (Media().canHandle(submission, "imgur.com")) {
                        doImgur()
                    } else if (Media().canHandle(submission, "gfycat.com")) {
                        doGfycat()
                    } else if (Media().canHandle(submission, "streamable.com")) {
                        doStreamable()
                    } else {
                        openGraph()
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Asks YQL for the page's Open Graph tags. When parseYQL returns null, the og box stays hidden
     * as init left it.
     */
    fun openGraph() {
        YQL.OGQuery(context, submission.url, FutureCallback<JsonObject> { e, result ->
            val mc = parseYQL(result)
            if (mc != null) {
                card.findViewById<LinearLayout>(R.id.submission_cardview_og).visibility = View.VISIBLE
                // Title and description are hidden first and shown only when their tag is present,
                // so stale text from a reused view does not remain.
                card.findViewById<TextView>(R.id.submission_cardview_og_title).visibility = View.GONE
                if (mc.title != null) {
                    card.findViewById<TextView>(R.id.submission_cardview_og_title).visibility = View.VISIBLE
                    card.findViewById<TextView>(R.id.submission_cardview_og_title).setText(Html.fromHtml(mc.title), TextView.BufferType.SPANNABLE)
                }

                card.findViewById<TextView>(R.id.submission_cardview_og_desc).visibility = View.GONE
                if (mc.desc != null) {
                    card.findViewById<TextView>(R.id.submission_cardview_og_desc).visibility = View.VISIBLE
                    card.findViewById<TextView>(R.id.submission_cardview_og_desc).setText(Html.fromHtml(mc.desc), TextView.BufferType.SPANNABLE)
                }
                // The image goes into the thumbnail without changing its visibility, so it appears
                // only if the thumbnail is already visible.
                if (mc.image != null) {
                    async {
                        val b = Ion.with(context).load(mc.image).asBitmap().get()
                        uiThread {
                            card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).setImageBitmap(b)
                        }
                    }
                }
            }
        })
    }

    fun doStreamable() {
        val url = Uri.parse(submission.url)
        val thumb = "http://cdn2.streamable.com/image" + url.path + ".jpg"
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).visibility = View.VISIBLE
        Ion.with(card.findViewById<ImageView>(R.id.submission_cardview_thumbnail)).load(thumb)
        card.findViewById<ImageButton>(R.id.submission_cardview_type).setVisibility(View.VISIBLE)
        card.findViewById<ImageButton>(R.id.submission_cardview_type).setImageDrawable(gif)
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).onClick {
            val mp4Url = "http://cdn2.streamable.com/video/mp4" + url.path + ".mp4"
            playVideo(mp4Url)
        }
    }

    fun doGfycat() {
        val url = Uri.parse(submission.url)
        val thumb = "http://thumbs.gfycat.com" + url.path + "-poster.jpg"
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).setVisibility(View.VISIBLE)
        Ion.with(card.findViewById<ImageView>(R.id.submission_cardview_thumbnail)).load(thumb)
        card.findViewById<ImageButton>(R.id.submission_cardview_type).setVisibility(View.VISIBLE)
        card.findViewById<ImageButton>(R.id.submission_cardview_type).setImageDrawable(gif)
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).onClick {
            val json = "http://gfycat.com/cajax/get" + url.path
            Ion.with(context).load(json).asJsonObject().setCallback(FutureCallback<JsonObject> { e, result ->
                val webmUrl = result.getAsJsonObject("gfyItem").get("webmUrl").getAsString()
                playVideo(webmUrl)
            })
        }
    }

    /**
     * Album and gallery links get only the album badge and no click action. Other links are
     * checked for a player stream in the Twitter meta tags of their canonical imgur URL.
     */
    fun doImgur() {
        if (submission.url.contains("/a/") or submission.url.contains("/gallery/")) {
            card.findViewById<ImageButton>(R.id.submission_cardview_type).setVisibility(View.VISIBLE)
            card.findViewById<ImageButton>(R.id.submission_cardview_type).setImageDrawable(album)
        } else {
            //try using twitter card data
            val url = submission.url
            YQL.getTwitter(context, Imgur.getCanonicalURL(url), { e: String, res: JsonObject? ->
                if (e == "") {
                    try {
                        val results = res?.getAsJsonObject("query")?.getAsJsonObject("results")
                        if (results != null && results.has("meta")) {
                            var ms = results.getAsJsonArray("meta");
                            // The first meta entry named twitter:player:stream sets the gif badge
                            // and tap-to-play, and return@getTwitter ends the scan there. If no
                            // entry matches, the card is left unchanged.
                            for (m in ms) {
                                if (m.getAsJsonObject().get("name").getAsString() == "twitter:player:stream") {
                                    val content = m.getAsJsonObject().get("content").getAsString()
                                    card.findViewById<ImageButton>(R.id.submission_cardview_type).setImageDrawable(gif)
                                    card.findViewById<ImageButton>(R.id.submission_cardview_type).setVisibility(View.VISIBLE)
                                    card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).onClick {
                                        playVideo(content)
                                    }
                                    return@getTwitter
                                }
                            }
                        }
                    } catch(e: Exception) {
                    }
                }
            }
            )
        }
    }

    /**
     * Swaps the thumbnail for the VideoView, and playback starts once the source is prepared.
     */
    fun playVideo(url: String) {
        card.findViewById<VideoView>(R.id.submission_cardview_video).visibility = View.VISIBLE
        // Every touch is consumed, and only tap-up toggles between pause and start.
        card.findViewById<VideoView>(R.id.submission_cardview_video).onTouch { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (card.findViewById<VideoView>(R.id.submission_cardview_video).isPlaying == true) {
                    card.findViewById<VideoView>(R.id.submission_cardview_video).pause()
                } else {
                    card.findViewById<VideoView>(R.id.submission_cardview_video).start()
                }
                true
            } else {
                true
            }
        }
        // The height is read from the thumbnail before it is hidden, so the video takes the space
        // the image had.
        card.findViewById<VideoView>(R.id.submission_cardview_video).layoutParams.height = card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).measuredHeight
        card.findViewById<ImageView>(R.id.submission_cardview_thumbnail).visibility = View.GONE
        card.findViewById<VideoView>(R.id.submission_cardview_video).setVideoURI(Uri.parse(url))
        card.findViewById<VideoView>(R.id.submission_cardview_video).requestFocus()

        card.findViewById<VideoView>(R.id.submission_cardview_video).setOnPreparedListener { mp ->
            mp.start()
        }
    }

    /**
     * Returns null when result, query, results, or an array-valued meta is missing. Otherwise it
     * returns a MediaContent whose fields may all be null, and for a repeated tag the last entry
     * wins. og:image falls back to a context key when there is no content key. For example,
     * [{property: og:title, content: A}, {property: og:image, context: u}] gives title A, desc
     * null, image u.
     */
    fun parseYQL(result: JsonObject?): MediaContent? {
        if (result == null) return null

        val query = result.getAsJsonObject("query")
        if (query != null) {
            val checkResults = query.get("results")
            if (checkResults.isJsonNull()) return null
            val results = checkResults.getAsJsonObject();
            if (!results.has("meta")) return null;
            if (!results.get("meta").isJsonArray()) return null;
            var meta = results.get("meta").getAsJsonArray();
            val mc = MediaContent()
            for (i in 0..meta.size() - 1) {
                val item = meta.get(i).getAsJsonObject()
                if (item.get("property")?.getAsString() == "og:title") {
                    mc.title = item.get("content")?.getAsString();
                }
                if (item.get("property")?.getAsString() == "og:description") {
                    mc.desc = item.get("content")?.getAsString();
                }
                if (item.get("property")?.getAsString() == "og:image") {
                    if (item.has("content")) {
                        mc.image = item.get("content").getAsString();
                    } else if (item.has("context")) {
                        mc.image = item.get("context").getAsString();
                    }
                }
            }
            return mc
        } else {
            return null;
        }
    }

    /**
     * Holds the Open Graph title, image URL and description that openGraph shows. A field stays
     * null when its tag is absent.
     */
    class MediaContent {
        var title: String? = null
        var image: String? = null
        var desc: String? = null
    }
}
