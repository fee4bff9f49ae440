// Stand-in for the search SDK's VideoListFragment (not served): a list of video results over a spinner; keeps the results across recreation.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.VideoData;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;

import java.util.ArrayList;

public abstract class VideoListFragment extends Fragment {

    private static final String STATE_RESULTS = "video_results";

    protected VideoListAdapter videoAdapter;
    protected ArrayList<VideoData> videoResults;
    private ListView listView;
    private ProgressBar spinner;

    protected abstract VideoListAdapter createAdapter(SearchQuery searchQuery, int numResult,
            @SuppressWarnings("rawtypes") IListViewAdapterHandler handler, ArrayList<VideoData> prevResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        listView.setAdapter(videoAdapter);
        root.addView(listView);
        spinner = new ProgressBar(getActivity());
        spinner.setVisibility(View.GONE);
        root.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_RESULTS, videoResults);
    }

    @SuppressWarnings("unchecked")
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            videoResults = (ArrayList<VideoData>) savedInstanceState.getSerializable(STATE_RESULTS);
        }
    }

    /** Shows the videos found for the query. */
    public void showResults(SearchQuery searchQuery, ArrayList<VideoData> videos) {
        videoResults = videos;
        videoAdapter = createAdapter(searchQuery, videos.size(), null, videos);
        if (listView != null) {
            listView.setAdapter(videoAdapter);
        }
    }

    protected void showSpinnerView() {
        spinner.setVisibility(View.VISIBLE);
    }

    /** The preview is configured by the fragment's arguments. */
    protected Bundle getPreviewConfig() {
        return getArguments();
    }
}
