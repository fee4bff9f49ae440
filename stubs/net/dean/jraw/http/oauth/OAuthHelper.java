// Stand-in for JRAW's OAuthHelper (not served): the authorize URL and the token endpoint grants of reddit's OAuth2.
package net.dean.jraw.http.oauth;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.HttpRequest;

public class OAuthHelper {
    private final RedditClient client;
    private String refreshToken;

    public OAuthHelper(RedditClient client) {
        this.client = client;
    }

    public URL getAuthorizationUrl(Credentials credentials, boolean permanent, boolean compact, String... scopes) {
        try {
            return new URL(RedditClient.wwwUrl() + "/api/v1/authorize" + (compact ? ".compact" : "")
                    + "?client_id=" + HttpRequest.encode(credentials.clientId)
                    + "&response_type=code&state=" + UUID.randomUUID()
                    + "&redirect_uri=" + HttpRequest.encode(credentials.redirectUri)
                    + "&duration=" + (permanent ? "permanent" : "temporary")
                    + "&scope=" + HttpRequest.encode(String.join(" ", scopes)));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Exchanges the code of the authorize redirect for tokens. */
    public OAuthData onUserChallenge(String redirectUrl, Credentials credentials) {
        Map<String, String> query = new HashMap<>();
        int start = redirectUrl.indexOf('?');
        if (start >= 0) {
            for (String pair : redirectUrl.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        // Unlike JRAW, which keeps the state it put into the authorize URL and rejects a redirect
        // whose state differs, this stub neither stores nor checks the state.
        if (query.containsKey("error")) throw new IllegalStateException("Reddit returned error: " + query.get("error"));
        String code = query.get("code");
        if (code == null) throw new IllegalArgumentException("No code in " + redirectUrl);
        return token(credentials, false, "grant_type", "authorization_code", "code", code, "redirect_uri", credentials.redirectUri);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public OAuthData refreshToken(Credentials credentials) {
        return token(credentials, false, "grant_type", "refresh_token", "refresh_token", refreshToken);
    }

    /** App-only access for an installed app without a user. */
    public OAuthData easyAuth(Credentials credentials) {
        return token(credentials, true, "grant_type", "https://oauth.reddit.com/grants/installed_client",
                "device_id", credentials.deviceId.toString());
    }

    private OAuthData token(Credentials credentials, boolean userless, String... form) {
        String basic = Base64.getEncoder().encodeToString((credentials.clientId + ":").getBytes());
        return new OAuthData(new HttpRequest("POST", RedditClient.wwwUrl() + "/api/v1/access_token")
                .form(form).send("Basic " + basic, client.getUserAgent()), userless);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
