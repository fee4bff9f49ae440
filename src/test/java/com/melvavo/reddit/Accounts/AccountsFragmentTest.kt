/*
 * Checks the accounts page inside MainActivity: adding an account through the sign-in WebView,
 * switching, signing out, recolouring, deleting and opening preferences. Each test builds the main
 * screen and waits for the start toast and the posts, plus the subreddits when an account is
 * current. It then works rows of the accounts list and checks the stored accounts, App.username
 * and the client's user. Sign-in runs by handing the redirect URL from the test server to the
 * WebView client.
 */
package com.melvavo.reddit.Accounts

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.support.design.R.id.snackbar_text
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.R
import com.melvavo.reddit.api.DB
import com.mikepenz.iconics.IconicsDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsFragmentTest : AppTest() {
    lateinit var main: MainActivity
    val page get() = main.accountsFragment!!
    /**
     * Usernames in adapter order, read again on each access so that waits see new data.
     */
    val names get() = page.accountsAdapter.dataset.map { it.username }
    /** No posts load under way, so no sign-in from it can land after the next tap's. */
    val postsLoaded get() = main.submissionsFragment!!.submissionsAdapter.items.isNotEmpty() &&
        !main.findViewById<SwipeRefreshLayout>(R.id.submissions_swiperefresh).isRefreshing

    /**
     * Can be called again to build a fresh MainActivity, so a test can check that state survives a
     * new screen.
     */
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("start") {
            // A guest has an empty App.username and no subreddit list to wait for, so the
            // subreddits are awaited only when an account is current.
            ShadowToast.getTextOfLatestToast() != null && main.accountsFragment != null && postsLoaded &&
                (App.username == "" || main.subredditsFragment!!.subredditsAdapter.items.isNotEmpty())
        }
    }

    /**
     * Waits until the list has laid out child i, then returns the view with this id inside it. i
     * counts attached children, not adapter positions.
     */
    fun <T : View> row(id: Int, i: Int = 0): T {
        val list = page.view!!.findViewById<RecyclerView>(R.id.accounts_list)
        waitFor("row $i") { list.getChildAt(i) != null }
        return list.getChildAt(i).findViewById(id)
    }

    fun snackbar() = page.view!!.findViewById<TextView>(snackbar_text)?.text?.toString()

    val web get() = page.view!!.findViewById<WebView>(R.id.accounts_oauth2_browser)

    fun add() = page.view!!.findViewById<View>(R.id.accounts_add_account_btn).performClick()

    /**
     * Robolectric's WebView loads nothing, so the redirect URL goes straight to the client's
     * onPageStarted, as it would when the browser follows the redirect.
     */
    fun redirect(url: String) = shadowOf(web).webViewClient.onPageStarted(web, url, null)

    @Test fun addsAnAccountThroughTheSignInPage() {
        start()
        add()
        assertEquals(View.VISIBLE, web.visibility)
        // Add is expected to show the WebView on the server's authorize page.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(server.url + "/api/v1/authorize"))
        redirect(signInRedirect("&user=droid_fan"))
        waitFor("account added") { names == listOf("droid_fan") }
        assertEquals("Added Account droid_fan", snackbar())
        assertEquals(View.INVISIBLE, web.visibility)
        // A second start shows the account was stored. Signing in as the same user again must
        // update it, not add a second entry.
        start()
        assertEquals(listOf("droid_fan"), names)
        add()
        redirect(signInRedirect("&user=droid_fan"))
        waitFor("account updated") { snackbar() == "Updated Account droid_fan" }
        assertEquals(listOf("droid_fan"), names)
    }

    @Test fun refusedSignInShowsTheError() {
        start()
        add()
        // deny=1 makes the sign-in page answer with a refusal, which is expected to give an error
        // snackbar and hide the WebView.
        redirect(signInRedirect("&deny=1"))
        waitFor("error") { snackbar() == "Error: make sure to allow access to your account" }
        assertEquals(View.INVISIBLE, web.visibility)
        add()
        // A code the server does not accept is expected to end in an "Error : " toast and to add
        // no account.
        redirect("http://localhost/melvavo/oauth?code=bad")
        waitFor("bad code") { ShadowToast.getTextOfLatestToast().startsWith("Error : ") }
        assertEquals(emptyList<String>(), names)
    }

    @Test fun switchesAndSignsOut() {
        signIn("droid_fan")
        // signIn writes currentAccount each time, so kotlin_dev, stored last, is the current
        // account.
        signIn()
        start()
        assertEquals(listOf("droid_fan", "kotlin_dev"), names)
        // Tapping row 0's username switches to droid_fan. The wait also needs that user's posts
        // and subreddits loaded, so no load is left running.
        row<View>(R.id.accounts_username, 0).performClick()
        waitFor("switched") {
            App.reddit.client.authenticatedUser == "droid_fan" && postsLoaded && main.subredditsFragment!!.subredditsAdapter.items.map { it.displayName }.sorted() == listOf("android", "pics")
        }
        assertEquals("droid_fan", App.username)
        assertEquals("hello droid_fan", ShadowToast.getTextOfLatestToast())
        // Signing out row 1, kotlin_dev, is expected to leave the current account unchanged.
        // Signing out row 0, the current droid_fan, turns the app into a guest.
        row<View>(R.id.accounts_signout, 1).performClick()
        assertEquals("droid_fan", App.username)
        row<View>(R.id.accounts_signout, 0).performClick()
        waitFor("signed out") { !App.reddit.hasUserContext() }
        assertEquals("", App.username)
        assertEquals("hello Guest", ShadowToast.getTextOfLatestToast())
        // k1 is expected among the guest posts. The final idle runs whatever that load still
        // queued on the main looper.
        waitFor("guest posts") { postsLoaded && main.submissionsFragment!!.submissionsAdapter.items.any { it.id == "k1" } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun signsInAsTheAccountAskedForWhateverSessionIsOpen() {
        signIn("droid_fan")
        var answered = false
        // authenticate("") opens an app-only session. withUserContext is expected to sign in as
        // the stored current account anyway, droid_fan.
        App.reddit.authenticate("") { answered = true }
        waitFor("app-only session") { answered }
        var user: String? = null
        App.reddit.withUserContext { user = App.reddit.client.authenticatedUser }
        waitFor("user context") { user != null }
        assertEquals("droid_fan", user)
        signIn()
        // After kotlin_dev becomes current, authenticating as App.username is expected to switch
        // the client over to it.
        App.reddit.authenticate(App.username) {}
        waitFor("switched") { App.reddit.client.authenticatedUser == "kotlin_dev" }
    }

    @Test fun recoloursTheAccountAndTheToolbarIcon() {
        signIn()
        // The account's colour is set to white first, so the palette tap can be seen to pick a
        // different colour.
        DB().realm.executeTransaction { it.where(Account::class.java).findAll()[0].color = R.color.white }
        start()
        row<View>(R.id.accounts_palette).performClick()
        val color = ContextCompat.getColor(main, DB().getAccountByUsername("kotlin_dev").color)
        assertTrue(color != Color.WHITE)
        // The toolbar accounts icon is expected to take the colour now stored for the account.
        assertEquals(color, (main.findViewById<ImageButton>(R.id.main_toolbar_accounts_btn).drawable as IconicsDrawable).color)
    }

    @Test fun deletesTheCurrentAccountAfterTheDialog() {
        signIn()
        start()
        // A long press on the username is expected to open a dialog. Its positive button deletes
        // the account and, since it was current, signs out.
        assertTrue(row<View>(R.id.accounts_username).performLongClick())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { names.isEmpty() }
        assertNull(DB().getAccountByUsername("kotlin_dev"))
        assertEquals("", App.username)
        waitFor("signed out") { !App.reddit.hasUserContext() }
    }

    @Test fun opensPreferencesOfTheCurrentAccountOnly() {
        signIn("droid_fan")
        signIn()
        start()
        // Row 0 is droid_fan, which is not current, so its preferences button starts nothing. Row
        // 1 is the current kotlin_dev and opens AccountPreferenceActivity.
        row<View>(R.id.accounts_pref, 0).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        row<View>(R.id.accounts_pref, 1).performClick()
        assertEquals(AccountPreferenceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
