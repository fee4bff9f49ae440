// Stand-in for the search SDK's TrendingCommand (not served): trending searches from the server settings' URL template.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.settings.ServerSettings;

public final class TrendingCommand extends QueryCommand {

    public TrendingCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 8, null);
    }

    @Override
    String endpoint() {
        ServerSettings settings = ServerSettings.getInstance();
        return settings.getTrendingSearchUrlTemplate().replace("{server}", settings.getServerUrl());
    }
}
