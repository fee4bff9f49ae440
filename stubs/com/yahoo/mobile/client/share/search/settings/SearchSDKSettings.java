// Stand-in for the search SDK's SearchSDKSettings (not served): the app id and developer mode given at start.
package com.yahoo.mobile.client.share.search.settings;

public final class SearchSDKSettings {

    public static final class Builder {
        private final String appId;
        private boolean developerMode;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setDeveloperMode(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }
    }

    private static String appId;
    private static boolean developerMode;

    private SearchSDKSettings() {
    }

    public static void initializeSearchSDKSettings(Builder builder) {
        appId = builder.appId;
        developerMode = builder.developerMode;
    }

    public static String getAppId() {
        return appId;
    }

    /** In developer mode every request is logged. */
    public static boolean isDeveloperMode() {
        return developerMode;
    }
}
