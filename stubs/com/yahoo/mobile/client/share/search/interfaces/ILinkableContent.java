// Stand-in for the search SDK's ILinkableContent (not served): a result screen whose picks go to a search-to-link listener.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ILinkableContent {
    String getVerticalId();

    void setSearchToLinkListener(ISearchToLinkListener listener);
}
