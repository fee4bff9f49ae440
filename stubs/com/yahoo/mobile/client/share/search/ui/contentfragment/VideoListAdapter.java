// Stand-in for the search SDK's VideoListAdapter (not served): one row a video, its thumbnail and title, the row's tag a ViewHolder.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.VideoData;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;
import com.yahoo.mobile.client.share.search.ui.view.AsyncImageView;
import com.yahoo.mobile.client.share.search.ui.view.Utils;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    public static class ViewHolder {
        public VideoData videoData;
        AsyncImageView thumbnail;
        TextView title;
    }

    private final Context context;
    private final SearchQuery searchQuery;
    @SuppressWarnings("rawtypes")
    private final IListViewAdapterHandler handler;
    private final ArrayList<VideoData> videos;

    /** Shows every video given; numResult, the count the query asked for, is not used. */
    public VideoListAdapter(Context context, SearchQuery searchQuery, int numResult,
            @SuppressWarnings("rawtypes") IListViewAdapterHandler handler, ArrayList<VideoData> videos) {
        this.context = context;
        this.searchQuery = searchQuery;
        this.handler = handler;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoData getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.thumbnail = new AsyncImageView(context);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.title = new TextView(context);
            LinearLayout row = new LinearLayout(context);
            row.addView(holder.thumbnail, new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(120, context),
                    (int) Utils.convertDpToPixel(68, context)));
            row.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.thumbnail.reset();
        }
        holder.videoData = getItem(position);
        holder.title.setText(holder.videoData.getTitle());
        holder.thumbnail.loadImage(null, Uri.parse(holder.videoData.getThumbnailUrl()), null, 0, null);
        if (handler != null) {
            handler.onShowRowView(this, position, convertView, searchQuery);
        }
        return convertView;
    }
}
