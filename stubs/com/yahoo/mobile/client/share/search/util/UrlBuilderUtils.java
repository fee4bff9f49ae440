// Stand-in for the search SDK's UrlBuilderUtils (not served): the share-search endpoint on the configured server.
package com.yahoo.mobile.client.share.search.util;

import com.yahoo.mobile.client.share.search.settings.ServerSettings;

public final class UrlBuilderUtils {

    private UrlBuilderUtils() {
    }

    public static String getShareSearchUrl() {
        return ServerSettings.getInstance().getServerUrl() + "/share";
    }
}
