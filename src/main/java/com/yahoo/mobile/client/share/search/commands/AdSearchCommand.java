/*
 * Requests a single ad from a remote ad endpoint, hands the JSON reply to ResponseParser, and
 * supplies its own user-agent string. The URL builder reads the ad space name and API key from
 * BeaconSettings each time a URL is built. It falls back to the class defaults when either value
 * is null or when onError has set the errorOccurred flag. That flag is private and static, so one
 * error in any instance moves every later request from every instance onto the defaults while the
 * class stays loaded.
 */
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.parser.ResponseParser;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.ui.view.Utils;
import com.yahoo.mobile.client.share.search.util.DeviceUtils;

import java.util.Locale;
import java.util.UUID;

public final class AdSearchCommand extends SearchCommand {

    /**
     * Fallback credentials, used in place of the BeaconSettings values under the conditions
     * checked in buildUrl.
     */
    private String defaultApiKey = "YOUR_FLURRY_API_KEY";
    private String defaultAdSpaceName = "Image SRP";

    // when an error occurs we try sending with the default api key and ad space name
    private static boolean errorOccurred = false;

    public AdSearchCommand(Context context, SearchQuery query) {
        super(context, query);
    }

    @Override
    public final int getCommandType() {
        return 21;
    }

    @Override
    public final IUrlBuilder getUrlBuilder() {
        return new IUrlBuilder() {
            @Override
            public Uri buildUrl(Context context, SearchQuery query) {
                Uri.Builder uriBuilder = Uri
                        .parse("https://ads.flurry.com/nonSDK/v1/getAds.do").buildUpon();

                // set the ad space name and apikey
                String adSpaceName = BeaconSettings.getAdSpaceName();
                String apiKey = BeaconSettings.getAdApiKey();

                // Both values are replaced together, so a settings key is never paired with the
                // default ad space name. For example, a null ad space name with a non-null key
                // still sends both defaults.
                if (adSpaceName == null || apiKey == null || errorOccurred) {
                    apiKey = defaultApiKey;
                    adSpaceName = defaultAdSpaceName;
                }

                uriBuilder.appendQueryParameter(
                        "adSpaceName", adSpaceName);

                uriBuilder.appendQueryParameter(
                        "devicePlatform", "Android");
                uriBuilder.appendQueryParameter("apiKey", apiKey);
                uriBuilder.appendQueryParameter("osVersion", Build.VERSION.RELEASE);
                uriBuilder.appendQueryParameter("agentVersion", "100001");

                // A new random UUID is made for each built URL, so two URLs built for the same
                // query still carry different request ids.
                UUID uuid = UUID.randomUUID();
                String randomUUIDString = uuid.toString();
                uriBuilder.appendQueryParameter("requestId", randomUUIDString);
                uriBuilder.appendQueryParameter("userLanguage", Locale.getDefault().getLanguage());
                uriBuilder.appendQueryParameter("deviceIdentifier", DeviceUtils.getDeviceId());
                // Only one ad is asked for, and the screen sizes are turned into decimal strings
                // by concatenating them with an empty string.
                uriBuilder.appendQueryParameter("totalAds", "1");
                uriBuilder.appendQueryParameter("screenWidth", "" + Utils.getScreenWidth(context));
                uriBuilder.appendQueryParameter("screenHeight", "" + Utils.getScreenHeight(context));

                return uriBuilder.build();
            }
        };
    }

    @Override
    public final SearchResponseData parseResponse(String response) {
        long start = System.currentTimeMillis();
        // The timing wraps only the parser call and is converted to seconds, so 250 ms gives 0.25.
        SearchResponseData data = ResponseParser.parseAdResponse(response);
        long last = System.currentTimeMillis();
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Time to parse Ad response JSON= ").append(
                ((last - start) / 1000.0))
                .append(" sec");
        return data;
    }

    @Override
    public final String getUserAgent(Context context) {
        String applicationName = context.getApplicationContext().getPackageName();
        String version = "";

        // If the package info lookup fails for any reason, version stays empty and the agent
        // string is still built, as in "pkg/;Android/...".
        try {
            version = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(applicationName, 0).versionName;
        }
        catch (Exception e) {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("exception in retrieving pacakage info ")
                    .append(e.getMessage());
        }

        StringBuilder uaBuilder = new StringBuilder();
        // The result reads
        // "YMobile/1.0(package/version;Android/release;device;manufacturer;model;;HEIGHTxWIDTH".
        // Height comes before width, and the doubled semicolon leaves one empty field before the
        // size.
        uaBuilder.append("YMobile/1.0(")
                .append(applicationName)
                .append("/").append(version)
                .append(";")
                .append("Android/").append(Build.VERSION.RELEASE)
                .append(";").append(Build.DEVICE)
                .append(";").append(Build.MANUFACTURER)
                .append(";").append(Build.MODEL)
                .append(";").append(";")
                .append(Utils.getScreenHeight(context))
                .append("x")
                .append(Utils.getScreenWidth(context));

        return uaBuilder.toString();

    }

    @Override
    public final void onError(SearchError errors) {
        // if an error occured
        // we go to the default api Key
        // default ad space name
        errorOccurred = true;
    }
}
