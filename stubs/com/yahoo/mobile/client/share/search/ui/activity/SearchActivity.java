// Stand-in for the search SDK's SearchActivity (not served): a screen built in code that shows the query it was started with.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.yahoo.mobile.client.share.search.data.SearchQuery;

public class SearchActivity extends Activity {

    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_TRANSPARENT = "transparent";

    public static class IntentBuilder {
        private boolean transparent;
        private String queryString;
        private SearchQuery.SearchQueryAction action;

        public IntentBuilder showTransparentBackground(boolean transparent) {
            this.transparent = transparent;
            return this;
        }

        public IntentBuilder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public IntentBuilder setSearchQueryAction(SearchQuery.SearchQueryAction action) {
            this.action = action;
            return this;
        }

        public Intent buildIntent(Context context) {
            return new Intent(context, SearchActivity.class).putExtra(EXTRA_QUERY, queryString)
                    .putExtra(EXTRA_ACTION, action).putExtra(EXTRA_TRANSPARENT, transparent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_TRANSPARENT, false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView query = new TextView(this);
        query.setId(android.R.id.text1);
        query.setText(getIntent().getStringExtra(EXTRA_QUERY));
        setContentView(query);
    }
}
