/*
 * Binds a list of trending search terms to three kinds of rows chosen by position: a header at 0,
 * hidden spacers below the settings' item offset, and clickable term rows after that. Layouts,
 * icon sizes, colours, the offset and the result request code all come from TrendingViewSettings,
 * and each inflated layout must implement ITrendingViewItemHolder. A hidden WebView loads a beacon
 * page once and is then driven by JavaScript calls: a page view when the last row is bound and an
 * item click when a term is tapped. The header icon starts as a bundled drawable and is replaced
 * by one downloaded in HeaderIconTask, which caches it for later binds.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.TrendingData;
import com.yahoo.mobile.client.share.search.interfaces.ITrendingViewItemHolder;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.settings.TrendingViewSettings;
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity;
import com.yahoo.mobile.client.share.search.ui.activity.TrendingSearchEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Adapter for the trending search list: a header, spacer rows and one clickable
 *  item view for each trending search term. Clicking a term starts a search for it.
 */

public final class TrendingAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Item 0 supplies the header title and icon URL, so the list must not be empty when position 0
     * is bound.
     */
    private ArrayList<TrendingData> trendingItems; // trending data items
    /**
     * Written by HeaderIconTask after a download; while it is null, every header bind starts
     * another download.
     */
    private Drawable headerIcon = null;            // cache header drawable

    /**
     * Kept for the adapter's lifetime so that the beacon calls in getView run against the page
     * loaded in the constructor.
     */
    private WebView beaconView = null;             // beacon view

    private TrendingViewSettings settings;


    public TrendingAdapter(Context context, ArrayList<TrendingData> _itemList, TrendingViewSettings _settings) {
        super();
        this.context = context;
        this.trendingItems = _itemList;
        this.settings = _settings;
        // JavaScript must be enabled because the later beacon calls are javascript: URLs evaluated
        // inside this page.
        beaconView = new WebView(context);
        beaconView.getSettings().setJavaScriptEnabled(true);
        beaconView.loadUrl("https://syndication.beacon.example/html/searchbuzz_native_beacon.html"); 
    }

    @Override
    public int getCount() {
        // Header and spacer positions are counted too, since every row indexes the same list.
        return trendingItems.size();
    }

    /*
     * Get Trending Item View
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);

        // Example with an item offset of 3: position 0 is the header, 1 and 2 are hidden spacers,
        // and 3 onward are terms.
        if (type == 0) {    // header title
            if (view == null) {
                view = inflateItemView(settings.getHeaderLayout());
            }
            
            TextView headerView = ((ITrendingViewItemHolder) view).getTextView();
            if (headerView != null) {
                view.setVisibility(View.VISIBLE);
                headerView.setText(trendingItems.get(0).getInfoTitle());
                // Until a download succeeds, the bundled bolt icon is shown at once and a download
                // is started; on success, onPostExecute replaces it with the downloaded icon.
                if (settings.shouldShowHeaderIcon()) {   // header shows a side icon
                    Drawable boltIconImage = context.getResources().getDrawable(R.drawable.yssdk_bolt_icon);
                    if (headerIcon == null) {   // needs loading
                        applyIcon(boltIconImage, headerView);
                        HeaderIconTask task = new HeaderIconTask(headerView);
                        try {
                            task.execute(new URL(trendingItems.get(0).getInfoIcon()));   // download
                        } catch (MalformedURLException ex) {
                            // A malformed icon URL only leaves the bundled icon in place.
                            new StringBuilder("Exception for header icon URL creation ").append(ex.getMessage());
                        }
                    } else {
                        applyIcon(headerIcon, headerView);
                    }
                }
            } else {
                // Precondition: the header layout's holder must return a TextView, or binding
                // fails here.
                throw new IllegalArgumentException("Header: ITrendingViewItemHolder getTextView() can't be null");
            }

        } else if (type == 1) {   // space
            // Always a fresh view, ignoring the recycled one, hidden with GONE so it takes no
            // space.
            view = inflateItemView(settings.getHeaderLayout());
            view.setVisibility(View.GONE);

        } else if (type == 2) {
            
            final String itemTitle = trendingItems.get(position).getSearchTerm();
            
            if (view == null) {
                view = inflateItemView(settings.getItemLayout());
            }
            
            // See what type of search term this is (e.g. COMMERCIAL)
            TextView trendingItemView = ((ITrendingViewItemHolder) view).getTextView();
            if (trendingItemView != null) {
                ViewGroup.LayoutParams layoutParams = trendingItemView.getLayoutParams();
                // The category is compared, ignoring case, with the COMMERCIAL enum's string form.
                if (trendingItems.get(position).getCategory().equalsIgnoreCase(TrendingSearchEnum.COMMERCIAL.toString())) {
                    Drawable iconImage = context.getResources().getDrawable(R.drawable.yssdk_commercial_icon);
                    // The icon is sized from the settings' dimension resources and tinted to the
                    // row's current text colour.
                    iconImage.setBounds(0, 0, (int) context.getResources().getDimension(settings.getCommercialIconWidth()),
                        (int) context.getResources().getDimension(settings.getCommercialIconHeight()));
                    iconImage.setColorFilter(trendingItemView.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
                    trendingItemView.setCompoundDrawables(null, null, iconImage, null); 
                    // A wrapped width keeps the right-hand icon just after the text instead of at
                    // the row's far edge.
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    // Recycled views may still carry another row's commercial icon and its
                    // wrapped width, so both are reset here.
                    trendingItemView.setCompoundDrawables(null, null, null, null);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                trendingItemView.setLayoutParams(layoutParams);
                
                trendingItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // this starts the SearchActivity to complete the search for the current
                        // trending term. start an activity for result
                        String searchTerm = ((TextView) view).getText().toString();
                        // Precondition: the adapter's context must be an Activity, or this cast
                        // throws when a term is tapped.
                        Activity activity = (Activity) context;
                        // A builder from the settings is reused, with its query overwritten on
                        // each click; a new default builder is used otherwise.
                        SearchActivity.IntentBuilder builder = settings.getIntentBuilder();
                        if (builder == null) {
                        	builder = new SearchActivity.IntentBuilder();
                        }
                        builder.setQueryString(searchTerm);
                        builder.setSearchQueryAction(SearchQuery.SearchQueryAction.TRENDING_VIEW);
                        if (activity != null) {
	                        // The result comes back to the activity under the settings' request
	                        // code.
	                        activity.startActivityForResult(
	                                builder.buildIntent(activity), settings.getRequestCode());
                        }
                        if(beaconView != null) {
                        	// escape the term so it stays inside the JavaScript string literal
                        	String escapedTerm = ((TextView) view).getText().toString()
                        			.replace("\\", "\\\\").replace("'", "\\'");
                        	beaconView.loadUrl("javascript: window.buzzItemClick('" + BeaconSettings.getBeaconId()
                        			+"', '"+ escapedTerm +"');");
                        }
                    }
                });
                trendingItemView.setText(itemTitle);
            } else {
                throw new IllegalArgumentException("Trending Item: ITrendingViewItemHolder getTextView() can't be null");
            }
        }
        // when we are at the last item execute the beacon
        if (position == getCount()-1 && beaconView != null) {
        	// Fires each time the last row is bound, so scrolling that row back into view sends
        	// another page view.
        	beaconView.loadUrl("javascript: window.sbPageView('" + BeaconSettings.getBeaconId() + "');");
        }
        
        return view;
    }

    private View inflateItemView(int id) {
        // Inflated without a parent; the root view itself must implement ITrendingViewItemHolder,
        // as checked below.
        View view = View.inflate(context, id, null);
        if (!(view instanceof ITrendingViewItemHolder)) {
            throw new IllegalArgumentException(view + "failed to implement interface - ITrendingViewItemHolder");
        }
        return view;
    }


    /*
     * Get Item ID
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /*
     * Items are not exposed as objects
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // header, spacer and trending item views
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // An offset of 0 or 1 means there are no spacers; the header is always position 0.
        return position == 0 ? 0 : position < settings.getItemOffset() ? 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header and spacers cannot be clicked; term rows defer to BaseAdapter, which enables
        // every position.
        return position < settings.getItemOffset() ? false : super.isEnabled(position);
    }

    /**
     * Mutates the given drawable's bounds and colour filter before placing it on the header.
     */
    public void applyIcon(Drawable iconImage, TextView header) {
        iconImage.setBounds(0, 0, (int) context.getResources().getDimension(settings.getHeaderIconWidth()),
            (int) context.getResources().getDimension(settings.getHeaderIconHeight()));
        // The colour setting is a resource id; a value above 0 selects that colour, and otherwise
        // the header's text colour is used.
        if (settings.getHeaderIconColor() > 0) {
            iconImage.setColorFilter(context.getResources().getColor(settings.getHeaderIconColor()), PorterDuff.Mode.SRC_IN);
        }
        else {
            iconImage.setColorFilter(header.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
        }

        header.setCompoundDrawables(iconImage, null, null, null);  // apply image on the left
    }

    /**
     * Holds the header TextView it was started for and applies the downloaded icon to it on the
     * main thread.
     */
    private final class HeaderIconTask extends AsyncTask<URL, Void, Drawable> {
        private TextView iconTextView;

        public HeaderIconTask(TextView iconTextView) {
            this.iconTextView = iconTextView;
        }

        @Override
        protected Drawable doInBackground(URL... urls) {

            return downloadIcon(urls);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // A failed download returns null and leaves the bundled bolt icon in place.
            if (result != null) {
                if (this.iconTextView != null) {
                    applyIcon(result, this.iconTextView);
                }
            }
        }

        private Drawable downloadIcon(URL... urls) {

            try {
                URLConnection connection = urls[0].openConnection();   // download icon here
                try (InputStream input = connection.getInputStream()) {
                    // Writes the shared cache field directly, so later header binds reuse it
                    // without downloading; if createFromStream yields null, the next bind tries
                    // again.
                    headerIcon = Drawable.createFromStream(input, null);
                }

            } catch (IOException ex) {
                // An IOException leaves headerIcon unchanged, and the task returns that value.
                new StringBuilder("TitleIconDownloader: Exception downloading header icon ").append(ex.getMessage());
            }

            return headerIcon;
        }
    }

}
