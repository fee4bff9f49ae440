package com.melvavo.reddit

import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.melvavo.reddit.Accounts.Account
import com.melvavo.reddit.api.DB
import com.melvavo.reddit.api.Reddit
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import redditstub.RedditServer

/** Shared by the app's tests: a fresh reddit server stand-in per test, and waits on the app's background work. */
abstract class AppTest {
    lateinit var server: RedditServer

    @Before fun startServer() {
        server = RedditServer.startDefault()
        App.reddit = Reddit()
    }

    @After fun stopServer() = server.stop()

    /** Lets the main looper and the background tasks run until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The positions that [adapter] announces as inserted from now on. */
    fun insertsOf(adapter: RecyclerView.Adapter<*>) = mutableListOf<Int>().also { at ->
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { at += positionStart until positionStart + itemCount }
        })
    }

    /** The redirect that the sign-in page answers with ("deny" refuses). */
    fun signInRedirect(extra: String = ""): String {
        val c = URL(App.reddit.getAuthorizationUrl() + extra).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        return c.getHeaderField("Location")
    }

    /** Stores [user] as the current account, as the accounts page does after sign-in. */
    fun signIn(user: String = "kotlin_dev") {
        val oauth = App.reddit.helper.onUserChallenge(signInRedirect("&user=$user"), App.reddit.credentials)
        val db = DB()
        db.realm.executeTransaction {
            val account = it.createObject(Account::class.java)
            account.username = user
            account.token = oauth.refreshToken
            account.color = R.color.carrot
        }
        db.close()
        App.editSettings.putString("currentAccount", user).commit()
    }

    /** [signIn], then the app's client authenticated as that user, as the main screen leaves it. */
    fun signInClient(user: String = "kotlin_dev") {
        signIn(user)
        var ready = false
        App.reddit.withUserContext { ready = true }
        waitFor("user context") { ready }
    }
}
