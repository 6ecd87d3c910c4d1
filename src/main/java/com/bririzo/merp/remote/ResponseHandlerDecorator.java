/*
 * Turns the raw replies of an asynchronous HTTP client into typed JSON-RPC results for a
 * JsonResponseHandler. A subclass parses the body of a successful reply, and the result is routed
 * to the handler as success, as a server-reported error, or as a failure. Start, finish and
 * progress events pass straight through, and replies are copied to ReportHttpLog while it is
 * active. After setAsync(true), parsing runs on the service's background executor and handler
 * callbacks are posted back through postRunnable. Exceptions raised while parsing or dispatching a
 * successful reply end in onFailure with status 0.
 */
package com.bririzo.merp.remote;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.JSONUtilKt;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executor;

import kotlin.Pair;

import org.apache.http.Header;
import org.json.JSONException;

public abstract class ResponseHandlerDecorator<T extends ErpBaseResponse> extends AsyncHttpResponseHandler {
    private final JsonResponseHandler<T> mHandler;
    private final Executor mBackgroundExecutor;
    /**
     * False by default, so parsing and delivery run inline on the thread that calls onSuccess
     * unless setAsync(true) is called first.
     */
    private boolean mAsync;

    public ResponseHandlerDecorator(JsonResponseHandler<T> handler) {
        mHandler = handler;
        // The executor is read from the ErpService singleton once, here, so that service must
        // already be available when a parser is constructed.
        mBackgroundExecutor = ErpService.getInstance().getBackgroundExecutor();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHandler != null) {
            mHandler.onStart();
        }
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.onFinish();
        }
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        if (mHandler != null) {
            mHandler.onProgress(bytesWritten, totalSize);
        }
    }

    @Override
    public void onSuccess(int statusCode, final Header[] headers, final byte[] responseBody) {
        if (ReportHttpLog.isActive()) {
            ReportHttpLog.append("<<<", String.valueOf(statusCode),
                    headers == null ? null: Arrays.asList(headers),
                    responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : "");
        }

        // Without a handler the reply is only logged and the body is never parsed.
        if (mHandler != null) {
            if (mAsync) {
                // The parse moves off the calling thread, and its results come back through
                // postRunnable in processSuccessResponse and processParseFailure.
                mBackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleSuccessResponse(responseBody);
                    }
                });
            } else {
                handleSuccessResponse(responseBody);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleSuccessResponse(byte[] responseBody) {
        // A Gson syntax error is first reported to analytics and then sent down the normal failure
        // path. Any other throwable takes the outer branch, including a null body, which makes the
        // stream constructor throw, and the default parseResponse(String) exception.
        try {
            try {
                processSuccessResponse(parseResponseBody(responseBody));
            } catch (JsonSyntaxException jse) {
                AnalyticsUtil.shared().logError("Json syntax exception", jse);
                processParseFailure(jse);
            }
        } catch (Throwable throwable) {
            String bodyStr = responseBody != null ? new String(responseBody) : "";
            Logger.e("mERP", "Failed to parse response.\n\n" + bodyStr + "\n\n", throwable);
            // The dialog is posted even in synchronous mode, and it is shown only when
            // JSONUtilKt.getMessage finds a non-empty first and second string in the raw body.
            postRunnable(() -> {
                try {
                    Pair<String, String> message = JSONUtilKt.getMessage(bodyStr);

                    if (!ValueHelper.isEmpty(message.getFirst()) && !ValueHelper.isEmpty(message.getSecond())) {
                        DialogUtil.showDialog(message.getFirst(), message.getSecond());
                    }
                } catch (JSONException ex) {
                    Logger.e("mERP", "JSONException", ex);
                }
            });

            // The failure still reaches the handler whether or not a dialog message was found.
            processParseFailure(throwable);
        }
    }

    /**
     * The streaming overload is tried first. When it returns null, as the default does, the body
     * is decoded as UTF-8 and passed to parseResponse(String), so a subclass must override one of
     * the two or an IllegalStateException follows.
     */
    @SuppressWarnings("unchecked")
    T parseResponseBody(byte[] responseBody) {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseBody), StandardCharsets.UTF_8));

        T response;

        try {
            response = parseResponse(jsonReader);

            if (response == null) {
                response = parseResponse(new String(responseBody, StandardCharsets.UTF_8));
            }

        } finally {
            // The reader is closed even when parsing throws, and a close error is only logged, so
            // it never replaces the parse result or exception.
            try {
                jsonReader.close();
            } catch (IOException e) {
                Logger.e("mERP", "Unable to close reader.", e);
            }
        }

        return response;
    }

    /**
     * Turns an exception into an ordinary failure with status 0, no headers and a fixed message
     * body; in async mode the call is posted like every other delivery.
     */
    protected void processParseFailure(final Throwable throwable) {
        if (mAsync) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(0, null, "Failed to parse response.".getBytes(), throwable);
                }
            });
        } else {
            onFailure(0, null, "Failed to parse response.".getBytes(), throwable);
        }
    }

    protected void processSuccessResponse(final T response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                processResponse(response);
            }
        };

        if (mAsync) {
            postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * A null response makes isError() throw. That exception, and any exception from the handler's
     * callbacks, is caught below and rerouted to processParseFailure.
     */
    private void processResponse(T response) {
        try {
            if (response.isError()) {
                mHandler.onFail(response);

                // Handlers marked silent get no dialog, but onFail is still called and the error
                // is logged.
                if (!mHandler.mSilent) {
                    Runnable runnable = () -> DialogUtil.showErrorMessage(response.getError());

                    if (mAsync) {
                        postRunnable(runnable);
                    } else {
                        runnable.run();
                    }
                }

                Logger.e("mERP", "An error occurred:\n" + response.getError().toString());
            } else {
                mHandler.onSuccess(response);
            }
        } catch (Exception jse) {
            processParseFailure(jse);
        }
    }

    public T parseResponse(JsonReader jsonReader) throws JsonIOException, JsonSyntaxException {
        return null;
    }

    public T parseResponse(String body) {
        throw new IllegalStateException("This method should be overridden (" + getClass() + ").");
    }

    /**
     * Both the HTTP client and processParseFailure call this method. The body is decoded once for
     * the log and for the handler, and it becomes an empty string when absent.
     */
    @Override
    public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        String bodyStr = responseBody != null ? (new String(responseBody)) : "";

        if (ReportHttpLog.isActive()) {
            ReportHttpLog.append("<<<", String.valueOf(statusCode),
                    headers == null ? null: Arrays.asList(headers), bodyStr);
        }

        if (mHandler != null) {
            mHandler.onFailure(error, bodyStr);
        }

        Logger.e("mERP", "Failed to parse response.", error);
    }

    /**
     * The flag is read in onSuccess and again at each later step, so it should stay unchanged
     * while a reply is in flight.
     */
    public void setAsync(boolean async) {
        mAsync = async;
    }
}
