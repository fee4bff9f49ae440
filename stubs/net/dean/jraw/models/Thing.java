// Stand-in for JRAW's Thing (not served): a reddit thing, read from its JSON "data" object.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class Thing {
    protected final JsonNode data;

    protected Thing(JsonNode data) {
        this.data = data;
    }

    /** The model of a listing child {"kind":..,"data":{..}}. */
    public static Thing of(JsonNode child) {
        JsonNode data = child.get("data");
        switch (child.path("kind").asText()) {
            case "t1":
                return new Comment(data);
            case "t3":
                return new Submission(data);
            default:
                return new Subreddit(data);
        }
    }

    public JsonNode getDataNode() {
        return data;
    }

    public String getId() {
        return data.path("id").asText();
    }

    /** The "name" field: "t3_id" style for posts and comments, the user name for accounts. */
    public String getFullName() {
        return data.path("name").asText();
    }
}
