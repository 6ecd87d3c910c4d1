/*
 * Shows a loading panel in one of three states: hidden, loading with a progress bar, or an error
 * message with a reload button. Each change is made by posting a delayed message to a main-thread
 * Handler. The start, stop and error calls set the loading flag at once, drop any visibility
 * change still pending, then post the new state 5 ms later, so only the last request in a burst is
 * drawn. The child views are looked up after XML inflation, so inflation must happen before any
 * other call.
 */
package com.bririzo.merp.ui.util.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririzo.merp.R;

public class LoadingView extends LinearLayout {

    private static final int MSG_STOP_OK = 1;
    private static final int MSG_STOP_RELOAD = 2;
    private static final int MSG_START = 3;
    private static final int MSG_PUBLISH_PROGRESS = 4;

    private ProgressBar mProgressBar;
    private Button mReloadBtn;
    private TextView mTitle;
    /**
     * Bound to the main looper, so every view change below runs on the UI thread. MSG_STOP_RELOAD
     * takes a string resource id from arg1, and 0 selects the default failure text.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_OK:
                    setVisibility(GONE);
                    break;
                case MSG_START:
                    setVisibility(VISIBLE);
                    mProgressBar.setVisibility(VISIBLE);
                    mReloadBtn.setVisibility(GONE);
                    mTitle.setText(R.string.progress_loading);
                    break;
                case MSG_STOP_RELOAD:
                    setVisibility(VISIBLE);
                    mProgressBar.setVisibility(GONE);
                    mReloadBtn.setVisibility(VISIBLE);
                    // stopLoading(true) sends an empty message, so arg1 is 0 and the default text
                    // shows; showError passes its own id.
                    mTitle.setText(msg.arg1 != 0 ? msg.arg1 : R.string.message_failed_to_load);
                    break;
                case MSG_PUBLISH_PROGRESS:
                    mTitle.setText((String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Set as soon as a request is made, before the posted message runs, so isLoading() reports the
     * latest request even while the view still shows the previous state.
     */
    private boolean isLoading;

    public LoadingView(Context context) {
        super(context);
    }


    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).
                inflate(R.layout.component_loading_view, this, true);

        mProgressBar = findViewById(R.id.progress_bar);
        mReloadBtn = findViewById(R.id.btn_reload);
        mTitle = findViewById(R.id.progress_title);

    }

    public void setOnReloadClickListener(OnClickListener listener){
        mReloadBtn.setOnClickListener(listener);

    }

    /**
     * MSG_PUBLISH_PROGRESS is left queued because it only changes the title text.
     */
    private void cleanVisibilityMessages(){
        mHandler.removeMessages(MSG_STOP_OK);
        mHandler.removeMessages(MSG_STOP_RELOAD);
        mHandler.removeMessages(MSG_START);
    }

    public void startLoading(){
        isLoading = true;

        cleanVisibilityMessages();

        // Example: startLoading() followed by stopLoading() within 5 ms removes the pending
        // MSG_START, so the view goes straight to hidden without flashing the spinner.
        mHandler.sendEmptyMessageDelayed(MSG_START, 5);
    }

    public void stopLoading(){
        stopLoading(false);
    }

    public void stopLoading(boolean soWeReload){
        isLoading = false;

        cleanVisibilityMessages();

        int msgTo = soWeReload ? MSG_STOP_RELOAD : MSG_STOP_OK;

        mHandler.sendEmptyMessageDelayed(msgTo, 5);
    }

    public void showError(int resId, Runnable reloadRunnable){
        // One-shot listener that clears itself, hides the view, then runs the reload. It replaces
        // any listener set through setOnReloadClickListener.
        mReloadBtn.setOnClickListener(view -> {
            mReloadBtn.setOnClickListener(null);
            stopLoading();
            reloadRunnable.run();
        });

        isLoading = false;

        cleanVisibilityMessages();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_RELOAD, resId, 0), 5);
    }

    public boolean isLoading() {
        return isLoading;
    }
}
