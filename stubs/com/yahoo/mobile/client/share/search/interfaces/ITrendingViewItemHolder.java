// Stand-in for the search SDK's ITrendingViewItemHolder (not served): the root view of a trending row, holding its text view.
package com.yahoo.mobile.client.share.search.interfaces;

import android.widget.TextView;

public interface ITrendingViewItemHolder {
    TextView getTextView();
}
