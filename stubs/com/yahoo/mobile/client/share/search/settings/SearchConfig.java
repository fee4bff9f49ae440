// Stand-in for the search SDK's SearchConfig (not served): gives the image loader, which reads a web, content or file URI off the UI thread.
package com.yahoo.mobile.client.share.search.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoaderCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SearchConfig {

    public IImageLoader getImageLoader(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new IImageLoader() {
            @Override
            public void loadImage(final Uri uri, final IImageLoaderCallback callback) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    Drawable drawable = null;
                    String scheme = uri.getScheme();
                    try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                            ? new URL(uri.toString()).openStream() : resolver.openInputStream(uri)) {
                        drawable = Drawable.createFromStream(in, uri.toString());
                    } catch (IOException e) {
                        // The callback gets null for an image that could not be read.
                    }
                    final Drawable result = drawable;
                    mainHandler.post(() -> callback.onResponse(uri, result));
                });
            }
        };
    }
}
