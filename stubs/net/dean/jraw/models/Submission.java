// Stand-in for JRAW's Submission (not served): a post (t3), with its comment tree when fetched with it.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Submission extends PublicContribution {
    private final CommentNode comments;

    public Submission(JsonNode data) {
        this(data, null);
    }

    public Submission(JsonNode data, CommentNode comments) {
        super(data);
        this.comments = comments;
    }

    public String getTitle() {
        return data.path("title").textValue();
    }

    public String getUrl() {
        return data.path("url").textValue();
    }

    public String getShortURL() {
        return "https://redd.it/" + getId();
    }

    public String getSubredditName() {
        return data.path("subreddit").textValue();
    }

    public int getCommentCount() {
        return data.path("num_comments").asInt();
    }

    public boolean isSelfPost() {
        return data.path("is_self").asBoolean();
    }

    public boolean isNsfw() {
        return data.path("over_18").asBoolean();
    }

    public boolean isSaved() {
        return data.path("saved").asBoolean();
    }

    /** Null unless fetched with its comments. */
    public CommentNode getComments() {
        return comments;
    }
}
