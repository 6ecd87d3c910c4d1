/*
 * Wraps the system DownloadManager and an HTTP client to fetch server files for a stock picking,
 * sending the current session id as a cookie on each request. getFileIds asks the server for a
 * picking's file ids, loadDocument queues a download and returns its id, and checkFileStatus turns
 * that id into a status name. A single instance is created when the class is first loaded, and its
 * constructor needs ErpService to already hold the application.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.util.ArrayList;

/**
 * Helper class to download file via DownloadManager picking_id
 */
public class DownloadManagerUtil {
    private DownloadManager mDownloadManager;
    // Server module paths
    public static String UTIRES_MODULE_PATH = "/utires_m_erp/get_packing_slip?file_id=";
    /**
     * Path appended to the account's server URI by getFileIds.
     */
    public static String UTIRES_FILE_IDS_PATH = "/utires_m_erp/get_packing_slip_file_ids";
    // Some config to support downloading
    private static String COOKIE_HEADER = "Cookie";
    /**
     * Query parameter that carries the picking id.
     */
    private static String REQUEST_PICKING_PARAM = "picking_id";

    // Singleton
    private DownloadManagerUtil() {
        // get Download manager
        mDownloadManager = (DownloadManager) ErpService.getInstance().getApplication().
                getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void viewDownload(Activity context) {
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        context.startActivity(i);
    }

    /**
     * The file is saved under the app's external Downloads directory using the title as its name;
     * the returned id is what checkFileStatus expects.
     */
    public long loadDocument(Uri uri, String title) {

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription("Example Stock Picking ZPL download");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        //set headers
        String cookie = "session_id=" + ErpService.getInstance().getSession().getSessionId();
        // The download carries the session id as a cookie, just as getFileIds does.
        request.addRequestHeader(COOKIE_HEADER, cookie);

        request.setDestinationInExternalFilesDir(ErpService.getInstance().getApplication(),
                Environment.DIRECTORY_DOWNLOADS, title);

        return mDownloadManager.enqueue(request);
    }

    /**
     * Method for test
     */
    public static void applyCookiesToIntent(Activity context) {
        try {
            // Opens the URL in a viewer with cookie and accept headers passed as browser extra
            // headers; any failure, such as no activity to handle the intent, is swallowed.
            Bundle headers = new Bundle();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    "http://203.0.113.10/utires_picking/get_packing_slip?stock_picking_id=3"));
            StringBuilder cookieHeader = new StringBuilder();
            cookieHeader.append("session_id=").append(ErpService.getInstance().
                    getSession().getSessionId());
            headers.putString("Cookie", cookieHeader.toString());
            headers.putString("Accept", "text/html,application/xhtml+xml,application/xml;q" +
                    "=0.9,image/webp,*/*;q=0.8");
            headers.putString("Accept-Encoding", "gzip, deflate, sdch");
            intent.putExtra(Browser.EXTRA_HEADERS, headers);
            context.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    public String checkFileStatus(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // A query filtered by one id yields at most one row; when there is no row, for an unknown
        // or removed id, the result is STATUS_FAILED.
        Cursor c = mDownloadManager.query(query);

        return ((c.moveToFirst()) ? getDownloadStatus(c, downloadId) : "STATUS_FAILED");

    }

    public String getDownloadStatus(Cursor c, long downloadId) {

        // column for download  status
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(columnIndex);
        // column for reason code if the download failed or paused
        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = c.getInt(columnReason);

        String file = c.getString(c.getColumnIndex("local_filename"));
        String statusText = "";
        // A status code with no matching case leaves the text empty.
        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                break;
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                break;
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
        }

        return statusText;
    }

    /**
     * Turns a bracketed list such as "[3, 7, 12]" into 3, 7 and 12 by dropping the first and last
     * characters and splitting on comma plus space; any other separator reaches Integer.valueOf
     * and throws NumberFormatException.
     */
    public ArrayList parseFileIdResponse(String ids) {
        ArrayList result = new ArrayList<Integer>();
        // parse response json array to integers
        String[] fileIds = ids.substring(1, ids.length() - 1).split(", ");
        // an empty array yields a single empty element
        for (String idElemen : fileIds)
            if (!idElemen.isEmpty())
                result.add(Integer.valueOf(idElemen));

        return result;
    }

    /**
     * For picking id 42 this sends a GET to the server URI plus the file ids path with
     * picking_id=42 and the session cookie, using a new client per call; the reply goes to the
     * handler as text.
     */
    public void getFileIds(Context context, ErpId pickingId, TextHttpResponseHandler handler) {
        String url = UserService.getUserAccount(context).getServerUri()
                + DownloadManagerUtil.UTIRES_FILE_IDS_PATH;
        AsyncHttpClient client = new AsyncHttpClient();
        // Set headers
        String cookie = "session_id=" + ErpService.getInstance().getSession().getSessionId();
        client.addHeader(COOKIE_HEADER, cookie);
        RequestParams pickingIdParam = new RequestParams(REQUEST_PICKING_PARAM,
                String.valueOf(pickingId.longValue()));
        client.get(url, pickingIdParam, handler);
    }

    /**
     * Although ourInstance is declared below, static initialization sets it at class load, before
     * any call can return it.
     */
    public static DownloadManagerUtil getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly, so the first use of the class runs the constructor and its ErpService
     * lookup.
     */
    private static DownloadManagerUtil ourInstance = new DownloadManagerUtil();
}
