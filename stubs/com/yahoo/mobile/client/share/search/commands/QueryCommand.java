// Part of the search SDK stand-in: the shared URL (server endpoint + query, count, offset, extra parameters) and JSON parse of the query commands.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.parser.ResponseParser;
import com.yahoo.mobile.client.share.search.settings.ServerSettings;

import java.util.Map;

abstract class QueryCommand extends SearchCommand {

    private final int commandType;
    private final String path;

    QueryCommand(Context context, SearchQuery query, SearchTaskCallback callback, int commandType, String path) {
        super(context, query, callback);
        this.commandType = commandType;
        this.path = path;
    }

    @Override
    public final int getCommandType() {
        return commandType;
    }

    String endpoint() {
        return ServerSettings.getInstance().getServerUrl() + path;
    }

    void addParameters(Uri.Builder builder, SearchQuery query) {
    }

    @Override
    public final IUrlBuilder getUrlBuilder() {
        return new IUrlBuilder() {
            @Override
            public Uri buildUrl(Context context, SearchQuery given) {
                // The command's own query: a manager may have rebuilt it (MoreLinksContentManager sets its link flags).
                SearchQuery query = searchQuery;
                Uri.Builder builder = Uri.parse(endpoint()).buildUpon();
                if (query.getQueryString() != null) {
                    builder.appendQueryParameter("q", query.getQueryString());
                }
                builder.appendQueryParameter("count", String.valueOf(query.getCount()));
                builder.appendQueryParameter("offset", String.valueOf(query.getOffset()));
                if (query.getAdditionalParameters() != null) {
                    for (Map.Entry<String, String> parameter : query.getAdditionalParameters().entrySet()) {
                        builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                    }
                }
                addParameters(builder, query);
                return builder.build();
            }
        };
    }

    @Override
    public final SearchResponseData parseResponse(String response) {
        return ResponseParser.parseResults(searchQuery, response);
    }
}
