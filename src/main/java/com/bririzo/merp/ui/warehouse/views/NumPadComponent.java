/*
 * A quantity-entry widget: a LinearLayout that inflates a numeric keypad, keeps the quantity as
 * text in mNumberView, and edits that text from on-screen pad clicks or hardware key events. Every
 * edit path ends in refreshNumpadState, which sets whether the clear button is enabled and
 * notifies the CountChangedCallback. A camera scanner panel is inflated from a ViewStub on first
 * use. Scan settings given before that are cached in fields and handed over at inflation, or
 * forwarded at once if the panel already exists. openKeyboard, hideKeyboard and the camera
 * show/hide methods share keyboardVisible and resize the widget through layout weights, and the
 * visible camera panel takes precedence over the pads.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

/**
 * The parent must give this view LinearLayout.LayoutParams, because the weight code casts
 * getLayoutParams() to that type and would throw otherwise.
 */
public class NumPadComponent extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Source of truth for the quantity: getQty parses its text, and setNumberView can swap in a
     * different TextView after construction.
     */
    private TextView mNumberView;

    /**
     * Looked up in onFinishInflate and may stay null, so every use is null-checked; its enabled
     * state says whether there is anything left to delete.
     */
    private View mClear;
    protected Button mBtnConfirm;

    private CountChangedCallback mCountChangedCallback;

    private TextView mQtyLabel;

    private TextView mInfoLabel;

    private TextView mPackagingLabel;

    /**
     * Set by setInitialValue and setCount so the first digit typed replaces a programmatic value
     * instead of extending it: after setCount(5L), pressing 3 shows "3", not "53".
     */
    private boolean isDefaultValue;

    /**
     * Multiplier used by changeBoxMode; only set through setBoxModeEnable.
     */
    private float mBoxQTY;

    /**
     * Checked by padButtonPressed; when false, digit presses are ignored, but delete and the
     * decimal point still work.
     */
    private boolean enableInput = true;

    private View mBoxModeButton;

    private LinearLayout numpadMainLayout;

    private View mSeparator;

    /**
     * Requested pad visibility, kept even while the camera panel covers the pads, so
     * hideCameraView knows what to restore.
     */
    private boolean keyboardVisible = true;

    private ViewStub mCameraScannerComponentViewStub;

    /**
     * Null until getCameraScannerComponent first inflates the stub; several methods test it for
     * null so they do not force inflation.
     */
    protected CameraScannerQtyControlsComponent mCameraScannerComponent;

    protected ImageButton mBtnScan;

    /**
     * Gates the dot button, both period key codes and long-press on 0, and makes setCount(float,
     * boolean) keep fractions instead of truncating.
     */
    private boolean isHardDecimalEnabled;

    /**
     * Only true after setBoxModeEnable; until then a click on pad_decimal does nothing.
     */
    private boolean isBoxModeAvailable;

    /**
     * This field and the scan settings below are cached here so that a scanner panel inflated
     * later still receives them.
     */
    private CameraPreviewComponentsHolder cameraPreviewComponentsHolder;

    private CameraScannerComponent.ScanListener scanListener;

    private ExpectedScanSearchResultFilter expectedScanSearchResultFilter;

    private ScanSearchRecordsConfig scanSearchRecordsConfig;

    /**
     * Starts as DISABLED, so a panel inflated before setScanCacheGate is called still gets a
     * non-null gate.
     */
    private ScanCacheGate scanCacheGate = ScanCacheGate.DISABLED;

    public NumPadComponent(Context context) {
        super(context);
        init();
    }

    public NumPadComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumPadComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. The scan button appears only when the device reports a
     * camera, and its click toggles the panel based on the panel's current visibility, which
     * inflates it on the first tap.
     */
    private void init() {
        inflate(getContext(), R.layout.n_component_numpad, this);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mNumberView = findViewById(R.id.items_count);
        mQtyLabel = findViewById(R.id.id_qty_label);
        mInfoLabel = findViewById(R.id.id_info_label);
        mPackagingLabel = findViewById(R.id.packaging_amount_label);
        mSeparator = findViewById(R.id.separator);
        numpadMainLayout = findViewById(R.id.numpad_main_layout);
        mBtnScan = findViewById(R.id.btn_scan);
        mCameraScannerComponentViewStub = findViewById(R.id.camera_scanner_component_view_stub);
        mBtnScan.setVisibility(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? View.VISIBLE : View.GONE);
        mBtnScan.setOnClickListener(button -> {
            if (getCameraScannerComponent().getVisibility() == View.VISIBLE) {
                hideCameraView();
            } else {
                showCameraView();
            }
        });
    }

    /**
     * The layout changes run only inside the callback handed to start, so the pads stay on screen
     * until the scanner calls back. The 1.5 weights match those set by openKeyboard.
     */
    public void showCameraView() {
        getCameraScannerComponent().start(() -> {
            setPadsVisible(false);
            getCameraScannerComponent().setVisibility(VISIBLE);
            mSeparator.setVisibility(VISIBLE);
            numpadMainLayout.setWeightSum(1.5f);
            ((LayoutParams) getLayoutParams()).weight = 1.5f;
            mBtnScan.setImageResource(R.drawable.ic_123);
        });
    }

    /**
     * Restores whatever keyboardVisible requests. Showing the pads needs no weight change because
     * showCameraView left the 1.5 weights that openKeyboard also uses; otherwise the widget
     * shrinks to the collapsed weight.
     */
    public void hideCameraView() {
        if (keyboardVisible) {
            setPadsVisible(true);
        } else {
            mSeparator.setVisibility(GONE);
            setNumPadWeight();
        }
        getCameraScannerComponent().setVisibility(GONE);
        getCameraScannerComponent().stop();
        mBtnScan.setImageResource(R.drawable.ic_scan_16);
    }

    /**
     * The null check ensures the ViewStub is inflated only once, since a stub cannot inflate a
     * second time. The cached settings are copied over, and the records config is passed only when
     * one was set.
     */
    private CameraScannerQtyControlsComponent getCameraScannerComponent() {
        if (mCameraScannerComponent == null) {
            mCameraScannerComponent = (CameraScannerQtyControlsComponent) mCameraScannerComponentViewStub.inflate();
            mCameraScannerComponent.setVisibility(GONE);
            mCameraScannerComponent.setScanListener(scanListener);
            mCameraScannerComponent.setCameraPreviewComponentsHolder(cameraPreviewComponentsHolder);
            mCameraScannerComponent.setExpectedScanRecordsFilter(expectedScanSearchResultFilter);
            if (scanSearchRecordsConfig != null) {
                mCameraScannerComponent.setScanSearchRecordsConfig(scanSearchRecordsConfig);
            }
            mCameraScannerComponent.setScanCacheGate(scanCacheGate);
            mCameraScannerComponent.setControlsListener(new CameraScannerQtyControlsComponent.ControlsListener() {
                @Override
                public void onQtyChange(int qty) {
                    float newCount = (getQty() + qty);
                    if (newCount >= 0) {
                        setCount(newCount, false);
                    }
                }

                @Override
                public void onQtyClear() {
                    setCount(0L);
                }
            });
        }
        return mCameraScannerComponent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ErpPreference.isKeyboardSetting(getContext())
                || (DeviceUtil.haveHardwareKeyboard(getContext()) && !ErpPreference.getBarcodeScanMode(getContext()))) {
            hideKeyboard();
        } else {
            openKeyboard();
        }
    }

    public void setCameraPreviewComponentsHolder(CameraPreviewComponentsHolder cameraPreviewComponentsHolder) {
        this.cameraPreviewComponentsHolder = cameraPreviewComponentsHolder;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setCameraPreviewComponentsHolder(cameraPreviewComponentsHolder);
        }
    }

    public void setScanListener(CameraScannerComponent.ScanListener scanListener) {
        this.scanListener = scanListener;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanListener(scanListener);
        }
    }

    public void setQtyLabel(String text) {
        mQtyLabel.setText(text);
    }

    public void setQtyLabel(Spanned text) {
        mQtyLabel.setText(text);
    }

    public TextView getInfoLabel() {
        return mInfoLabel;
    }

    public TextView getPackagingLabel() {
        return mPackagingLabel;
    }

    /**
     * Only forces the button on; the next refreshNumpadState sets it again from the value.
     */
    public void setClearEnabled() {
        if (mClear != null) {
            mClear.setEnabled(true);
        }
    }

    /**
     * A trailing comma is dropped before parsing, so "12," is read as "12".
     */
    public float getQty() {
        String text = mNumberView.getText().toString();
        if (text.endsWith(",")) {
            text = text.substring(0, text.length() - 1);
        }
        return ValueHelper.dataToFloat(text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View button = this.findViewById(R.id.pad_0);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_1);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_2);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_3);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_4);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_5);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_6);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_7);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_8);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_9);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_dot);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_f1);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_f2);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = this.findViewById(R.id.pad_f3);
        if (button != null) {
            button.setOnClickListener(this);
        }

        mClear = this.findViewById(R.id.btn_clear);

        if (mClear != null) {
            mClear.setOnClickListener(this);
            // Resets the text without calling refreshNumpadState or the callback. Returning false
            // leaves the long press unconsumed.
            mClear.setOnLongClickListener((v) -> {
                mNumberView.setText("0");
                return false;
            });
        }

        mBoxModeButton = this.findViewById(R.id.pad_decimal);
        if (mBoxModeButton != null) {
            mBoxModeButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.pad_0) {
            padButtonPressed("0");
        } else if (resId == R.id.pad_1) {
            padButtonPressed("1");
        } else if (resId == R.id.pad_2) {
            padButtonPressed("2");
        } else if (resId == R.id.pad_3) {
            padButtonPressed("3");
        } else if (resId == R.id.pad_4) {
            padButtonPressed("4");
        } else if (resId == R.id.pad_5) {
            padButtonPressed("5");
        } else if (resId == R.id.pad_6) {
            padButtonPressed("6");
        } else if (resId == R.id.pad_7) {
            padButtonPressed("7");
        } else if (resId == R.id.pad_8) {
            padButtonPressed("8");
        } else if (resId == R.id.pad_9) {
            padButtonPressed("9");
        } else if (resId == R.id.pad_decimal && isBoxModeAvailable) {
            changeBoxMode();
        } else if (resId == R.id.btn_clear) {
            removeLastPressed();
        } else if (resId == R.id.pad_dot && isHardDecimalEnabled) {
            decimalButtonPressed();
        } else if (resId == R.id.pad_f1) {
            hideKeyboard();
        }
    }

    /**
     * The flag is stored before the early return, so a request made while the camera panel is up
     * is honoured when hideCameraView runs.
     */
    public void openKeyboard() {
        keyboardVisible = true;
        if (mCameraScannerComponent != null && mCameraScannerComponent.getVisibility() == VISIBLE) {
            return;
        }
        numpadMainLayout.setWeightSum(1.5f);
        ((LayoutParams) getLayoutParams()).weight = 1.5f;
        mSeparator.setVisibility(VISIBLE);
        setPadsVisible(true);
    }

    /**
     * Same ordering as openKeyboard: the flag is recorded even when the camera panel blocks the
     * layout change.
     */
    public void hideKeyboard() {
        keyboardVisible = false;
        if (mCameraScannerComponent != null && mCameraScannerComponent.getVisibility() == VISIBLE) {
            return;
        }
        mSeparator.setVisibility(GONE);
        setPadsVisible(false);
        setNumPadWeight();
    }

    /**
     * Toggles only the four pad rows, so the quantity text, labels and buttons outside those rows
     * stay visible.
     */
    private void setPadsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        findViewById(R.id.row_1).setVisibility(visibility);
        findViewById(R.id.row_2).setVisibility(visibility);
        findViewById(R.id.row_3).setVisibility(visibility);
        findViewById(R.id.row_4).setVisibility(visibility);
    }

    /**
     * Chooses a collapsed weight from screen density and gives more room when the packaging label
     * has text. At density 1.5 the weight is 0.52, or 0.62 with a label; at density 3 it is 0.35,
     * or 0.45. In both shown callers keyboardVisible is already false, so the addition below does
     * not happen there.
     */
    private void setNumPadWeight() {
        float newWeightSum;
        float density = getResources().getDisplayMetrics().density;
        if (density < 2) {
            newWeightSum = 0.52f;
        } else {
            newWeightSum = 0.35f;
        }
        // extra room when the packaging label is shown
        if (!getPackagingLabel().getText().toString().isEmpty()) {
            newWeightSum = density < 2 ? 0.62f : 0.45f;
        }

        if (isVisibility()) {
            newWeightSum += numpadMainLayout.getWeightSum();
        }
        numpadMainLayout.setWeightSum(newWeightSum);

        ((LayoutParams) getLayoutParams()).weight = newWeightSum;
    }

    /**
     * Unlike onFinishInflate there are no null checks, so every listed id must exist in the
     * layout. refreshNumpadState can re-enable clear later, and setDecimalEnable can re-enable the
     * dot.
     */
    public void disableKeyboard () {
        findViewById(R.id.pad_0).setEnabled(false);
        findViewById(R.id.pad_1).setEnabled(false);
        findViewById(R.id.pad_2).setEnabled(false);
        findViewById(R.id.pad_3).setEnabled(false);
        findViewById(R.id.pad_4).setEnabled(false);
        findViewById(R.id.pad_5).setEnabled(false);
        findViewById(R.id.pad_6).setEnabled(false);
        findViewById(R.id.pad_7).setEnabled(false);
        findViewById(R.id.pad_8).setEnabled(false);
        findViewById(R.id.pad_9).setEnabled(false);
        findViewById(R.id.pad_dot).setEnabled(false);
        findViewById(R.id.pad_f1).setEnabled(false);
        findViewById(R.id.pad_f2).setEnabled(false);
        findViewById(R.id.pad_f3).setEnabled(false);
        findViewById(R.id.btn_clear).setEnabled(false);
    }

    /**
     * Toggles from the requested state, not from what is on screen, which can differ while the
     * camera panel is shown.
     */
    public void openHideKeyboard () {
        if (isVisibility()) {
            hideKeyboard();
        } else {
            openKeyboard();
        }
    }

    /**
     * Reports keyboardVisible, the requested state, even while the camera panel hides the pads.
     */
    public boolean isVisibility() {
        return keyboardVisible;
    }

    /**
     * Drops a trailing dot, multiplies by mBoxQTY and trims ".0": "3" with a box quantity of 12
     * becomes 36.0 and shows "36", and "1.5" times 3 shows "4.5". Each press multiplies again, so
     * 3 becomes 36 and then 432.
     */
    protected void changeBoxMode() {

        String text = mNumberView.getText().toString();
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        float floatText = 0f;
        String result;
        if (text.contains(".")) {
            floatText = ValueHelper.dataToFloat(text);
            floatText = floatText * mBoxQTY;
            result = String.valueOf(floatText);

            if (result.endsWith(".0")) {
                result = result.substring(0, result.length() - 2);
            }
            mNumberView.setText(result);
            refreshNumpadState(floatText);
        } else {
            floatText = ValueHelper.dataToFloat(text);
            floatText = floatText * mBoxQTY;
            result = String.valueOf(floatText);

            if (result.endsWith(".0")) {
                result = result.substring(0, result.length() - 2);
            }
            mNumberView.setText(result);
            refreshNumpadState(floatText);
        }
    }

    /**
     * Marks the value as default and trims ".0": 5f shows "5", while 2.5f stays "2.5".
     */
    public void setInitialValue(float value) {
        isDefaultValue = true;

        String text = String.valueOf(value);

        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }

        mNumberView.setText(text);
        refreshNumpadState(value);
    }

    /**
     * Removes one character and then any dot it exposes, so "12.5" becomes "12". An emptied text
     * becomes "0", so "7" goes to "0". With empty text nothing is edited and the state is
     * refreshed with 0.
     */
    private void removeLastPressed() {
        if (mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }

        String text = mNumberView.getText().toString();
        float q = 0.0f;
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            if (text.endsWith(".")) {
                text = text.substring(0, text.length() - 1);
            }
            if (ValueHelper.isEmpty(text)) {
                text = "0";
            }
            q = ValueHelper.dataToFloat(text);
            mNumberView.setText(text);
        }
        refreshNumpadState(q);
    }

    /**
     * Clear is enabled for any nonzero value and also for "0." by the branch below. The callback
     * fires on every call, even when the value did not change.
     */
    public void refreshNumpadState(float q) {
        if (mClear != null) {
            mClear.setEnabled(q != 0.0f);

            // a shown decimal point can still be removed even when the value is zero
            if (q == 0) {
                if (mNumberView.getText().toString().contains(".")){
                    mClear.setEnabled(true);
                }
            }
        }
        if (mCountChangedCallback != null) {
            mCountChangedCallback.countChanged();
        }
    }

    /**
     * Without a dot, the text is re-parsed as a long, which strips leading zeros: "0" plus "5"
     * gives "05", which shows as "5". After a dot the digit is appended as typed, so "1.2" plus
     * "5" gives "1.25".
     */
    private void padButtonPressed(String value) {
        if (!enableInput) {
            return;
        }
        if (mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }
        if (isDefaultValue) {
            isDefaultValue = false;
            mNumberView.setText("0");
        }
        if (!mNumberView.getText().toString().contains(".")) {
            String text = mNumberView.getText().toString();
            text += value;
            float floatValue = ValueHelper.dataToFloat(text);
            long longValue = ValueHelper.dataToLong(text);

            mNumberView.setText(String.valueOf(longValue));
            refreshNumpadState(floatValue);
        } else {
            float floatValue = ValueHelper.dataToFloat(mNumberView.getText().toString() + value);
            String text = mNumberView.getText().toString() + value;
            mNumberView.setText(text);
            refreshNumpadState(floatValue);
        }
    }

    /**
     * Adds at most one dot. It clears isDefaultValue so later digits extend the value: after
     * setCount(5L), the dot and then 3 give "5.3". The value refreshed is the one before the dot.
     */
    private void decimalButtonPressed() {
        if (mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }
        if (!mNumberView.getText().toString().contains(".")) {
            isDefaultValue = false;
            String text = mNumberView.getText().toString();
            text += ".";
            float floatValue = ValueHelper.dataToFloat(mNumberView.getText().toString());
            mNumberView.setText(String.valueOf(text));
            refreshNumpadState(floatValue);
        }
    }

    public void setNumberView(TextView numberView) {
        setNumberView(numberView, true);
    }

    /**
     * The state is refreshed with 0 even when reset is false and the old text is kept, so the
     * clear button's state then reflects 0 rather than the kept text.
     */
    public void setNumberView(TextView numberView, boolean reset) {
        mNumberView = numberView;
        if (reset) {
            mNumberView.setText("0");
        }
        refreshNumpadState(0);
    }

    /**
     * Returns false for non-down events and unmapped keys so the caller can pass them on. Only the
     * top-row digit codes are mapped, and KEYCODE_NUMPAD_0 to 9 fall to the default case. A period
     * key is consumed even when decimals are off.
     */
    public boolean handleKeyDown(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                padButtonPressed("0");
                break;
            case KeyEvent.KEYCODE_1:
                padButtonPressed("1");
                break;
            case KeyEvent.KEYCODE_2:
                padButtonPressed("2");
                break;
            case KeyEvent.KEYCODE_3:
                padButtonPressed("3");
                break;
            case KeyEvent.KEYCODE_4:
                padButtonPressed("4");
                break;
            case KeyEvent.KEYCODE_5:
                padButtonPressed("5");
                break;
            case KeyEvent.KEYCODE_6:
                padButtonPressed("6");
                break;
            case KeyEvent.KEYCODE_7:
                padButtonPressed("7");
                break;
            case KeyEvent.KEYCODE_8:
                padButtonPressed("8");
                break;
            case KeyEvent.KEYCODE_9:
                padButtonPressed("9");
                break;
            case KeyEvent.KEYCODE_PERIOD:
                if (isHardDecimalEnabled) {
                    decimalButtonPressed();
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                removeLastPressed();
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                if (isHardDecimalEnabled) {
                    decimalButtonPressed();
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter acts only when the confirm button is enabled, so it cannot bypass whatever
                // disabled that button.
                if (mBtnConfirm.isEnabled()) {
                    mBtnConfirm.callOnClick();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public void setCountChangedCallback(CountChangedCallback countChangedCallback) {
        mCountChangedCallback = countChangedCallback;
    }


    /**
     * Long.toString never ends in ".0", so the trim is a no-op on this path.
     */
    public void setCount(long value) {
        isDefaultValue = true;
        mNumberView.setText(removeZeroEnding(Long.toString(value)));
        refreshNumpadState(value);
    }

    public void setCount(float value) {
        this.setCount(value, true);
    }

    /**
     * Passing false leaves the flag unchanged rather than clearing it. Without hard decimals the
     * cast truncates toward zero, so 2.9 shows "2", but refreshNumpadState still receives 2.9.
     */
    public void setCount(float value, boolean setDefaultValue) {
        if (setDefaultValue) {
            isDefaultValue = true;
        }

        if (isHardDecimalEnabled) {
            mNumberView.setText(removeZeroEnding(Float.toString(value)));
        } else {
            mNumberView.setText(removeZeroEnding(Long.toString((long)value)));
        }

        refreshNumpadState(value);
    }

    /**
     * Strips only an exact ".0" suffix: "3.0" becomes "3", while "10" and "1.50" are unchanged.
     */
    public String removeZeroEnding(String convertResult) {
        if (convertResult.endsWith(".0")) {
            convertResult = convertResult.substring(0, convertResult.length() - 2);
        }
        return convertResult;
    }

    /**
     * Unlike the other overloads it does not call refreshNumpadState, so neither the clear button
     * nor the callback sees this change.
     */
    public void setCount(String value) {
        isDefaultValue = true;
        mNumberView.setText(removeZeroEnding(value));
    }

    /**
     * Sets the flag and enables the dot button together; setHardDecimalEnabled changes only the
     * flag.
     */
    public void setDecimalEnable() {
        isHardDecimalEnabled = true;
        Button mPadDecimal = findViewById(R.id.pad_dot);
        if (mPadDecimal != null) {
            mPadDecimal.setEnabled(true);
        }
    }

    public void disableDecimal() {
        isHardDecimalEnabled = false;
        Button mPadDecimal = findViewById(R.id.pad_dot);
        if (mPadDecimal != null) {
            mPadDecimal.setEnabled(false);
        }
    }

    /**
     * Arms the pad_decimal button as the box-mode multiplier and restyles it so it looks active.
     */
    public void setBoxModeEnable(float boxQty) {
        isBoxModeAvailable = true;
        mBoxQTY = boxQty;
        if (mBoxModeButton != null) {
            mBoxModeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sel_wh_scan_item_done));
        }
    }

    public boolean isHardDecimalEnabled() {
        return isHardDecimalEnabled;
    }

    /**
     * Changes only the flag; the dot button keeps its current enabled state.
     */
    public void setHardDecimalEnabled(boolean hardDecimalEnabled) {
        isHardDecimalEnabled = hardDecimalEnabled;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.pad_0 && isHardDecimalEnabled) {
            decimalButtonPressed();
            return true;
        }
        return false;
    }

    /**
     * Lets callers test an event without changing any state. It accepts digits, DEL and PERIOD
     * even when decimals are off, but not NUMPAD_DOT or Enter, which handleKeyDown also handles.
     */
    public static boolean isNumpadEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_PERIOD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns false when the panel was never inflated, without inflating it.
     */
    public boolean resetScanSearchResult(String code) {
        return mCameraScannerComponent != null && mCameraScannerComponent.resetScanSearchResult(code);
    }

    /**
     * This setter and the two below store the value for a later inflation and forward it at once
     * if the panel already exists.
     */
    public void setExpectedScanSearchRecordFilter(ExpectedScanSearchResultFilter filter) {
        this.expectedScanSearchResultFilter = filter;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setExpectedScanRecordsFilter(filter);
        }
    }

    public void setScanSearchRecordsConfig(ScanSearchRecordsConfig config) {
        this.scanSearchRecordsConfig = config;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanSearchRecordsConfig(config);
        }
    }

    public void setScanCacheGate(ScanCacheGate scanCacheGate) {
        this.scanCacheGate = scanCacheGate;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanCacheGate(scanCacheGate);
        }
    }


    /**
     * Called with no arguments from refreshNumpadState, so listeners read the current value
     * through getQty.
     */
    public interface CountChangedCallback {
        void countChanged();
    }
}
