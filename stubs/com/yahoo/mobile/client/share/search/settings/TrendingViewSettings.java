// Stand-in for the search SDK's TrendingViewSettings (not served): how the trending list looks and where a tapped term goes.
package com.yahoo.mobile.client.share.search.settings;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity;

public class TrendingViewSettings {

    private int headerLayout = R.layout.yssdk_trending_header;
    private int itemLayout = R.layout.yssdk_trending_item;
    private SearchActivity.IntentBuilder intentBuilder;

    public int getHeaderLayout() {
        return headerLayout;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public boolean shouldShowHeaderIcon() {
        return true;
    }

    public int getHeaderIconWidth() {
        return R.dimen.yssdk_trending_header_icon_size;
    }

    public int getHeaderIconHeight() {
        return R.dimen.yssdk_trending_header_icon_size;
    }

    public int getHeaderIconColor() {
        return R.color.yssdk_trending_header_icon;
    }

    public int getCommercialIconWidth() {
        return R.dimen.yssdk_trending_commercial_icon_size;
    }

    public int getCommercialIconHeight() {
        return R.dimen.yssdk_trending_commercial_icon_size;
    }

    /** Rows before this position are the header and spacers. */
    public int getItemOffset() {
        return 3;
    }

    public int getRequestCode() {
        return 0;
    }

    public SearchActivity.IntentBuilder getIntentBuilder() {
        return intentBuilder;
    }
}
