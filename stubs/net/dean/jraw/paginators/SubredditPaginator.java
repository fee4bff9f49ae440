// Stand-in for JRAW's SubredditPaginator (not served): hot posts of the front page or of /r/{name} ("a+b", "all", "friends").
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class SubredditPaginator extends Paginator<Submission> {
    private String subreddit;

    public SubredditPaginator(RedditClient client) {
        super(client);
    }

    /** Null: the front page. */
    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    @Override
    protected String path() {
        return subreddit == null ? "/hot" : "/r/" + subreddit + "/hot";
    }
}
