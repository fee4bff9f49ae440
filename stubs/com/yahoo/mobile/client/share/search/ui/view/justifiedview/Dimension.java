// Stand-in for the search SDK's justified-view Dimension (not served): a width and a height in pixels.
package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

public final class Dimension {

    public final float width;
    public final float height;

    public Dimension(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
