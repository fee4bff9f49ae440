// Stand-in for JRAW's UserSubredditsPaginator (not served): the signed-in user's /subreddits/mine/{where}.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Subreddit;

public class UserSubredditsPaginator extends Paginator<Subreddit> {
    private final String where;

    public UserSubredditsPaginator(RedditClient client, String where) {
        super(client);
        this.where = where;
    }

    @Override
    protected String path() {
        return "/subreddits/mine/" + where;
    }
}
