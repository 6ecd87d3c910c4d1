/*
 * Numeric quantity entry widget: it inflates a keypad layout, builds the quantity as text in a
 * display TextView as digits, a decimal point and deletions arrive from on-screen pads or hardware
 * keys, and reports each change through refreshNumpadState to the count-changed callback. The
 * displayed text is the only store of the quantity, and getQty parses it back. A camera scanner
 * panel is inflated lazily from a ViewStub on first use. Scanner settings given before that are
 * held in fields and passed on at inflation, and later ones are forwarded at once. While the
 * camera shows, the pads are hidden, and keyboardVisible records which state to restore when the
 * camera closes.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

/**
 * Widget that displays a numerical keypad and a numeric quantity display
 * This component will deliver the item quantity value via the
 * {@link NumPadComponent.CountChangedCallback} interface method
 */
public class NumPadComponentNew extends ConstraintLayout implements View.OnClickListener, View.OnLongClickListener {

    private TextView mQtyLabel;

    private TextView mSecondLabel;

    protected Button mBtnConfirm;

    protected Button mNextButton;

    protected Button mCancelButton;

    private TextView mNumberView;

    /**
     * Gates both the on-screen dot pad and the hardware period keys; only setDecimalEnable sets
     * it, so decimals stay off until it is called.
     */
    private boolean isHardDecimalEnabled;

    private NumPadComponent.CountChangedCallback mCountChangedCallback;

    private TextView mInfoLabel;

    private TextView mPackagingLabel;

    /**
     * Set in onFinishInflate; stays null if the layout has no clear button, which is why every use
     * checks it.
     */
    private View mClear;

    private View mSeparator;

    /**
     * Blocks only digit entry in padButtonPressed; delete, decimal point and box mode ignore it.
     */
    private boolean enableInput = true;

    /**
     * While true, the shown value is a preset, and the next digit replaces it instead of being
     * appended to it.
     */
    private boolean isDefaultValue;

    private ImageButton mBtnScan;

    /**
     * The keypad state the user asked for, kept even while the camera hides the pads, so
     * hideCameraView knows whether to bring the pads back.
     */
    private boolean keyboardVisible = true;

    /**
     * Null until getCameraScannerComponent first inflates the stub; code that must not trigger
     * inflation checks this field directly.
     */
    private CameraScannerQtyControlsComponent mCameraScannerComponent;

    private ViewStub mCameraScannerComponentViewStub;

    @Nullable
    private CameraScannerComponent.ScanListener scanListener;

    @Nullable
    private CameraPreviewComponentsHolder cameraPreviewComponentsHolder;

    @Nullable
    private ExpectedScanSearchResultFilter expectedScanSearchResultFilter;

    @Nullable
    private ScanSearchRecordsConfig scanSearchRecordsConfig;

    /**
     * Starts as DISABLED rather than null, so it can always be passed to the scanner component
     * without a check.
     */
    @NonNull
    private ScanCacheGate scanCacheGate = ScanCacheGate.DISABLED;

    private boolean isBoxModeAvailable;

    private View mBoxModeButton;

    /**
     * Multiplier used by changeBoxMode; it is only meaningful after setBoxModeEnable has stored
     * it.
     */
    private float mBoxQTY;

    public NumPadComponentNew(Context context) {
        super(context);
        init();
    }

