// Stand-in for the search SDK's ServerSettings (not served): the search server's base URL (system property "searchsdk.server") and the trending URL template.
package com.yahoo.mobile.client.share.search.settings;

public final class ServerSettings {

    public static final String SERVER_PROPERTY = "searchsdk.server";

    private static final ServerSettings INSTANCE = new ServerSettings();

    /** "{server}" stands for the server's base URL. */
    private String trendingSearchUrlTemplate = "{server}/trending";

    private ServerSettings() {
    }

    public static ServerSettings getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, "https://search.example.com");
    }

    public String getTrendingSearchUrlTemplate() {
        return trendingSearchUrlTemplate;
    }

    public void setTrendingSearchUrlTemplate(String template) {
        trendingSearchUrlTemplate = template;
    }
}
