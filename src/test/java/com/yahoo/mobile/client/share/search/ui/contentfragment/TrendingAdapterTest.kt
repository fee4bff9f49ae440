/*
 * Checks TrendingAdapter's rows for a list of one header with an icon URL, two spacer entries and
 * two search terms, one marked Commercial. row asks the adapter for a view, optionally passing a
 * view to recycle; text casts it to ITrendingViewItemHolder to reach its text view. The tests
 * cover the header icon loaded from the loopback server, which rows are enabled, the commercial
 * icon and how recycling clears it, the search screen a tap starts, and a layout the adapter
 * rejects.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.yahoo.mobile.client.android.yahoosearchlibrary.R
import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.data.TrendingData
import com.yahoo.mobile.client.share.search.interfaces.ITrendingViewItemHolder
import com.yahoo.mobile.client.share.search.settings.TrendingViewSettings
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrendingAdapterTest : SdkTest() {
    /**
     * Property initialisers run when the test instance is built, before startServer. That is why
     * the adapter below is lazy: it needs url.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val settings = TrendingViewSettings()
    private val adapter by lazy {
        // An all-null entry; the same instance fills both spacer positions.
        val spacer = TrendingData(null, null, null, null)
        TrendingAdapter(activity, arrayListOf(TrendingData(null, null, "Trending now", "$url/img/icon.png"), spacer, spacer,
                TrendingData("new phone", "Commercial", null, null), TrendingData("election", "news", null, null)), settings)
    }
    private fun row(position: Int, recycled: View? = null) = adapter.getView(position, recycled, ListView(activity))
    private fun text(position: Int, recycled: View? = null) = (row(position, recycled) as ITrendingViewItemHolder).textView

    @Test fun showsTheHeaderSpacersAndTermsWithTheCommercialIcon() {
        val header = text(0)
        assertEquals("Trending now", header.text.toString())
        // The icon loads in the background and ends up as the left compound drawable.
        waitFor("the header icon") { header.compoundDrawables[0] is BitmapDrawable }
        // A second header row also gets a bitmap, while paths() below shows the icon was fetched
        // only once.
        assertTrue(text(0).compoundDrawables[0] is BitmapDrawable)
        assertEquals(listOf("/img/icon.png"), paths())
        // A spacer's row is present but hidden.
        assertEquals(View.GONE, row(1).visibility)
        // Header and spacers are disabled; only the terms can be tapped.
        assertEquals(listOf(false, false, false, true), (0..3).map { adapter.isEnabled(it) })
        val commercial = text(3)
        assertEquals("new phone", commercial.text.toString())
        val size = activity.resources.getDimensionPixelSize(R.dimen.yssdk_trending_commercial_icon_size)
        // The commercial icon is the right drawable, sized to the library's commercial-icon
        // dimension.
        assertEquals(size, commercial.compoundDrawables[2].bounds.width())
        // The commercial row is recycled for the plain term. The recycled row must lose the right
        // icon and get a full-width text view.
        val plain = text(4, commercial.parent as View)
        assertEquals("election", plain.text.toString())
        assertNull(plain.compoundDrawables[2])
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, plain.layoutParams.width)
    }

    @Test fun aTermTapStartsTheSearchScreenForIt() {
        text(4).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, started.intent.component!!.className)
        // The search screen receives the term as "query" and TRENDING_VIEW as "action", started
        // with the settings' request code.
        assertEquals("election", started.intent.getStringExtra("query"))
        assertEquals(SearchQuery.SearchQueryAction.TRENDING_VIEW, started.intent.getSerializableExtra("action"))
        assertEquals(settings.requestCode, started.requestCode)
    }

    @Test fun refusesALayoutWhoseRootHoldsNoText() {
        // A layout whose root holds no text cannot serve as a term row; building row 3 with it
        // throws IllegalArgumentException.
        settings.itemLayout = R.layout.yssdk_gemini_sponsored
        assertThrows(IllegalArgumentException::class.java) { row(3) }
    }
}
