// Stand-in for the search SDK's FontUtils (not served): the icon font from the assets, loaded once.
package com.yahoo.mobile.client.share.search.util;

import android.content.Context;
import android.graphics.Typeface;

public final class FontUtils {

    private static Typeface iconTypeface;

    private FontUtils() {
    }

    public static synchronized Typeface getIconTypeface(Context context) {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/yssdk_icons.ttf");
        }
        return iconTypeface;
    }
}
