/*
 * Wraps a JRAW RedditClient to get OAuth tokens either for an app-only session or for a stored
 * user account. Network work runs on a background thread through Anko async, and results are
 * delivered on the UI thread. authenticate decides whether a refresh is needed by checking the
 * client's current user and an expiry timestamp kept in App.settings, and withContext and
 * withUserContext are entry points that lead to the same kind of refresh. getAuthorizationUrl and
 * getOAuthByUrl handle the first browser login. All methods share the single client, helper and
 * credentials, so each successful refresh replaces the client's authentication.
 */
package com.melvavo.reddit.api

import android.util.Log
import com.melvavo.reddit.App
import java.util.Date
import net.dean.jraw.RedditClient
import net.dean.jraw.http.oauth.Credentials
import net.dean.jraw.http.oauth.OAuthData
import net.dean.jraw.http.oauth.OAuthHelper
import net.dean.jraw.models.LoggedInAccount
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread

class Reddit {
    val model = Models.RedditClient()
    val client = RedditClient(model.userAgent)
    val helper: OAuthHelper = client.oAuthHelper
    val credentials: Credentials = Credentials.installedApp(model.clientID, model.redirectURI)
    val authorizationUrl = JavaUtil.getAuthorizationUrl(helper, credentials, model)
    /**
     * Invoked after authenticate finishes whenever callOnAccountChange is true, whether or not an
     * error occurred.
     */
    var onAccountChange = Event()

    fun hasUserContext() : Boolean {
            return client.hasActiveUserContext()
    }

    fun withContext(callback:() -> Unit)
    {
        Log.e("authenticate","withContext")

        // Passes false so the account-change event is not raised; the error is ignored, so
        // callback runs even if authentication failed.
        this.authenticate(App.username, false) {
            error ->
            Log.e("authenticate","withContext execute callback")
            callback()
        }
    }

    fun withUserContext(callback:() -> Unit) {
        Log.e("authenticate","withUserContext")
        // -1 means no expiry is stored, which forces a refresh.
        var expireTime = App.settings.getLong("expireTime",-1)
        var username = App.username


        // With no username, nothing runs and the callback is never invoked.
        if(username == "")
        {
            Log.e("authenticate","no username");
        }
        else if(expireTime != -1L && expireTime > Date().time && client.authenticatedUser == username)
        {
            // This path calls back synchronously on the caller's thread.
            Log.e("authenticate","no need to re authenticate")
            callback()
        }
        else
        {
            Log.e("authenticate","re-authenticate withusercontext")
            async() {
                try
                {
                    val db = DB()
                    val dbAccount = db.getAccountByUsername(username)

                    val dbRefreshToken = dbAccount.token
                    this@Reddit.helper.setRefreshToken(dbRefreshToken)
                    val authData = this@Reddit.helper.refreshToken(credentials)
                    this@Reddit.client.authenticate(authData)
                    db.close()

                    // Stored as absolute epoch milliseconds so later calls can compare it with
                    // Date().time; an expiry one second after now means a call two seconds later
                    // refreshes.
                    App.editSettings.putLong("expireTime",authData.expirationDate.time).commit()
                    Log.e("authenticate","user " + username + " with expireTime of " + authData.expirationDate.time)
                }
                catch (e:Exception)
                {
                    // failures are ignored, the callback still runs
                }

                // Runs after the try block finishes, so the callback fires on both success and
                // failure.
                uiThread {
                    callback()
                }
            }
        }
    }

    fun authenticate(username:String,callOnAccountChange: Boolean = true,callback:(error:String?) -> Unit) {
        Log.e("authenticate","authenticate")
        Log.e("authenticate","is authenticate " +this.client.isAuthenticated())

        if(client.isAuthenticated() && client.hasActiveUserContext())
        {
            Log.e("authenticate","client.authenticatedUser = " + client.authenticatedUser)
        }

        var expireTime = App.settings.getLong("expireTime",-1)
        Log.e("authenticate","username = " + App.username)
        // The refresh is skipped only when the client is already authenticated as this username
        // ("" for app-only) and the stored expiry is still in the future.
        if(this.client.isAuthenticated() && (client.authenticatedUser ?: "") == username)
        {
            Log.e("authenticate","expireTime = " + expireTime + " && now = " + Date().time)
            // Example: the client is already app-only (authenticatedUser null, treated as "") and
            // username is "", with the expiry still ahead; this branch calls back at once without
            // a network call.
            if(expireTime != -1L && expireTime > Date().time)
            {
                Log.e("authenticate","no need to re authenticate")
                // The fast path passes "" and returns synchronously, while the async path passes
                // null on success or the exception message on failure.
                callback("")
                if(callOnAccountChange) this.onAccountChange()
                return;
            }
        }

        Log.e("authenticate","re-authenticate")
        // Written inside the background block and read afterwards in the uiThread block.
        var error:String? = null
        async() {
            try
            {
                // An empty username selects a userless grant keyed by deviceId; any other name
                // uses the refresh token stored in DB.
                if(username == "") {
                    val authData = this@Reddit.client.oAuthHelper.easyAuth(
                            Credentials.userlessApp(
                                    Models.RedditClient().clientID,
                                    Models.RedditClient().deviceId
                            )
                    )

                    App.editSettings.putLong("expireTime", authData.expirationDate.time).commit()
                    this@Reddit.client.authenticate(authData)
                    Log.e("authenticate", "userlessApp with expireTime of " + authData.expirationDate.time)
                }
                if(username != "")
                {
                    val db = DB()
                    val dbAccount = db.getAccountByUsername(username)

                    val dbRefreshToken = dbAccount.token
                    this@Reddit.helper.setRefreshToken(dbRefreshToken)
                    val authData = this@Reddit.helper.refreshToken(credentials)
                    this@Reddit.client.authenticate(authData)
                    db.close()

                    Log.e("authenticate","user " + username + " with expireTime of " + authData.expirationDate.time)
                }
            }
            catch (e:Exception)
            {
                error = e.message
            }

            uiThread {
                Log.e("authenticate","error = " + error)
                callback(error)
                if(callOnAccountChange) this@Reddit.onAccountChange()
            }


        }
    }



    fun getAuthorizationUrl(): String {
        return this.authorizationUrl.toExternalForm()
    }

    fun getOAuthByUrl(url: String, callback: (error: String?, OAuthData?, LoggedInAccount?) -> Unit) {
        var error: String? = null
        var oauth: OAuthData? = null
        var me: LoggedInAccount? = null
        async() {
            try {
                // Exchanges the redirect URL the user reached after approving for tokens, using
                // the installed-app credentials.
                oauth = this@Reddit.helper.onUserChallenge(url, this@Reddit.credentials)
                this@Reddit.client.authenticate(oauth)

                // me() requires user context, so it must follow authenticate.
                me = this@Reddit.client.me()
            } catch (e: Exception) {
                error = e.message
            }
            uiThread {
                // If authenticate succeeded but me() threw, oauth is set while me stays null and
                // error holds the message.
                callback(error, oauth, me)
            }
        }
    }
}
