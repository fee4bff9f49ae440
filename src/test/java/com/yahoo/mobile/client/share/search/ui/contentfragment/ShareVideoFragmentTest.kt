/*
 * Checks how ShareVideoFragment turns a tap on a video row into an onYahooVideoSelected call; this
 * test is the listener and records each video and position in picked. tap builds the activity,
 * adds the fragment with the preview and card flags in its arguments, shows two videos whose
 * thumbnails the loopback server serves, and clicks the row view from the list adapter. With
 * preview on, nothing is picked until PreviewActivity returns RESULT_OK, and that must survive the
 * activity being recreated. With preview off the pick happens on the tap, and with the card flag a
 * card file comes with the video.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.widget.ListView
import com.yahoo.mobile.client.share.search.SdkTest
import com.yahoo.mobile.client.share.search.data.SearchQuery
import com.yahoo.mobile.client.share.search.data.VideoData
import com.yahoo.mobile.client.share.search.ui.activity.PreviewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareVideoFragmentTest : SdkTest(), IYahooSearchToLinkListener {
    private val picked = mutableListOf<Pair<VideoData?, Int>>()
    override fun onYahooVideoSelected(video: VideoData?, position: Int) { picked += video to position }
    override fun onThumbnailTap(position: Int) {}

    /**
     * One controller per test instance, so recreate rebuilds the same activity that tap set up.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    private lateinit var activity: FragmentActivity

    /** Shows two videos in the fragment and taps the one at [position]. */
    private fun tap(position: Int, preview: Boolean = true, card: Boolean = false) {
        // setup takes the activity through create, start and resume before the fragment is added.
        activity = controller.setup().get()
        val fragment = ShareVideoFragment()
        fragment.arguments = Bundle().apply {
            // The argument keys the fragment reads its preview and card behaviour from.
            putBoolean("should_enable_web_preview", preview)
            putBoolean("should_generate_card", card)
        }
        fragment.setSearchToLinkListener(this)
        // commitNow makes the fragment's view exist before showResults and the list lookup below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.showResults(SearchQuery(SearchQuery.Builder("cats")), arrayListOf(VideoData("One", "https://videos.test/v/1", "$url/img/1.png"),
                VideoData("Two", "https://videos.test/v/2", "$url/img/2.png")))
        // Expects the ListView to be the first child of the fragment's root view.
        val list = (fragment.view as ViewGroup).getChildAt(0) as ListView
        // A row fresh from getView with no recycled view; clicking it reaches the fragment's
        // handler without laying out the list.
        list.adapter.getView(position, null, list).performClick()
    }

    @Test fun aTapOpensThePreviewAndItsOkPicksTheVideo() {
        tap(1)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PreviewActivity::class.java.name, started.intent.component!!.className)
        // The request code is masked to its low 16 bits, since the support library puts the
        // fragment's index above them. What remains is the tapped position, 1, and the intent data
        // is that video's URL.
        assertEquals("https://videos.test/v/2" to 1, started.intent.dataString to (started.requestCode and 0xffff))
        // Starting the preview alone must not pick the video.
        assertTrue(picked.isEmpty())
        // The OK result is delivered through the activity and routed to the fragment, which then
        // reports the video tapped earlier.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Two" to 1), picked.map { it.first!!.title to it.second })
    }

    @Test fun thePreviewResultStillPicksTheVideoAfterTheScreenIsRecreated() {
        tap(1)
        val started = shadowOf(activity).nextStartedActivityForResult
        // recreate destroys the activity and rebuilds it. The fragment manager restores the
        // fragment, but not the listener, so it is set again.
        activity = controller.recreate().get()
        (activity.supportFragmentManager.fragments.single() as ShareVideoFragment).setSearchToLinkListener(this)
        // The pick still names "Two" at position 1, so the fragment must keep the pending video
        // across recreation.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Two" to 1), picked.map { it.first!!.title to it.second })
    }

    @Test fun withoutPreviewTheVideoIsPickedAtOnce() {
        tap(0, preview = false)
        // Without preview no activity is started at all.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("One" to 0), picked.map { it.first!!.title to it.second })
    }

    @Test fun withCardTheVideoComesWithItsCard() {
        tap(1, preview = false, card = true)
        // The card is produced off the main thread, so the pick arrives later and must be awaited.
        waitFor("the card") { picked.isNotEmpty() }
        val (video, position) = picked.single()
        assertEquals("Two" to 1, video!!.title to position)
        // The card URI must point to a non-empty file.
        assertTrue(File(video.cardUri.path!!).length() > 0)
    }
}
