// Stand-in for JRAW's Comment (not served): a comment (t1).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Comment extends PublicContribution {
    public Comment(JsonNode data) {
        super(data);
    }

    public String getBody() {
        return data.path("body").textValue();
    }

    /** The title of the post, given in user listings. */
    public String getSubmissionTitle() {
        return data.path("link_title").textValue();
    }

    public boolean isArchived() {
        return data.path("archived").asBoolean();
    }

    /** Null when the author has no flair. */
    public Flair getAuthorFlair() {
        String text = data.path("author_flair_text").textValue();
        return text == null ? null : new Flair(text);
    }
}
