// Stand-in for JRAW's AccountPreferences (not served): the signed-in user's preferences, from /api/v1/me/prefs.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class AccountPreferences {
    private final JsonNode data;

    public AccountPreferences(JsonNode data) {
        this.data = data;
    }

    public boolean isOver18() {
        return data.path("over_18").asBoolean();
    }

    public boolean isHidingNsfwThumbs() {
        return data.path("label_nsfw").asBoolean();
    }
}
