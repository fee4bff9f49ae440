// Stand-in for the search SDK's PreviewUtils (not served): opens a web preview of a URL, which hands back the title and source URL.
package com.yahoo.mobile.client.share.search.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yahoo.mobile.client.share.search.ui.activity.PreviewActivity;

public final class PreviewUtils {

    private PreviewUtils() {
    }

    /** An intent to the preview screen for the URL, carrying the config's extras. */
    public static Intent createPreviewIntent(Context context, String url, Bundle config) {
        Intent intent = new Intent(context, PreviewActivity.class).setData(Uri.parse(url));
        if (config != null) {
            intent.putExtras(config);
        }
        return intent;
    }

    public static void onPreviewLaunched(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
