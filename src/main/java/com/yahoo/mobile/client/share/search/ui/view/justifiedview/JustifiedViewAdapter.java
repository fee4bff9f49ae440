package com.yahoo.mobile.client.share.search.ui.view.justifiedview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.commands.TrackingUrlCommand;
import com.yahoo.mobile.client.share.search.data.ImageAdData;
import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;
import com.yahoo.mobile.client.share.search.data.contentmanager.ImageAdContentManager;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoadListener;
import com.yahoo.mobile.client.share.search.metrics.SearchMetrics;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.settings.SearchFeatureSettings;
import com.yahoo.mobile.client.share.search.ui.view.AsyncImageView;
import com.yahoo.mobile.client.share.search.util.UiFeatureFlags;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for a ListView. Converts ImageData to a format suitable for the
 * ListView and SearchResultImageView.
 */
public class JustifiedViewAdapter extends BaseAdapter implements OnScrollListener {
    /** Tag/Log id */
    private static final String TAG = JustifiedViewAdapter.class.getSimpleName();
    /** Image load metrics */
    protected SearchMetrics metrics = null;
    /** Listen to onClicks*/
    protected OnClickListener itemClickListener;
    /** Rows of images. Each row info contains photo details to construct a row. */
    private ArrayList<JustifiedViewRowInfo> rowInfos;
    /** Logic for determining justified row layout */
    private JustifiedRowLayout rowLayout;
    /** AysncImageViews that are cleared and ready to reused */
    protected ArrayDeque<IRecyclableImageView> recycledViews;
    /** Photos data */
    private ArrayList<PhotoData> photos;
    /** Screen width in pixels */
    private int screenWidth;
    /** Target row height in pixels */
    private int rowHeight;
    /** Spacing between photo items */
    private int itemSpacing;
    /** The parent calling context */
    protected Context context;
    /** Current scroll offset in number of pixels from top of screen */
    private int scrollOffset;
    /** A Provider that gives Gemini Ad information to adapter */
    private ImageAdContentManager adProvider;
    /** Parent listener that has a handler with necessary callback methods */
    @SuppressWarnings("rawtypes")
    IListViewAdapterHandler handler;
    /** Delay time in milliseconds in which to delay the loading of an image */
    protected int imageLoadDelay;
    /** The query that accompanies the photos in this adapter */
    private SearchQuery searchQuery;
    
