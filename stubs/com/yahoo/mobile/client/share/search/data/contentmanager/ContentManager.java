// Stand-in for the search SDK's ContentManager (not served): loads a query through its command off the UI thread and hands the outcome to the handler.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.interfaces.IQuery;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class ContentManager implements SearchCommand.SearchTaskCallback {

    protected final IContentHandler handler;
    protected final Context context;
    private final Map<SearchCommand, SearchQuery> pending = new HashMap<SearchCommand, SearchQuery>();

    public ContentManager(IContentHandler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public abstract SearchCommand getNewCommandInstance(SearchQuery query);

    /** Adds the app id to a command's URL. */
    protected String processUrl(String url) throws IllegalArgumentException {
        String appId = SearchSDKSettings.getAppId();
        return appId == null ? url : Uri.parse(url).buildUpon().appendQueryParameter("appid", appId).build().toString();
    }

    public void loadQuery(IQuery query) throws NullPointerException, IllegalArgumentException {
        if (query == null) {
            throw new NullPointerException("query is null");
        }
        SearchQuery searchQuery = (SearchQuery) query;
        SearchCommand command = getNewCommandInstance(searchQuery);
        String url = processUrl(command.getUrlBuilder().buildUrl(context, searchQuery).toString());
        pending.put(command, searchQuery);
        command.executeCommand(url, this);
    }

    /** Drops the outcome of every load still running. */
    public void cancelBackgroundTasks() {
        pending.clear();
    }

    protected boolean isValidQuery(SearchQuery query) {
        return query != null;
    }

    @Override
    public final void onTaskCompleted(SearchCommand command, SearchResponseData data) {
        SearchQuery query = pending.remove(command);
        if (query != null && handler != null) {
            handler.onContentReceived(this, data, query);
        }
    }

    @Override
    public final void onTaskError(SearchCommand command, SearchError error) {
        SearchQuery query = pending.remove(command);
        if (query != null && handler != null) {
            handler.onContentError(this, error, query);
        }
    }
}
