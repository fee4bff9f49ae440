// Stand-in for the search SDK's AlternateImageSearchCommand (not served): a query command against the server's /images/alternate endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class AlternateImageSearchCommand extends QueryCommand {

    public AlternateImageSearchCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 2, "/images/alternate");
    }
}
