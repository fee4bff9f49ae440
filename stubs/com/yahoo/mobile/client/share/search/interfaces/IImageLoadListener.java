// Stand-in for the search SDK's IImageLoadListener (not served): told when an AsyncImageView's image is ready.
package com.yahoo.mobile.client.share.search.interfaces;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface IImageLoadListener {
    void onImageReady(Drawable imageDrawable, Uri imageUri);

    void onImageReady(Drawable imageDrawable);
}
