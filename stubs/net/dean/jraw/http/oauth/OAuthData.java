// Stand-in for JRAW's OAuthData (not served): the tokens of one token-endpoint reply.
package net.dean.jraw.http.oauth;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Date;

public class OAuthData {
    private final JsonNode json;
    private final Date expirationDate;
    private final boolean userless;

    OAuthData(JsonNode json, boolean userless) {
        this.json = json;
        this.userless = userless;
        expirationDate = new Date(System.currentTimeMillis() + json.path("expires_in").asLong() * 1000);
    }

    public String getAccessToken() {
        return json.path("access_token").textValue();
    }

    /** Present only in the reply to an authorization code. */
    public String getRefreshToken() {
        return json.path("refresh_token").textValue();
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    /** True for app-only access (no signed-in user). */
    public boolean isUserless() {
        return userless;
    }
}
