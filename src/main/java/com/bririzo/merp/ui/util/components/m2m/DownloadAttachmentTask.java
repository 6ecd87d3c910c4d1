/*
 * Downloads one ERP attachment into a temporary file and then moves it into the Attachments
 * subfolder. It relies on DownloadTask for the progress dialog, the temporary file, renaming and
 * opening the result. Version checks on ErpService choose the request: a /web/content URL by
 * default, or the saveas endpoint with model, field and id parameters when isV9Warehouse is false.
 * The path returned is whatever mDownloadedFile holds once getRequest returns, and only onSuccess
 * sets it.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class DownloadAttachmentTask extends DownloadTask {
    private static final String SAVE_ATTACHMENT = "/web/binary/saveas";
    private ErpId mErpId;

    /**
     * The attachment name becomes mFileName, which replaceTargetFile later sanitizes into the
     * final file name; on v17 and higher it is also sent as the filename query value.
     */
    public DownloadAttachmentTask(Context context, String attachment, ErpId attachmentId) {
        super(context);
        mFileName = attachment;
        mErpId = attachmentId;
    }

    @Override
    public int getDialogHeader() {
        return R.string.progress_loading;
    }

    @Override
    public String getDownLoadSubDirectory() {
        // finalExternalDir is only set by prepareTmpFile, so this must run after it, as
        // replaceTargetFile does; the result of mkdir is ignored, so an existing folder is reused.
        File dir = new File(finalExternalDir, "Attachments");
        dir.mkdir();
        return dir.getAbsolutePath();
    }

    @Override
    protected String doInBackground(Void[] objects) {
        Map<String, String> params = new HashMap<>();
        // The session id goes into the parameters only for servers below v18.
        if(!ErpService.getInstance().isV18andHigher()){
            params.put("session_id", ErpService.getInstance().getSession().getSessionId());
        }

        String url = ErpService.getInstance().isV17AndHigher()
                ? "/web/content/" + mErpId.longValue() + "?filename=" + mFileName
                : "/web/content/" + mErpId.longValue() + "?download=true";

        // Unless the server is a V9 warehouse, the saveas endpoint replaces the content URL built
        // above, so that URL is only used in the V9 warehouse case.
        if(!ErpService.getInstance().isV9Warehouse()) {
            params.put("model", "ir.attachment");
            params.put("field", "datas");
            params.put("filename_field", "datas_fname");
            params.put("id", "" + mErpId.getData());
            url = SAVE_ATTACHMENT;
        }

        File tmpFile = prepareTmpFile();
        if (tmpFile == null) {
            return null;
        }
        FileAsyncHttpResponseHandler response = new FileAsyncHttpResponseHandler(tmpFile) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.e("mERP", "not downloaded: " + file, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.d("mERP", "downloaded: " + file);
                // replaceTargetFile moves the temporary file to its final name and records the
                // path in mDownloadedFile for onPostExecute.
                replaceTargetFile(file);
            }
        };

        ErpService.getInstance().getDataService().getRequest(url, params, response, false);
        return this.mDownloadedFile;
    }

}
