/*
 * Sets up process-wide state when the application starts. It opens the "private" shared
 * preferences with one shared editor and stores itself as a static context. It then configures the
 * search SDK and builds an ad request on the UI thread. The companion object keeps these with the
 * reddit client, and the stored "currentAccount" username is the key used to find the account.
 */
package com.melvavo.reddit

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.melvavo.reddit.Accounts.Account
import com.melvavo.reddit.Utils.TimeUtils
import com.melvavo.reddit.api.DB
import com.melvavo.reddit.api.Reddit
import com.google.android.gms.ads.AdRequest

import net.dean.jraw.models.LoggedInAccount

import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        App.settings = getSharedPreferences("private", Context.MODE_PRIVATE)
        App.editSettings = App.settings.edit()
        context = this
        TimeUtils.runOnUiThread {
            val sssb = SearchSDKSettings.Builder("YOUR_SEARCH_SDK_APP_ID")
            sssb.setDeveloperMode(false)
            SearchSDKSettings.initializeSearchSDKSettings(sssb)
            adRequest = AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

        }
    }

    fun getCurrentAccount(): Account? {
        val username = settings.getString("currentAccount", "")
        // An empty or missing stored username means no account is selected.
        return if (username == "") null
        else {
            val db = DB()
            val account = db.getAccountByUsername(username)
            // The DB is closed before the account is returned.
            db.close()
            account
        }

    }

    companion object {
        lateinit var context: App
        lateinit var settings: SharedPreferences
        lateinit var editSettings: SharedPreferences.Editor
        var me: LoggedInAccount? = null
        lateinit var adRequest: AdRequest
        var reddit = Reddit()
        /**
         * Read again on each access, so it follows later edits; settings must be assigned in
         * onCreate first.
         */
        val username: String get() = settings.getString("currentAccount", "")

    }
}
