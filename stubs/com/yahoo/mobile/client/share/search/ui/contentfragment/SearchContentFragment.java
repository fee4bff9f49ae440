// Stand-in for the search SDK's SearchContentFragment (not served): the base of its result fragments.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.support.v4.app.Fragment;

public class SearchContentFragment extends Fragment {
}
