// Stand-in for the search SDK's JustifiedViewItem (not served): one item of a justified row, its data, its source size and its laid-out size.
package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

public final class JustifiedViewItem {

    public Object data;
    public Dimension initialDimension;
    public Dimension dimension;
}
