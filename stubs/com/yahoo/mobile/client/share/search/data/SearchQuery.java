// Stand-in for the search SDK's SearchQuery (not served): an immutable query made through its Builder.
package com.yahoo.mobile.client.share.search.data;

import android.location.Location;

import com.yahoo.mobile.client.share.search.interfaces.IQuery;

import java.util.Map;

public final class SearchQuery implements IQuery {

    public enum SearchQueryAction {
        TRENDING_VIEW
    }

    public static final class Builder {
        private String queryString;
        private int count = 10;
        private int offset;
        private Map<String, String> additionalParameters;
        private Location location;
        private boolean moreImagesLink;
        private boolean moreVideosLink;

        public Builder(String queryString) {
            this.queryString = queryString;
        }

        public Builder(SearchQuery query) {
            queryString = query.queryString;
            count = query.count;
            offset = query.offset;
            additionalParameters = query.additionalParameters;
            location = query.location;
            moreImagesLink = query.moreImagesLink;
            moreVideosLink = query.moreVideosLink;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> additionalParameters) {
            this.additionalParameters = additionalParameters;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder showMoreImagesLink(boolean show) {
            moreImagesLink = show;
            return this;
        }

        public Builder showMoreVideosLink(boolean show) {
            moreVideosLink = show;
            return this;
        }
    }

    private final String queryString;
    private final int count;
    private final int offset;
    private final Map<String, String> additionalParameters;
    private final Location location;
    private final boolean moreImagesLink;
    private final boolean moreVideosLink;

    public SearchQuery(Builder builder) {
        queryString = builder.queryString;
        count = builder.count;
        offset = builder.offset;
        additionalParameters = builder.additionalParameters;
        location = builder.location;
        moreImagesLink = builder.moreImagesLink;
        moreVideosLink = builder.moreVideosLink;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isMoreImagesLinkShown() {
        return moreImagesLink;
    }

    public boolean isMoreVideosLinkShown() {
        return moreVideosLink;
    }
}
