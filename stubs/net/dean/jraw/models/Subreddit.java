// Stand-in for JRAW's Subreddit (not served): a subreddit (t5).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Subreddit extends Thing {
    public Subreddit(JsonNode data) {
        super(data);
    }

    public String getDisplayName() {
        return data.path("display_name").textValue();
    }

    public String getTitle() {
        return data.path("title").textValue();
    }

    public long getSubscriberCount() {
        return data.path("subscribers").asLong();
    }

    public boolean isUserSubscriber() {
        return data.path("user_is_subscriber").asBoolean();
    }
}
