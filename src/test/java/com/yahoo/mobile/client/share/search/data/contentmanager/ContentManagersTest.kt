/*
 * Runs the content managers end to end against the loopback server. Each manager gets this test as
 * its IContentHandler, which appends received data and errors to two lists. load starts a query,
 * waits until either list grows, and returns the last request. Assertions read the request path
 * and its query parameters, split into a set so order does not matter. Gates in BeaconSettings,
 * SearchFeatureSettings and ServerSettings are flipped inside tests; SdkTest.reset restores them
 * afterwards.
 */
package com.yahoo.mobile.client.share.search.data.contentmanager

import android.location.Location
import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.SearchError
import com.yahoo.mobile.client.share.search.commands.AlternateImageSearchCommand
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.data.SearchResponseData
import com.yahoo.mobile.client.share.search.data.filters.ImageFilter
import com.yahoo.mobile.client.share.search.settings.BeaconSettings
import com.yahoo.mobile.client.share.search.settings.SearchFeatureSettings
import com.yahoo.mobile.client.share.search.settings.ServerSettings
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentManagersTest : SdkTest(), IContentHandler {
    private val context = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<SearchResponseData?>()
    private val errors = mutableListOf<SearchError>()
    override fun onContentReceived(manager: ContentManager, data: SearchResponseData?, query: SearchQuery) { received += data }
    override fun onContentError(manager: ContentManager, error: SearchError, query: SearchQuery) { errors += error }

    /**
     * Builds a SearchQuery from text plus a builder block, e.g. query { setOffset(60) }.
     */
    private fun query(q: String = "cats", build: SearchQuery.Builder.() -> Unit = {}) = SearchQuery(SearchQuery.Builder(q).apply(build))
    /**
     * Parameters stay raw "name=value" strings, not URL-decoded, so expected values must match the
     * encoded form.
     */
    private fun Request.params() = query.split("&").toSet()

    /** Runs [start] and waits for the handler's answer; the last request. */
    private fun load(start: () -> Unit): Request {
        // Counts both lists, so either a result or an error ends the wait.
        val answers = received.size + errors.size
        start()
        waitFor("the handler") { received.size + errors.size > answers }
        return requests.last()
    }

    @Test fun imageFilterCountsByPageAddsTheFiltersAndSwitchesCommand() {
        // Of the three filter values, the test expects only imgsz=large and imgty=photo in the
        // request, and no imgc parameter at all.
        val images = ImageFilterContentManager(this, context, ImageFilter("large", "any", "photo"))
        var request = load { images.loadQuery(query()) }
        assertEquals("/images", request.path)
        // The first page asks for 60 results.
        assertTrue(request.params().containsAll(listOf("q=cats", "count=60", "imgsz=large", "imgty=photo")))
        assertTrue(request.params().none { it.startsWith("imgc") })
        assertEquals(2, received.single()!!.items.size)
        // With offset 60 the next request asks for 150.
        assertTrue(load { images.loadQuery(query { setOffset(60) }) }.params().contains("count=150"))
        // With alternate image search on, the same manager switches both its command type and its
        // path.
        SearchFeatureSettings.setAlternateImageSearchEnabled(true)
        request = load { images.loadQuery(query()) }
        assertEquals("/images/alternate", request.path)
        assertTrue(images.command is AlternateImageSearchCommand)
    }

    @Test fun locationNeedsALocationAndAsksFor20Places() {
        val places = LocationContentManager(this, context)
        // Without a location the error is reported before loadQuery returns, with no request sent;
        // hence no wait here.
        places.loadQuery(query())
        assertEquals(4 to 6, errors.single().let { it.commandType to it.errorCode })
        val here = Location("test").apply { latitude = 1.5; longitude = 2.5 }
        val request = load { places.loadQuery(query { setLocation(here) }) }
        assertEquals("/local", request.path)
        // Coordinates go out as the Double's text, and 20 places are requested.
        assertTrue(request.params().containsAll(listOf("count=20", "lat=1.5", "lon=2.5")))
        // Only the located query produced data; the earlier error went to errors alone.
        assertEquals(1, received.size)
    }

    @Test fun moreLinksAndResultCountLoadWithTheirOwnSettings() {
        // The constructor flags (images true, videos false) decide the parameters, even though the
        // query asks for the videos link.
        val links = load { MoreLinksContentManager(this, context, true, false).loadQuery(query { showMoreVideosLink(true) }) }
        assertEquals("/morelinks", links.path)
        assertTrue(links.params().containsAll(listOf("images=true", "videos=false")))
        // The query's count of 5 is ignored; the manager sends its own count of 30.
        val count = load { ResultCountContentManager(this, context).loadQuery(query { setCount(5) }) }
        assertEquals("/count", count.path)
        assertTrue(count.params().contains("count=30"))
    }

    @Test fun suggestionsAreGatedAndAnEmptyQueryIsAnsweredAtOnce() {
        val suggestions = SuggestionContentManager(this, context)
        // With empty-query suggestions off (the reset default), an empty query is answered at once
        // with null data and no request.
        suggestions.loadQuery(query(""))
        assertEquals(listOf(null), received)
        // With suggestions off, loadQuery sends no request; the final paths() check shows only two
        // /suggest calls.
        BeaconSettings.setSuggestionEnabled(false)
        suggestions.loadQuery(query())
        BeaconSettings.setSuggestionEnabled(true)
        // The exact parameter set: nothing beyond q, count=10 and offset=0.
        assertEquals(setOf("q=cats", "count=10", "offset=0"), load { suggestions.loadQuery(query()) }.params())
        // Once enabled, an empty query goes to the server like any other.
        BeaconSettings.setEmptyQuerySuggestionEnabled(true)
        load { suggestions.loadQuery(query("")) }
        assertEquals(listOf("/suggest", "/suggest"), paths())
        assertEquals(2, received.filterNotNull().size)
    }

    @Test fun trendingLoadsOnlyThroughItsGate() {
        val trending = TrendingContentManager(this, context)
        BeaconSettings.setTrendingEnabled(false)
        // loadIfEnabled honours the trending gate and sends nothing. loadIfTrendingUrlAvailable
        // ignores that gate and still loads.
        trending.loadIfEnabled(query())
        load { trending.loadIfTrendingUrlAvailable(query()) }
        // Without a URL template, loadIfTrendingUrlAvailable sends nothing, even though trending
        // is later re-enabled.
        ServerSettings.getInstance().trendingSearchUrlTemplate = null
        trending.loadIfTrendingUrlAvailable(query())
        ServerSettings.getInstance().trendingSearchUrlTemplate = "{server}/trending"
        BeaconSettings.setTrendingEnabled(true)
        load { trending.loadIfEnabled(query()) }
        // Exactly one request came from each method; both gated calls sent none.
        assertEquals(listOf("/trending", "/trending"), paths())
    }

    @Test fun aFailedAdLoadReachesTheHandlerAndSwitchesTheAdToItsDefaults() {
        val ads = ImageAdContentManager(this, context)
        BeaconSettings.setAdSpace("key1", "space1")
        // The ad request goes over HTTPS. Routing it through a proxy on a port that was bound and
        // then closed makes the connection fail locally.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            ads.loadQuery(query())
            waitFor("the error") { errors.isNotEmpty() }
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
        // The handler receives an error whose command type is 21.
        assertEquals(21, errors.single().commandType)
        // After the failure, a new command from the same manager uses the default ad space,
        // although "space1" is still configured.
        assertEquals("Image SRP", ads.getNewCommandInstance(query()).urlBuilder.buildUrl(context, null).getQueryParameter("adSpaceName"))
    }
}
