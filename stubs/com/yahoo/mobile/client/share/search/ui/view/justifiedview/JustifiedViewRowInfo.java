// Stand-in for the search SDK's JustifiedViewRowInfo (not served): one justified row, the position of its first item, its items and its height.
package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

import java.util.ArrayList;

public final class JustifiedViewRowInfo implements Comparable<JustifiedViewRowInfo> {

    public int position;
    public final ArrayList<JustifiedViewItem> arrayJustifiedViewInfo = new ArrayList<JustifiedViewItem>();
    float rowHeight;

    public ArrayList<JustifiedViewItem> getArrayJustifiedViewInfo() {
        return arrayJustifiedViewInfo;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    /** Rows whose item ranges overlap are equal; otherwise the one with the lower positions comes first. */
    @Override
    public int compareTo(JustifiedViewRowInfo other) {
        if (position + arrayJustifiedViewInfo.size() <= other.position) {
            return -1;
        }
        if (other.position + other.arrayJustifiedViewInfo.size() <= position) {
            return 1;
        }
        return 0;
    }
}
