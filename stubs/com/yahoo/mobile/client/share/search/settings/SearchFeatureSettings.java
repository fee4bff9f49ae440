// Stand-in for the search SDK's SearchFeatureSettings (not served): switches for image ads and the alternate image search.
package com.yahoo.mobile.client.share.search.settings;

public final class SearchFeatureSettings {

    private static boolean imageAdEnabled = true;
    private static boolean alternateImageSearchEnabled;

    private SearchFeatureSettings() {
    }

    public static boolean isImageAdEnabled() {
        return imageAdEnabled;
    }

    public static boolean isAlternateImageSearchEnabled() {
        return alternateImageSearchEnabled;
    }

    public static void setAlternateImageSearchEnabled(boolean enabled) {
        alternateImageSearchEnabled = enabled;
    }
}
