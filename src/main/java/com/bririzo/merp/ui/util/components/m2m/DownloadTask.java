/*
 * Base background task for downloads that land in a Ventor folder under the public Downloads
 * directory and are then opened in a viewer. Subclasses supply the dialog title and subfolder and
 * implement doInBackground. They call prepareTmpFile first, which sets finalExternalDir for
 * getDownLoadSubDirectory, download into that file, and then call replaceTargetFile. onPreExecute
 * shows a progress dialog and onPostExecute hides it. onPostExecute then either toasts mError or
 * opens mDownloadedFile. Those two fields carry the outcome from the background step to the UI
 * step.
 */
package com.bririzo.merp.ui.util.components.m2m;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;

public abstract class DownloadTask extends AsyncTask<Void, Void, String> {
    /**
     * Must be set before replaceTargetFile runs, which rewrites it into the sanitized name.
     */
    protected String mFileName;
    protected Context mContext;
    private ProgressDialog mDialog;
    public String mDownloadedFile;
    /**
     * A string resource id; any non-null value makes onPostExecute show it and skip opening the
     * file.
     */
    public Integer mError;
    public File finalExternalDir;

    public abstract String getDownLoadSubDirectory();

    public abstract int getDialogHeader();

    public DownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = DialogUtil.showProgress(getDialogHeader(), mContext);
    }

    /**
     * Returns null and sets mError when external storage is not mounted or the Ventor folder
     * cannot be created; subclasses return early on null.
     */
    public File prepareTmpFile() {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            mError = R.string.toast_mount_error;
            return null;
        }

        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        finalExternalDir = new File(externalDir, "Ventor");
        if (!finalExternalDir.exists()) {
            if (!finalExternalDir.mkdirs()) {
                mError = R.string.toast_create_temp_file_error;
                return null;
            }
        }
        // The temporary name is the current millisecond count plus "_tmp.tmp".
        return new File(finalExternalDir, System.currentTimeMillis() + "_tmp.tmp");
    }

    public String replaceTargetFile(File savedFile) {
        // Every character other than letters, digits, dot, hyphen and parentheses becomes an
        // underscore, for example "my report.pdf" becomes "my_report.pdf".
        mFileName = mFileName.replaceAll("[^a-zA-Z0-9\\.\\-\\(\\)]", "_");
        File targetFile = new File(getDownLoadSubDirectory(), mFileName);
        // On a clash a counter is added before the extension: if "a.pdf" exists, "a (1).pdf", then
        // "a (2).pdf" and so on are tried until one is free; a name without a dot gets "a (1)".
        if (targetFile.exists()) {
            String fileExt = fileExt(mFileName);
            // split off the extension in its original case so the counter goes before it
            String baseName = fileExt != null ? mFileName.substring(0, mFileName.length() - fileExt.length()) : mFileName;
            String extension = mFileName.substring(baseName.length());
            int index = 0;
            do {
                index++;
                targetFile = new File(getDownLoadSubDirectory(), baseName + " (" + index + ")" + extension);
            } while (targetFile.exists());
        }

        // The rename result is only logged, and mDownloadedFile is set to the target path either
        // way.
        boolean success = savedFile.renameTo(targetFile);
        Logger.d("mERP", "Downloaded: " + targetFile.getAbsolutePath() + " renamed: " + success);
        mDownloadedFile = targetFile.getAbsolutePath();
        return targetFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        DialogUtil.hideDialog(mDialog);

        // An error takes precedence over a downloaded path.
        if (mError != null) {
            Toast.makeText(mContext, mError, Toast.LENGTH_LONG).show();
            return;
        }
        if  (ValueHelper.isEmpty(mDownloadedFile)) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            String type = "*/*";
            if (fileExt(mDownloadedFile) != null) {
                // substring(1) drops the leading dot, so ".pdf" is looked up as "pdf".
                type = mimeMap.getMimeTypeFromExtension(fileExt(mDownloadedFile).substring(1));
            }
            downloadIntent.setDataAndType(Uri.fromFile(new File(mDownloadedFile)), type);
            try {
                Toast.makeText(mContext, mContext.getString(R.string.toast_file_downloaded, mDownloadedFile),
                        Toast.LENGTH_LONG).show();
                mContext.startActivity(Intent.createChooser(downloadIntent, mContext
                        .getString(R.string.title_please_select)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_no_file_chooser), Toast.LENGTH_LONG).show();
            }
        } else {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(mDownloadedFile));
            Intent  intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Toast.makeText(mContext, mContext.getString(R.string.toast_file_downloaded, mDownloadedFile),
                        Toast.LENGTH_LONG).show();
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_no_file_chooser), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Strips any query, takes the text from the last dot, cuts it at "%" or "/", and lowercases
     * it; "x/y.PDF?a=1" gives ".pdf", and a string with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }
}
