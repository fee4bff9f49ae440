package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.commands.AdSearchCommand;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.ImageAdData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;

/**
 * Issues ad searches and also holds image ad details that callers set; loading a query never reads
 * or changes them.
 */
public final class ImageAdContentManager extends ContentManager {
    
    /**
     * Stays null until setImageAdData is called; nothing in this class clears it.
     */
    private ImageAdData imageAdData = null;
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     */
    public ImageAdContentManager(IContentHandler handler, Context context) {
        super(handler, context);
    }
    
    @Override
    public final SearchCommand getNewCommandInstance(SearchQuery query) {
        // Unlike the other managers here, the ad command is not given this manager.
        return new AdSearchCommand(this.context, query);
    }
    
    @Override
    /**
     * {@inheritDoc}
     */
    public final void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        super.loadQuery(query);
    }
    
    /**
     * Get details of the image ad. Will be null if none has been set.
     */
    public final ImageAdData getImageAdData() {
        return imageAdData;
    }
    
    /**
     * Set details of the image ad.
     * 
     * @param imageAdData
     */
    public final void setImageAdData(ImageAdData imageAdData) {
        this.imageAdData = imageAdData;
    }
}
