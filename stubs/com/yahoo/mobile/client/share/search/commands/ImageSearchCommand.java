// Stand-in for the search SDK's ImageSearchCommand (not served): a query command against the server's /images endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class ImageSearchCommand extends QueryCommand {

    public static final int defaultCount = 60;

    public ImageSearchCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 1, "/images");
    }
}
