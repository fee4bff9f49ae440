// Stand-in for JRAW's VoteDirection (not served): the "dir" of /api/vote.
package net.dean.jraw.models;

public enum VoteDirection {
    UPVOTE(1), NO_VOTE(0), DOWNVOTE(-1);

    public final int value;

    VoteDirection(int value) {
        this.value = value;
    }
}
