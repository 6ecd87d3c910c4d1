/*
 * Extends the inherited scan button with two optional rows under the main product row, one for a
 * lot and one for an owner. Each row has its own label, status indicator, scan trigger and
 * manual-search button. Tapping a row starts a soft scan through that row's listener, using its
 * search profile. The manual-search button opens a model picker dialog, filled from suppliers that
 * are read at tap time. The title and reset methods keep each row's label, caps style, indicator
 * icon and done flag in step, and preferences decide which rows and manual-search buttons appear.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ErpPreference;

import java.util.List;

public class ScanButtonProductView extends ScanButtonView {

    private TextView mLabelLot;
    private TextView mTitleLot;
    private TextView mLabelOwner;
    private TextView mTitleOwner;
    private TextView mAdditionText;
    private ImageButton mManualSearchLot;
    private ImageButton mManualSearchOwner;
    private ConstraintLayout mScanButtonProduct;
    private ConstraintLayout mScanButtonLayoutLot;
    private ConstraintLayout mScanButtonLayoutOwner;
    private ImageView imageIndicatorLot;
    /**
     * Set true only by setTitleLot with allCaps true and cleared by resetLot; read through
     * isDoneLot().
     */
    private boolean isDoneLot = false;
    /**
     * Follows the owner title's allCaps flag and is cleared by resetOwner.
     */
    private boolean isDoneOwner = false;
    private ImageView imageIndicatorOwner;
    private SoftScannerListener mSoftListenerLot;
    private SoftScannerListener mSoftListenerOwner;
    /**
     * Passed to the soft scanner and whose modelName picks the dialog's model; scan taps do
     * nothing while it is null.
     */
    private ItemSearchTask.SearchProfile mProfileLot;
    private ItemSearchTask.SearchProfile mProfileOwner;
    private List<ErpIdPair> mInitialStockPickingItems;
    /**
     * Each supplier defaults to returning null, so the picker receives null for that value until a
     * caller installs its own. They are read on every tap, so the dialog sees current state rather
     * than state at the time the listener was set.
     */
    private Supplier<Object[]> mDomainSupplierLot = () -> null;
    private Supplier<List<StockQuantity>> mQuants = () -> null;
    private Supplier<Object[]> mDomainSupplierOwner = () -> null;
    private Supplier<ErpId> mSourceLocationForLot = () -> null;
    private Supplier<ErpId> mLotWarehouseId = () -> null;

    public ScanButtonProductView(Context context) {
        super(context);
    }

    public ScanButtonProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanButtonProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate() {
        // Inflates the product layout with this view as its root, so the lookups in initLotOwner
        // find the lot and owner children.
        inflate(getContext(), R.layout.scan_button_product_layout, this);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // The lot and owner rows are wired after the inherited setup has run.
        initLotOwner();
    }

    private void initLotOwner(){
        mLabelLot = findViewById(R.id.item_name_lot);
        mTitleLot = findViewById(R.id.item_title_lot);
        mLabelOwner = findViewById(R.id.item_name_owner);
        mTitleOwner = findViewById(R.id.item_title_owner);
        mAdditionText = findViewById(R.id.item_addition);
        mManualSearchLot = findViewById(R.id.manual_search_button_lot);
        mManualSearchOwner = findViewById(R.id.manual_search_button_ownwer);
        mScanButtonProduct = findViewById(R.id.layout_product);
        mScanButtonLayoutLot = findViewById(R.id.button_lot);
        mScanButtonLayoutOwner = findViewById(R.id.button_owner);
        imageIndicatorLot = findViewById(R.id.image_indicator_lot);
        imageIndicatorOwner = findViewById(R.id.image_indicator_owner);

        // The lot row's listener can later be replaced through setOnClickListenerLot.
        mScanButtonLayoutLot.setOnClickListener(view -> callScanLot());
        mScanButtonLayoutOwner.setOnClickListener(view -> callScanOwner());
        mScanButtonProduct.setOnClickListener(view -> {
            // The analytics event is logged before the inherited main click handling runs.
            Events.eventScanning("scan_product");
            onMainClick();
        });

        // Manual search starts hidden unless preferences allow it; owner uses the general
        // manual-input setting, lot its own setting.
        if (!ErpPreference.getManualInput(getContext())){
            mManualSearchOwner.setVisibility(GONE);
        }

        if (!ErpPreference.getManualInputLot(getContext())){
            mManualSearchLot.setVisibility(GONE);
        }
    }


    /**
     * Enabling the lot row shows its manual-search button only when the lot manual-input
     * preference is also on.
     */
    public void setEnabledLot(boolean enable){
        mScanButtonLayoutLot.setEnabled(enable);
        setEnableText(enable, mLabelLot, mTitleLot);
        setManualSearchLotVisibility(enable);
    }

    public void setManualSearchLotVisibility(boolean isEnable){

        // Returns without change when the button reference has not been set.
        if(mManualSearchLot == null){
            return;
        }

        if (isEnable && ErpPreference.getManualInputLot(getContext())){
            mManualSearchLot.setVisibility(VISIBLE);
        } else {
            mManualSearchLot.setVisibility(GONE);
        }
    }

    public void setEnabledOwner(boolean enable){
        mScanButtonLayoutOwner.setEnabled(enable);
        setEnableText(enable, mLabelOwner, mTitleOwner);
        // Owner visibility goes through the inherited helper instead of the lot-specific check
        // above.
        setManualSearchVisibility(mManualSearchOwner, enable);
    }

    public boolean isEnabledOwner() {
        return mScanButtonLayoutOwner.isEnabled();
    }

    public boolean isEnabledLot() {
        return mScanButtonLayoutLot.isEnabled();
    }

    /**
     * The dialog is built on each tap, so mProfileLot must be set and the view must sit in an
     * AppCompatActivity, or the tap throws. This form leaves create-only mode unset.
     */
    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> createConsumer){
        mManualSearchLot.setOnClickListener(v ->
                ModelPickerDialogFragment.newInstance(mProfileLot.modelName)
                        .setSinglePickerListener(listener)
                        .setOnCreateClickConsumer(createConsumer)
                        .setDomain(mDomainSupplierLot.get())
                        .setStockPickingItems(mInitialStockPickingItems)
                        .setQuants(mQuants.get())
                        .setSourceLocationForLots(mSourceLocationForLot.get())
                        .setLotWarehouseId(mLotWarehouseId.get())
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
    }

    /**
     * Same picker as the two-argument form, but passes fromSearchPopupClick as the dialog's
     * create-only flag.
     */
    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> createConsumer, boolean fromSearchPopupClick){
        mManualSearchLot.setOnClickListener(v ->
                ModelPickerDialogFragment.newInstance(mProfileLot.modelName)
                        .setSinglePickerListener(listener)
                        .setOnCreateClickConsumer(createConsumer)
                        .setDomain(mDomainSupplierLot.get())
                        .setStockPickingItems(mInitialStockPickingItems)
                        .setQuants(mQuants.get())
                        .setCreateOnly(fromSearchPopupClick)
                        .setSourceLocationForLots(mSourceLocationForLot.get())
                        .setLotWarehouseId(mLotWarehouseId.get())
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
    }

    /**
     * The owner picker gets only its domain; picking items, quants, source location and warehouse
     * are not passed.
     */
    public void setManualSearchListenerOwner(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> createConsumer){
        mManualSearchOwner.setOnClickListener(v ->
                ModelPickerDialogFragment.newInstance(mProfileOwner.modelName)
                        .setSinglePickerListener(listener)
                        .setOnCreateClickConsumer(createConsumer)
                        .setDomain(mDomainSupplierOwner.get())
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
    }

    public void setManualSearchListenerLot(ModelPickerDialogFragment.SinglePickerListener listener) {
        // Delegates with no create consumer.
        setManualSearchListenerLot(listener, null);
    }

    /**
     * A view holds one click listener, so this replaces any picker listener set earlier; whichever
     * call comes last wins.
     */
    public void setManualClickListenerOwner(View.OnClickListener onClickListener) {
        mManualSearchOwner.setOnClickListener(onClickListener);
    }

    public void setManualClickListenerLot(View.OnClickListener onClickListener) {
        mManualSearchLot.setOnClickListener(onClickListener);
    }

    /**
     * Besides the picker, sets the button's visibility straight from the argument, ignoring the
     * manual-input preference.
     */
    public void setManualSearchListenerOwner(ModelPickerDialogFragment.SinglePickerListener listener, Consumer<String> createConsumer, boolean visibility) {
        mManualSearchOwner.setOnClickListener(v ->
                ModelPickerDialogFragment.newInstance(mProfileOwner.modelName)
                        .setSinglePickerListener(listener)
                        .setOnCreateClickConsumer(createConsumer)
                        .setDomain(mDomainSupplierOwner.get())
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));

        mManualSearchOwner.setVisibility(visibility ? VISIBLE : GONE);

    }

    public void setManualSearchListenerOwner(ModelPickerDialogFragment.SinglePickerListener listener) {
        setManualSearchListenerOwner(listener, null);
    }

    public void setMInitialStockPickingItems(List<ErpIdPair> mInitialStockPickingItems) {
        this.mInitialStockPickingItems = mInitialStockPickingItems;
    }

    /**
     * Replaces the null-returning default; passing null itself would make the next lot picker tap
     * throw when get() is called.
     */
    public void setDomainSupplierLot(Supplier<Object[]> mDomainSupplierLot) {
        this.mDomainSupplierLot = mDomainSupplierLot;
    }

    public void setQuantsLot(Supplier<List<StockQuantity>> mQuants) {
        this.mQuants = mQuants;
    }

    public void setDomainSupplierOwner(Supplier<Object[]> mDomainSupplierOwner) {
        this.mDomainSupplierOwner = mDomainSupplierOwner;
    }

    public void setSourceLocationForLot(Supplier<ErpId> mSourceLocationForLot) {
        this.mSourceLocationForLot = mSourceLocationForLot;
    }

    public void setLotWarehouseId(Supplier<ErpId> mLotWarehouseId) {
        this.mLotWarehouseId = mLotWarehouseId;
    }

    /**
     * Public so callers can start a lot scan in code; does nothing unless both profile and
     * listener are set.
     */
    public void callScanLot() {
        if (mProfileLot != null && mSoftListenerLot != null) {
            mSoftListenerLot.launchSoftScan(mProfileLot);
        }
    }

    private void callScanOwner() {
        if (mProfileOwner != null && mSoftListenerOwner != null) {
            mSoftListenerOwner.launchSoftScan(mProfileOwner);
        }
    }
    /**
     * Stores the profiles for the inherited class and, if no manual profile was chosen yet, takes
     * the first one, so an empty array then throws. Each model name then drives visibility:
     * package and partner names pass their tracking preference to the inherited setVisibility, so
     * the last such profile wins, while lot names only toggle the lot row. With profiles for
     * stock.quant.package and stock.lot, package tracking decides the inherited visibility and lot
     * tracking decides the lot row. Other names change nothing.
     */
    @Override
    public void setSearchProfile(ItemSearchTask.SearchProfile... profiles) {
        mProfile = profiles;
        if(mManualProfile == null) {
            mManualProfile = mProfile[0];
        }
        for(ItemSearchTask.SearchProfile profile:profiles) {
            switch (profile.modelName) {
                case "stock.package":
                case "stock.quant.package":
                    setVisibility(ErpPreference.isTrackingPackage(getContext()));
                    break;
                case "res.partner":
                    setVisibility(ErpPreference.isTrackingOwner(getContext()));
                    break;
                case "stock.lot":
                case "stock.production.lot":
                    setVisibilityLot(ErpPreference.isTrackingLot(getContext()));
            }
        }
    }

    public void setSearchProfileLot(ItemSearchTask.SearchProfile mProfileLot) {
        this.mProfileLot = mProfileLot;
    }

    public void setSearchProfileOwner(ItemSearchTask.SearchProfile mProfileOwner) {
        this.mProfileOwner = mProfileOwner;
    }

    /**
     * When a lot or owner row is visible beneath it, the product row uses a background with only
     * top corners rounded; otherwise it uses fully rounded corners. In both cases the background
     * is transparent when not done.
     */
    @Override
    protected void setScanButtonDone(boolean done) {
        if (mScanButtonLayoutLot.getVisibility() == VISIBLE || mScanButtonLayoutOwner.getVisibility() == VISIBLE) {
            mScanButtonProduct.setBackgroundResource(done ? R.drawable.button_background_top_corner_done : R.color.transparent);
        } else {
            mScanButtonProduct.setBackgroundResource(done ? R.drawable.button_background_corners_done : R.color.transparent);
        }
    }

    private void setIndicatorPosition() {
    }

    public void setTitleOwner(String title) {
        setTitleOwner(title, true);
    }

    public void setTitleLot(String title) {
        setTitleLot(title, true);
    }

    /**
     * allCaps doubles as the done flag. For example, setTitleLot("L1") shows L1 in caps with the
     * done icon and isDoneLot true, while setTitleLot("L1", false) shows it unchanged with the
     * yellow icon and isDoneLot false.
     */
    public void setTitleLot(String title, boolean allCaps) {
        mLabelLot.setText(title);
        mLabelLot.setAllCaps(allCaps);
        isDoneLot = allCaps;
        imageIndicatorLot.setImageResource(allCaps ? R.drawable.ic_ellipse_done : R.drawable.ic_ellipse_yellow);
    }

    /**
     * Same rule as the lot title, with the icon set through the inherited helper.
     */
    public void setTitleOwner(String title, boolean allCaps) {
        mLabelOwner.setText(title);
        mLabelOwner.setAllCaps(allCaps);
        isDoneOwner = allCaps;
        setImageToIndicator(imageIndicatorOwner, allCaps);
    }

    /**
     * The text becomes visible only through this call and stays visible until resetAdditionText.
     */
    public void setAdditionText(String text) {
        mAdditionText.setText(text);
        mAdditionText.setVisibility(VISIBLE);
    }

    public void resetAdditionText() {
        // Clearing and setting GONE removes the line from the layout entirely instead of leaving
        // an empty gap.
        mAdditionText.setText("");
        mAdditionText.setVisibility(GONE);
    }


    public void resetOwner(){
        // Uses the standard waiting-for-scanning text as the owner title.
        resetOwner(getContext().getString(R.string.waiting_for_scanning));
    }

    /**
     * Returns the lot row to waiting text in normal case with the default icon, and marks it not
     * done.
     */
    public void resetLot() {
        isDoneLot = false;
        mLabelLot.setText(R.string.waiting_for_scanning);
        mLabelLot.setAllCaps(false);
        setDefaultImageIndicator(imageIndicatorLot);
    }

    public void resetOwner(String title){
        isDoneOwner = false;
        mLabelOwner.setText(title);
        mLabelOwner.setAllCaps(false);
        setDefaultImageIndicator(imageIndicatorOwner);
    }

    public void setSoftListenerOwner(SoftScannerListener listener){
        mSoftListenerOwner = listener;
    }

    public void setSoftListenerLot(SoftScannerListener listener){
        mSoftListenerLot = listener;
    }


    public void setOnClickListenerLot(View.OnClickListener listener){
        mScanButtonLayoutLot.setOnClickListener(listener);
    }

    /**
     * Row and indicator are hidden together. GONE frees layout space and is what setScanButtonDone
     * checks to pick the product background.
     */
    public void setVisibilityLot(boolean isVisible) {
        mScanButtonLayoutLot.setVisibility(isVisible ? VISIBLE : GONE);
        imageIndicatorLot.setVisibility(isVisible ? VISIBLE : GONE);
        setIndicatorPosition();
    }

    public void setVisibilityOwner(boolean isVisible) {
        mScanButtonLayoutOwner.setVisibility(isVisible ? VISIBLE : GONE);
        imageIndicatorOwner.setVisibility(isVisible ? VISIBLE : GONE);
        setIndicatorPosition();
    }

    /**
     * Returns the row layout's View visibility constant, not the indicator's.
     */
    public int getVisibilityOwner() {
        return mScanButtonLayoutOwner.getVisibility();
    }

    public int getVisibilityLot() {
        return mScanButtonLayoutLot.getVisibility();
    }

    public void setOnLongClickListenerLot(View.OnLongClickListener listener) {
        mScanButtonLayoutLot.setOnLongClickListener(listener);
    }

    /**
     * Reflects the latest setTitleLot or resetLot call.
     */
    public boolean isDoneLot() {
        return isDoneLot;
    }
}
