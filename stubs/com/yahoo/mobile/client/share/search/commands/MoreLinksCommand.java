// Stand-in for the search SDK's MoreLinksCommand (not served): the "more images / more videos" links, from the server's /morelinks endpoint.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public final class MoreLinksCommand extends QueryCommand {

    public MoreLinksCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback, 5, "/morelinks");
    }

    @Override
    void addParameters(Uri.Builder builder, SearchQuery query) {
        builder.appendQueryParameter("images", String.valueOf(query.isMoreImagesLinkShown()));
        builder.appendQueryParameter("videos", String.valueOf(query.isMoreVideosLinkShown()));
    }
}
