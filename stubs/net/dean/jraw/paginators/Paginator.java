// Stand-in for JRAW's Paginator (not served): pages through a reddit Listing with limit and after.
package net.dean.jraw.paginators;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.List;
import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Thing;

public abstract class Paginator<T extends Thing> {
    private final RedditClient client;
    private int limit = 25;
    private String after;
    private boolean started;

    protected Paginator(RedditClient client) {
        this.client = client;
    }

    /** The listing's API path, with any query of its own. */
    protected abstract String path();

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void reset() {
        after = null;
        started = false;
    }

    public boolean hasNext() {
        return !started || after != null;
    }

    /**
     * Returns a plain List here, while JRAW's next() returns a Listing, which also carries the
     * after and before cursors.
     */
    @SuppressWarnings("unchecked")
    public List<T> next() {
        String path = path();
        JsonNode data = client.get(path + (path.contains("?") ? "&" : "?") + "limit=" + limit
                + (after == null ? "" : "&after=" + after)).get("data");
        started = true;
        after = data.path("after").textValue();
        List<T> page = new ArrayList<>();
        for (JsonNode child : data.path("children")) page.add((T) Thing.of(child));
        return page;
    }
}
