// Stand-in for the search SDK's TrendingData (not served): one trending search term with its category and the list's header title and icon URL.
package com.yahoo.mobile.client.share.search.data;

public final class TrendingData {

    private final String searchTerm;
    private final String category;
    private final String infoTitle;
    private final String infoIcon;

    public TrendingData(String searchTerm, String category, String infoTitle, String infoIcon) {
        this.searchTerm = searchTerm;
        this.category = category;
        this.infoTitle = infoTitle;
        this.infoIcon = infoIcon;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public String getCategory() {
        return category;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoIcon() {
        return infoIcon;
    }
}
