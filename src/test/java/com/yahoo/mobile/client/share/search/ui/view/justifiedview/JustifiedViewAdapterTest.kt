/*
 * Checks JustifiedViewAdapter, which groups photos into rows that fill the screen width, and
 * JustifiedViewLinkAdapter. This test is both the adapter handler, counting
 * onRefreshContentFinished calls, and the link listener, recording thumbnail taps in taps. Photos
 * are all 100x100 and served by the loopback server, so requests show which thumbnails were
 * loaded. The ad test lays out a real ListView of fixed height, gives an ImageAdContentManager ad
 * data, and checks the inserted ad row, its beacons and its landing page.
 */
package com.yahoo.mobile.client.share.search.ui.view.justifiedview

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.AbsListView.OnScrollListener
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.yahoo.mobile.client.android.yahoosearchlibrary.R
import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.data.ImageAdData
import com.yahoo.mobile.client.share.search.data.PhotoData
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.data.VideoData
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler
import com.yahoo.mobile.client.share.search.data.contentmanager.ImageAdContentManager
import com.yahoo.mobile.client.share.search.ui.contentfragment.IYahooSearchToLinkListener
import com.yahoo.mobile.client.share.search.ui.view.AsyncImageView
import com.yahoo.mobile.client.share.search.ui.view.ClickableViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JustifiedViewAdapterTest : SdkTest(), IListViewAdapterHandler<JustifiedViewAdapter>, IYahooSearchToLinkListener {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The row widths below are checked against this screen width.
     */
    private val width = context.resources.displayMetrics.widthPixels
    private val query = SearchQuery(SearchQuery.Builder("cats"))
    /**
     * Used as the parent for getView; it is only measured and laid out in the ad test.
     */
    private val list = ListView(context)
    private var finished = 0
    private val taps = mutableListOf<Any>()
    override fun onShowRowView(adapter: JustifiedViewAdapter, position: Int, view: View?, query: SearchQuery) {}
    override fun onRefreshContentFinished(adapter: JustifiedViewAdapter, query: SearchQuery) { finished++ }
    override fun onYahooVideoSelected(video: VideoData, position: Int) {}
    override fun onThumbnailTap(position: Int) { taps += position }

    /**
     * Square photos numbered from from, e.g. photos(2, 10) gives photos 10 and 11.
     */
    private fun photos(count: Int, from: Int = 0) = ArrayList((from until from + count).map { PhotoData("$url/img/$it.png", 100, 100) })
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    @Test fun laysOutPhotosInJustifiedRowsAndTellsWhenTheyAreLoaded() {
        val adapter = JustifiedViewAdapter(context, query, this, photos(10))
        // The listener records the clicked view's tag, which holds the photo's index.
        adapter.setItemClickListener { taps += it.tag }
        // Ten equal squares make rows of three: 0–2, 3–5, 6–8, and 9 alone, which is 4 rows.
        assertEquals(4, adapter.count)
        val row = adapter.getView(1, null, list) as LinearLayout
        assertEquals(listOf(3, 4, 5), row.children().map { it.tag })
        val sizes = row.children().map { it.layoutParams as LinearLayout.LayoutParams }
        // Widths plus right margins add up to the screen width, within 3 px for rounding.
        assertEquals(width.toDouble(), sizes.sumOf { it.width + it.rightMargin }.toDouble(), 3.0)
        // The last cell's height is the row height less the row's bottom padding.
        assertEquals(row.layoutParams.height - row.paddingBottom, sizes[2].height)
        row.getChildAt(1).performClick()
        assertEquals(listOf<Any>(4), taps)
        // Only the row that was built loads its thumbnails, and the handler is told once, after
        // all three are in.
        waitFor("the photos") { finished == 1 }
        assertEquals(listOf("/img/3.png", "/img/4.png", "/img/5.png"), paths().sorted())
    }

    @Test fun findsThePhotosRowAndAppendsNewRowsAfterTheOldOnes() {
        val adapter = JustifiedViewAdapter(context, query, this, photos(10))
        // Photos 0, 3, 5 and 9 fall in rows 0, 1, 1 and 3. Position 10 is past the last photo and
        // gives 0.
        assertEquals(listOf(0, 1, 1, 3, 0), listOf(0, 3, 5, 9, 10).map { adapter.findRowForPosition(it) })
        // Appended photos start new rows instead of filling the last one. Row 3 keeps only photo
        // 9, and photos 10 and 11 form row 4, making 5 rows.
        adapter.appendPhotos(query, photos(2, 10))
        assertEquals(listOf(5, 4, 11), listOf(adapter.count, adapter.findRowForPosition(11), adapter.photos[11].imgPos))
        assertEquals(1, (adapter.getItem(3) as JustifiedViewRowInfo).arrayJustifiedViewInfo.size)
    }

    @Test fun showsTheAdAtRow2WithOneImpressionAndOpensItsLandingPage() {
        // Thirty photos make 10 rows before an ad is added.
        val adapter = JustifiedViewAdapter(context, query, this, photos(30))
        val ads = ImageAdContentManager(null, context)
        adapter.setAdProvider(ads)
        // Without ad data, row 2 is an ordinary photo row.
        assertTrue(adapter.getView(2, null, list) is LinearLayout)
        // The csc URL's $(AD_POSN) placeholder is replaced with the position text asserted below.
        ads.imageAdData = ImageAdData("Big sale", "sponsored", "https://shop.test/sale", "$url/img/ad.png", 536, 300,
                "$url/csc?at=$(AD_POSN)", arrayListOf("$url/click"), arrayListOf("$url/seen"))
        list.adapter = adapter
        // A fixed height of 470 bounds how many rows the list lays out.
        list.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY))
        list.layout(0, 0, width, 470)
        val ad = list.getChildAt(2)
        assertEquals("Big sale" to "SPONSORED", ad.findViewById<TextView>(R.id.headline).text.toString() to
                ad.findViewById<TextView>(R.id.sponsoredByLabel).text.toString())
        // The ad keeps its 536:300 aspect ratio over the width less 4. For example, width 480
        // gives 300 × 476 / 536 = 266.4, truncated to 266.
        assertEquals((300 * (width - 4) / 536.0).toInt(), ad.layoutParams.height)
        // The ad adds one row to the 10 photo rows.
        assertEquals(11, adapter.count)
        // Photo row 2 (photos 6–8) now follows the ad.
        assertEquals(listOf(6, 7, 8), (list.getChildAt(3) as ViewGroup).children().map { it.tag })
        // Scrolling away and back rebuilds the ad row; the single "/seen" request asserted below
        // shows the impression is sent once.
        list.scrollListBy(2000)
        list.scrollListBy(-2000)
        list.getChildAt(2).performClick()
        // Clicking the ad starts an activity for its landing page URL.
        assertEquals("https://shop.test/sale", shadowOf(context).nextStartedActivity.dataString)
        // The csc, impression, click and image requests all run in the background.
        waitFor("the beacons") { paths().containsAll(listOf("/csc", "/seen", "/click", "/img/ad.png")) }
        assertEquals(listOf("at=pp=m,pi=3"), requests.filter { it.path == "/csc" }.map { it.query })
        assertEquals(1, paths().count { it == "/seen" })
        // Removing the ad data and notifying puts photo row 2 back at list position 2.
        ads.imageAdData = null
        adapter.notifyDataSetChanged()
        list.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY))
        list.layout(0, 0, width, 470)
        assertEquals(listOf(6, 7, 8), (list.getChildAt(2) as ViewGroup).children().map { it.tag })
    }

    @Test fun delaysImageLoadsWhileFlinging() {
        val adapter = JustifiedViewAdapter(context, query, this, photos(3))
        adapter.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_FLING)
        // Flinging sets a 200 image-load delay; going idle sets it back to 0.
        assertEquals(200, adapter.imageLoadDelay)
        adapter.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE)
        assertEquals(0, adapter.imageLoadDelay)
    }

    @Test fun linkAdapterWrapsThumbnailsThatTellTheirTapsAndReusesThem() {
        // The final false makes each thumbnail sit inside a ClickableViewWrapper.
        val adapter = JustifiedViewLinkAdapter(context, query, this, photos(6), false)
        adapter.setLinkListener(this)
        val row = adapter.getView(1, null, list) as ViewGroup
        val thumbnails = row.children().map { (it as ClickableViewWrapper).getChildAt(0) }
        row.getChildAt(1).performClick()
        // Passing the row back as the recycled view returns that same row, with the same thumbnail
        // views, now showing row 0.
        assertSame(row, adapter.getView(0, row, list))
        assertEquals(thumbnails, row.children().map { (it as ViewGroup).getChildAt(0) })
        row.getChildAt(1).performClick()
        // Taps report the photo index: 4 while the row showed row 1, then 1 after it was reused
        // for row 0.
        assertEquals(listOf<Any>(4, 1), taps)
        // With true, thumbnails are bare AsyncImageViews with no wrapper.
        val bare = JustifiedViewLinkAdapter(context, query, this, photos(3), true).getView(0, null, list) as ViewGroup
        assertTrue(bare.getChildAt(0) is AsyncImageView)
    }
}
