/*
 * A filter chip that toggles on each tap. A click flips the checked flag, shows or hides the check
 * icon, and swaps the background between the checked and plain drawables. The label and icon are
 * bound, and the click listener is registered, only in onFinishInflate. The children must
 * therefore come from inflated XML before any setter is used.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririzo.merp.R;

public class FilterButtonView extends FrameLayout implements View.OnClickListener {

    private TextView mLabel;
    private ImageView mIcon;
    private boolean isChecked = false;

    public FilterButtonView(@NonNull Context context) {
        super(context);
    }

    public FilterButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        mLabel = findViewById(R.id.item_name);
        mIcon = findViewById(R.id.item_icon);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setCheck();
    }

    /**
     * The background is chosen from the icon's visibility after the flip, not from isChecked.
     */
    private void setCheck(){
        isChecked = !isChecked;
        mIcon.setVisibility(mIcon.getVisibility() == VISIBLE ? GONE : VISIBLE);
        setBackgroundResource(mIcon.getVisibility() == VISIBLE ?
                R.drawable.bg_filter_button_checked : R.drawable.bg_filter_button);
    }

    public void setTitle(String title) {
        setTitle(title, true);
    }
    /**
     * The flag chooses between the done and default selector backgrounds; a later tap replaces
     * that background with the checked or plain one.
     */
    public void setTitle(String title, boolean init) {
        mLabel.setText(title);
        setBackgroundResource(init ?
                R.drawable.sel_wh_scan_item_done : R.drawable.sel_wh_scan_item_default);
    }

    public void setTextColor (@ColorRes int color){
        mLabel.setTextColor(getContext().getResources().getColor(color));
    }

    public float getTagTextSize(){
        return mLabel.getTextSize();
    }

    public String getText() {
        return mLabel.getText().toString();
    }
}
