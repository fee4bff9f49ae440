package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;
import com.yahoo.mobile.client.share.search.ui.contentfragment.IYahooSearchToLinkListener;
import com.yahoo.mobile.client.share.search.ui.view.ClickableViewWrapper;

import java.util.ArrayList;

/**
 * A adapter for a justified view's link page, which is used on the click of a thumbnail image within.
 * The thumbnail image can optionally be wrapped in a custom clickable wrapper view.
 */
public final class JustifiedViewLinkAdapter extends JustifiedViewAdapter {
    
    /** Listener to notify of events occurring in the link page */
    IYahooSearchToLinkListener     linkListener;
    
    /** When true, each image view is returned bare; when false, it is wrapped in a clickable view */
    private boolean                 skipClickableWrapper = true;
    
    
    /**
     * Constructor
     * @param pCon Parent context object
     */
    public JustifiedViewLinkAdapter(Context pCon, SearchQuery pQuery, @SuppressWarnings("rawtypes") IListViewAdapterHandler pHandler, ArrayList<PhotoData> pPhotos, boolean pSkipClickableWrapper) {
        // The super constructor builds rows before skipClickableWrapper is assigned. Photo views
        // are only created later in getView, so they see the final value.
        super(pCon, pQuery, pHandler, pPhotos);
        skipClickableWrapper = pSkipClickableWrapper;
    }
    
    
    // Override parent methods
    
    @Override
    protected final View createRowView(int pPosition, View pView) {
        return super.createRowView(pPosition, pView);
    }
    
    
    @Override
    protected final LinearLayout prepareRowLayout(LinearLayout pRowView, JustifiedViewRowInfo pRowInfo, int pPosition) {
        return super.prepareRowLayout(pRowView, pRowInfo, pPosition);
    }
    
    
    @Override
    protected final View createPhotoView(JustifiedViewRowInfo pRowInfo, JustifiedViewItem pPhotoData, int pPhotoPosInRow) {
        final View returnView;
        final int photoPosAbs;
        View thumbnail;
        // Computed up front so the click listener below can capture it.
        photoPosAbs = pRowInfo.position + pPhotoPosInRow;
        
        thumbnail = super.createPhotoView(pRowInfo, pPhotoData, pPhotoPosInRow);
        
        // The bare thumbnail keeps the base class's click listener and tag.
        if (skipClickableWrapper) {
            returnView = thumbnail; // No need for wrapper
        } else {
            // Wrap by a clickable view
            ClickableViewWrapper wrapper = new ClickableViewWrapper(context, thumbnail);
            // The wrapper carries the same overall photo index as the thumbnail.
            wrapper.setTag(Integer.valueOf(photoPosAbs));
            wrapper.setClickable(true);
            wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View pView) {
                    // setLinkListener must be called before a wrapped thumbnail can be tapped.
                    linkListener.onThumbnailTap(photoPosAbs);
                }
            });
            returnView = wrapper;
        }
        return returnView;
    }
    
    
    /**
     * Set the link page listener for information to be communicated through
     * @param pListener Listener
     */
    public final void setLinkListener(final IYahooSearchToLinkListener pListener) {
        linkListener = pListener;
    }
}
