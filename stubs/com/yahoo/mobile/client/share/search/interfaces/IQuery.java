// Stand-in for the search SDK's IQuery (not served): a query the content managers load.
package com.yahoo.mobile.client.share.search.interfaces;

public interface IQuery {
    String getQueryString();
}
