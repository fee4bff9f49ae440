/*
 * Loads result-count queries through the base loader after fixing the requested count at 30. Each
 * request is carried out by a ResultCountCommand built for the rebuilt query.
 */
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.commands.ResultCountCommand;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;

public class ResultCountContentManager extends ContentManager {
    
    @SuppressWarnings("unused")
    private static final String TAG = ResultCountContentManager.class.getSimpleName();
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     */
    public ResultCountContentManager(IContentHandler handler, Context context) {
        super(handler, context);
    }
    
    @Override
    public SearchCommand getNewCommandInstance(SearchQuery query) {
        return new ResultCountCommand(this.context, query, this);
    }
    
    @Override
    public void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        // Throws ClassCastException for any IQuery that is not a SearchQuery.
        SearchQuery searchQuery = (SearchQuery) query;
        SearchQuery.Builder searchQueryBuilder = new SearchQuery.Builder(searchQuery);
        // Any count already on the incoming query is overwritten, so every load asks for 30
        // results.
        searchQueryBuilder.setCount(30);
        searchQuery = new SearchQuery(searchQueryBuilder);
        super.loadQuery(searchQuery);
    }
    
}
