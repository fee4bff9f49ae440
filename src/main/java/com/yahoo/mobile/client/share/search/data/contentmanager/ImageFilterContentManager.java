/*
 * Builds image search commands and rewrites each incoming query before passing it to the base
 * loader. The result count depends on whether the query asks for a later page, and the size,
 * colour and type fields of the filter become extra request parameters. Whether the plain or the
 * alternate image command is built depends on a feature setting read on each call to
 * getNewCommandInstance. The command built there is also stored, so getCommand returns the latest
 * one, or null if getNewCommandInstance has not been called yet.
 */
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.commands.AlternateImageSearchCommand;
import com.yahoo.mobile.client.share.search.commands.ImageSearchCommand;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.filters.ImageFilter;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;
import com.yahoo.mobile.client.share.search.settings.SearchFeatureSettings;

import java.util.HashMap;
import java.util.Map;

public final class ImageFilterContentManager extends ContentManager {
    
    private ImageFilter imageFilter = null;
    /**
     * Latest command built by getNewCommandInstance; each call replaces it.
     */
    private SearchCommand command;
    
    public ImageFilterContentManager(IContentHandler handler, Context context, ImageFilter filterImage) {
        super(handler, context);
        this.imageFilter = filterImage;
    }
    
    /* (non-Javadoc)
     * @see com.yahoo.mobile.client.share.search.data.contentmanager.ContentManager#getNewCommandInstance(com.yahoo.mobile.client.share.search.data.SearchQuery)
     */
    @Override
    public final SearchCommand getNewCommandInstance(SearchQuery query) {
        // Checked on every call, so changing the setting affects only commands built after the
        // change.
        if (SearchFeatureSettings.isAlternateImageSearchEnabled()) {
            command = new AlternateImageSearchCommand(context, query, this);
        } else {
            command = new ImageSearchCommand(context, query, this);
        }
        return command;
    }
    
    public final SearchCommand getCommand() {
        return command;
    }
    
    @Override
    /**
     * {@inheritDoc}
     */
    public final void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        
        // Throws ClassCastException if the query is not a SearchQuery.
        SearchQuery image_query = (SearchQuery) query;
        
        SearchQuery.Builder image_queryBuilder = new SearchQuery.Builder(image_query);
        
        // If this is a 2nd page query, request more results at once
        if (image_query.getOffset() > 0) {
            // Any offset above zero counts as a later page: offset 0 asks for
            // ImageSearchCommand.defaultCount results, while offset 20 asks for 150.
            image_queryBuilder.setCount(150);
        } else {
            image_queryBuilder.setCount(ImageSearchCommand.defaultCount);
        }
        
        // set image filter in the query
        if (imageFilter != null) {
            // The parameters already on the query are reused, and a new map is made only when the
            // query has none.
            Map<String, String> additionalParams = image_query.getAdditionalParameters();
            if (additionalParams == null) {
                additionalParams = new HashMap<String, String>();
            }
            // Every filter field whose value is not the literal "any" is added, so a filter of
            // size "large", colour "any" and type "any" adds only imgsz.
            if (!"any".equals(imageFilter.size)) {
                additionalParams.put("imgsz", imageFilter.size);
            }
            if (!"any".equals(imageFilter.color)) {
                additionalParams.put("imgc", imageFilter.color);
            }
            if (!"any".equals(imageFilter.type)) {
                additionalParams.put("imgty", imageFilter.type);
            }
            image_queryBuilder.setAdditionalParameters(additionalParams);
        }
        // The rebuilt query replaces the local reference, so the base loader sees the new count
        // and parameters.
        image_query = new SearchQuery(image_queryBuilder);
        
        // Now load using the superclass
        super.loadQuery(image_query);
    }
}
