/*
 * Opens ProfileActivity for a username after signing in. The tests check the karma header, the
 * trophies, the overview list, and the friend toggle in the options menu. open lets delayed
 * main-thread work run after setup. Each test then waits for the list or the menu icon to reach
 * the state it checks. The friend toggle is checked both on screen and through the client's copy
 * of the user.
 */
package com.melvavo.reddit.Profile

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melvavo.reddit.App
import com.melvavo.reddit.AppTest
import com.melvavo.reddit.R
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest : AppTest() {
    fun open(username: String): ProfileActivity {
        signIn()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, Intent().putExtra("username", username)).setup().get()
        // Advancing the main looper clock by 100 ms runs delayed tasks posted during setup before
        // any view is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return profile
    }

    @Test fun showsKarmaTrophiesAndOverview() {
        val profile = open("kotlin_dev")
        val list = profile.findViewById<RecyclerView>(R.id.profile_recyclerView)
        // The overview holds three rows: a comment, a post and another comment.
        waitFor("overview") { list.childCount == 3 }
        // text searches the whole window by default, or a single row when one is passed.
        fun text(id: Int, view: android.view.View = profile.window.decorView) = view.findViewById<TextView>(id).text.toString()
        assertTrue(text(R.id.profile_links_karma).endsWith(" 1520 links karma"))
        assertTrue(text(R.id.profile_comments_karma).endsWith(" 8734 comments karma"))
        val trophies = profile.findViewById<LinearLayout>(R.id.profile_trophies)
        // Each trophy entry is a ViewGroup whose second child is the TextView with the trophy's
        // name.
        assertEquals(listOf("Three-Year Club", "Verified Email"), (0 until trophies.childCount).map { ((trophies.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() })
        val rows = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // A comment row's header carries the title of the post it was made on.
        assertEquals("Coroutines or threads for a small app?", text(R.id.comment_header, rows[0]))
        assertEquals("Thanks! What about cancellation?", text(R.id.comment_body, rows[0]))
        assertTrue(text(R.id.submission_cardview_header_title, rows[1]).startsWith("Coroutines or threads for a small app? ✪"))
        assertEquals("DiffUtil saves a *lot* of work.", text(R.id.comment_body, rows[2]))
        // On the signed-in user's own profile, kotlin_dev, the friend item has no icon.
        assertNull(profile.menu.findItem(R.id.profile_tb_friend).icon)
    }

    @Test fun friendsAndUnfriends() {
        val profile = open("droid_fan")
        // The cast is nullable, so an item without an icon yields null rather than failing.
        fun icon() = (profile.menu.findItem(R.id.profile_tb_friend).icon as IconicsDrawable?)?.icon
        // A friend shows the minus icon. Tapping it unfriends, the icon turns to plus and the
        // server reports isFriend false; a second tap restores both.
        waitFor("unfriend icon") { icon() == CommunityMaterial.Icon.cmd_account_minus }
        shadowOf(profile).clickMenuItem(R.id.profile_tb_friend)
        waitFor("friend icon") { icon() == CommunityMaterial.Icon.cmd_account_plus }
        assertFalse(App.reddit.client.getUser("droid_fan").isFriend)
        shadowOf(profile).clickMenuItem(R.id.profile_tb_friend)
        waitFor("unfriend icon again") { icon() == CommunityMaterial.Icon.cmd_account_minus }
        assertTrue(App.reddit.client.getUser("droid_fan").isFriend)
    }
}
