// Stand-in for the search SDK's ui.view.Utils (not served): screen size and dp to pixels.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
