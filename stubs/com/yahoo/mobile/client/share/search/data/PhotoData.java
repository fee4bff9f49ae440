// Stand-in for the search SDK's PhotoData (not served): one image result with its thumbnail size and its index in the results.
package com.yahoo.mobile.client.share.search.data;

import android.net.Uri;

public final class PhotoData {

    private final String thumbnailUrl;
    private final int thumbWidth;
    private final int thumbHeight;
    private int imgPos;

    public PhotoData(String thumbnailUrl, int thumbWidth, int thumbHeight) {
        this.thumbnailUrl = thumbnailUrl;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    /** The thumbnail URL with characters outside a URL's syntax (spaces, non-ASCII) percent-encoded. */
    public String getEscapedThumbnailUrl() {
        return Uri.encode(thumbnailUrl, ":/?#[]@!$&'()*+,;=%~");
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getImgPos() {
        return imgPos;
    }

    public void setImgPos(int imgPos) {
        this.imgPos = imgPos;
    }
}