    public NumPadComponentNew(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public NumPadComponentNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor, so all three creation paths get the same children and scan
     * button wiring.
     */
    private void init() {
        inflate(getContext(), R.layout.n_component_numpad_new, this);

        this.mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        this.mNextButton = (Button) findViewById(R.id.btn_next);
        this.mCancelButton = (Button) findViewById(R.id.btn_cancel);
        this.mNumberView = (TextView) findViewById(R.id.items_count);
        this.mQtyLabel = (TextView) findViewById(R.id.id_qty_label);
        this.mInfoLabel = (TextView) findViewById(R.id.id_info_label);
        this.mPackagingLabel = (TextView) findViewById(R.id.packaging_amount_label);
        this.mSecondLabel = findViewById(R.id.id_second_label);
        this.mSeparator = findViewById(R.id.separator);
        this.mBtnScan = findViewById(R.id.btn_scan);
        this.mCameraScannerComponentViewStub = findViewById(R.id.camera_scanner_component_view_stub);

        // The scan toggle is hidden on devices that report no camera of any kind.
        boolean hasCamera = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        this.mBtnScan.setVisibility(hasCamera ? VISIBLE : GONE);
        this.mBtnScan.setOnClickListener(v -> {
            // Reading the visibility through the getter inflates the scanner on the first tap; it
            // starts GONE, so the first tap always opens the camera.
            if (getCameraScannerComponent().getVisibility() == VISIBLE) {
                hideCameraView();
            } else {
                showCameraView();
            }
        });

    }

    /**
     * If the keypad should be showing, the pads come back and the height stays 0 as openKeyboard
     * sets it. Otherwise the widget shrinks to wrap its content, as hideKeyboard does. The camera
     * is stopped before being hidden.
     */
    public void hideCameraView() {
        if (keyboardVisible) {
            setPadsVisible(true);
        } else {
            mSeparator.setVisibility(GONE);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);
        }
        getCameraScannerComponent().stop();
        getCameraScannerComponent().setVisibility(GONE);
        this.mBtnScan.setImageResource(R.drawable.ic_scan_16);
    }

    /**
     * The layout switch happens inside the callback passed to start, so the pads stay visible
     * until the scanner component invokes it. The height of 0 matches the value openKeyboard uses.
     */
    public void showCameraView() {
        getCameraScannerComponent().start(() -> {
            setPadsVisible(false);
            getCameraScannerComponent().setVisibility(VISIBLE);
            mSeparator.setVisibility(VISIBLE);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = 0;
            this.setLayoutParams(params);
            this.mBtnScan.setImageResource(R.drawable.ic_123);
        });
    }

    /**
     * Inflates the ViewStub at most once, since the component is cached in the field. It then
     * pushes every stored scanner setting into the new view; the config is skipped when null,
     * unlike the other settings.
     */
    private CameraScannerQtyControlsComponent getCameraScannerComponent() {
        if (mCameraScannerComponent == null) {
            mCameraScannerComponent = (CameraScannerQtyControlsComponent) mCameraScannerComponentViewStub.inflate();
            mCameraScannerComponent.setVisibility(GONE);
            mCameraScannerComponent.setScanListener(this.scanListener);
            mCameraScannerComponent.setCameraPreviewComponentsHolder(this.cameraPreviewComponentsHolder);
            mCameraScannerComponent.setExpectedScanRecordsFilter(this.expectedScanSearchResultFilter);
            if (scanSearchRecordsConfig != null) {
                mCameraScannerComponent.setScanSearchRecordsConfig(scanSearchRecordsConfig);
            }
            mCameraScannerComponent.setScanCacheGate(scanCacheGate);
            mCameraScannerComponent.setControlsListener(new CameraScannerQtyControlsComponent.ControlsListener() {
                @Override
                public void onQtyChange(int change) {
                    // Adds the step from the camera controls to the parsed display value and drops
                    // results below zero: 2 with a change of -3 gives -1, which is ignored.
                    // Passing false keeps a preset flag unchanged.
                    float finalQty = getQty() + change;
                    if (finalQty >= 0) {
                        setCount(finalQty, false);
                    }
                }

                @Override
                public void onQtyClear() {
                    // The long overload marks the value as default again, so the next digit typed
                    // replaces the 0.
                    setCount(0L);
                }
            });
        }
        return mCameraScannerComponent;
    }

    public boolean cameraViewVisible() {
        // Unlike the toggle handler, this check never inflates the scanner: it is false while the
        // component does not exist yet.
        return mCameraScannerComponent != null && mCameraScannerComponent.getVisibility() == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shows the pads only when the keyboard preference is off and either no hardware keyboard
        // is reported or barcode scan mode is on; every other combination hides them.
        if (!ErpPreference.isKeyboardSetting(getContext()) && (!DeviceUtil.haveHardwareKeyboard(getContext()) || ErpPreference.getBarcodeScanMode(getContext()))) {
            openKeyboard();
        } else {
            hideKeyboard();
        }
    }


