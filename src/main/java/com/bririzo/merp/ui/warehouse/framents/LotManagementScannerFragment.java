/*
 * Takes barcode scanner input through a hidden zero-size EditText and passes each finished scan to
 * verifyScanLocalLots from the parent class. Key events reaching dispatchKeyEvent pull focus back
 * to that field, so the scanner's keystrokes land in it. Each text change restarts a 200 ms
 * delayed message on the main looper. When the message fires, the collected text is read, the
 * field is cleared and scannedCode handles the string. The on-screen scan button is hidden both
 * when the view is created and in initSoftScanListener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;

import java.io.Serializable;
import java.util.List;

public class LotManagementScannerFragment extends LotManagementFragment {

    /**
     * Message code for the debounced scan; refreshData and handleMessage both match on it.
     */
    private static final int MESSAGE_REFRESH = 1;

    private EditText scanEditText;

    /**
     * lotList must be a Serializable List implementation such as ArrayList, or the cast throws
     * ClassCastException.
     */
    public static LotManagementScannerFragment newInstance(List<ErpId> lotList, int selectionOption, PackOperation packOperation) {
        LotManagementScannerFragment fragment = new LotManagementScannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lotList);
        args.putInt("LotManagementFragment.ARG_INPUT_OPTION", selectionOption);
        args.putSerializable("LotManagementFragment.ARG_OPERATION", packOperation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the keyboard stays hidden when the invisible field takes
        // focus; getActivity() must be non-null here.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mScanButton.setVisibility(View.GONE);

        initEditText(view);
        return view;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event first moves focus to the hidden field. Returning false means the event
        // is not consumed here.
        scanEditText.requestFocus();
        return false;
    }

    private void initEditText(View view) {
        scanEditText = new EditText(getContext());
        // A 0x0 size keeps the field invisible but still focusable, so it can receive scanner
        // keystrokes. R.id.main_layout must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
        scanEditText.setLayoutParams(layoutParams);
        LinearLayout layout = view.findViewById(R.id.main_layout);
        layout.addView(scanEditText);

        scanEditText.requestFocus();
        scanEditText.setFocusableInTouchMode(true);
        scanEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // TAB and ENTER are swallowed, so a scanner's terminating key neither moves focus
                // nor adds a newline. Other keys are not consumed.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                    case KeyEvent.KEYCODE_ENTER:
                        return true;
                }
                return false;
            }
        });

        scanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field in handleMessage fires this listener again with empty text;
                // this check keeps that from scheduling another scan.
                if(s.length() > 0){
                    refreshData();
                }
            }
        });
    }

    public void refreshData() {
        // Removing the pending message first makes each character restart the wait. For example,
        // 12 characters arriving 10 ms apart produce one message about 200 ms after the last.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 200);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    // The text is read and the field emptied before scannedCode runs, so the next
                    // scan starts from an empty field.
                    if(scanEditText.getText().length() > 0) {
                        String result = scanEditText.getText().toString();
                        scanEditText.setText("");
                        scannedCode(result);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initSoftScanListener() {
        mScanButton.setVisibility(View.GONE);
    }

    public void scannedCode(final String code) {
        // While mSearchTask exists the code is dropped silently; the field was already cleared, so
        // that scan is lost.
        if(mSearchTask != null){
            return;
        }
        if(isSearchThreadBusy) {
            Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            return;
        }
        // handleMessage already runs on the main looper, so runOnUiThread runs the verification
        // immediately; mActivity must be non-null.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyScanLocalLots(code);
            }
        });
    }
}
