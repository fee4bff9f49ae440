/*
 * Lets a user pick a video from search results and hands the choice to an
 * IYahooSearchToLinkListener. The adapter built here reports row taps back through
 * onShareVideoItemClick. Depending on the fragment arguments, a tap either opens a web preview
 * first, whose OK result resumes the flow in onActivityResult, or goes straight to
 * handleVideoSelected. When card generation is on, the thumbnail is loaded and VideoCardTask
 * renders a card bitmap into the VideoData's card URI before the listener is called. The selected
 * position is shared between the tap and the preview result, and it survives recreation through
 * the saved state bundle.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.VideoData;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoaderCallback;
import com.yahoo.mobile.client.share.search.interfaces.ILinkableContent;
import com.yahoo.mobile.client.share.search.interfaces.ISearchToLinkListener;
import com.yahoo.mobile.client.share.search.settings.BeaconSettings;
import com.yahoo.mobile.client.share.search.ui.view.Utils;
import com.yahoo.mobile.client.share.search.util.BitmapUtils;
import com.yahoo.mobile.client.share.search.util.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareVideoFragment extends VideoListFragment implements ILinkableContent, ShareVideoListAdapter.VideoListAdapterCallback {

    /**
     * Set by casting the ISearchToLinkListener given to setSearchToLinkListener; while it is null,
     * no selection is ever delivered.
     */
    private IYahooSearchToLinkListener listener;
    /**
     * Both flags are replaced from the fragment arguments in onViewCreated; missing keys keep
     * these defaults, preview on and card generation off.
     */
    private boolean enableWebPreview = true;
    private boolean generateCard = false;
    
    // currently selected video
    private int selectedPosition = -1;
    /**
     * Only the position goes into the saved state, so after recreation this URL is empty again
     * while the position is restored.
     */
    private String selectedVideoUrl = "";

    // State keys
    private static final String STATE_SELECTED_VIDEO = "selected_video";

    /**
     * Returns null when the fragment is detached. The listener is handed over only if it is
     * already set, because setSearchToLinkListener updates this field alone and does not reach an
     * adapter that already exists.
     */
    @Override
    protected final VideoListAdapter createAdapter(SearchQuery searchQuery, int numResult, IListViewAdapterHandler handler,
            ArrayList prevResult) {
        ShareVideoListAdapter videoListAdapter = null;
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            videoListAdapter = new ShareVideoListAdapter(parentActivity.getApplicationContext(), searchQuery, numResult,
                    handler, prevResult);
            if (this.listener != null) {
                videoListAdapter.setYahooSearchToLinkListener(this.listener);
            }
            // Registers this fragment so that row taps come back through onShareVideoItemClick.
            videoListAdapter.setVideoListAdapterCallback(this);
        }

        return videoListAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the index lets a preview result that arrives after the fragment was recreated
        // still find its video in onActivityResult.
        outState.putInt(STATE_SELECTED_VIDEO, selectedPosition);
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives -1, the "nothing selected" marker that onActivityResult checks
            // before using a preview result.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_VIDEO, -1);
        }
    }

    @Override
    public String getVerticalId() {
        return "sch_shr_video_screen";
    }

    @Override
    public void setSearchToLinkListener(ISearchToLinkListener listener) {
        // Precondition: the listener must implement IYahooSearchToLinkListener, or this cast
        // throws ClassCastException.
        this.listener = (IYahooSearchToLinkListener) listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            enableWebPreview = intentExtras.getBoolean(
                    "should_enable_web_preview", true);
            generateCard = intentExtras.getBoolean(
                    "should_generate_card", false);
        }

    }

    @Override
    public void onShareVideoItemClick(View view, int position) {
        // The row's tag must be a VideoListAdapter.ViewHolder; a row without video data is ignored
        // and leaves the previous selection as it was.
        VideoListAdapter.ViewHolder videoViewHolder = (VideoListAdapter.ViewHolder) view.getTag();
        if (videoViewHolder.videoData != null) {
            selectedPosition = position;
            selectedVideoUrl = videoViewHolder.videoData.getVideoUrl();

            if(enableWebPreview)
            {
                // Request code 1 ties the preview's result to the case 1 branch of
                // onActivityResult; getActivity() must be non-null at this point.
                Intent launchIntent = com.yahoo.mobile.client.share.search.util.PreviewUtils
                        .createPreviewIntent(getActivity().getApplicationContext(),
                                selectedVideoUrl,
                                getPreviewConfig());
                startActivityForResult(launchIntent,
                                1);
                com.yahoo.mobile.client.share.search.util.PreviewUtils.onPreviewLaunched(getActivity());
            } else {
                // With the preview off, the tapped row's own data is passed on instead of a lookup
                // by position.
                handleVideoSelected(videoViewHolder.videoData, selectedPosition, generateCard);                
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Based on the request code, deal with the result.
        super.onActivityResult(requestCode, resultCode, data);
        // Example: the user taps row 4 with the preview enabled, so selectedPosition becomes 4;
        // the preview returns RESULT_OK, and the VideoData at index 4 is looked up and passed on.
        // Canceled results and other request codes do nothing here.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null && selectedPosition != -1) {
                            Map<String, String> selectedItem = new HashMap<String, String>();
                            String url = data.getStringExtra("source_url");
                            String title = data.getStringExtra("title");
                            if (title != null) {
                                selectedItem.put("title", title);
                            }
                            VideoData videoData = null;
                            // The adapter is preferred, and the stored results list is used only
                            // when no adapter exists.
                            if (videoAdapter != null) {
                                videoData = videoAdapter.getItem(selectedPosition);
                            } else if (videoResults != null) {
                                videoData = videoResults.get(selectedPosition);
                            }
                            
                            if (videoData != null) {
                                handleVideoSelected(videoData, selectedPosition, generateCard);
                            }
                                    
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Nothing happens without a listener. With generateCard off the listener gets the video at
     * once; with it on, delivery waits for the thumbnail load and VideoCardTask, and a null video
     * URL or a detached fragment means no delivery at all.
     */
    private void handleVideoSelected(VideoData video, int position, boolean generateCard) {
        if (listener != null) {
            if (generateCard) {
                String videoUrl = video.getVideoUrl();
                if (videoUrl != null && getActivity() != null) {
                    Context appContext = getActivity().getApplicationContext();
                    IImageLoader imageLoader = BeaconSettings.getSearchConfig().getImageLoader(appContext);
                    
                    final VideoData videoData = video;
                    Uri thumbnailUri = Uri.parse(videoData.getThumbnailUrl());
                    // Shown before the asynchronous thumbnail load starts.
                    showSpinnerView();
                    
                    imageLoader.loadImage(
                            thumbnailUri,
                            new IImageLoaderCallback() {
                        
                        @Override
                        public void onResponse(Uri id, Drawable drawable) {
                            // The argument order must match the casts in doInBackground: drawable,
                            // inflated card view, VideoData, then the position boxed as an
                            // Integer.
                            VideoCardTask generateVideoCard = new VideoCardTask();
                            // Pass in drawable, card view, VideoData and position
                            generateVideoCard.execute(drawable, getLayoutInflater(null).inflate(R.layout.yssdk_share_video_card, null), videoData, position);                            
                        }
                    });
                }
            } else {
                listener.onYahooVideoSelected(video, position);
            }
        }
    }
    
    /**
     * Renders the share card off the main thread; the position is kept in a field so that
     * onPostExecute can report it together with the returned VideoData.
     */
    final class VideoCardTask extends AsyncTask<Object, Void, Object> {
        private int position;
        private Bitmap cardBitmap;
        
        @Override
        protected Object doInBackground(Object... params) {
            // When detached, this returns null, and onPostExecute then passes null data to the
            // listener.
            if (getActivity() != null) {
                // Get params
                Drawable cardImage = (Drawable) params[0];
                View videoCardView = (View) params[1];
                VideoData videoData = (VideoData) params[2];
                position = (Integer) params[3];
                
                String videoTitle = videoData.getTitle();
                String videoUrl = videoData.getVideoUrl();
                
                Context appContext = getActivity().getApplicationContext();


                // If the card view, title or URL is missing, no bitmap is made and bitmapToUri
                // receives null.
                if (videoCardView != null && videoTitle != null && videoUrl != null && appContext != null) {
                    RelativeLayout relativeLayout = (RelativeLayout) videoCardView.findViewById(R.id.relative_layout_gradient);
                    TextView titleView = (TextView) videoCardView.findViewById(R.id.video_title);
                    TextView linkView = (TextView) videoCardView.findViewById(R.id.video_link);
                    TextView iconView = (TextView) videoCardView.findViewById(R.id.video_icon);
                    ImageView videoImageView = (ImageView) videoCardView.findViewById(R.id.video_image);
                    // The link line shows only the URL's host, without scheme or path; it stays
                    // empty if parsing yields no host.
                    String host = "";
                    if (videoUrl != null && Uri.parse(videoUrl) != null) {
                        host = Uri.parse(videoUrl).getHost();
                    }
                    // Show drawable only if there is a real card image
                    if (cardImage != null) {
                        // Without a thumbnail, the layout's own background is kept.
                        relativeLayout.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.yssdk_gradient_video_share_card_image));
                    }
                    iconView.setTypeface(FontUtils.getIconTypeface(appContext));
                    titleView.setText(videoTitle);
                    linkView.setText(host);
                    videoImageView.setImageDrawable(cardImage);
                    videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    videoCardView.setDrawingCacheEnabled(true);
                    // Measure and layout view
                    Bitmap layoutToBitmap = BitmapUtils.viewToBitmap(appContext, videoCardView);
                    
                    // The flat rendering of the card is wrapped to round its corners at 2dp,
                    // converted to pixels for the screen density, and then drawn back into a new
                    // bitmap.
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(
                                    appContext.getResources(),
                                    layoutToBitmap);

                    roundedBitmapDrawable.setCornerRadius(Utils.convertDpToPixel(2.0F, appContext));
                    // Create Rounded Corners
                    
                    cardBitmap = BitmapUtils.drawableToBitmap(roundedBitmapDrawable);
                } else {
                    cardBitmap = null;
                }

                // The card is stored as a URI on the same VideoData that is returned, so the
                // listener receives the card together with the video.
                videoData.setCardUri(BitmapUtils.bitmapToUri(cardBitmap,
                        appContext));
                
                return videoData;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is null when the task ran while the fragment was detached.
            VideoData data = (VideoData) result;
            if (listener != null) {
                listener.onYahooVideoSelected(data,
                        position);
            }
        }
    }
}