    /**
     * Each scanner setter below stores the value for a later inflation and also forwards it when
     * the scanner already exists.
     */
    public void setCameraPreviewComponentsHolder(@Nullable CameraPreviewComponentsHolder cameraPreviewComponentsHolder) {
        this.cameraPreviewComponentsHolder = cameraPreviewComponentsHolder;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setCameraPreviewComponentsHolder(this.cameraPreviewComponentsHolder);
        }
    }

    public void setScanListener(@Nullable CameraScannerComponent.ScanListener scanListener) {
        this.scanListener = scanListener;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanListener(this.scanListener);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.mBtnConfirm.setOnClickListener(confirmListener);
    }

    public void disableConfirm() {
        this.mBtnConfirm.setEnabled(false);
    }

    public void setConfirmTitle(int resId) {
        this.mBtnConfirm.setText(resId);
    }

    public void requestConfirmFocus() {
        this.mBtnConfirm.requestFocus();
    }

    public void setConfirmEnabled(boolean isEnabled) {
        this.mBtnConfirm.setEnabled(isEnabled);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.mCancelButton.setOnClickListener(listener);
    }

    public void setOnNextItemListener(View.OnClickListener listener) {
        this.mNextButton.setOnClickListener(listener);
    }

    public void setQtyLabel(String qtyLabel) {
        mQtyLabel.setText(qtyLabel);
    }

    public void setQtyLabel(Spanned qtyLabel) {
        mQtyLabel.setText(qtyLabel);
    }

    public TextView getQtyLabel() {
        return mQtyLabel;
    }

    public TextView getInfoLabel() {
        return mInfoLabel;
    }

    public TextView getPackagingLabel() {
        return mPackagingLabel;
    }

    public void setPackagingLabelText(String text) {
        mPackagingLabel.setText(text);
    }

    public void setSecondLabel(String text) {
        mSecondLabel.setText(text);
    }

    public void setClearEnabled() {
        if (this.mClear != null)
            this.mClear.setEnabled(true);
    }

    /**
     * Drops one trailing comma before parsing; a trailing dot from decimal entry is left for
     * ValueHelper.dataToFloat to handle.
     */
    public float getQty() {
        String qtyString = this.mNumberView.getText().toString();
        if (qtyString.endsWith(","))
            qtyString = qtyString.substring(0, qtyString.length() - 1);
        return ValueHelper.dataToFloat(qtyString);
    }

    /**
     * Writes the text directly, so the callback is not notified and the preset flag is unchanged.
     */
    public void setQty(String value) {
        this.mNumberView.setText(value);
    }

    @Override
    protected void onFinishInflate() {
        // Android calls this after inflating the view from XML, so the pad listeners are wired
        // only on that path; each lookup is null-checked because a layout may omit a pad.
        super.onFinishInflate();

        // find all the buttons
        View pad_0 = findViewById(R.id.pad_0);
        if (pad_0 != null) {
            pad_0.setOnClickListener(this);
        }
        View pad1 = findViewById(R.id.pad_1);
        if (pad1 != null) {
            pad1.setOnClickListener(this);
        }
        View pad2 = findViewById(R.id.pad_2);
        if (pad2 != null) {
            pad2.setOnClickListener(this);
        }
        View pad3 = findViewById(R.id.pad_3);
        if (pad3 != null) {
            pad3.setOnClickListener(this);
        }
        View pad4 = findViewById(R.id.pad_4);
        if (pad4 != null) {
            pad4.setOnClickListener(this);
        }
        View pad5 = findViewById(R.id.pad_5);
        if (pad5 != null) {
            pad5.setOnClickListener(this);
        }
        View pad6 = findViewById(R.id.pad_6);
        if (pad6 != null) {
            pad6.setOnClickListener(this);
        }
        View pad7 = findViewById(R.id.pad_7);
        if (pad7 != null) {
            pad7.setOnClickListener(this);
        }
        View pad8 = findViewById(R.id.pad_8);
        if (pad8 != null) {
            pad8.setOnClickListener(this);
        }
        View pad9 = findViewById(R.id.pad_9);
        if (pad9 != null) {
            pad9.setOnClickListener(this);
        }
        View decimal = findViewById(R.id.pad_dot);
        if (decimal != null) {
            decimal.setOnClickListener(this);
        }
        View clear = findViewById(R.id.btn_clear);
        this.mClear = clear;
        if (clear != null) {
            clear.setOnClickListener(this);
            // Returning false leaves the long press unconsumed, so the ordinary click can still
            // follow and run removeLastPressed on the new "0", which refreshes the clear state and
            // notifies the callback.
            mClear.setOnLongClickListener(v -> {
                this.mNumberView.setText("0");
                return false;
            });
        }
        // The pad_decimal view is the box mode button, while pad_dot is the decimal point.
        this.mBoxModeButton = findViewById(R.id.pad_decimal);
        if (this.mBoxModeButton != null) {
            mBoxModeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int vID = v.getId();
        if (vID == R.id.pad_0) {
            padButtonPressed("0");
        } else if (vID == R.id.pad_1) {
            padButtonPressed("1");
        } else if (vID == R.id.pad_2) {
            padButtonPressed("2");
        } else if (vID == R.id.pad_3) {
            padButtonPressed("3");
        } else if (vID == R.id.pad_4) {
            padButtonPressed("4");
        } else if (vID == R.id.pad_5) {
            padButtonPressed("5");
        } else if (vID == R.id.pad_6) {
            padButtonPressed("6");
        } else if (vID == R.id.pad_7) {
            padButtonPressed("7");
        } else if (vID == R.id.pad_8) {
            padButtonPressed("8");
        } else if (vID == R.id.pad_9) {
            padButtonPressed("9");
        } else if (vID == R.id.pad_decimal) {
            // Box mode does nothing until setBoxModeEnable has supplied a multiplier.
            if (isBoxModeAvailable)
                changeBoxMode();
        } else if (vID == R.id.btn_clear) {
            removeLastPressed();
        } else if (vID == R.id.pad_dot) {
            if (isHardDecimalEnabled)
                decimalButtonPressed();
        }
    }

    /**
     * The flag is set before the camera check, so a request made while the camera is open is
     * applied by hideCameraView later.
     */
    public void openKeyboard() {
        keyboardVisible = true;
        if (mCameraScannerComponent != null && mCameraScannerComponent.getVisibility() == VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams param = this.getLayoutParams();
        param.height = 0;
        this.setLayoutParams(param);
        mSeparator.setVisibility(VISIBLE);
        setPadsVisible(true);
    }

    public void hideKeyboard() {
        keyboardVisible = false;
        if (mCameraScannerComponent != null && mCameraScannerComponent.getVisibility() == VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams param = this.getLayoutParams();
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.setLayoutParams(param);
        mSeparator.setVisibility(GONE);
        setPadsVisible(false);
    }

    /**
     * Looks up each pad without a null check, so the layout must contain every digit pad, the dot
     * and clear; the box mode button is never hidden here.
     */
    private void setPadsVisible(boolean isVisible) {
        int hidePad = isVisible ? VISIBLE : GONE;
        findViewById(R.id.pad_0).setVisibility(hidePad);
        findViewById(R.id.pad_1).setVisibility(hidePad);
        findViewById(R.id.pad_2).setVisibility(hidePad);
        findViewById(R.id.pad_3).setVisibility(hidePad);
        findViewById(R.id.pad_4).setVisibility(hidePad);
        findViewById(R.id.pad_5).setVisibility(hidePad);
        findViewById(R.id.pad_6).setVisibility(hidePad);
        findViewById(R.id.pad_7).setVisibility(hidePad);
        findViewById(R.id.pad_8).setVisibility(hidePad);
        findViewById(R.id.pad_9).setVisibility(hidePad);
        findViewById(R.id.pad_dot).setVisibility(hidePad);
        findViewById(R.id.btn_clear).setVisibility(hidePad);
    }

    /**
     * Toggles from the remembered flag, not from what is on screen, so while the camera is open it
     * only flips the state that will be restored.
     */
    public void openHideKeyboard() {
        if (isVisibility())
            hideKeyboard();
        else
            openKeyboard();
    }

    public boolean isVisibility() {
        return this.keyboardVisible;
    }


    /**
     * Multiplies the shown quantity by the box size after dropping a trailing dot, and removes a
     * ".0" ending. For example, "3." with a box size of 12 becomes 3, then 36.0, then "36". Both
     * branches compute the same result.
     */
    protected void changeBoxMode() {
        String value = this.mNumberView.getText().toString();
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }

        if (value.contains(".")) {
            float qty = ValueHelper.dataToFloat(value) * mBoxQTY;

            String res = String.valueOf(qty);
            if (res.endsWith(".0"))
                res = res.substring(0, res.length() - 2);
            this.mNumberView.setText(res);

            refreshNumpadState(qty);
        } else {
            float qty = ValueHelper.dataToFloat(value) * mBoxQTY;

            String res = String.valueOf(qty);
            if (res.endsWith(".0"))
                res = res.substring(0, res.length() - 2);
            this.mNumberView.setText(res);

            refreshNumpadState(qty);
        }
    }

    /**
     * Shows the value as a preset that the first digit will overwrite; 5.0 is displayed as "5".
     */
    public void setInitialValue(float value) {
        isDefaultValue = true;
        String res = String.valueOf(value);
        if (res.endsWith(".0")) {
            res = res.substring(0, res.length() - 2);
        }
        mNumberView.setText(res);
        refreshNumpadState(value);
    }


    /**
     * Deletes one character and also a dot left at the end, so "1.5" becomes "1". For "7", the
     * empty remainder is written as "0". When the display is already empty, nothing is written and
     * the state is refreshed with 0.
     */
    private void removeLastPressed() {
        if (this.mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }

        String value = this.mNumberView.getText().toString();
        // remove the last character from the number: replicates the delete key behaviour

        final float dataToFloat;
        if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);

            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }
            if (ValueHelper.isEmpty(value)) {
                value = "0";
            }

            dataToFloat = ValueHelper.dataToFloat(value);
            this.mNumberView.setText(value);
        } else {
            dataToFloat = 0f;
        }
        refreshNumpadState(dataToFloat);
    }

    /**
     * Clear stays enabled while the value is nonzero or the text still has a dot, such as "0.", so
     * that the dot can be deleted. Every value change ends here, which is what notifies the
     * callback.
     */
    public void refreshNumpadState(float qty) {
        if (this.mClear != null) {
            this.mClear.setEnabled(qty != 0);
            if (qty == 0 && this.mNumberView.getText().toString().contains(".")) {
                this.mClear.setEnabled(true);
            }
        }

        // call the quantity changed callback to notify any listeners that the selected value has changed
        if (mCountChangedCallback != null) {
            mCountChangedCallback.countChanged();
        }
    }

    /**
     * Ability to enable or disable the numeric input keypad UI control.
     *
     * @param enable Whether or not to enable the keypad
     */
    public void setEnableInput(boolean enable) {
        this.enableInput = enable;
    }

    private void padButtonPressed(String value) {
        if (!enableInput) {
            return;
        }

        if (this.mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }

        // A preset value is replaced by "0" first, so typing 4 over a preset 12 gives 4 rather
        // than 124.
        if (this.isDefaultValue) {
            this.isDefaultValue = false;
            this.mNumberView.setText("0");
        }

        boolean isDecimal = this.mNumberView.getText().toString().contains(".");
        String newText;

        newText = this.mNumberView.getText().toString() + value;
        float q = ValueHelper.dataToFloat(newText);

        // After a decimal point, digits are appended as typed, so "1.0" keeps its zero. Integer
        // text is reparsed as a long to drop leading zeros, e.g. "0"+"5" becomes "05" and then
        // "5".
        if (isDecimal) {
            this.mNumberView.setText(newText);
            refreshNumpadState(q);

        } else {

            // Remove preceding zeros (like 02 > 2)
            long number = ValueHelper.dataToLong(newText);


            this.mNumberView.setText(String.valueOf(number));
            refreshNumpadState(q);
        }
    }

    private void decimalButtonPressed() {
        if (this.mNumberView == null) {
            throw new IllegalStateException("NumPadComponent not properly configured: TextView was not set.");
        }

        // A second decimal point is refused, so the text holds at most one.
        if (this.mNumberView.getText().toString().contains("."))
            return;

        this.isDefaultValue = false;
        String value = this.mNumberView.getText().toString() + ".";
        // The callback value is parsed from the text before the dot is added; "3" becomes "3." and
        // reports 3.
        float q = ValueHelper.dataToFloat(this.mNumberView.getText().toString());
        this.mNumberView.setText(String.valueOf(value));

        refreshNumpadState(q);
    }

    /**
     * Specify the TextView that will be used as the number display area.
     *
     * @param value The TextView to be used for the number display
     */
    public void setNumberView(TextView value) {
        setNumberView(value, true);
    }

    /**
     * Replaces the display view that all reads and writes use. The state is refreshed with 0 even
     * when the old text is kept, so the clear button may not match a nonzero kept value.
     */
    public void setNumberView(TextView value, boolean resetNumber) {
        this.mNumberView = value;
        if (resetNumber)
            this.mNumberView.setText("0");
        refreshNumpadState(0);
    }

    public boolean handleKeyDown(KeyEvent keyEvent) {
        // Only key-down events are handled. A recognised key returns true even when its action is
        // skipped, such as a period with decimals off or Enter with confirm disabled; other keys
        // return false.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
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
                case KeyEvent.KEYCODE_DEL:
                    removeLastPressed();
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    if (mBtnConfirm.isEnabled())
                        mBtnConfirm.callOnClick();
                    break;

                case KeyEvent.KEYCODE_PERIOD:
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    if (isHardDecimalEnabled)
                        decimalButtonPressed();
                    break;

                default:
                    return false;

            }
            return true;
        }
        return false;
    }

    /**
     * Specify the callback that will be called when the entered quantity value is changed
     *
     * @param value The callback object
     */
    public void setCountChangedCallback(NumPadComponent.CountChangedCallback value) {
        this.mCountChangedCallback = value;
    }

    /**
     * A long has no ".0" ending, so removeZeroEnding leaves it unchanged; the value is marked as a
     * preset.
     */
    public void setCount(long value) {
        this.isDefaultValue = true;
        this.mNumberView.setText(removeZeroEnding(Long.toString(value)));
        refreshNumpadState(value);
    }

    public void setCount(float value) {
        setCount(value, true);
    }

    /**
     * With decimals on, 2.5 shows "2.5" and 3.0 shows "3". Otherwise the cast truncates, so 2.7
     * shows "2", while the callback still receives 2.7.
     */
    public void setCount(float value, boolean setDefaultTrue) {
        if (setDefaultTrue)
            this.isDefaultValue = true;
        if (isHardDecimalEnabled) {
            this.mNumberView.setText(removeZeroEnding(Float.toString(value)));
        } else {
            this.mNumberView.setText(removeZeroEnding(Long.toString((long) value)));
        }
        refreshNumpadState(value);
    }

    /**
     * Removes only an exact ".0" ending; "2.50" or "10" are returned unchanged.
     */
    public String removeZeroEnding(String number) {
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number;
    }

    /**
     * Unlike the numeric overloads, this does not call refreshNumpadState, so the clear button and
     * the callback are not updated.
     */
    public void setCount(String qty) {
        this.isDefaultValue = true;
        this.mNumberView.setText(removeZeroEnding(qty));
    }

    /**
     * There is no matching disable; once set, decimal entry stays on for the life of the view.
     */
    public void setDecimalEnable() {
        isHardDecimalEnabled = true;
        Button btnDecimalDot = (Button) findViewById(R.id.pad_dot);
        if (btnDecimalDot != null) btnDecimalDot.setEnabled(true);
    }

    /**
     * The box mode button gets a new background to show that it is active.
     */
    public void setBoxModeEnable(float boxQTY) {
        this.isBoxModeAvailable = true;
        this.mBoxQTY = boxQTY;
        if (mBoxModeButton != null)
            mBoxModeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sel_wh_scan_item_done));
    }

    /**
     * Enters a decimal point on a long press of pad 0 when decimals are enabled; other views fall
     * through to false, leaving the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int vID = v.getId();
        if (vID == R.id.pad_0) {
            if (isHardDecimalEnabled) {
                decimalButtonPressed();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without inflating when the camera scanner has never been opened.
     */
    public boolean resetScanSearchResult(@NonNull String scanID) {
        return this.mCameraScannerComponent != null && mCameraScannerComponent.resetScanSearchResult(scanID);
    }

    public void setExpectedScanRecordsFilter(@Nullable ExpectedScanSearchResultFilter expectedScanSearchResultFilter) {
        this.expectedScanSearchResultFilter = expectedScanSearchResultFilter;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setExpectedScanRecordsFilter(this.expectedScanSearchResultFilter);
        }
    }

    public void setScanSearchRecordsConfig(@Nullable ScanSearchRecordsConfig scanSearchRecordsConfig) {
        this.scanSearchRecordsConfig = scanSearchRecordsConfig;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanSearchRecordsConfig(scanSearchRecordsConfig);
        }
    }

    public void setScanCacheGate(@NonNull ScanCacheGate scanCacheGate) {
        this.scanCacheGate = scanCacheGate;
        if (mCameraScannerComponent != null) {
            mCameraScannerComponent.setScanCacheGate(this.scanCacheGate);
        }
    }
}
