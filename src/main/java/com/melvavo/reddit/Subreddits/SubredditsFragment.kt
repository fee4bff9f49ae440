/*
 * Drives a subreddit side panel made of a search field, a list backed by SubredditsAdapter,
 * shortcut buttons and a hidden grid of topic buttons. Every choice ends in setSubreddit, which
 * saves the name, stores it on mainActivity, switches the pager to page 0 and asks the submissions
 * fragment to reload. The list is filled by two background jobs, search and loadSubreddits, and
 * each hands its result to populate on the UI thread. onViewCreated must run first, because it
 * registers this fragment on mainActivity and assigns subredditsAdapter.
 */
package com.melvavo.reddit.Subreddits

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.BaseFragment
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.subreddits_fragment.*

import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.Subreddit
import net.dean.jraw.paginators.SubredditSearchPaginator
import net.dean.jraw.paginators.UserSubredditsPaginator

import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class SubredditsFragment : BaseFragment() {
    override var layout = R.layout.subreddits_fragment
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onViewCreated assigns
     * it, so populate, loadSubreddits and toggleSubredditSubscribe must not run earlier.
     */
    var subredditsAdapter: SubredditsAdapter by Delegates.notNull()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        debug("onViewCreated")
        // Registers this instance on mainActivity so other screens can reach it through that
        // field.
        mainActivity.subredditsFragment = this@SubredditsFragment
        // Only IME_ACTION_SEARCH is handled; any other editor action does nothing here and still
        // returns false.
        subreddits_search_input.setOnEditorActionListener { textView, i, keyEvent ->
            if (EditorInfo.IME_ACTION_SEARCH == i) {
                val term = subreddits_search_input.text.toString()
                // "r/" is stripped, "u/" and "m/" paths are opened as typed, anything else is searched
                if (term.startsWith("r/")) {
                    // For example "r/pics" becomes "pics" after substring(2).
                    setSubreddit(term.substring(2))
                } else if (term.startsWith("u/")) {
                    setSubreddit(term)
                } else if(term.startsWith("m/")) {
                    setSubreddit(term)
                } else {
                    // Makes the progress bar visible; populate sets alpha back to 0 even when the
                    // search failed and returned nothing.
                    subreddits_progressbar.alpha = 1f
                    search(term)
                }

                // The keyboard is hidden after every search action, whichever branch ran above.
                var imm = mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(subreddits_search_input.windowToken, 0)
            }

            // Returning false leaves the event unconsumed, so default editor-action handling still
            // runs.
            false
        }
        val linearLayoutManager = LinearLayoutManager(activity as Context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The adapter starts with an empty list; populate and loadSubreddits change its items list
        // directly and then notify it.
        subredditsAdapter = SubredditsAdapter(ArrayList<Subreddit>(), activity as Context, this@SubredditsFragment)
        subreddits_recyclerView.layoutManager = linearLayoutManager
        subreddits_recyclerView.adapter = subredditsAdapter

        // Clearing the search reloads the subscribed list, which replaces any search results on
        // screen.
        subreddits_search_clear.onClick {
            loadSubreddits()
            subreddits_search_input.text.clear()
        }

        val whiteColor = ContextCompat.getColor(activity as Context, R.color.white)
        var front = IconicsDrawable(context, CommunityMaterial.Icon.cmd_home)
            .color(whiteColor)
            .sizeDp(24)
        subreddits_front_btn.setImageDrawable(front)
        subreddits_front_btn.onClick {
            toast("Frontpage")
            // An empty name selects the frontpage, and setSubreddit saves it unchanged.
            setSubreddit("")
        }
        var all = IconicsDrawable(context, CommunityMaterial.Icon.cmd_fire)
            .color(whiteColor)
            .sizeDp(24)
        subreddits_all_btn.setImageDrawable(all)
        subreddits_all_btn.onClick {
            toast("Popular")
            setSubreddit("all")
        }
        var saved = IconicsDrawable(context, GoogleMaterial.Icon.gmd_bookmark_border)
            .color(whiteColor)
            .sizeDp(24)
        subreddits_saved_btn.setImageDrawable(saved)
        subreddits_saved_btn.onClick {
            toast("My Saved Posts")
            setSubreddit("u/saved")
        }
        var friends = IconicsDrawable(context, CommunityMaterial.Icon.cmd_google_circles)
            .color(whiteColor)
            .sizeDp(24)
        subreddits_friends_btn.setImageDrawable(friends)
        subreddits_friends_btn.onClick {
            toast("My Friends Posts")
            setSubreddit("friends")
        }
        var discover = IconicsDrawable(context, GoogleMaterial.Icon.gmd_explore)
            .color(whiteColor)
            .sizeDp(24)
        subreddits_discover_btn.setImageDrawable(discover)
        subreddits_discover_btn.onClick {
            // Only shows or hides the topic panel; nothing is loaded.
            subreddits_discover.visibility = if(subreddits_discover.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        button1.onClick {
            toast("Interesting")
            // The names are joined with "+" and passed as one value, taking the same path as a
            // single subreddit name.
            setSubreddit("AskHistorians+todayilearned+interestingasfuck+InternetIsBeautiful+HistoryPorn+mildlyinteresting+dataisbeautiful+MapPorn")
        }
        button2.onClick {
            toast("News")
            setSubreddit("Futurology+politics+space+UpliftingNews+worldnews+news+technology+nottheonion")
        }
        button3.onClick {
            toast("Science & Tech")
            setSubreddit("programming+askscience+technology+psychology+web_design+spaceporn+engineering+biology")
        }
        button4.onClick {
            toast("Gaming")
            setSubreddit("chess+boardgames+gaming+pcmasterrace+mmorpg+gaymers+Steam+gamecollecting")
        }
        button5.onClick {
            toast("Entertainment")
            setSubreddit("IAmA+anime+television+movies+comicbooks+FanTheories+Fantasy+scifi")
        }
        button6.onClick {
            toast("Food & Drink")
            setSubreddit("foodporn+foodhacks+recipes+vegan+Coffee+bourbon+beer+EatCheapAndHealthy")
        }
        button7.onClick {
            toast("Animals")
            setSubreddit("animalsbeingbros+aww+cats+animalporn+CatsStandingUp+animalsbeingjerks+lolcats+dogpictures")
        }
        button8.onClick {
            toast("Funny")
            setSubreddit("dadjokes+adviceanimals+oldpeoplefacebook+FellowKids+facepalm+shittyaskscience+funny+Jokes")
        }
        button9.onClick {
            toast("Lifestyle")
            setSubreddit("lifehacks+Frugal+personalfinance+GetMotivated+TwoXChromosomes+TrollYChromosome+TrollYChromosome+depression")
        }
        button10.onClick {
            toast("Perspectives")
            setSubreddit("AskReddit+nosleep+Showerthoughts+tifu+badphilosophy+talesfromtechsupport+HumansBeingBros+casualiama")
        }
        button11.onClick {
            toast("Sports")
            setSubreddit("nba+soccer+MMA+fantasyfootball+nfl+AdrenalinePorn+CFB+SquaredCircle")
        }
        button12.onClick {
            toast("Travel")
            setSubreddit("Shoestring+CampingandHiking+travel+ArchitecturePorn+AbandonedPorn+CityPorn+urbanexploration+WaltDisneyWorld")
        }
    }

    fun populate(subreddits: List<Subreddit>) {
        // Hides the progress bar before the list is rebuilt.
        subreddits_progressbar.alpha = 0f
        subredditsAdapter.items.clear()
        // Clearing and notifying before adding keeps the adapter from reporting positions that no
        // longer exist.
        subredditsAdapter.notifyDataSetChanged()

        for (sub in subreddits) {
                subredditsAdapter.items.add(sub)
                // Each insert is reported at size - 1, the element just appended; three results
                // are announced at positions 0, 1 and 2.
                this@SubredditsFragment.subredditsAdapter.notifyItemInserted(this@SubredditsFragment.subredditsAdapter.items.size - 1)
        }
        // Jumps to the top so a new result set is not shown mid-scroll.
        subreddits_recyclerView.scrollToPosition(0)
    }

    fun search(term:String) {
        // Declared outside async so the uiThread block can read it; it stays empty if the request
        // throws.
        var subreddits: List<Subreddit> = emptyList()
        async {
            try {
                val paginator = SubredditSearchPaginator(mainActivity.reddit.client, term)
                // Only the first page is fetched with next(), capped at 200 entries.
                paginator.limit = 200

                subreddits = paginator.next()
            } catch (e: Exception) {
            }

            uiThread {
                // populate runs even with an empty list, so a failed search clears the list.
                populate(subreddits)
            }
        }
    }

    fun loadSubreddits() {
        // The list is cleared at once, before the request, so it stays empty while loading.
        subredditsAdapter.items.clear()
        subredditsAdapter.notifyDataSetChanged()
        App.reddit.withUserContext {
            var subreddits: List<Subreddit> = emptyList()
            async {
                var error: String? = null
                try {
                    // The "subscriber" listing returns the subreddits the signed-in user
                    // subscribes to.
                    val paginator = UserSubredditsPaginator(mainActivity.reddit.client, "subscriber")
                    paginator.limit = 200

                    subreddits = paginator.next()
                } catch (e: Exception) {
                    // The message is kept so it can be logged on the UI thread; the list is still
                    // populated, empty.
                    error = e.message
                }

                uiThread {
                    if (error !== null) this@SubredditsFragment.debug(error!!.toString())
                    populate(subreddits)
                }
            }
        }
    }

    fun setSubreddit(subreddit: String) {
        // The choice is saved under the key "subredditt"; commit writes synchronously and its
        // result is ignored.
        App.editSettings.putString("subredditt", subreddit).commit()
        mainActivity.subreddit = subreddit
        (mainActivity.findViewById(R.id.main_pager) as ViewPager).currentItem = 0
        // The !! throws if submissionsFragment has not been set on mainActivity yet.
        mainActivity.submissionsFragment!!.loadSubmissions()
    }

    fun toggleSubredditSubscribe(subreddit: Subreddit, isChecked: Boolean) {
        mainActivity.reddit.withUserContext {
            async {
                var am = AccountManager(mainActivity.reddit.client)

                // After subscribing or unsubscribing, the subreddit is fetched again by display
                // name so the list can show its updated state.
                if (isChecked) am.subscribe(subreddit) else am.unsubscribe(subreddit)
                var sub = mainActivity.reddit.client.getSubreddit(subreddit.displayName)

                uiThread {
                    var pos = 0
                    // Linear scan by id: the first match is replaced and redrawn at its index; if
                    // no item matches, the list is left as it is.
                    for (s in subredditsAdapter.items) {
                        if(s.id == sub.id) {
                            this@SubredditsFragment.subredditsAdapter.items.set(pos, sub)
                            this@SubredditsFragment.subredditsAdapter.notifyItemChanged(pos)
                            break
                        }
                        pos++
                    }
                }
            }
        }
    }

    /**
     * Only calls super; this fragment does no extra cleanup here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
