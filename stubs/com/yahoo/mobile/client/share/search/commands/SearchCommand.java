// Stand-in for the search SDK's SearchCommand (not served): one HTTP request off the UI thread, its reply parsed, the result or error posted to the main thread.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class SearchCommand {

    public interface IUrlBuilder {
        Uri buildUrl(Context context, SearchQuery query);
    }

    public interface SearchTaskCallback {
        void onTaskCompleted(SearchCommand command, SearchResponseData data);

        void onTaskError(SearchCommand command, SearchError error);
    }

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "search-command");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    protected final SearchQuery searchQuery;
    private final SearchTaskCallback callback;

    public SearchCommand(Context context, SearchQuery query) {
        this(context, query, null);
    }

    public SearchCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        this.context = context;
        this.searchQuery = query;
        this.callback = callback;
    }

    public abstract int getCommandType();

    protected int getResultType() {
        return 0;
    }

    public abstract IUrlBuilder getUrlBuilder();

    protected byte[] getRequestBody() {
        return null;
    }

    protected Map<String, String> getRequestHeaders(String requestMethod) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }

    public String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    public abstract SearchResponseData parseResponse(String response);

    public void onError(SearchError error) {
    }

    public final void executeCommand() {
        executeCommand(getUrlBuilder().buildUrl(context, searchQuery).toString(), callback);
    }

    /** Sends the request to url off the UI thread; the outcome reaches taskCallback on the main thread. */
    public final void executeCommand(final String url, final SearchTaskCallback taskCallback) {
        final byte[] body = getRequestBody();
        final String method = body == null ? "GET" : "POST";
        final Map<String, String> headers = getRequestHeaders(method);
        final String userAgent = getUserAgent(context);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SearchResponseData data = null;
                SearchError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    if (SearchSDKSettings.isDeveloperMode()) {
                        Log.d("SearchCommand", method + " " + url + " -> " + status);
                    }
                    if (status < 200 || status >= 300) {
                        error = new SearchError(getCommandType(), status, connection.getResponseMessage());
                    } else {
                        data = parseResponse(read(connection.getInputStream()));
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    error = new SearchError(getCommandType(), 0, String.valueOf(e.getMessage()));
                } catch (RuntimeException e) {
                    error = new SearchError(getCommandType(), 1, String.valueOf(e.getMessage()));
                }
                final SearchResponseData result = data;
                final SearchError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            onError(failure);
                            if (taskCallback != null) {
                                taskCallback.onTaskError(SearchCommand.this, failure);
                            }
                        } else if (taskCallback != null) {
                            taskCallback.onTaskCompleted(SearchCommand.this, result);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
