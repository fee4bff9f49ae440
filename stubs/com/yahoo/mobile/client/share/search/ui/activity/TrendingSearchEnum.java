// Stand-in for the search SDK's TrendingSearchEnum (not served): the categories of trending terms the list marks.
package com.yahoo.mobile.client.share.search.ui.activity;

public enum TrendingSearchEnum {
    COMMERCIAL
}
