// Stand-in for the search SDK's SearchMetrics (not served): counts pending image loads; all are loaded when none on screen is pending.
package com.yahoo.mobile.client.share.search.metrics;

public final class SearchMetrics {

    private int pending;
    private int offscreenCount;

    public void addPending() {
        pending++;
    }

    /** Counts one finished load; true when the loads still pending are only offscreen ones. */
    public boolean checkAllLoaded() {
        if (pending == 0) {
            return false;
        }
        pending--;
        return pending <= offscreenCount;
    }

    public void resetPending() {
        pending = 0;
    }

    public void setOffscreenCount(int offscreenCount) {
        this.offscreenCount = offscreenCount;
    }

    public void reset() {
        pending = 0;
        offscreenCount = 0;
    }
}
