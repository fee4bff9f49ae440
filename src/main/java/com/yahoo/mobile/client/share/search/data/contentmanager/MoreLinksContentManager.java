package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.commands.MoreLinksCommand;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.ui.contentfragment.SearchContentFragment;

/**
 * Content Manager to get the more links for both image and video search results.
 */
public final class MoreLinksContentManager extends ContentManager {
    
    /**
     * The tag takes its name from SearchContentFragment, not from this class.
     */
    public static final String TAG = SearchContentFragment.class.getSimpleName();
    
    /**
     * Both defaults are always overwritten by the constructor.
     */
    private boolean moreImagesLink = true;
    private boolean moreVideosLink = true;
    
    /**
     * Constructor
     * 
     * @param handler
     * @param context
     * @param moreImagesLink true if building query for more images link
     * @param moreVideosLink true if building query for more videos link
     */
    public MoreLinksContentManager(IContentHandler handler, Context context, boolean moreImagesLink, boolean moreVideosLink) {
        super(handler, context);
        this.moreImagesLink = moreImagesLink;
        this.moreVideosLink = moreVideosLink;
    }
    
    @Override
    public final SearchCommand getNewCommandInstance(SearchQuery query) {
        // Each query is rebuilt with the flags given at construction, so these override whatever
        // link settings the incoming query held.
        SearchQuery searchQuery = (new SearchQuery(new SearchQuery.Builder(query).showMoreImagesLink(this.moreImagesLink)
                .showMoreVideosLink(this.moreVideosLink)));
        return new MoreLinksCommand(this.context, searchQuery, this);
    }
}
