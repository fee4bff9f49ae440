/*
 * Loads search suggestions through the base loader, but only when the query is valid and
 * suggestions are turned on in the beacon settings. An empty query string is sent only if
 * empty-query suggestions are enabled. Otherwise pending tasks are cancelled and the handler
 * receives null content instead.
 */
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.commands.SuggestionCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;

public class SuggestionContentManager extends ContentManager {
    
    @SuppressWarnings("unused")
    private static final String TAG = SuggestionContentManager.class.getSimpleName();
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     */
    public SuggestionContentManager(IContentHandler handler, Context context) {
        super(handler, context);
    }
    
    @Override
    public SearchCommand getNewCommandInstance(SearchQuery query) {
        return new SuggestionCommand(this.context, query, this);
    }
    
    /**
     * The URL built by the command is returned unchanged instead of going through the base-class
     * processing.
     */
    @Override
    protected final String processUrl(String url) throws IllegalArgumentException {
        // return url as constructed by the command
        return url;
    }
    
    @Override
    public void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        SearchQuery searchQuery = (SearchQuery) query;
        // An empty query is only sent when suggestions for empty queries are enabled
        if (isValidQuery(searchQuery) && BeaconSettings.isSuggestionEnabled()) {
            String queryString = searchQuery.getQueryString();
            if (!BeaconSettings.isEmptyQuerySuggestionEnabled() && TextUtils.isEmpty(queryString)) {
                // Cancelling first stops older requests from delivering results after the null
                // content reported below.
                cancelBackgroundTasks();
                handler.onContentReceived(this, null, searchQuery);
            } else {
                // The original query is passed on unchanged, with no count or parameters
                // rewritten.
                super.loadQuery(query);
            }
        }
    }
}
