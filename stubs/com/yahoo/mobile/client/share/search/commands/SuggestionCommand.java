// Stand-in for the search SDK's SuggestionCommand (not served): a query command against the server's /suggest endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class SuggestionCommand extends QueryCommand {

    public SuggestionCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 7, "/suggest");
    }
}
