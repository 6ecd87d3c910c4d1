/*
 * Extends the scan button with a package row and a container row beside the base location row;
 * each extra row has its own title, label, status dot and manual search button. Tapping the
 * location row logs an analytics event and runs the base main click. The package row launches a
 * soft scan with its search profile, and the container row runs whatever click listener the caller
 * sets. Two flags govern package row visibility: isPackageAvailable records whether the caller
 * wants the row, and isDonePackage keeps it shown after a package title is set, even while
 * disabled. The location row's done background depends on whether the package row is visible.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

public class ScanButtonLocationView extends ScanButtonView {

    private TextView mLabelContainer, mTitleContainer, mLabelPackage, mTitlePackage;
    private ConstraintLayout mScanButtonLayoutContainer, mScanButtonLayoutPackage, mScanButtonLayoutLocation;
    private ImageView imageIndicatorPackage, imageIndicatorContainer;
    /**
     * Search profile for the package row; callScanPackage skips the scan while it is null, and the
     * manual-search buttons read its modelName on each click, so it must be set before they are
     * tapped.
     */
    private ItemSearchTask.SearchProfile mProfilePackage;
    private SoftScannerListener mSoftListenerPackage;

    /**
     * Set by setTitlePackage and cleared only by resetPackage; while true, disabling the view does
     * not hide the package row.
     */
    private boolean isDonePackage = false;
    /**
     * Records whether the caller asked for the package row through setVisibilityPackage; enabling
     * brings the row back only when this is true, and resetPackage applies it and then clears it.
     */
    private boolean isPackageAvailable = false;

    /**
     * Defaults to a supplier of null, so the picker receives a null domain until
     * setDomainSupplierPackage is called.
     */
    private Supplier<Object[]> mDomainSupplierPackage = () -> null;
    private ImageButton mManualSearchPackage;
    private ImageButton mManualSearchContainer;

    public ScanButtonLocationView(final Context context) {
        super(context);
    }

    public ScanButtonLocationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanButtonLocationView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Supplies this subclass's layout, inflated directly into this view as its root.
     */
    @Override
    protected void inflate() {
        inflate(getContext(), R.layout.scan_button_location_layout, this);
    }

    /**
     * The base init runs first, then the package and container views are looked up; both helpers
     * use findViewById, so they need the inflated layout.
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        initPackage(attrs);
        initContainer(attrs);
    }

    private void initPackage(AttributeSet attrs) {
        mLabelPackage = findViewById(R.id.item_name_package);
        mTitlePackage = findViewById(R.id.item_title_package);
        mManualSearchPackage = findViewById(R.id.manual_search_button_package);
        mScanButtonLayoutLocation = findViewById(R.id.button_location);
        mScanButtonLayoutPackage = findViewById(R.id.button_package);
        imageIndicatorPackage = findViewById(R.id.image_indicator_package);

        // The whole location row is the main scan trigger; it logs a scan_location event before
        // calling onMainClick.
        mScanButtonLayoutLocation.setOnClickListener(view -> {
            Events.eventScanning("scan_location");
            ScanButtonLocationView.this.onMainClick();
        });

        mScanButtonLayoutPackage.setOnClickListener(view -> callScanPackage());

        // A zero resource id means the attribute was absent, so the title text from the layout
        // stays.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScanButtonLocationView);
        int labelPackage = a.getResourceId(R.styleable.ScanButtonLocationView_item_package_label, 0);
        if (labelPackage != 0) {
            mTitlePackage.setText(labelPackage);
        }
        a.recycle();
    }

    private void initContainer(AttributeSet attrs) {
        mLabelContainer = findViewById(R.id.item_name_container);
        mTitleContainer = findViewById(R.id.item_title_container);
        mManualSearchContainer = findViewById(R.id.manual_search_button_container);
        mScanButtonLayoutContainer = findViewById(R.id.button_container);
        imageIndicatorContainer = findViewById(R.id.image_indicator_container);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScanButtonLocationView);
        int labelContainer = a.getResourceId(R.styleable.ScanButtonLocationView_item_container_label, 0);
        if (labelContainer != 0) {
            mTitleContainer.setText(labelContainer);
        }
        a.recycle();
    }

    /**
     * Disabling the view also disables the package row and may hide it; see setEnabledPackage.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabledPackage(enabled);
    }

    @Override
    public void setTitle(String title) {
        // When the short-location preference is on and the title has text, it is first passed
        // through ValueHelper.substringAfterLast with '/'; empty titles go to the base unchanged.
        super.setTitle(ErpPreference.showShortLocationName(getContext()) && !ValueHelper.isEmpty(title) ? ValueHelper.substringAfterLast(title, '/') : title);
    }

    @Override
    public void setTitle(String title, boolean isAlertAccess) {
        super.setTitle(ErpPreference.showShortLocationName(getContext()) && !ValueHelper.isEmpty(title) ? ValueHelper.substringAfterLast(title, '/') : title, isAlertAccess);
    }

    /**
     * Uses the top-corner done drawable while the package row is visible and the all-corners one
     * otherwise; a row that is not done gets a transparent background.
     */
    @Override
    protected void setScanButtonDone(boolean isDone) {
        if(mScanButtonLayoutPackage.getVisibility() == VISIBLE){
            mScanButtonLayoutLocation.setBackgroundResource(isDone ? R.drawable.button_background_top_corner_done : R.color.transparent);
        } else {
            mScanButtonLayoutLocation.setBackgroundResource(isDone ? R.drawable.button_background_corners_done : R.color.transparent);
        }
    }

    public void setBackgroundResourcePackage(@DrawableRes int backgroundResourceId) {
        mScanButtonLayoutPackage.setBackgroundResource(backgroundResourceId);
    }

    /**
     * Disabling hides the package row unless a package title was already set; otherwise the row is
     * shown only if setVisibilityPackage asked for it. For example, after
     * setVisibilityPackage(true) with no title, setEnabledPackage(false) hides the row and
     * setEnabledPackage(true) brings it back.
     */
    public void setEnabledPackage(boolean isEnabled) {
        mScanButtonLayoutPackage.setEnabled(isEnabled);
        if(!isEnabled && !isDonePackage) {
            changePackageVisibility(false);
        } else {
            if(isPackageAvailable){
                changePackageVisibility(true);
            }
        }
        setEnableText(isEnabled, mTitlePackage, mLabelPackage);
        setManualSearchVisibility(mManualSearchPackage, isEnabled);
    }

    /**
     * Makes the same enabled, text and manual-button changes as setEnabledPackage but leaves the
     * row's visibility alone.
     */
    public void setEnabledPackageOnly(boolean isEnabled) {
        mScanButtonLayoutPackage.setEnabled(isEnabled);
        setEnableText(isEnabled, mTitlePackage, mLabelPackage);
        setManualSearchVisibility(mManualSearchPackage, isEnabled);
    }

    public boolean isEnabledPackage() {
        return mScanButtonLayoutPackage.isEnabled();
    }

    /**
     * The picker is built on each click, so mProfilePackage and the domain supplier are read at
     * click time, not now; the context must be an AppCompatActivity for the cast to succeed.
     */
    public void setManualSearchListenerPackage(@NonNull final ModelPickerDialogFragment.SinglePickerListener singlePickerListener,
                                           @Nullable final Consumer<String> createButtonListener) {
        mManualSearchPackage.setOnClickListener(view -> ModelPickerDialogFragment.newInstance(mProfilePackage.modelName)
                .setSinglePickerListener(singlePickerListener)
                .setOnCreateClickConsumer(createButtonListener)
                .setDomain(mDomainSupplierPackage.get())
                .show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "Dialog"));
        // The button's visibility follows the package row's current enabled state.
        setManualSearchVisibility(mManualSearchPackage, isEnabledPackage());
    }

    /**
     * Differs from setManualSearchListenerPackage only in passing true as the first argument to
     * ModelPickerDialogFragment.newInstance.
     */
    public void setManualSearchListenerPackageIgnoringLocationType(@NonNull final ModelPickerDialogFragment.SinglePickerListener singlePickerListener,
                                           @Nullable final Consumer<String> createButtonListener) {
        mManualSearchPackage.setOnClickListener(view -> ModelPickerDialogFragment.newInstance(true, mProfilePackage.modelName)
                .setSinglePickerListener(singlePickerListener)
                .setOnCreateClickConsumer(createButtonListener)
                .setDomain(mDomainSupplierPackage.get())
                .show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "Dialog"));
        setManualSearchVisibility(mManualSearchPackage, isEnabledPackage());
    }

    public void setManualSearchListenerPackage(@NonNull final ModelPickerDialogFragment.SinglePickerListener singlePickerListener) {
        setManualSearchListenerPackage(singlePickerListener, null);
    }

    public void setManualSearchListenerPackageIgnoringLocationType(@NonNull final ModelPickerDialogFragment.SinglePickerListener singlePickerListener) {
        setManualSearchListenerPackageIgnoringLocationType(singlePickerListener, null);
    }

    /**
     * Replaces any picker listener set by the methods above, since a view keeps a single click
     * listener.
     */
    public void setManualClickListenerPackage(final View.OnClickListener clickListener) {
        mManualSearchPackage.setOnClickListener(clickListener);
    }

    public void setDomainSupplierPackage(Supplier<Object[]> domainSupplierPackage) {
        mDomainSupplierPackage = domainSupplierPackage;
    }

    /**
     * Does nothing until both a search profile and a soft-scanner listener have been set.
     */
    private void callScanPackage() {
        if (mProfilePackage != null && mSoftListenerPackage != null) {
            mSoftListenerPackage.launchSoftScan(mProfilePackage);
        }
    }

    public void setSearchProfilePackage(ItemSearchTask.SearchProfile profilePackage) {
        mProfilePackage = profilePackage;
    }

    public void setTitlePackage(String title) {
        setTitlePackage(title, true);
    }

    /**
     * Any title, even with isDone false, marks the package as set, which keeps the row visible
     * when disabled; isDone only chooses between the done and yellow indicator drawables.
     */
    public void setTitlePackage(String title, boolean isDone) {
        mLabelPackage.setText(title);
        mLabelPackage.setAllCaps(true);
        isDonePackage = true;
        imageIndicatorPackage.setImageResource(isDone ? R.drawable.ic_ellipse_done : R.drawable.ic_ellipse_yellow);
    }

    public void setImageIndicatorPackage(boolean isDone) {
        imageIndicatorPackage.setImageResource(isDone ? R.drawable.ic_ellipse_done : R.drawable.ic_ellipse_yellow);
    }

    private void setButtonPackageDone(boolean isDone) {
        if(mScanButtonLayoutLocation.getVisibility() == VISIBLE){
            mScanButtonLayoutPackage.setBackgroundResource(isDone ? R.drawable.button_background_bottom_corner_done : R.color.transparent);
        } else {
            mScanButtonLayoutPackage.setBackgroundResource(isDone ? R.drawable.button_background_corners_done : R.color.transparent);
        }
    }

    public void setManualSearchPackageVisibility(int visibility) {
        mManualSearchPackage.setVisibility(visibility);
    }

    /**
     * Unlike the package row, the container row's visibility never changes here.
     */
    public void setEnabledContainer(boolean isEnabled) {
        mScanButtonLayoutContainer.setEnabled(isEnabled);
        setEnableText(isEnabled, mTitleContainer, mLabelContainer);
        setManualSearchVisibility(mManualSearchContainer, isEnabled);
    }

    public void setManualClickListenerContainer(final View.OnClickListener clickListener) {
        mManualSearchContainer.setOnClickListener(clickListener);
    }

    public void setClickListenerContainer(final View.OnClickListener clickListener) {
        mScanButtonLayoutContainer.setOnClickListener(clickListener);
    }

    public void setManualSearchContainerVisibility(boolean visibility){
        setManualSearchVisibility(mManualSearchContainer, visibility);
    }

    public void setTitleContainer(String title, boolean isDone) {
        mLabelContainer.setText(title);
        mLabelContainer.setAllCaps(true);
        imageIndicatorContainer.setImageResource(isDone ? R.drawable.ic_ellipse_done : R.drawable.ic_ellipse_yellow);
    }

    /**
     * The row and its status dot are hidden together; GONE also frees their space in the layout.
     */
    public void setVisibilityContainer(boolean isVisible) {
        mScanButtonLayoutContainer.setVisibility(isVisible ? VISIBLE : GONE);
        imageIndicatorContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Restores the placeholder text and default dot, but unlike resetPackage leaves visibility and
     * enabled state alone.
     */
    public void resetContainer() {
        mLabelContainer.setText(R.string.scan_pack);
        mLabelContainer.setAllCaps(false);
        setDefaultImageIndicator(imageIndicatorContainer);
    }

    /**
     * Visibility is applied from isPackageAvailable before that flag is cleared, so a row the
     * caller made available stays shown after the reset. With both flags now false, a later
     * setEnabledPackage(false) hides it and setEnabledPackage(true) will not bring it back.
     */
    public void resetPackage() {
        isDonePackage = false;
        mLabelPackage.setText(R.string.scan_pack);
        mLabelPackage.setAllCaps(false);
        changePackageVisibility(isPackageAvailable);
        isPackageAvailable = false;
        setDefaultImageIndicator(imageIndicatorPackage);
    }

    public void setSoftListenerPackage(SoftScannerListener softListenerPackage) {
        mSoftListenerPackage = softListenerPackage;
    }

    /**
     * Stores the caller's choice so later setEnabledPackage calls can restore the row, and applies
     * it at once.
     */
    public void setVisibilityPackage(boolean isAvailable) {
        isPackageAvailable = isAvailable;
        changePackageVisibility(isAvailable);
    }

    public void setVisibilityLocation(boolean isVisible){
        changeLocationVisibility(isVisible);
    }

    public void setTitleLabelPackage(int resId) {
        mTitlePackage.setText(resId);
    }

    /**
     * The row and its status dot always change together.
     */
    private void changePackageVisibility(boolean isVisible){
        mScanButtonLayoutPackage.setVisibility(isVisible ? VISIBLE : GONE);
        imageIndicatorPackage.setVisibility(isVisible ? VISIBLE : GONE);
        setIndicatorPosition();
    }

    /**
     * The base class's main indicator is hidden or shown together with the location row.
     */
    private void changeLocationVisibility(boolean isVisible){
        mScanButtonLayoutLocation.setVisibility(isVisible ? VISIBLE : GONE);
        getMainIndicator().setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Returns the row's current visibility: VISIBLE or GONE once this class has changed it, or the
     * layout's value before that.
     */
    public int getVisibilityPackage() {
        return mScanButtonLayoutPackage.getVisibility();
    }

    private void setIndicatorPosition(){
    }
}
