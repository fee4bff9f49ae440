// Stand-in for JRAW's UserContributionPaginator (not served): /user/{name}/{where} (overview, saved, ...).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Contribution;

public class UserContributionPaginator extends Paginator<Contribution> {
    private final String where;
    private final String username;

    public UserContributionPaginator(RedditClient client, String where, String username) {
        super(client);
        this.where = where;
        this.username = username;
    }

    @Override
    protected String path() {
        return "/user/" + username + "/" + where;
    }
}
