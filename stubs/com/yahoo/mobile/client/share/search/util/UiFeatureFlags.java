// Stand-in for the search SDK's UiFeatureFlags (not served): switches of the image lists' behaviour.
package com.yahoo.mobile.client.share.search.util;

public final class UiFeatureFlags {

    /** Image lists pass target sizes to their loads and delay loads while flinging. */
    public static boolean optimizeImageLoading = true;

    private UiFeatureFlags() {
    }
}
