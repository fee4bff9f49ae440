// Stand-in for the search SDK's ImageFilter (not served): image size, colour and type; "any" filters nothing.
package com.yahoo.mobile.client.share.search.data.filters;

public final class ImageFilter {

    public final String size;
    public final String color;
    public final String type;

    public ImageFilter(String size, String color, String type) {
        this.size = size;
        this.color = color;
        this.type = type;
    }
}
