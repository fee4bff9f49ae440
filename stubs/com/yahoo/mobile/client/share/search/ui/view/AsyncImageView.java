// Stand-in for the search SDK's AsyncImageView (not served): an ImageView that loads a URI through an image loader and tells its load listener; recyclable.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yahoo.mobile.client.share.search.interfaces.IImageLoadListener;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.ui.view.justifiedview.IRecyclableImageView;

public class AsyncImageView extends ImageView implements IRecyclableImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IImageLoadListener loadListener;
    /** The URI of the latest load; an answer for any other one is dropped. */
    private Uri currentUri;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadListener(IImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Starts loading the URI after delayMs, through the loader or, when null, the search config's.
     * The foreground (null for none) is drawn over the image; the target size is not used.
     */
    public void loadImage(IImageLoader loader, final Uri uri, Drawable foreground, int delayMs, int[] targetSize) {
        final IImageLoader imageLoader = loader != null ? loader : BeaconSettings.getSearchConfig().getImageLoader(getContext());
        setForeground(foreground);
        handler.removeCallbacksAndMessages(null);
        currentUri = uri;
        handler.postDelayed(() -> imageLoader.loadImage(uri, (id, drawable) -> {
            if (uri != currentUri) {
                return;
            }
            if (drawable != null) {
                setImageDrawable(drawable);
            }
            if (loadListener != null) {
                loadListener.onImageReady(drawable, uri);
                loadListener.onImageReady(drawable);
            }
        }), delayMs);
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        currentUri = null;
        setImageDrawable(null);
    }
}
