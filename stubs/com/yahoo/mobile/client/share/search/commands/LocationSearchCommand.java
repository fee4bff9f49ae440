// Stand-in for the search SDK's LocationSearchCommand (not served): places near the query's location, from the server's /local endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class LocationSearchCommand extends QueryCommand {

    public LocationSearchCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 4, "/local");
    }

    @Override
    void addParameters(Uri.Builder builder, SearchQuery query) {
        builder.appendQueryParameter("lat", String.valueOf(query.getLocation().getLatitude()));
        builder.appendQueryParameter("lon", String.valueOf(query.getLocation().getLongitude()));
    }
}
