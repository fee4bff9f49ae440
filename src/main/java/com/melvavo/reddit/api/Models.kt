package com.melvavo.reddit.api

import java.util.UUID
import net.dean.jraw.http.UserAgent

/**
 * The app's reddit settings, registered as an installed app.
 */
class Models {
    class RedditClient {
        val userAgent = UserAgent("android:com.melvavo.reddit:v1.0")
        val clientID = "YOUR_REDDIT_CLIENT_ID"
        val redirectURI = "http://localhost/melvavo/oauth"
        // one id per run of the app, for app-only access
        val deviceId: UUID = DEVICE_ID

        companion object {
            private val DEVICE_ID = UUID.randomUUID()
        }
    }
}
