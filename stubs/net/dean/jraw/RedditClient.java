// Stand-in for JRAW's RedditClient (not served): reddit's OAuth API over HTTP, base URLs from the system
// properties reddit.api.url and reddit.www.url (defaults: reddit's own).
package net.dean.jraw;

import com.fasterxml.jackson.databind.JsonNode;
import net.dean.jraw.http.HttpRequest;
import net.dean.jraw.http.RestResponse;
import net.dean.jraw.http.SubmissionRequest;
import net.dean.jraw.http.UserAgent;
import net.dean.jraw.http.oauth.OAuthData;
import net.dean.jraw.http.oauth.OAuthHelper;
import net.dean.jraw.models.Account;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.LoggedInAccount;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;

public class RedditClient {
    private final UserAgent userAgent;
    private final OAuthHelper oAuthHelper = new OAuthHelper(this);
    private OAuthData oAuthData;
    private String authenticatedUser;

    public RedditClient(UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    public static String apiUrl() {
        return System.getProperty("reddit.api.url", "https://oauth.reddit.com");
    }

    public static String wwwUrl() {
        return System.getProperty("reddit.www.url", "https://www.reddit.com");
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public OAuthHelper getOAuthHelper() {
        return oAuthHelper;
    }

    /** Uses these tokens from now on; a user's tokens also fetch the user's name. */
    public void authenticate(OAuthData data) {
        oAuthData = data;
        authenticatedUser = null;
        if (!data.isUserless()) authenticatedUser = me().getFullName();
    }

    public boolean isAuthenticated() {
        return oAuthData != null;
    }

    public boolean hasActiveUserContext() {
        return authenticatedUser != null;
    }

    public String getAuthenticatedUser() {
        return authenticatedUser;
    }

    public LoggedInAccount me() {
        return new LoggedInAccount(get("/api/v1/me"));
    }

    public Submission getSubmission(String id) {
        return getSubmission(new SubmissionRequest.Builder(id).build());
    }

    public Submission getSubmission(SubmissionRequest request) {
        JsonNode listings = get(request.path());
        JsonNode post = listings.get(0).get("data").get("children").get(0).get("data");
        return new Submission(post, new CommentNode(null, 0, listings.get(1)));
    }

    public Account getUser(String username) {
        return new Account(get("/user/" + username + "/about").get("data"));
    }

    public Subreddit getSubreddit(String name) {
        return new Subreddit(get("/r/" + name + "/about").get("data"));
    }

    public HttpRequest.Builder request() {
        return new HttpRequest.Builder();
    }

    public RestResponse execute(HttpRequest request) {
        return new RestResponse(send(request));
    }

    /** Sends an API request with the bearer token. */
    public JsonNode send(HttpRequest request) {
        return request.send("bearer " + oAuthData.getAccessToken(), userAgent);
    }

    /** GET of an API path (with its query) relative to the API base URL. */
    public JsonNode get(String path) {
        return send(new HttpRequest("GET", apiUrl() + path));
    }
}
