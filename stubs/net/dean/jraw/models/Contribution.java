// Stand-in for JRAW's Contribution (not served): a post or a comment.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Date;

public abstract class Contribution extends Thing {
    protected Contribution(JsonNode data) {
        super(data);
    }

    public Date getCreatedUtc() {
        return new Date(data.path("created_utc").asLong() * 1000);
    }
}
