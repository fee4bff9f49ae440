package com.melvavo.reddit.api;

import java.net.URL;

import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthHelper;

public class JavaUtil {
    /**
     * The compact sign-in page asking for a permanent grant of the scopes the app uses.
     */
    public static URL getAuthorizationUrl(OAuthHelper helper, Credentials credentials, Models.RedditClient model) {
        return helper.getAuthorizationUrl(credentials, true, true,
                "identity", "read", "vote", "save", "submit", "subscribe", "mysubreddits", "history", "account", "creddits");
    }
}
