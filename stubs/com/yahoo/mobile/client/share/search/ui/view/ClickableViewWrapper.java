// Stand-in for the search SDK's ClickableViewWrapper (not served): a frame around one view that takes every touch, so its own click listener gets the taps.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ClickableViewWrapper extends FrameLayout {

    public ClickableViewWrapper(Context context, View child) {
        super(context);
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
