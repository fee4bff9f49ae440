// Stand-in for the search SDK's IImageLoaderCallback (not served): the loaded drawable, null when the load failed.
package com.yahoo.mobile.client.share.search.interfaces;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface IImageLoaderCallback {
    void onResponse(Uri id, Drawable drawable);
}