    /**
     * Constructor
     * @param c The parent calling context
     */
    public JustifiedViewAdapter(Context c, SearchQuery pQuery, @SuppressWarnings("rawtypes") IListViewAdapterHandler pHandler, ArrayList<PhotoData> pPhotos) {
        rowInfos = new ArrayList<JustifiedViewRowInfo>();
        rowLayout = new JustifiedRowLayout();
        recycledViews = new ArrayDeque<IRecyclableImageView>();
        photos = new ArrayList<PhotoData>();
        adProvider = null;
        
        searchQuery = pQuery;
        handler = pHandler;
        context = c;
        metrics = new SearchMetrics();
        
        // Compute local variables once
        if (context != null) {
            Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            
            // Spacing and target row height are in dp scaled to pixels. If context is null,
            // screenWidth, rowHeight and itemSpacing all stay 0.
            itemSpacing = (int) (4 * metrics.density);
            rowHeight = (int) (130 * metrics.density);
            
            // Integer division, so this holds only when seven or more default rows fit. At density
            // 2 a row is 260 px; a 1920 px screen gives 1920 / 260 = 7, so rowHeight becomes 1920
            // / 6 = 320.
            if (screenHeight / rowHeight > 6) {
                // Taller screens: at most 6 rows per screen height
                rowHeight = screenHeight / 6;
            }
        }
        // appendPhotos lays out rows with screenWidth, rowHeight and itemSpacing, so it must run
        // after they are set.
        appendPhotos(searchQuery, pPhotos);         // Only after computing rowHeight and screenWidth
    }
    
    
    /**
     * @return The associated SearchQuery object for this adapter
     */
    public final SearchQuery getSearchQuery() {
        return searchQuery;
    }
    
    
    /**
     * Sets the scroll offset for the list items
     * @param offset Offset in number of pixels
     */
    public final void setScrollOffset(int offset) {
        this.scrollOffset = offset;
        
        // 2 row-heights offscreen
        metrics.setOffscreenCount(((scrollOffset / rowHeight) * 2));
    }
    
    
    /**
     * Gets photos
     * @return An arraylist holding the photos
     */
    public final ArrayList<PhotoData> getPhotos() {
        return photos;
    }
    
    
    /**
     * Append a list of photos to the end of the current array of photos.
     * Computes and adds row data (to rowInfos data structure) required
     * to display the photos in the justified view.
     * @param pPhotos A list of photos to append
     * @param pQuery The query that provided the given photos
     */
    public final void appendPhotos(SearchQuery pQuery, ArrayList<PhotoData> pPhotos) {
        // The query is replaced even when pPhotos is null.
        searchQuery = pQuery;
        
        if (pPhotos != null) {
            int prevRowSize = rowInfos.size();
            int prevNumPhotos = photos.size();
            
            // Create an array of photo dimensions
            ArrayList<JustifiedViewItem> photoDimensions = new ArrayList<JustifiedViewItem>(pPhotos.size());
            // Numbering continues from the photos already held, so indexes stay unique and
            // contiguous across appends. A second batch after 10 photos starts at 10.
            int imgPos = photos.size();
            for (PhotoData aPhoto : pPhotos) {
                aPhoto.setImgPos(imgPos);       // Set an index (position) for this photo
                photos.add(aPhoto);
                JustifiedViewItem dimen = new JustifiedViewItem();
                dimen.data = aPhoto;
                
                // Initial *estimated* arrangement
                dimen.initialDimension = new Dimension(aPhoto.getThumbWidth(), aPhoto.getThumbHeight());
                
                photoDimensions.add(dimen);
                imgPos++;
            }
            
            // Only the new batch is laid out. Earlier rows are never re-flowed, so a short last
            // row from a previous append stays short.
            ArrayList<JustifiedViewRowInfo> additionalRows = rowLayout.buildRows(photoDimensions, screenWidth, rowHeight, itemSpacing);
            rowInfos.addAll(additionalRows);
            
            // Determine position of each row (need to accumulate photos)
            for (int i = prevRowSize; i < rowInfos.size(); i++) {
                JustifiedViewRowInfo rowInfo = rowInfos.get(i);
                rowInfo.position = prevNumPhotos;
                prevNumPhotos += rowInfos.get(i).arrayJustifiedViewInfo.size();
            }
        }
    }
    
    
    /**
     * Finds the row index containing photo at the given position
     * @param position Index of photo
     * @return Row index
     */
    public final int findRowForPosition(int position) {
        
        // Search key for the row starting at the given position
        JustifiedViewRowInfo targetRowInfo = new JustifiedViewRowInfo();
        targetRowInfo.position = position;
        // Give the search key one item
        targetRowInfo.arrayJustifiedViewInfo.add(new JustifiedViewItem());
        // Collections.binarySearch needs rowInfos ordered the same way the row comparison orders
        // them. appendPhotos keeps rows in increasing position.
        int rowIndex = Collections.binarySearch(rowInfos, targetRowInfo);
        
        // Not found, fall back to the first row
        if (rowIndex < 0) {
            // A negative result, including the -1 returned for an empty list, becomes row 0.
            // Callers therefore always get a usable index, but not necessarily the matching row.
            rowIndex = 0;
        }
        
        return rowIndex;
    }
    
    
    /**
     * Clears all photos from the current rows and photos list
     */
    public final void clearPhotos() {
        // Pooled image views and load counters are dropped along with the data. The search query
        // is kept.
        photos.clear();
        rowInfos.clear();
        recycledViews.clear();
        metrics.reset();
    }
    
    
    @Override
    public Object getItem(int pPosition) {
        Object returnObj = null;
        
        // Positions at or past the row count give null rather than an exception.
        if (rowInfos.size() > pPosition) {
            returnObj = rowInfos.get(pPosition);
        }
        
        return returnObj;
    }
    
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    /**
     * Gets the number of photos analyzed
     * @return Photo count
     */
    public final int getPhotoCount() {
        return photos.size();
    }
    
    
    @Override
    public int getCount() {
        // The list shows rows, not photos, so the count is the number of rows, plus the ad when
        // it is inserted at position 2 ahead of further rows.
        return rowInfos.size() + (((rowInfos.size() > 2) && (getItemViewType(2) == 1)) ? 1 : 0);
    }
    
    
    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnView = null;
        
