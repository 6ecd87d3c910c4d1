/*
 * Inflates the banner layout into this view, binds its children and exposes setters for the
 * message, the OK button, the two icons, the colors and the message layout. Every constructor runs
 * init(), which inflates and then binds, so the setters can be used right after construction. The
 * container's original background is captured during binding so that it can be restored after a
 * color override. setMessageSpansFullWidth rewires the ConstraintLayout params of the message and
 * the info label between a full-width mode and a mode where the message sits between the label and
 * the button.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

import com.bririzo.merp.R;

public class BannerView extends FrameLayout {
    private TextView bannerMessage;
    private TextView positiveBtn;
    private ImageView infoLabel;
    private ImageView actionIcon;
    private ViewGroup container;
    /**
     * Background the layout gave the container, captured at binding before any color setter runs;
     * resetBannerBackgroundColor puts it back, undoing the flat color that
     * setBannerBackgroundColor installs.
     */
    private Drawable defaultBackground;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerMessage = findViewById(R.id.banner_message);
        positiveBtn = findViewById(R.id.btn_ok);
        infoLabel = findViewById(R.id.iv_info_label);
        actionIcon = findViewById(R.id.iv_action_icon);
        container = findViewById(R.id.banner_container);
        defaultBackground = container.getBackground();
    }

    public BannerView(@NonNull Context context) {
        super(context);
        init();
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMessage(int resId){
        bannerMessage.setText(resId);
    }

    public void setMessage(CharSequence value){
        bannerMessage.setText(value);
    }

    public void setPositiveBtnLabel(int resId){
        positiveBtn.setText(resId);
    }

    public void setVisibilityInfoLabel(int visibility) {
        infoLabel.setVisibility(visibility);
    }

    public void setPositiveBtnVisibility(int visibility){
        positiveBtn.setVisibility(visibility);
    }

    /**
     * Resolves the drawable against the current theme and then makes the icon visible, so a hidden
     * icon appears as soon as one is set.
     */
    public void setActionIcon(@DrawableRes int drawableId){
        actionIcon.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), drawableId, getContext().getTheme()));
        actionIcon.setVisibility(VISIBLE);
    }

    /**
     * Replaces the container's background with a plain color resolved from the resource; after
     * this the original drawable survives only in defaultBackground.
     */
    public void setBannerBackgroundColor(@ColorRes int resId){
        container.setBackgroundColor(ContextCompat.getColor(getContext(), resId));
    }

    public void resetBannerBackgroundColor() {
        container.setBackground(defaultBackground);
    }

    public void setMessageGravity(int gravity) {
        bannerMessage.setGravity(gravity);
    }

    public void setMessageMaxLines(int maxLines) {
        bannerMessage.setMaxLines(maxLines);
    }

    /**
     * Switches the message between two constraint setups and commits both views' params at the
     * end, which makes them lay out again with the new constraints.
     */
    public void setMessageSpansFullWidth(boolean isFullWidth) {
        ConstraintLayout.LayoutParams messageParams =
                (ConstraintLayout.LayoutParams) bannerMessage.getLayoutParams();
        ConstraintLayout.LayoutParams infoLabelParams =
                (ConstraintLayout.LayoutParams) infoLabel.getLayoutParams();

        // Full width: the message is pinned to the parent on both sides and the label's end no
        // longer depends on the message. Equal padding on both edges keeps the text clear of the
        // label; for example, a 24 px label with an 8 px start margin gives 32 px of padding at
        // each edge.
        if (isFullWidth) {
            messageParams.startToStart = ConstraintSet.PARENT_ID;
            messageParams.startToEnd = ConstraintSet.UNSET;
            messageParams.endToEnd = ConstraintSet.PARENT_ID;
            messageParams.endToStart = ConstraintSet.UNSET;
            infoLabelParams.endToStart = ConstraintSet.UNSET;

            int symmetricalPadding = infoLabelWidth() + infoLabelParams.getMarginStart();
            bannerMessage.setPaddingRelative(
                    symmetricalPadding, 0,
                    symmetricalPadding,0);
        } else {
            // Default mode: the message sits between the info label and the OK button, the label's
            // end is tied back to the message, and the padding from full-width mode is cleared.
            messageParams.startToEnd = R.id.iv_info_label;
            messageParams.startToStart = ConstraintSet.UNSET;
            messageParams.endToStart = R.id.btn_ok;
            messageParams.endToEnd = ConstraintSet.UNSET;
            infoLabelParams.endToStart = R.id.banner_message;

            bannerMessage.setPaddingRelative(
                    0, 0,
                    0,0);
        }
        bannerMessage.setLayoutParams(messageParams);
        infoLabel.setLayoutParams(infoLabelParams);
    }

    /**
     * Uses the measured width once the label has been laid out; before the first layout getWidth()
     * returns 0, so the dimension resource supplies the size instead.
     */
    private int infoLabelWidth() {
        int width = infoLabel.getWidth();
        if (width > 0) {
            return width;
        }

        Resources resources = getResources();
        return resources.getDimensionPixelSize(R.dimen.banner_info_label_size);
    }

    /**
     * One resolved color drives the message text and the tint of both icons, so the three always
     * match.
     */
    public void setContentColor(@ColorRes int colorRes) {
        @ColorInt int color = ContextCompat.getColor(getContext(), colorRes);
        bannerMessage.setTextColor(color);
        ColorStateList tint = ColorStateList.valueOf(color);
        ImageViewCompat.setImageTintList(infoLabel, tint);
        ImageViewCompat.setImageTintList(actionIcon, tint);
    }

    /**
     * Registers the handler and shows the button, so a caller does not need to call
     * setPositiveBtnVisibility as well.
     */
    public void setPositiveAction(View.OnClickListener callback){
        positiveBtn.setOnClickListener(callback);
        setPositiveBtnVisibility(VISIBLE);
    }

    /**
     * Inflates the banner layout with this view as its parent before binding, so the ids looked up
     * in onFinishInflate exist.
     */
    private void init(){
        inflate(getContext(), R.layout.banner_view, this);
        // A banner built in code is never given onFinishInflate by an inflater, so bind here.
        onFinishInflate();
    }
}
