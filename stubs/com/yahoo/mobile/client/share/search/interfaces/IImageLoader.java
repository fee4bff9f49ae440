// Stand-in for the search SDK's IImageLoader (not served): loads an image URI and answers through a callback.
package com.yahoo.mobile.client.share.search.interfaces;

import android.net.Uri;

public interface IImageLoader {
    void loadImage(Uri uri, IImageLoaderCallback callback);
}
