// Stand-in for JRAW's AccountManager (not served): the signed-in user's actions (vote, save, reply, submit,
// subscribe, friends, gold, preferences); an "errors" reply becomes ApiException.
package net.dean.jraw.managers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import java.net.URL;
import net.dean.jraw.AccountPreferencesEditor;
import net.dean.jraw.ApiException;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.HttpRequest;
import net.dean.jraw.models.AccountPreferences;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Thing;
import net.dean.jraw.models.VoteDirection;

public class AccountManager {
    private final RedditClient client;

    public AccountManager(RedditClient client) {
        this.client = client;
    }

    public void vote(Thing thing, VoteDirection direction) {
        post("/api/vote", "id", thing.getFullName(), "dir", String.valueOf(direction.value));
    }

    public void giveGold(PublicContribution thing) {
        post("/api/v1/gold/gild/" + thing.getFullName());
    }

    /** Returns the new comment's id. */
    public String reply(Contribution parent, String text) {
        JsonNode reply = post("/api/comment", "api_type", "json", "thing_id", parent.getFullName(), "text", text);
        return reply.get("json").get("data").get("things").get(0).get("data").get("id").asText();
    }

    public Submission submit(SubmissionBuilder b) {
        JsonNode reply = post("/api/submit", "api_type", "json", "sr", b.subreddit, "kind", b.kind, "title", b.title,
                b.kind.equals("self") ? "text" : "url", b.content, "sendreplies", String.valueOf(b.sendReplies));
        return client.getSubmission(reply.get("json").get("data").get("id").asText());
    }

    public void subscribe(Subreddit subreddit) {
        post("/api/subscribe", "action", "sub", "sr_name", subreddit.getDisplayName());
    }

    public void unsubscribe(Subreddit subreddit) {
        post("/api/subscribe", "action", "unsub", "sr_name", subreddit.getDisplayName());
    }

    public void save(Thing thing) {
        post("/api/save", "id", thing.getFullName());
    }

    public void unsave(Thing thing) {
        post("/api/unsave", "id", thing.getFullName());
    }

    public void updateFriend(String username) {
        client.send(new HttpRequest("PUT", friendUrl(username))
                .json(JsonNodeFactory.instance.objectNode().put("name", username)));
    }

    public void deleteFriend(String username) {
        client.send(new HttpRequest("DELETE", friendUrl(username)));
    }

    public AccountPreferences getPreferences() {
        return new AccountPreferences(client.get("/api/v1/me/prefs"));
    }

    public AccountPreferences updatePreferences(AccountPreferencesEditor editor) {
        return new AccountPreferences(client.send(
                new HttpRequest("PATCH", RedditClient.apiUrl() + "/api/v1/me/prefs").json(editor.getChanges())));
    }

    private static String friendUrl(String username) {
        return RedditClient.apiUrl() + "/api/v1/me/friends/" + HttpRequest.encode(username);
    }

    private JsonNode post(String path, String... form) {
        JsonNode reply = client.send(new HttpRequest("POST", RedditClient.apiUrl() + path).form(form));
        JsonNode errors = reply.path("json").path("errors");
        if (errors.size() > 0) {
            StringBuilder message = new StringBuilder();
            for (JsonNode e : errors) {
                if (message.length() > 0) message.append("; ");
                message.append(e.path(0).asText()).append(": ").append(e.path(1).asText());
            }
            throw new ApiException(message.toString());
        }
        return reply;
    }

    /** A new text or link post. */
    public static class SubmissionBuilder {
        private final String kind;
        private final String content;
        private final String subreddit;
        private final String title;
        private boolean sendReplies = true;

        public SubmissionBuilder(String selfText, String subreddit, String title) {
            this("self", selfText, subreddit, title);
        }

        public SubmissionBuilder(URL url, String subreddit, String title) {
            this("link", url.toExternalForm(), subreddit, title);
        }

        private SubmissionBuilder(String kind, String content, String subreddit, String title) {
            this.kind = kind;
            this.content = content;
            this.subreddit = subreddit;
            this.title = title;
        }

        public SubmissionBuilder sendRepliesToInbox(boolean sendReplies) {
            this.sendReplies = sendReplies;
            return this;
        }
    }
}
