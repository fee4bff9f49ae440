// Stand-in for the search SDK's web preview screen (not served): shows the page and, on OK, hands back its title and source URL.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getDataString();
        final WebView webView = new WebView(this);
        webView.loadUrl(url);
        Button select = new Button(this);
        select.setText(android.R.string.ok);
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("source_url", url).putExtra("title", webView.getTitle()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(select);
        setContentView(layout);
    }
}
