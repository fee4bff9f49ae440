package com.melvavo.reddit.Main

import com.melvavo.reddit.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test fun startsAsGuestAndLoadsThePosts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("posts") { main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true }
        assertEquals("hello Guest", ShadowToast.getTextOfLatestToast())
        assertTrue(main.submissionsFragment!!.submissionsAdapter.items.size >= 25)
    }

    @Test fun startsSignedInWithSubscriptions() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("subreddits") { main.subredditsFragment?.subredditsAdapter?.items?.isNotEmpty() == true }
        assertEquals("hello kotlin_dev", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("kotlin", "android"), main.subredditsFragment!!.subredditsAdapter.items.map { it.displayName }.sorted().reversed())
    }
}
