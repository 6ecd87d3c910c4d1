/*
 * A numeric keypad view that adds a confirm button, found after inflation, whose click handler,
 * enabled state, title and focus callers can set. Key handling defers to the base keypad first.
 * Only Enter or numpad Enter presses the base leaves unhandled reach the confirm button. While the
 * button reference is null, the setters throw IllegalStateException.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bririzo.merp.R;

public class InventoryNumPadComponent extends NumPadComponent {

    public InventoryNumPadComponent(Context context) {
        super(context);
    }

    public InventoryNumPadComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InventoryNumPadComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById yields null if the layout lacks btn_confirm, which the setters below then
        // reject.
        mBtnConfirm =  findViewById(R.id.btn_confirm);
    }

    public void setInventoryConfirmListener(View.OnClickListener onClickListener) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setOnClickListener(onClickListener);
    }

    /**
     * Method to enable/disable 'Confirm' button.
     *
     * @param enabled true to enable, false otherwise.
     */
    public void setConfirmEnabled(boolean enabled) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setEnabled(enabled);
    }

    /**
     * Method to handle keyboard actions
     * @param event KeyEvent
     * @return true if keyboard was processed, otherwise - false
     */
    @Override
    public boolean handleKeyDown(KeyEvent event) {
        // The base keypad gets first chance, so any key it consumes never reaches the confirm
        // logic.
        if (super.handleKeyDown(event)) {
            return true;
        }
        if (mBtnConfirm == null) {
            // With no confirm button, keys are reported unhandled instead of throwing like the
            // setters.
            return false;
        }
        // Only ACTION_DOWN is acted on, so an Enter key-up falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (mBtnConfirm.isEnabled()) {
                        mBtnConfirm.callOnClick();
                    }
                    // Enter is reported handled even when the button is disabled, so the press is
                    // consumed without a click.
                    return true;
            }
        }
        return false;
    }

    public void setConfirmTitle(int resId) {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.setText(resId);
    }

    public void requestConfirmFocus() {
        if (mBtnConfirm == null) {
            throw new IllegalStateException("InventoryNumPadComponent not properly configured: btn_confirm not found.");
        }
        mBtnConfirm.requestFocus();
    }
}