        if ((rowInfos != null) && (position < getCount())) {
            // Notify the handler that this row is being shown
            if (handler != null) {
                // The handler hears about every row shown, including the ad row.
                handler.onShowRowView(this, position, convertView, searchQuery);
            }
           
            // Gemini ad check
            if (getItemViewType(position) == 1) {
                final ImageAdData data = adProvider.getImageAdData();
                
                // A recycled view may be a photo row or an ad. Only one whose first child is a
                // FrameLayout is reused for the ad.
                if ((convertView != null) && (((ViewGroup) convertView).getChildAt(0) instanceof FrameLayout)) {
                    // Gemini ad currently in use. Keep using it.
                    returnView = convertView;
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    returnView = inflater.inflate(R.layout.yssdk_gemini_sponsored, null);
                }
                
                // Set up UI details
                AsyncImageView img = (AsyncImageView) returnView.findViewById(R.id.ad_image);
                RelativeLayout adLinearLayout = (RelativeLayout) returnView.findViewById(R.id.ad_sponsored);
                
                int[] imgSize = new int[2];
                // The ad is scaled to fill the row width, and the same ratio is applied to the
                // height to keep its aspect ratio. For example, width 1080 - 8 = 1072 against an
                // HQ width of 536 gives ratio 2, so an HQ height of 300 becomes 600.
                double ratio = (double) (screenWidth - itemSpacing) / data.getHqImageWidth();
                imgSize[0] = (int) (data.getHqImageWidth() * ratio);    // Target width
                imgSize[1] = (int) (data.getmHqImageHeight() * ratio); // Target height - derived from ratio
                img.loadImage(null, Uri.parse(data.getmHqImageUrl()), null, imageLoadDelay, imgSize);
                
                TextView adText = (TextView) adLinearLayout.findViewById(R.id.headline);
                TextView adSponsoredLabel = (TextView) adLinearLayout.findViewById(R.id.sponsoredByLabel);
                adText.setText(data.getHeadline());    // Set text of our label
                adSponsoredLabel.setText(data.getSponsoredLabel().toUpperCase()); // Set text of our label
                
                returnView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imgSize[1]));
                returnView.setPadding(0, 0, 0, itemSpacing);
                
                // Runs on every bind, but the fired flag on the ad data limits impressions to once
                // per ImageAdData.
                fireImpressionBeacons(data, position);
                
