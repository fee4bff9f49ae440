/*
 * Runs the app's main screen: a three-page ViewPager driven by three toolbar buttons, a search
 * toolbar that opens and closes with a circular reveal, and the sign-in flow. In onCreate, an
 * indefinite "Signing in..." snackbar is shown, authenticateEvent is registered on
 * reddit.onAccountChange and authentication starts. When that event fires, onAuthenticate greets
 * the user, stores the hide_nsfw setting, recolours the account button and polls until both
 * fragments are added before loading them. The subreddit field is shared with showSearch, which
 * uses it to prefill the site filter that the search action appends to the query before starting
 * SearchActivity.
 */
package com.melvavo.reddit.Main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.melvavo.reddit.Accounts.AccountsFragment
import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Submissions.SubmissionsFragment
import com.melvavo.reddit.Subreddits.SubredditsFragment
import com.melvavo.reddit.api.DB
import com.melvavo.reddit.api.Reddit
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity

import kotlin.properties.Delegates
import kotlin.concurrent.timer

import net.dean.jraw.managers.AccountManager

import org.jetbrains.anko.async
import org.jetbrains.anko.onUiThread
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onLongClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class MainActivity : AppCompatActivity() {
    /**
     * Logs to Logcat under the tag "Main".
     */
    fun debug(line: String) = Log.d("Main", line)
    /**
     * Created in onCreate and closed in onDestroy; Delegates.notNull throws IllegalStateException
     * if read before it is set.
     */
    var db: DB by Delegates.notNull<DB>()
    /**
     * Assigned inside the background block in onCreate; showSearch and hideSearch read it, so
     * reading it before that assignment throws.
     */
    var imm: InputMethodManager by Delegates.notNull<InputMethodManager>()

    /**
     * The long-click handler and the polling timer read these fragments with !!, so they must be
     * set before either runs.
     */
    var submissionsFragment: SubmissionsFragment? = null
    var subredditsFragment: SubredditsFragment? = null
    var accountsFragment: AccountsFragment? = null
    /**
     * Overwritten in onCreate, and showSearch reads it to choose the search domain.
     */
    var subreddit: String = "all"
    var reddit: Reddit = App.reddit

    lateinit var progress: Snackbar
    /**
     * Held in a property so the same lambda object is added in onCreate and removed in onDestroy;
     * a newly written lambda would be a different object.
     */
    val authenticateEvent = { onAuthenticate() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_fragment_activity)

        db = DB()
        // Icon drawables are built off the main thread, and only the view updates are posted back
        // with uiThread.
        async() {
            val defaultSubreddit = App.settings.getString("subredditt", "all")
            // The intent extra wins; when it is null the "subredditt" setting is used, which
            // itself defaults to "all".
            subreddit = intent.getStringExtra("subreddit") ?: defaultSubreddit
            imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val gmd_search = IconicsDrawable(this@MainActivity, GoogleMaterial.Icon.gmd_search).color(Color.WHITE).sizeDp(24)
            val gmd_arrow_back = IconicsDrawable(this@MainActivity, GoogleMaterial.Icon.gmd_arrow_back).color(Color.GRAY).sizeDp(16)
            val faw_reddit = IconicsDrawable(this@MainActivity, FontAwesome.Icon.faw_reddit).color(Color.WHITE).sizeDp(24)
            val gmd_explore = IconicsDrawable(this@MainActivity, GoogleMaterial.Icon.gmd_explore).color(Color.WHITE).sizeDp(24)
            val gmd_account_circle = IconicsDrawable(this@MainActivity, GoogleMaterial.Icon.gmd_account_circle).color(Color.WHITE).sizeDp(24)
            uiThread {
                findViewById<ImageButton>(R.id.main_toolbar_search_btn).setImageDrawable(gmd_search)
                findViewById<Toolbar>(R.id.main_toolbar_search).navigationIcon = gmd_arrow_back
                findViewById<ImageButton>(R.id.main_toolbar_submissions_btn).setImageDrawable(faw_reddit)
                findViewById<ImageButton>(R.id.main_toolbar_discover_btn).setImageDrawable(gmd_explore)
                findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).setImageDrawable(gmd_account_circle)
            }
        }

        findViewById<ImageButton>(R.id.main_toolbar_search_btn).onClick {
            showSearch()
        }

        findViewById<Toolbar>(R.id.main_toolbar_search).setNavigationOnClickListener {
            hideSearch()
        }
        // The first tap on a subreddit filter such as "reddit.com/r/android ✖" widens it to
        // "reddit.com ✖". A tap on that then clears and hides the button, so the query gets no
        // site filter.
        findViewById<Button>(R.id.main_toolbar_search_input_domain).onClick {
            if (findViewById<Button>(R.id.main_toolbar_search_input_domain).text.startsWith("reddit.com/r/")) {
                findViewById<Button>(R.id.main_toolbar_search_input_domain).setText("reddit.com ✖")
            } else {
                findViewById<Button>(R.id.main_toolbar_search_input_domain).setText("")
                findViewById<Button>(R.id.main_toolbar_search_input_domain).visibility = View.GONE
            }
        }
        // Only the IME search action with non-empty text is handled; returning false leaves other
        // actions to default handling.
        findViewById<EditText>(R.id.main_toolbar_search_input).setOnEditorActionListener { textView: TextView, i: Int, keyEvent: KeyEvent? ->
            if (i != EditorInfo.IME_ACTION_SEARCH) {
                false
            } else if (findViewById<EditText>(R.id.main_toolbar_search_input).text.length == 0) {
                false
            } else {
                var q = findViewById<EditText>(R.id.main_toolbar_search_input).text.toString()
                if (findViewById<Button>(R.id.main_toolbar_search_input_domain).visibility == View.VISIBLE) {
                    // the domain button text ends with " ✖", which is cut off
                    val domain = findViewById<Button>(R.id.main_toolbar_search_input_domain).text.subSequence(0, findViewById<Button>(R.id.main_toolbar_search_input_domain).text.length - 2).toString()
                    // Example: the button text "reddit.com/r/android ✖" has 22 chars, and
                    // subSequence(0, 20) gives "reddit.com/r/android". The query "kotlin" then
                    // becomes "kotlin site:reddit.com/r/android".
                    q += " site:" + domain
                }
                // The combined query opens SearchActivity over a transparent background, then the
                // search toolbar collapses.
                val builder = SearchActivity.IntentBuilder()
                builder.showTransparentBackground(true)
                builder.setQueryString(q)
                val intent = builder.buildIntent(this)
                startActivity(intent)
                hideSearch()
                true
            }
        }

        async() {
            uiThread {
                // The pager and its fragments are views, so they are set up on the UI thread.
                findViewById<ViewPager>(R.id.main_pager).adapter = MainSectionsPagerAdapter(supportFragmentManager)
                // Retains up to three pages on each side of the current one, so pages 0 to 2 all
                // stay attached while swiping.
                findViewById<ViewPager>(R.id.main_pager).offscreenPageLimit = 3
                // Swipes and button taps both end here, so the highlight always follows the
                // selected page.
                findViewById<ViewPager>(R.id.main_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        setBtnOpacity(position)
                    }
                })
            }
        }
        findViewById<ImageButton>(R.id.main_toolbar_submissions_btn).onClick {
            findViewById<ViewPager>(R.id.main_pager).currentItem = 0
        }
        // Long-press reloads submissions and consumes the event by returning true.
        findViewById<ImageButton>(R.id.main_toolbar_submissions_btn).onLongClick {
            submissionsFragment!!.loadSubmissions()
            true
        }
        findViewById<ImageButton>(R.id.main_toolbar_discover_btn).onClick {
            findViewById<ViewPager>(R.id.main_pager).currentItem = 1
        }
        findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).onClick {
            findViewById<ViewPager>(R.id.main_pager).currentItem = 2
        }

        // Sets the initial highlight, because no page-change event fires for the starting page.
        val pagerIndex = findViewById<ViewPager>(R.id.main_pager).currentItem
        setBtnOpacity(pagerIndex)
        // LENGTH_INDEFINITE keeps the snackbar up until onAuthenticate dismisses it.
        progress = Snackbar.make(findViewById<CoordinatorLayout>(R.id.main_content), "Signing in...", Snackbar.LENGTH_INDEFINITE)
        progress.show()
        // Registered before authenticate so the account-change event is not missed; the empty
        // callback leaves all follow-up to that event.
        reddit.onAccountChange += authenticateEvent
        reddit.authenticate(App.username) { }
    }

    fun onAuthenticate() {
        progress.dismiss()
        // For a signed-in user, the account and its preferences are fetched in the background and
        // the NSFW-thumbnail preference is copied into hide_nsfw. Guests always get true. commit
        // writes the setting synchronously.
        if(reddit.client.isAuthenticated && reddit.hasUserContext()) {
            toast("hello ${reddit.client.authenticatedUser}")
            async() {
                App.me = reddit.client.me()
                val am = AccountManager(App.reddit.client)
                val pref = am.preferences
                App.editSettings.putBoolean("hide_nsfw", pref.isHidingNsfwThumbs).commit()
            }
        }else{
            toast("hello Guest")
            App.editSettings.putBoolean("hide_nsfw", true).commit()
        }
        onAccountChange()
        // Polls every 300 ms on a timer thread until both fragments are non-null and added, then
        // cancels itself and loads both lists on the UI thread. Until that condition holds, it
        // keeps polling.
        timer("waitTillItReady", initialDelay = 0, period = 300) {
            debug("check for fragments")
            if (subredditsFragment != null && subredditsFragment!!.isAdded && submissionsFragment != null && submissionsFragment!!.isAdded) {
                cancel()
                onUiThread {
                    submissionsFragment!!.loadSubmissions()
                    subredditsFragment!!.loadSubreddits()
                }
            }
        }
    }

    /**
     * Tints the account button with the current account's colour resource, or white when there is
     * no current account.
     */
    fun onAccountChange() {
        var color = Color.WHITE
        val currentAccount = App.context.getCurrentAccount()
        if (currentAccount != null) {
            color = ContextCompat.getColor(this, currentAccount.color)
        }
        val gmd_account_circle = IconicsDrawable(this, GoogleMaterial.Icon.gmd_account_circle).color(color).sizeDp(24)
        findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).setImageDrawable(gmd_account_circle)
    }

    fun showSearch() {
        // Previously invisible view
        val myView = findViewById<Toolbar>(R.id.main_toolbar_search)

        // get the center for the clipping circle
        val cx = (findViewById<ImageButton>(R.id.main_toolbar_search_btn).left + findViewById<ImageButton>(R.id.main_toolbar_search_btn).right) / 2
        // cx and cy are the centre of the search button in its parent's coordinates; the reveal
        // grows from there to max(width, height) of the search toolbar.
        val cy = (findViewById<ImageButton>(R.id.main_toolbar_search_btn).top + findViewById<ImageButton>(R.id.main_toolbar_search_btn).bottom) / 2

        // get the final radius for the clipping circle
        val finalRadius = Math.max(findViewById<Toolbar>(R.id.main_toolbar_search).width,findViewById<Toolbar>(R.id.main_toolbar_search).height)

        // create the animation (the start radius is zero)
        val anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0f, finalRadius.toFloat())

        // Focus and the soft keyboard wait for the reveal to finish so the input is already
        // visible.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<EditText>(R.id.main_toolbar_search_input).requestFocus()
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        })

        // make the view visible and start the animation
        findViewById<Toolbar>(R.id.main_toolbar_search).visibility = View.VISIBLE
        anim.start()

        // Reshown and retitled on each open, because a tap on the domain button may have hidden or
        // widened it.
        findViewById<Button>(R.id.main_toolbar_search_input_domain).visibility = View.VISIBLE
        var q: String = "reddit.com ✖"
        // An empty subreddit, "all" or a "u/" prefix searches the whole site as "reddit.com ✖";
        // otherwise, for example, "android" gives "reddit.com/r/android ✖".
        if (subreddit == "" || subreddit == "all" || subreddit.startsWith("u/")) {
            //throw search to all subreddits
        } else {
            q = "reddit.com/r/" + subreddit + " ✖"
        }
        findViewById<Button>(R.id.main_toolbar_search_input_domain).setText(q)
    }

    fun hideSearch() {
        // get the center for the clipping circle
        val cx = (findViewById<ImageButton>(R.id.main_toolbar_search_btn).left + findViewById<ImageButton>(R.id.main_toolbar_search_btn).right) / 2
        // The start radius below is hypot(cx, cy), the distance from the centre to the toolbar's
        // top-left corner; for example, cx 1000 and cy 28 give about 1000.4.
        val cy = (findViewById<ImageButton>(R.id.main_toolbar_search_btn).top + findViewById<ImageButton>(R.id.main_toolbar_search_btn).bottom) / 2

        // get the initial radius for the clipping circle
        val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

        // create the animator for this view (the final radius is zero)
        val anim = ViewAnimationUtils.createCircularReveal(findViewById<Toolbar>(R.id.main_toolbar_search), cx, cy, initialRadius, 0f)
        // Hiding the toolbar, clearing the text and closing the keyboard wait until the collapse
        // ends, so the animation stays visible.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<Toolbar>(R.id.main_toolbar_search).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.main_toolbar_search_input).setText("")
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.main_toolbar_search_input).windowToken, 0)
            }
        })

        // start the animation
        anim.start()
    }

    /**
     * While search is open, the first Back press closes it instead of leaving; repeatCount == 0
     * ignores auto-repeats from a held key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0 &&findViewById<Toolbar>(R.id.main_toolbar_search).getVisibility() == View.VISIBLE) {
            hideSearch()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        db.close()
        // Unregistered so that later account changes no longer call onAuthenticate on this
        // destroyed activity.
        reddit.onAccountChange -= authenticateEvent
    }

    /**
     * Dims all three buttons to half opacity and restores the one for the index; an index outside
     * 0 to 2 leaves all three dimmed.
     */
    fun setBtnOpacity(index: Int) {
        findViewById<ImageButton>(R.id.main_toolbar_submissions_btn).alpha = .5f
        findViewById<ImageButton>(R.id.main_toolbar_discover_btn).alpha = .5f
        findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).alpha = .5f
        when (index) {
            0 -> findViewById<ImageButton>(R.id.main_toolbar_submissions_btn).alpha = 1f
            1 -> findViewById<ImageButton>(R.id.main_toolbar_discover_btn).alpha = 1f
            2 -> findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).alpha = 1f
        }
    }
}
