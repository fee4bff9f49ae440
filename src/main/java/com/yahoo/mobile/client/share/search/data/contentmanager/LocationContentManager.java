package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.LocationSearchCommand;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;

/**
 * Loads nearby places. The query must carry the user's location, and results are capped at 20.
 */
public final class LocationContentManager extends ContentManager {
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     */
    public LocationContentManager(IContentHandler handler, Context context) {
        super(handler, context);
    }
    
    @Override
    protected final String processUrl(String url) throws IllegalArgumentException {
        // The URL is already complete, so return it as is with no further modification.
        return url;
    }
    
    @Override
    public final SearchCommand getNewCommandInstance(SearchQuery query) {
        return new LocationSearchCommand(this.context, query, this);
    }
    
    @Override
    /**
     * {@inheritDoc}
     */
    public final void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        
        SearchQuery searchQuery = ((SearchQuery) query);
        
        // Make sure user's location has been determined
        if (searchQuery.getLocation() == null) {
            // Without a location nothing is loaded. The handler, if present, gets an error
            // instead; with no handler the call does nothing.
            if (handler != null) {
                handler.onContentError(this, new SearchError(4, 6, ""), searchQuery);
            }
        }
        
        // Now we know we have user's location, perform the loading to get
        // the list of places nearby
        else {
            // The builder copies the rest of the query, so only the count is replaced.
            int count = 20;
            // Keep default limit to 20 places
            SearchQuery.Builder builder = new SearchQuery.Builder(searchQuery);
            builder.setCount(count);
            super.loadQuery(new SearchQuery(builder));
        }
    }
    
}
