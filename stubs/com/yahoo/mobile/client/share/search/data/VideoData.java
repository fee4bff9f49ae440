// Stand-in for the search SDK's VideoData (not served): one video result, with the URI of its share card once rendered.
package com.yahoo.mobile.client.share.search.data;

import android.net.Uri;

import java.io.Serializable;

public final class VideoData implements Serializable {

    private final String title;
    private final String videoUrl;
    private final String thumbnailUrl;
    private transient Uri cardUri;

    public VideoData(String title, String videoUrl, String thumbnailUrl) {
        this.title = title;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Uri getCardUri() {
        return cardUri;
    }

    public void setCardUri(Uri cardUri) {
        this.cardUri = cardUri;
    }
}
