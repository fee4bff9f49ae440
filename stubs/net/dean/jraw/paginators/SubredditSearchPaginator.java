// Stand-in for JRAW's SubredditSearchPaginator (not served): /subreddits/search?q=.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.http.HttpRequest;
import net.dean.jraw.models.Subreddit;

public class SubredditSearchPaginator extends Paginator<Subreddit> {
    private final String query;

    public SubredditSearchPaginator(RedditClient client, String query) {
        super(client);
        this.query = query;
    }

    @Override
    protected String path() {
        return "/subreddits/search?q=" + HttpRequest.encode(query);
    }
}
