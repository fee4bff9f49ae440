// Stand-in for the search SDK's IYahooSearchToLinkListener (not served): receives a picked video and thumbnail taps.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import com.yahoo.mobile.client.share.search.data.VideoData;
import com.yahoo.mobile.client.share.search.interfaces.ISearchToLinkListener;

public interface IYahooSearchToLinkListener extends ISearchToLinkListener {
    void onYahooVideoSelected(VideoData video, int position);

    void onThumbnailTap(int position);
}
