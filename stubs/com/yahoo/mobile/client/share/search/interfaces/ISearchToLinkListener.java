// Stand-in for the search SDK's ISearchToLinkListener (not served): the base type of the listeners that receive picked results.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ISearchToLinkListener {
}
