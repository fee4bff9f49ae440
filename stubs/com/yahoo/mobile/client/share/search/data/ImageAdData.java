// Stand-in for the search SDK's ImageAdData (not served): one image ad with its landing page and tracking beacons.
package com.yahoo.mobile.client.share.search.data;

import java.util.ArrayList;

public final class ImageAdData {

    private final String headline;
    private final String sponsoredLabel;
    private final String landingUrl;
    private final String hqImageUrl;
    private final int hqImageWidth;
    private final int hqImageHeight;
    private final String cscBeacon;
    private final ArrayList<String> clickTrackingUrl;
    private final ArrayList<String> imprTrackingUrl;
    private boolean cscBeaconFired;

    public ImageAdData(String headline, String sponsoredLabel, String landingUrl, String hqImageUrl, int hqImageWidth,
            int hqImageHeight, String cscBeacon, ArrayList<String> clickTrackingUrl, ArrayList<String> imprTrackingUrl) {
        this.headline = headline;
        this.sponsoredLabel = sponsoredLabel;
        this.landingUrl = landingUrl;
        this.hqImageUrl = hqImageUrl;
        this.hqImageWidth = hqImageWidth;
        this.hqImageHeight = hqImageHeight;
        this.cscBeacon = cscBeacon;
        this.clickTrackingUrl = clickTrackingUrl;
        this.imprTrackingUrl = imprTrackingUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSponsoredLabel() {
        return sponsoredLabel;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getmHqImageUrl() {
        return hqImageUrl;
    }

    public int getHqImageWidth() {
        return hqImageWidth;
    }

    public int getmHqImageHeight() {
        return hqImageHeight;
    }

    public String getCSCBeacon() {
        return cscBeacon;
    }

    public ArrayList<String> getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public ArrayList<String> getImprTrackingUrl() {
        return imprTrackingUrl;
    }

    public boolean isCSCBeaconFired() {
        return cscBeaconFired;
    }

    public void setCSCBeaconFired(boolean fired) {
        cscBeaconFired = fired;
    }
}
