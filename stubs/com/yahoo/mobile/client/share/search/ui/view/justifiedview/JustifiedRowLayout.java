// Stand-in for the search SDK's JustifiedRowLayout (not served): splits items into rows that fill the width at about the target height.
package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

import java.util.ArrayList;

public final class JustifiedRowLayout {

    /**
     * Items keep their aspect ratio and each is followed by the spacing. A row takes items until,
     * at the target height, they reach the width; its height is then lowered so they fill it
     * exactly. The last row, if not full, keeps the target height.
     */
    public ArrayList<JustifiedViewRowInfo> buildRows(ArrayList<JustifiedViewItem> items, int width, int targetHeight,
            int spacing) {
        ArrayList<JustifiedViewRowInfo> rows = new ArrayList<JustifiedViewRowInfo>();
        JustifiedViewRowInfo row = new JustifiedViewRowInfo();
        float aspectSum = 0;
        for (JustifiedViewItem item : items) {
            row.arrayJustifiedViewInfo.add(item);
            aspectSum += item.initialDimension.width / item.initialDimension.height;
            float free = width - spacing * row.arrayJustifiedViewInfo.size();
            if (aspectSum * targetHeight >= free) {
                closeRow(row, free / aspectSum);
                rows.add(row);
                row = new JustifiedViewRowInfo();
                aspectSum = 0;
            }
        }
        if (!row.arrayJustifiedViewInfo.isEmpty()) {
            closeRow(row, targetHeight);
            rows.add(row);
        }
        return rows;
    }

    private static void closeRow(JustifiedViewRowInfo row, float height) {
        row.rowHeight = height;
        for (JustifiedViewItem item : row.arrayJustifiedViewInfo) {
            item.dimension = new Dimension(item.initialDimension.width / item.initialDimension.height * height, height);
        }
    }
}
