package com.melvavo.reddit.Submissions

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubmissionsActivityTest : AppTest() {
    lateinit var screen: SubmissionsActivity
    val posts get() = screen.submissionsAdapter.items
    val switch get() = screen.findViewById<SwitchCompat>(R.id.submissions_subunsub)

    fun start(subreddit: String, count: Int) {
        screen = Robolectric.buildActivity(SubmissionsActivity::class.java, Intent().putExtra("subreddit", subreddit)).setup().get()
        waitFor("first page") { posts.size == count }
    }

    @Test fun listsPagesAndRefreshesASubreddit() {
        start("news", 25)
        assertEquals("news", screen.supportActionBar!!.title)
        assertEquals(View.GONE, switch.visibility)
        assertEquals(setOf("news"), posts.map { it.subredditName }.toSet())
        screen.findViewById<RecyclerView>(R.id.submissions_recyclerView).scrollToPosition(24)
        waitFor("next page") { posts.size == 30 }
        assertEquals(30, posts.map { it.id }.toSet().size)
        screen.findViewById<RecyclerView>(R.id.submissions_recyclerView).scrollToPosition(0)
        screen.findViewById<SwipeRefreshLayout>(R.id.submissions_swiperefresh).pull()
        waitFor("first page again") { posts.size == 25 }
    }

    @Test fun subscribeSwitchFollowsTheServer() {
        signIn()
        start("kotlin", 2)
        waitFor("subscribed") { switch.isChecked }
        assertEquals(View.VISIBLE, switch.visibility)
        fun subscribed() = App.reddit.client.getSubreddit("kotlin").isUserSubscriber
        switch.performClick()
        waitFor("unsubscribed") { !subscribed() }
        switch.performClick()
        waitFor("subscribed again") { subscribed() && switch.isChecked }
    }
}
