// Root view of the search SDK stand-in's trending header and item layouts (the SDK's own is not served): holds the row's text view.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.interfaces.ITrendingViewItemHolder;

public class TrendingItemView extends LinearLayout implements ITrendingViewItemHolder {

    public TrendingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public TextView getTextView() {
        return (TextView) findViewById(R.id.yssdk_trending_text);
    }
}
