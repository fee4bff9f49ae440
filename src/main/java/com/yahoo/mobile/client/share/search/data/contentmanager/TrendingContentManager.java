/*
 * Loads trending searches through TrendingCommand, with the URL the command builds used unchanged.
 * Loading goes through one of two guarded entry points, each calling the base loadQuery only when
 * its own setting allows. When the condition fails, the call does nothing and no handler callback
 * is made.
 */
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.commands.TrendingCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.settings.ServerSettings;

public final class TrendingContentManager extends ContentManager {
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     */
    public TrendingContentManager(IContentHandler handler, Context context) {
        super(handler, context);
    }
    
    @Override
    public final SearchCommand getNewCommandInstance(SearchQuery query) {
        return new TrendingCommand(this.context, query, this);
    }
    
    /**
     * The URL is used as the command builds it, skipping the base-class processing.
     */
    @Override
    protected final String processUrl(String url) throws IllegalArgumentException {
        // return url as constructed by the command
        return url;
    }
    
    /**
     * Loads only when trending is enabled in the beacon settings, and does nothing otherwise.
     */
    public final void loadIfEnabled(SearchQuery query) throws NullPointerException, IllegalArgumentException {
        if (BeaconSettings.isTrendingEnabled()) {
            super.loadQuery(query);
        }
    }
    
    /**
     * Loads only when the server settings hold a trending URL template, whatever the beacon
     * setting says.
     */
    public final void loadIfTrendingUrlAvailable(SearchQuery query) throws NullPointerException, IllegalArgumentException {
        if (ServerSettings.getInstance().getTrendingSearchUrlTemplate() != null) {
            super.loadQuery(query);
        }
    }
}
