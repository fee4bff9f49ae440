// Stand-in for the search SDK's ShareVideoListAdapter (not served): video rows whose tap goes to the callback and thumbnail tap to the link listener.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.VideoData;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;

import java.util.ArrayList;

public class ShareVideoListAdapter extends VideoListAdapter {

    public interface VideoListAdapterCallback {
        void onShareVideoItemClick(View view, int position);
    }

    private IYahooSearchToLinkListener linkListener;
    private VideoListAdapterCallback callback;

    public ShareVideoListAdapter(Context context, SearchQuery searchQuery, int numResult,
            @SuppressWarnings("rawtypes") IListViewAdapterHandler handler, ArrayList<VideoData> videos) {
        super(context, searchQuery, numResult, handler, videos);
    }

    public void setYahooSearchToLinkListener(IYahooSearchToLinkListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setVideoListAdapterCallback(VideoListAdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(v -> callback.onShareVideoItemClick(v, position));
        if (linkListener != null) {
            ((ViewHolder) row.getTag()).thumbnail.setOnClickListener(v -> linkListener.onThumbnailTap(position));
        }
        return row;
    }
}
