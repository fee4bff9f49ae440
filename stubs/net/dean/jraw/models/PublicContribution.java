// Stand-in for JRAW's PublicContribution (not served): a post or comment that has an author, a score and votes.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class PublicContribution extends Contribution {
    protected PublicContribution(JsonNode data) {
        super(data);
    }

    public String getAuthor() {
        return data.path("author").textValue();
    }

    public int getScore() {
        return data.path("score").asInt();
    }

    public int getTimesGilded() {
        return data.path("gilded").asInt();
    }

    /** From "likes": true, false or null. */
    public VoteDirection getVote() {
        JsonNode likes = data.path("likes");
        if (!likes.isBoolean()) return VoteDirection.NO_VOTE;
        return likes.booleanValue() ? VoteDirection.UPVOTE : VoteDirection.DOWNVOTE;
    }
}
