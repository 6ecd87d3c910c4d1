/*
 * Checks that a server URL answers, on a background thread. Each pass opens an instrumented
 * connection, reads the response code and, on a 3xx with a Location header, resolves that header
 * against the current URL and tries again. It makes at most ten requests in all. It returns only
 * the scheme and host (with any port) of the last URL it reached. On a timeout it disconnects,
 * cancels itself, logs the error and stores a string resource in mErrorMessageResId. Any other
 * failure sends its message to publishProgress and the result is null.
 */
package com.bririzo.merp.remote.tasks;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class TouchServerTask extends AsyncTask<Void, String, String> {

    private final String mServerUrl;
    /**
     * Set only on a timeout, to a string resource id, and left at 0 otherwise.
     */
    protected int mErrorMessageResId;

    public TouchServerTask(String serverUrl) {
        mServerUrl = serverUrl;
    }

    @Override
    protected String doInBackground(Void... params) {
        String serviceUrl;
        HttpURLConnection con = null;
        try {
            serviceUrl = mServerUrl;
            int redirectCount = 0;

            do {
                URL url = new URL(serviceUrl);

                con = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Bounds opening the connection and reading the response, at 5 s each. Exceeding
                // either lands in the SocketTimeoutException branch.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();

                int responseCode = con.getResponseCode();

                // Checking if we have a moved response from the server
                if ((responseCode >= 300) && (responseCode < 400)) {
                    String location = con.getHeaderField("Location");
                    if (!ValueHelper.isEmpty(location)) {
                        Logger.d("mERP", "new url: " + location);
                        serviceUrl = new URL(url, location).toString();
                    }
                }

                // Counts every request, the first one included, so ten 3xx replies in a row stop
                // the loop after the tenth request. In that case serviceUrl already holds the
                // eleventh Location, which is never requested. A 3xx without a Location retries
                // the same URL.
                redirectCount++;
                // Follow at most 10 redirects
                if ((responseCode >= 300) && (responseCode < 400) && redirectCount < 10)  {
                    continue;
                } else {
                    break;
                }
            } while (true);

            // Any non-3xx response, 4xx or 5xx included, still returns a domain, because the code
            // is not otherwise checked.
            return getUrlDomainName(serviceUrl);

        } catch (SocketTimeoutException e) {
            if (con != null) {
                con.disconnect();
            }
            cancel(true);
            AnalyticsUtil.shared().logError("Connection timed out. Server isn\\'t responding", e);
            mErrorMessageResId = R.string.connection_time_out;
        } catch (Throwable e) {
            publishProgress(e.getMessage());
        }
        return null;
    }

    public String getUrlDomainName(String url) {
        String prefix = null;
        int index = url.indexOf("://");
        if (index != -1) {
            prefix = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }
        index = url.indexOf('/');
        if (index != -1)
            url = url.substring(0, index);
        if (prefix != null) {
            url = prefix + url;
        }
        return url;
    }
}
