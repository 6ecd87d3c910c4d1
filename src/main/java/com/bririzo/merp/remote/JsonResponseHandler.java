/*
 * Base class for callbacks that turn an HTTP reply into a typed result. Subclasses supply
 * onSuccess for the parsed value, while failures are logged and, unless the handler is silent,
 * reported with a short toast on the main thread. Progress is converted from byte counts to a
 * percentage and passed to publishProgress.
 */
package com.bririzo.merp.remote;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.util.Logger;

import org.apache.http.Header;

public abstract class JsonResponseHandler<T> extends AsyncHttpResponseHandler {
    private static final String TAG = "JsonResponseHandler";

    protected boolean mSilent;

    public JsonResponseHandler(boolean silent) {
        mSilent = silent;
    }

    public JsonResponseHandler() {
        this(false);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The body is decoded with the platform default charset, and a null body becomes an empty
        // string.
        String errorContent = responseBody != null ? new String(responseBody) : "";
        onFailure(error, errorContent);
    }

    public void onFailure(Throwable error, String errorContent) {
        Logger.e(TAG, "Network call failed", error);
        if (mSilent) {
            return;
        }

        Application app = currentApplication();
        if (app != null) {
            // Posted to the main looper because the toast must be shown on the UI thread, and this
            // callback may run on another thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(app, app.getString(R.string.network_request_failed), Toast.LENGTH_SHORT).show()
            );
        }
    }

    /**
     * Returns null instead of throwing when ErpService has not been initialized, so the failure
     * path just skips the toast.
     */
    private static Application currentApplication() {
        try {
            return ErpService.getInstance().getApplication();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        float fp = 0.0f;
        if(totalSize > 0) {
            // Example: 50 of 200 bytes gives 50 / 2.0 = 25.0. A zero or negative total reports 0.
            fp = bytesWritten / (totalSize / 100f);
        }
        publishProgress(fp);
    }

    public void publishProgress(float progress) {
    }

    /**
     * Raw bytes are ignored here; typed results arrive through onSuccess(T).
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    //called on Failure of ERP
    public void onFail(ErpBaseResponse response) {

    }

    public abstract void onSuccess(T response);
}