                // Open the ad's landing page on click and fire click beacons
                returnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        // Open in browser
                        Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(data.getLandingUrl()));
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                        
                        /* Fire click beacons */
                        ArrayList<String> clickUrls = data.getClickTrackingUrl();
                        
                        // Click beacons fire on every tap, unlike impressions.
                        if (clickUrls != null) {
                            for (String clickUrl : clickUrls) {
                                TrackingUrlCommand command = new TrackingUrlCommand(context.getApplicationContext(), Uri.parse(clickUrl));
                                command.executeCommand();
                            }
                        }
                    }
                });
            } else {// Regular image rows. Create a row for the ListView.
                returnView = createRowView(position, convertView);
            }
        }
        
        return returnView;
    }
    
    
    /**
     * Helper method to fire beacons
     * @param pData Gemini Ad data 
     * @param pPos Position of ad
     */
    private void fireImpressionBeacons(ImageAdData pData, int pPos) {
        // Impression beacons
        String beaconUrl = pData.getCSCBeacon();
        // The placeholder gets a 1-based position. Row 2 yields "pp=m,pi=3".
        beaconUrl = beaconUrl.replace("$(AD_POSN)", "pp=m,pi=" + (pPos + 1));
        // The extra impression URLs fire only together with the CSC beacon. An empty CSC beacon or
        // disabled beacons suppresses all of them.
        if (!TextUtils.isEmpty(beaconUrl) && BeaconSettings.isBeaconEnabled() && !pData.isCSCBeaconFired()) {
            // Fire only once in the scope of this data object
            TrackingUrlCommand command = new TrackingUrlCommand(context.getApplicationContext(), Uri.parse(beaconUrl));
            command.executeCommand();
            pData.setCSCBeaconFired(true);
            
            // Fire our beacons as well
            ArrayList<String> impressionUrls = pData.getImprTrackingUrl();
            
            if (impressionUrls != null) {
                for (String impressionUrl : impressionUrls) {
                    command = new TrackingUrlCommand(context.getApplicationContext(), Uri.parse(impressionUrl));
                    command.executeCommand();
                }
            }
        }
    }
    
    
    /**
     * Creates a row view or modifies a recycled row view.
     * @param pPosition A position in the adapter data.
     * @return Row view corresponding to the pPosition.
     */
    protected View createRowView(int pPosition, View pView) {
        LinearLayout rowView = null;
        // Rows after an inserted ad sit one list position below their index.
        JustifiedViewRowInfo rowInfo = rowInfos.get((pPosition > 2) && (getCount() > rowInfos.size()) ? pPosition - 1 : pPosition);
        
        // Try to re-use recycled view, if possible
        rowView = prepareRowLayout((LinearLayout) pView, rowInfo, pPosition);
        
        // Create AsyncImageViews for each photo and begin loading thumbnails
        int numPhotos = rowInfo.getArrayJustifiedViewInfo().size();
        ArrayList<?> photoDataList = rowInfo.getArrayJustifiedViewInfo();
        
        for (int i = 0; i < numPhotos; i++) {
            // A wrapper view may be needed later
            JustifiedViewItem photoData = (JustifiedViewItem) photoDataList.get(i);
            View photoView = createPhotoView(rowInfo, photoData, i);
            // Each photo gets the size computed for it by the row layout. A right margin of
            // itemSpacing follows every photo, the last included.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) photoData.dimension.width, (int) photoData.dimension.height);
            params.rightMargin = itemSpacing;
            rowView.addView(photoView, params);
        }
        
        return rowView;
    }
    
    
    /**
     * Prepares the row layout for adding the photo views
     * @param pRowView A recycled row view if one is available
     * @param pRowInfo Contains the pre-computed justified row info
     * @param pPosition The position that this pRowView is currently displayed at
     * @return A linear layout with appropriate parameters and ready for adding photo views.
     */
    protected LinearLayout prepareRowLayout(LinearLayout pRowView, JustifiedViewRowInfo pRowInfo, int pPosition) {
        LinearLayout rowView = pRowView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
        } else {    // Remove all photos, if any, for re-use
            // Image views from the old row go back to the pool before new photos are added.
            recycleChildViews(rowView);
        }
        
        // The row is rowHeight plus itemSpacing tall, and the bottom padding reserves that spacing
        // as the gap under the photos.
        rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                (int) pRowInfo.getRowHeight() + itemSpacing));
        rowView.setPadding(0, 0, 0, itemSpacing);
        rowView.setTag(Integer.valueOf(pPosition)); // Set the position at which the row is currently visible.
        
        return rowView;
    }
    
    
    /**
     * Recursively goes through the view to recycle all IRecyclableImageView views
     */
    private void recycleChildViews(ViewGroup pViewGrp) {
        // Nested groups are emptied by their own recursive call.
        for (int i = 0; i < pViewGrp.getChildCount(); i++) {
            View aView = pViewGrp.getChildAt(i);
            if (aView instanceof ViewGroup) {
                recycleChildViews((ViewGroup) aView);
            } else if (aView instanceof IRecyclableImageView) {
                IRecyclableImageView recyclableImageView = (IRecyclableImageView) pViewGrp.getChildAt(i);
                recycledViews.add(recyclableImageView);
                recyclableImageView.reset();
            }
        }
        
        // Children are removed only after the loop, so indexes stay stable while iterating.
        pViewGrp.removeAllViews();
    }
    
    
    /**
     * Creates or gets a recycled image view and begins loading the photo
     */
    protected View createPhotoView(JustifiedViewRowInfo pRowInfo, JustifiedViewItem pPhotoData, int pPhotoPosInRow) {
        View returnView = null;
        // pollFirst returns null when the pool is empty. The load listener is attached only to new
        // views, and pooled views keep theirs. Every pooled view is assumed to be an
        // AsyncImageView.
        AsyncImageView aPhotoImageView = (AsyncImageView) recycledViews.pollFirst();
        if (aPhotoImageView == null) {
            aPhotoImageView = new AsyncImageView(context);
            aPhotoImageView.setLoadListener(new IImageLoadListener() {
                @Override
                public void onImageReady(Drawable pImageDrawable, Uri pImageUri) {
                    // Ignore pImageUrl
                }
                
                
                @Override
                public void onImageReady(Drawable pImageDrawable) {
                    // If this is the last photo in all the photos to be loaded, perform whatever actions that are registered to be performed after a row's images are done
                    if (metrics.checkAllLoaded()) {
                        metrics.resetPending();
                        handler.onRefreshContentFinished(JustifiedViewAdapter.this, searchQuery);
                    }
                }
            });
        }
        // mutate() keeps this view's drawable state from changing the shared drawable used by
        // other views.
        aPhotoImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.yssdk_grid_item_background).mutate());
        // With the flag off, no target size is passed.
        int[] targetSize = (UiFeatureFlags.optimizeImageLoading) ? new int[] {(int) pPhotoData.dimension.width, (int) pPhotoData.dimension.height} : null;
        aPhotoImageView.loadImage(null, Uri.parse(((PhotoData) pPhotoData.data).getEscapedThumbnailUrl()),
                context.getResources().getDrawable(R.drawable.yssdk_list_items_stateful).mutate(), imageLoadDelay, targetSize);
        returnView = aPhotoImageView;
        // Each started load is counted here; onImageReady checks the count.
        metrics.addPending();
        
        // Add the click listener
        returnView.setOnClickListener(itemClickListener);
        // The tag is the photo's overall index: row position plus offset in the row. Row 13, third
        // photo, gives 15.
        returnView.setTag(Integer.valueOf(pRowInfo.position + pPhotoPosInRow));
        
        return returnView;
    }
    
    
    /**
     * Setter for itemClickListener
     * @param pListener Click listener
     */
    public final void setItemClickListener(final OnClickListener pListener) {
        itemClickListener = pListener;
    }
    
    
    @Override
    public int getViewTypeCount() {
        // Photo rows and the ad row, so the list never hands one's view to the other
        return 2;
    }
    
    
    @Override
    public int getItemViewType(int pPosition) {
        final int returnVal;
        
        // Position 2 is typed as an ad only while an ad is shown there.
        if ((pPosition == 2) && SearchFeatureSettings.isImageAdEnabled() && (adProvider != null) && (adProvider.getImageAdData() != null)) { // Check if this is the ad's position
            returnVal = 1;  // Flag for Gemini ad
        } else {
            returnVal = 0;
        }
        
        return returnVal;
    }
    
    
    @Override
    public void onScrollStateChanged(AbsListView pView, int pScrollState) {
        // Any scroll state change drops the pending load count.
        metrics.resetPending();
        
        // With the flag off, imageLoadDelay is never changed here.
        if (UiFeatureFlags.optimizeImageLoading) {
            switch (pScrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    imageLoadDelay = 200;   // Flinging, short delay
                break;
                
                // Idle and touch scrolling fall through to no delay.
                case OnScrollListener.SCROLL_STATE_IDLE:
                
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                
                default:
                    imageLoadDelay = 0;
            }
        }
    }
    
    
    @Override
    public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
        // Unimplemented method
    }
    
    
    /**
     * Sets the adProvider field
     * @param pAdProvider An ImageAdContentManager object
     */
    public final void setAdProvider(final ImageAdContentManager pAdProvider) {
        adProvider = pAdProvider;
    }
}
