// Stand-in for the search SDK's ResultCountCommand (not served): a query command against the server's /count endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class ResultCountCommand extends QueryCommand {

    public ResultCountCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 6, "/count");
    }
}
