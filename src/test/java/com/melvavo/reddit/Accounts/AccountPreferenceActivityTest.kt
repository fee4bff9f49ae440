/*
 * Checks the account preferences screen under Robolectric. It signs a user in, authenticates the
 * client as that user, builds the screen and waits until the Done preference has a click listener.
 * It then clicks list rows and checks that the over-18 box gates the NSFW box and that Done stores
 * the choice with reddit.
 */
package com.melvavo.reddit.Accounts

import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment
import android.widget.ListView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import net.dean.jraw.managers.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountPreferenceActivityTest : AppTest() {
    fun open(user: String): PreferenceFragment {
        signIn(user)
        App.reddit.authenticate(user) {}
        // The client must hold this user's context before the screen is built, so the boxes start
        // from that account's settings.
        waitFor("sign-in") { App.reddit.hasUserContext() }
        val activity = Robolectric.buildActivity(AccountPreferenceActivity::class.java).setup().recreate().get()
        val fragment = activity.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        // A Done listener is taken as the sign that the fragment has finished its setup, so the
        // checkbox states read next are final.
        waitFor("preferences") { fragment.findPreference("pref_done").onPreferenceClickListener != null }
        return fragment
    }

    fun PreferenceFragment.box(key: String) = findPreference(key) as CheckBoxPreference

    /**
     * Clicks row i through the list's own adapter view and item id, the way a real tap on that row
     * would reach the list.
     */
    fun PreferenceFragment.tap(i: Int) = view!!.findViewById<ListView>(android.R.id.list).run {
        performItemClick(adapter.getView(i, null, this), i, adapter.getItemId(i))
    }

    @Test fun over18GatesTheNsfwBoxAndDoneSendsIt() {
        val prefs = open("kotlin_dev")
        assertTrue(prefs.box("pref_over18").isChecked)
        assertTrue(prefs.box("pref_nsfw").isChecked && prefs.box("pref_nsfw").isEnabled)
        // Row 0 is expected to be the over-18 box: clearing it unchecks and disables NSFW, and
        // checking it again enables NSFW.
        prefs.tap(0)
        assertFalse(prefs.box("pref_nsfw").isChecked || prefs.box("pref_nsfw").isEnabled)
        prefs.tap(0)
        assertTrue(prefs.box("pref_nsfw").isEnabled)
        // Row 2 is expected to be Done. It closes the screen, and reading the preferences back
        // from reddit then shows NSFW thumbnails not hidden.
        prefs.tap(2)
        waitFor("closed") { prefs.activity.isFinishing }
        assertFalse(AccountManager(App.reddit.client).preferences.isHidingNsfwThumbs)
    }
}
