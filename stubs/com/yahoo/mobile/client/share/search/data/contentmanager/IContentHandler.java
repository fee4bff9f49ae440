// Stand-in for the search SDK's IContentHandler (not served): receives what a content manager loaded, or its error.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

public interface IContentHandler {
    void onContentReceived(ContentManager manager, SearchResponseData data, SearchQuery query);

    void onContentError(ContentManager manager, SearchError error, SearchQuery query);
}
