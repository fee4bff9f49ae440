// Stand-in for the search SDK's BeaconSettings (not served): ad and share-search keys, feature gates and beacon id.
package com.yahoo.mobile.client.share.search.settings;

public final class BeaconSettings {

    private static String adApiKey;
    private static String adSpaceName;
    private static String shareSearchApiKey;
    private static String beaconId = "";
    private static boolean beaconEnabled = true;
    private static boolean suggestionEnabled = true;
    private static boolean emptyQuerySuggestionEnabled;
    private static boolean trendingEnabled = true;
    private static SearchConfig searchConfig;

    private BeaconSettings() {
    }

    public static String getAdApiKey() {
        return adApiKey;
    }

    public static String getAdSpaceName() {
        return adSpaceName;
    }

    public static void setAdSpace(String apiKey, String spaceName) {
        adApiKey = apiKey;
        adSpaceName = spaceName;
    }

    /** The share-search app id is the app id given to SearchSDKSettings. */
    public static String getShareSearchAppId() {
        return SearchSDKSettings.getAppId();
    }

    public static String getShareSearchApiKey() {
        return shareSearchApiKey;
    }

    public static void setShareSearchApiKey(String apiKey) {
        shareSearchApiKey = apiKey;
    }

    public static String getBeaconId() {
        return beaconId;
    }

    public static void setBeaconId(String id) {
        beaconId = id;
    }

    public static boolean isBeaconEnabled() {
        return beaconEnabled;
    }

    public static boolean isSuggestionEnabled() {
        return suggestionEnabled;
    }

    public static void setSuggestionEnabled(boolean enabled) {
        suggestionEnabled = enabled;
    }

    public static boolean isEmptyQuerySuggestionEnabled() {
        return emptyQuerySuggestionEnabled;
    }

    public static void setEmptyQuerySuggestionEnabled(boolean enabled) {
        emptyQuerySuggestionEnabled = enabled;
    }

    public static boolean isTrendingEnabled() {
        return trendingEnabled;
    }

    public static void setTrendingEnabled(boolean enabled) {
        trendingEnabled = enabled;
    }

    public static synchronized SearchConfig getSearchConfig() {
        if (searchConfig == null) {
            searchConfig = new SearchConfig();
        }
        return searchConfig;
    }
}
