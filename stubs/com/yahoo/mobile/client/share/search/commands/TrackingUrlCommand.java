// Stand-in for the search SDK's TrackingUrlCommand (not served): fires a beacon URL with GET, ignoring the reply.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

public final class TrackingUrlCommand extends SearchCommand {

    private final Uri uri;

    public TrackingUrlCommand(Context context, Uri uri) {
        super(context, null);
        this.uri = uri;
    }

    @Override
    public int getCommandType() {
        return 9;
    }

    @Override
    public IUrlBuilder getUrlBuilder() {
        return new IUrlBuilder() {
            @Override
            public Uri buildUrl(Context context, SearchQuery query) {
                return uri;
            }
        };
    }

    @Override
    public SearchResponseData parseResponse(String response) {
        return null;
    }
}
