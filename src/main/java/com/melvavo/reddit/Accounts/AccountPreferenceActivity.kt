/*
 * Shows the signed-in account's reddit preferences in a settings screen. The activity hosts a
 * fragment that fetches the preferences in the background, then fills two checkboxes with them on
 * the UI thread. set() links the boxes: the NSFW-thumbnail box is usable only while over-18 is
 * checked. Tapping "pref_done" sends the thumbnail choice back through the same AccountManager,
 * then shows a toast and closes the activity. The lateinit fields are assigned only inside the
 * async callback, so set() and the listeners are wired up only after that.
 */
package com.melvavo.reddit.Accounts

import android.app.ProgressDialog
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment

import com.melvavo.reddit.App
import com.melvavo.reddit.R

import net.dean.jraw.AccountPreferencesEditor
import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.AccountPreferences

import org.jetbrains.anko.async
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class AccountPreferenceActivity : PreferenceActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replacing android.R.id.content makes the fragment fill the whole activity window.
        fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
    }

    // Not an inner class, so that the system can create it again when the screen is recreated.
    class SettingsFragment : PreferenceFragment() {
        lateinit var pref: AccountPreferences
        lateinit var isOver18: CheckBoxPreference
        lateinit var isHidingNsfwThumbs: CheckBoxPreference
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref)
            // The dialog stays up until the checkboxes hold the fetched values.
            val pd = ProgressDialog(activity)
            pd.show()
            async {
                val am = AccountManager(App.reddit.client)

                // This network fetch runs off the main thread; views are touched only inside
                // uiThread below.
                pref = am.preferences
                uiThread {
                    isOver18 = preferenceManager.findPreference("pref_over18") as CheckBoxPreference
                    isHidingNsfwThumbs = preferenceManager.findPreference("pref_nsfw") as CheckBoxPreference
                    isHidingNsfwThumbs.isChecked = pref.isHidingNsfwThumbs
                    isOver18.isChecked = pref.isOver18

                    // Re-running set() on each click keeps the thumbnail box in step with the new
                    // over-18 state; returning true marks the click as handled.
                    isOver18.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        set()
                        true
                    }
                    set()
                    pd.dismiss()
                    val done = preferenceManager.findPreference("pref_done")
                    done.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        async {
                            var error: String? = null
                            try {
                                // The editor starts from the last fetched preferences, so only the
                                // thumbnail setting is changed.
                                val ape = AccountPreferencesEditor(pref)

                                ape.hideNsfwThumbnails(isHidingNsfwThumbs.isChecked)
                                // Keeps the server's returned preferences as the new base for any
                                // later edit.
                                pref = am.updatePreferences(ape)

                            } catch (e: Exception) {
                                error = e.message

                            }
                            // Runs whether or not the update threw, so the screen always closes; a
                            // failed update shows its error instead of the usual note.
                            uiThread {
                                activity?.toast(if (error != null) "Update failed: $error" else "currently you can only edit 'NSFW Content' option via reddit.com")
                                activity?.finish()
                            }
                        }
                        true
                    }

                }
            }
        }

        /**
         * Example: over-18 unchecked gives a thumbnail box that is disabled and unchecked; over-18
         * checked re-enables it but leaves its checked state as it was.
         */
        fun set() {
            if (!isOver18.isChecked) {
                isHidingNsfwThumbs.isEnabled = false
                isHidingNsfwThumbs.isChecked = false
            } else isHidingNsfwThumbs.isEnabled = true
        }
    }
}
