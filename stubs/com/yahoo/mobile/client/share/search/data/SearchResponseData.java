// Stand-in for the search SDK's SearchResponseData (not served): the parsed items of one reply and the query that asked for them.
package com.yahoo.mobile.client.share.search.data;

import java.util.List;

public final class SearchResponseData {

    private final SearchQuery query;
    private final List<?> items;

    public SearchResponseData(SearchQuery query, List<?> items) {
        this.query = query;
        this.items = items;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public List<?> getItems() {
        return items;
    }
}
