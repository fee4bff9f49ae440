// Stand-in for the search SDK's IListViewAdapterHandler (not served): told when a list adapter shows a row and when its content has loaded.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.view.View;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public interface IListViewAdapterHandler<T> {
    void onShowRowView(T adapter, int position, View view, SearchQuery query);

    void onRefreshContentFinished(T adapter, SearchQuery query);
}
