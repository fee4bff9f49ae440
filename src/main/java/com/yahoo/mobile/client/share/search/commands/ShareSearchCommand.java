/*
 * Sends a search query as a JSON request body to the share-search endpoint and returns the parsed
 * reply as a single media item. The constructor turns the result position and source name into
 * optional tags. getRequestBody reads the app id and key from BeaconSettings and assembles the
 * JSON through buildRequestJson. getRequestHeaders marks the body as JSON on top of the parent's
 * headers. The body is null when either credential is missing or when the query or source URL is
 * null.
 */
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.parser.ResponseParser;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.util.UrlBuilderUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class ShareSearchCommand extends SearchCommand {

    private String positionTag = null;
    private String appTag = null;
    private String overrideUrl;

    public ShareSearchCommand(Context context, SearchQuery query,
            SearchTaskCallback callback, int position, String srcUrl, String srcName) {
        super(context, query, callback);

        // Negative positions produce no tag, while position 3 gives "pos_3".
        if (0 <= position) {
            positionTag = "pos_" + position;
        }
        overrideUrl = srcUrl;
        if (srcName != null) {
            appTag = "hp_" + srcName;
            // The prefixed name is capped at 20 characters, so a 25-character source name becomes
            // "hp_" plus its first 17 characters.
            if (20 < appTag.length()) {
                appTag = appTag.substring(0, 20);
            }
        }
    }

    @Override
    public int getCommandType() {
        return 0;
    }

    @Override
    protected final int getResultType() {
        return 1;
    }

    @Override
    public IUrlBuilder getUrlBuilder() {
        return new IUrlBuilder() {
            @Override
            public Uri buildUrl(Context context, SearchQuery query) {
                String endpointUrl = UrlBuilderUtils.getShareSearchUrl();
                return Uri.parse(endpointUrl);
            }
        };
    }

    @Override
    protected final byte[] getRequestBody() {

        byte[] body = null;
        try {
            String appId = BeaconSettings.getShareSearchAppId();
            String appKey = BeaconSettings.getShareSearchApiKey();

            // Both credentials must be present; otherwise no JSON is built and the method returns
            // null.
            if (null != appId && null != appKey) {
                String postDataJSON = buildRequestJson(appId, searchQuery.getQueryString(), overrideUrl,
                        positionTag, appTag, appKey);
                if (null != postDataJSON) {
                    // UTF-8 is a charset every Java platform must support, so the catch below
                    // exists only because the exception is checked.
                    body = postDataJSON.getBytes("UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            body = null;
        }
        return body;
    }

    private static String buildRequestJson(final String appId, final String query,
            final String url, final String posTag, final String appName, final String apiKey) {
        // apiKey is not checked here because the only caller tests it first. A null return tells
        // getRequestBody that no body can be built.
        if (null == appId || null == query || null == url) {
            return null;
        }

        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object().key("app_id").value(appId)
                    .key("name").value(query)
                    .key("override_default_url").value(url);
            // The tags array is written only when at least one tag exists, so no empty array is
            // sent. When both tags exist, the position tag comes first.
            if (null != posTag || null != appName) {
                jsonStringer.key("tags").array();
                if (null != posTag) {
                    jsonStringer.value(posTag);
                }
                if (null != appName) {
                    jsonStringer.value(appName);
                }
                jsonStringer.endArray();
            }
            jsonStringer.key("api_key").value(apiKey);
            String jsonStr = jsonStringer.endObject().toString();
            // replaceAll takes a regex, and this pattern matches a backslash followed by a slash,
            // turning each "\/" written by JSONStringer into "/".
            jsonStr = jsonStr.replaceAll("\\\\/", "/"); // Even though this is a
                                                        // valid JSON, we don't
                                                        // want escaped "/"
                                                        // (i.e. "\/")
            return jsonStr;

        } catch (JSONException e) {
            return null;
        }
    }

    /*
     * Here we are modifying the headers after the parent class added the
     * default ones.
     */
    @Override
    protected final Map<String, String> getRequestHeaders(String requestMethod) {
        Map<String, String> headers = super.getRequestHeaders(requestMethod);
        // The content type is set only when the parent returned a map, and put overwrites any
        // Content-Type the parent already added.
        if (null != headers) {
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }

    @Override
    public SearchResponseData parseResponse(String response) {
        // The parsed result becomes the only element of a list, passed as media items with null as
        // the first SearchResponseData argument.
        ArrayList mediaItems = new ArrayList();
        mediaItems.add(ResponseParser.parseShareSearchResponse(response));
        return new SearchResponseData(null, mediaItems);
    }

}
