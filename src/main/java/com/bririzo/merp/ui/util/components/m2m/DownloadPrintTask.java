/*
 * Downloads a rendered report into the Print subfolder, building on DownloadTask. The constructor
 * used chooses the request form. The url and report-type constructor sets isQweb and sends a JSON
 * pair. The PrintAction constructor sends the action JSON with a merged context. printReport
 * writes into the temporary file and reports back through PrintListener. On success the server's
 * file name is taken and the file is moved. On failure, or when the job goes to the print node,
 * mError is set, so onPostExecute shows that message instead of opening a file.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.print.PrintListener;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.GsonHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadPrintTask extends DownloadTask {

    private PrintAction mPrintAction;
    private HashMap<String, Object> mActiveContext;
    private boolean isQweb;
    private String mUrl;
    private String mReportType;
    private String mToken;

    /**
     * This form sets isQweb, and the token captured here is later added as csrf_token for V9
     * warehouse servers.
     */
    public DownloadPrintTask(Context context, String action, String reportType) {
        super(context);
        mUrl = action;
        mReportType = reportType;
        mToken = ErpService.getInstance().getToken();
        isQweb = true;
    }

    /**
     * isQweb stays false here, so prepareDefaultParams is used and mPrintAction must be non-null
     * because its getJsonData is read.
     */
    public DownloadPrintTask(Context context, PrintAction printAction, HashMap<String, Object> activeContext) {
        super(context);
        mPrintAction = printAction;
        mActiveContext = activeContext;
    }

    @Override
    public int getDialogHeader() {
        return R.string.progress_load_action_print;
    }

    @Override
    public String getDownLoadSubDirectory() {
        File dir = new File(finalExternalDir, "Print");
        dir.mkdir();
        return dir.getAbsolutePath();
    }

    @Override
    protected String doInBackground(Void[] voids) {
        RequestParams params;
        if (isQweb) {
            params = prepareQwebParams();
        } else {
            params = prepareDefaultParams();
        }

        // prepareTmpFile returns null and sets mError when storage is not mounted or the folder
        // cannot be made; onPostExecute then shows that error.
        File tmpFile = prepareTmpFile();
        if (tmpFile == null) {
            return null;
        }
        // The callbacks only set fields (mError, mFileName, mDownloadedFile), which onPostExecute
        // reads after this method returns.
        ErpService.getInstance().getDataService().printReport(params, isQweb, tmpFile, new PrintListener() {
            @Override
            public void onFail() {
                mError = R.string.toast_error_failed_to_download_report;
            }

            @Override
            public void onSuccess(String fileName, File downloadedFile) {
                mFileName = fileName;
                replaceTargetFile(downloadedFile);
            }

            @Override
            public void sentToPrintNode() {
                // sentToPrintNode reuses the mError path, so its message is shown as a toast and
                // no file is opened.
                mError = R.string.sent_to_printnode;
            }
        });

        return this.mDownloadedFile;
    }

    private RequestParams prepareQwebParams(){
        RequestParams params = new RequestParams();
        if (ErpService.getInstance().isV9Warehouse() && mToken != null) {
            params.put("csrf_token", mToken);
        }
        // The current time in milliseconds gives each request its own token value.
        String unique = String.valueOf(System.currentTimeMillis());
        params.put("token", unique);

        // The URL and report type are serialized as a two-element JSON array, for example "u" and
        // "t" give ["u","t"].
        String dataValue = GsonHelper.getGson().toJson(new String[] {mUrl, mReportType});
        params.put("data", dataValue);

        return params;
    }

    private RequestParams prepareDefaultParams(){
        RequestParams params = new RequestParams();
        if (ErpService.getInstance().isV9Warehouse() && mToken != null) {
            params.put("csrf_token", mToken);
        }
        String unique = String.valueOf(System.currentTimeMillis());
        params.put("token", unique);
        params.put("session_id", ErpService.getInstance().getSession().getSessionId());
        Map<String, Object> userContext = ErpService.getInstance().getSession().getUserContext();
        // The user context is copied first and the active context second, so on a duplicate key
        // the active context's value wins.
        Map<String, Object> context = new HashMap<>();
        context.putAll(userContext);
        if (mActiveContext != null) {
            context.putAll(mActiveContext);
        }
        Gson gson = GsonHelper.getGson();
        String json = mPrintAction.getJsonData();
        // If parsing yields null, the instanceof check fails and the action JSON is sent
        // unchanged, without the context.
        HashMap hashMap = gson.fromJson(json, HashMap.class);
        if (hashMap instanceof HashMap) {
            // Any context key already in the action JSON is replaced by the merged context.
            hashMap.put("context", context);
            json = gson.toJson(hashMap);
        }
        params.put("action", json);

        return params;
    }

}
