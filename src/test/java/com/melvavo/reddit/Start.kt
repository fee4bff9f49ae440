package com.melvavo.reddit

import com.melvavo.reddit.Main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The start (README): Robolectric, the host here, starts the app from its manifest (App, then MainActivity)
 * against the reddit server stand-in (seed from -Dreddit.seed), and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start : AppTest() {
    @Test fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("sign-in and the first page of posts") {
            ShadowToast.getTextOfLatestToast() != null && main.submissionsFragment?.submissionsAdapter?.items?.isNotEmpty() == true
        }
        println("Toast: " + ShadowToast.getTextOfLatestToast())
        println("Posts:")
        main.submissionsFragment!!.submissionsAdapter.items.forEach { println("  " + it.title) }
        println("Subreddits:")
        main.subredditsFragment?.subredditsAdapter?.items?.forEach { println("  " + it.displayName) }
        println("Accounts:")
        main.accountsFragment?.accountsAdapter?.dataset?.forEach { println("  " + it.username) }
    }
}
