// Stand-in for the search SDK's ResponseParser (not served): reads the JSON replies {"results":[...]}, {"ads":[...]} and {"url":...}.
package com.yahoo.mobile.client.share.search.parser;

import com.yahoo.mobile.client.share.search.data.ImageAdData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class ResponseParser {

    private ResponseParser() {
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable reply: " + e.getMessage(), e);
        }
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static SearchResponseData parseResults(SearchQuery query, String response) {
        JSONArray results = parse(response).optJSONArray("results");
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; results != null && i < results.length(); i++) {
            items.add(results.optJSONObject(i));
        }
        return new SearchResponseData(query, items);
    }

    public static SearchResponseData parseAdResponse(String response) {
        JSONArray ads = parse(response).optJSONArray("ads");
        ArrayList<ImageAdData> items = new ArrayList<ImageAdData>();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            items.add(new ImageAdData(ad.optString("headline"), ad.optString("sponsoredLabel"),
                    ad.optString("landingUrl"), ad.optString("hqImageUrl"), ad.optInt("hqImageWidth"),
                    ad.optInt("hqImageHeight"), ad.optString("cscBeacon"), strings(ad.optJSONArray("clickTrackingUrls")),
                    strings(ad.optJSONArray("impressionTrackingUrls"))));
        }
        return new SearchResponseData(null, items);
    }

    public static String parseShareSearchResponse(String response) {
        return parse(response).optString("url", null);
    }
}
