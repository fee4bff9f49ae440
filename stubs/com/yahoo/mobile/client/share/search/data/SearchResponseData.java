// Stand-in for the search SDK's SearchResponseData (not served): the parsed items of one reply.
package com.yahoo.mobile.client.share.search.data;

import java.util.List;

public final class SearchResponseData {

    private final List<?> items;

    public SearchResponseData(SearchQuery query, List<?> items) {
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }
}
