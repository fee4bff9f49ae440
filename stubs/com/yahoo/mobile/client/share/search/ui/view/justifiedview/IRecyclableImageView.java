// Stand-in for the search SDK's IRecyclableImageView (not served): an image view that can be cleared for reuse.
package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

public interface IRecyclableImageView {
    void reset();
}
