// Stand-in for JRAW's Account (not served): a user (t2); getFullName() is the user's name.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Account extends Thing {
    public Account(JsonNode data) {
        super(data);
    }

    public int getLinkKarma() {
        return data.path("link_karma").asInt();
    }

    public int getCommentKarma() {
        return data.path("comment_karma").asInt();
    }

    public boolean isFriend() {
        return data.path("is_friend").asBoolean();
    }
}
