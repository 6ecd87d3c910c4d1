/*
 * A compound Android view that serves as one step of a warehouse scanning form. It inflates a card
 * with a title, a value label, a status indicator, an optional product thumbnail and a
 * manual-search button. Callers give it search profiles, a soft-scanner listener, domain suppliers
 * and a picker listener: a main click launches the soft scanner, and the manual button opens a
 * picker dialog. After a scan, setTitle writes the value and marks the view done, and reset
 * returns it to the empty state. The isDone flag, set by those two methods, decides which of four
 * enabled or disabled styles setEnabled applies.
 */
package com.bririzo.merp.ui.warehouse.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.util.List;

public class ScanButtonView extends LinearLayout {

    /**
     * True once setTitle has recorded a scanned value and false again after reset; setEnabled
     * reads it to choose the done styling or the empty styling.
     */
    protected boolean isDone = false;
    /**
     * Placeholder text from the item_scan_name attribute, shown in the label while nothing is
     * scanned; when it is null, the empty styles fall back to waiting_for_scanning.
     */
    private String mEnableLable;
    private TextView mTitle, mLabel;
    private ImageView mIcon;
    /**
     * Profiles handed to the soft scanner on a main click; setSearchProfile also copies the first
     * one into mManualProfile when no manual profile is set yet.
     */
    protected ItemSearchTask.SearchProfile[] mProfile;
    protected ItemSearchTask.SearchProfile mManualProfile;
    protected SoftScannerListener mSoftListener;
    /**
     * Both suppliers default to lambdas returning null, so the picker gets null domains until
     * callers replace them; they are called when the manual button is clicked, not when the
     * listener is installed.
     */
    private Supplier<Object[]> mDomainSupplier = () -> null;
    protected Supplier<Object[]> mDomainSupplierQuant = () -> null;
    private String mTitleLabel;
    /**
     * The enabled state that reset restores, read from default_enable with a default of true; when
     * the view is built without attributes, init returns before reading it, so it stays false.
     */
    private boolean mDefaultEnable;
    private ImageButton mManualSearchButton;
    private CardView mScanButtonLayout;
    /**
     * Resource id of a format string; when nonzero, setTitle inserts the scanned title into it
     * instead of showing the title as is.
     */
    private int mResIdPrefix;
    private ImageView mImageIndicator;
    private List<ErpIdPair> mInitialStockPickingItems;

    /**
     * Set by setImage and cleared by reset; openImage does nothing while it is null.
     */
    private ProductVariant product;

    public ScanButtonView(Context context) {
        super(context);
        // inflate must run before init, because init looks up the child views by id in the
        // inflated layout; a subclass can override inflate to supply another layout with the same
        // ids.
        inflate();
        init(null);
    }

    public ScanButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
        init(attrs);
    }

    public ScanButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate();
        init(attrs);
    }

    public void setImageIndicatorVisibility(int visibility) {
        mImageIndicator.setVisibility(visibility);
    }

    protected void inflate() {
        inflate(getContext(), R.layout.n_scan_button_layout, this);
    }

    protected void init(AttributeSet attrs) {
        this.mLabel = findViewById(R.id.item_name);
        this.mTitle = findViewById(R.id.item_title);

        mIcon = findViewById(R.id.item_icon);
        // The layout may lack item_icon, so the icon is optional here and in setImage and reset.
        if (mIcon != null) {
            mIcon.setOnClickListener((v) -> openImage());
        }
        this.mManualSearchButton = findViewById(R.id.manual_search_button);
        this.mScanButtonLayout = findViewById(R.id.scan_button_layout);
        this.mImageIndicator = findViewById(R.id.image_indicator);

        // Views created from code stop here, so the title, placeholder and prefix stay unset and
        // mDefaultEnable stays false, which means reset will disable them.
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScanButtonView);

        final int titleResId = a.getResourceId(R.styleable.ScanButtonView_item_name, 0);

        final int enableResId = a.getResourceId(R.styleable.ScanButtonView_item_scan_name, 0);

        this.mResIdPrefix = a.getResourceId(R.styleable.ScanButtonView_prefix, 0);

        mDefaultEnable = a.getBoolean(R.styleable.ScanButtonView_default_enable, true);

        if (titleResId != 0) {
            mTitle.setText(titleResId);
            // Caches the resolved title text so that setTitle and reset() can write it back later.
            mTitleLabel = mTitle.getText().toString();

        }

        if (enableResId != 0) {
            mEnableLable = getContext().getString(enableResId);
            // A fresh view is enabled unless its XML disabled it, so the placeholder is written
            // here only in that case; otherwise setEnableEmpty writes it on a later setEnabled
            // call.
            if (!isEnabled()) {
                mLabel.setText(mEnableLable);
            }
        }

        a.recycle();
    }

    public void setTitleLabel(String titleLabel){
        mTitleLabel=titleLabel;
    }

    public void openImage(){
        if(product==null)
            return;

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);
        mBuilder.setCancelable(true);
        mBuilder.setNegativeButton(R.string.close, null);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflate and set the layout for the dialog
        View dialogView = inflater.inflate(R.layout.image_dialog, null);
        ImageView imageProduct = dialogView.findViewById(R.id.product_image);
        ErpService service = ErpService.getInstance();

        // Uses the product's large-image field name when it has one, else the default large field
        // from ProductVariant, and builds the URL for the product.product record with this id.
        String imgUrl = service.getDataService().createBinaryImageUrl("product.product"
                ,ValueHelper.isEmpty(product.getImageLarge())?ProductVariant.getFieldImageLarge():product.getImageLarge()
                , product.getId());

        // Loads asynchronously, scaled to at most 500 by 800; passing 0 for the default and error
        // images leaves the view unchanged while loading or on failure.
        VolleyHelper.getImageLoader().get(imgUrl
                , ImageLoader.getImageListener(imageProduct, 0, 0),
                500, 800);
        mBuilder.setView(dialogView);
        mBuilder.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Contrast mode upper-cases the label once after inflation; the empty styles and reset set
        // allCaps back to false.
        if (ErpPreference.isContrastMode(getContext())) {
            this.mLabel.setAllCaps(true);
        }
    }

    public void onMainClick() {
        // Does nothing until both setSearchProfile and setSoftListener have been called.
        if (this.mProfile != null && this.mSoftListener != null) {
            this.mSoftListener.launchSoftScan(this.mProfile);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        mScanButtonLayout.setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Example: done and enabled gives a card background, full-alpha text and the manual
        // button; not done and disabled gives a transparent background, the placeholder at half
        // alpha and a hidden manual button.
        super.setEnabled(enabled);
        if (isDone) {
            if (enabled) {
                setEnableDone();
            } else {
                setDisableDone();
            }
        } else {
            if (enabled) {
                setEnableEmpty();
            } else {
                setDisableEmpty();
            }
        }
    }

    protected void setEnableDone() {
        // Keeps the scanned text in the label; only the background, alpha and manual button
        // change.
        this.mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        enableText();
        setManualSearchVisibility(mManualSearchButton, true);
    }

    protected void setEnableEmpty() {
        this.mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        if (this.mEnableLable != null) {
            mLabel.setText(this.mEnableLable);
        } else {
            mLabel.setText(R.string.waiting_for_scanning);
        }
        mLabel.setAllCaps(false);
        enableText();
        setManualSearchVisibility(mManualSearchButton, true);
    }

    protected void setDisableDone() {
        this.mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        disableText();
        setManualSearchVisibility(mManualSearchButton, false);
    }

    protected void setDisableEmpty() {
        // The only state with a transparent background instead of the card.
        this.mScanButtonLayout.setBackgroundResource(R.color.transparent);
        if (this.mEnableLable != null) {
            mLabel.setText(this.mEnableLable);
        } else {
            mLabel.setText(R.string.waiting_for_scanning);
        }

        mLabel.setAllCaps(false);
        disableText();
        setManualSearchVisibility(mManualSearchButton, false);
    }

    private void disableText() {
        setEnableText(false, mLabel, this.mTitle);
    }

    private void enableText() {
        setEnableText(true, mLabel, this.mTitle);
    }

    protected void setEnableText(boolean enable, TextView label, TextView title) {
        // Both texts get alpha 1.0 when enabled and 0.5 when disabled.
        label.setAlpha(enable ? 1.0f : 0.5f);
        title.setAlpha(!enable ? 0.5f : 1.0f);
    }

    public void setManualSearchListener(ModelPickerDialogFragment.SinglePickerListener singlePickerListener,
                                        Consumer<String> onCreatClick,
                                        boolean productConfig,
                                        boolean searchMoreOptions,
                                        boolean showProductImage,
                                        boolean enableRemoteSearch) {
        // A new dialog is built on each click, so mManualProfile must be set by then, and the cast
        // requires the view's context to be an AppCompatActivity.
        mManualSearchButton.setOnClickListener(v -> ModelPickerDialogFragment
                .newInstance(this.mManualProfile.modelName,
                        productConfig,
                        searchMoreOptions,
                        showProductImage,
                        enableRemoteSearch)
                .setSinglePickerListener(singlePickerListener)
                .setOnCreateClickConsumer(onCreatClick)
                .setDomainQuant(this.mDomainSupplierQuant.get())
                .setDomain(this.mDomainSupplier.get())
                .setStockPickingItems(mInitialStockPickingItems)

                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
        // Asking to show the button is still subject to the manual-input preference.
        setManualSearchVisibility(mManualSearchButton, true);
    }

    public void setManualSearchListener(ModelPickerDialogFragment.SinglePickerListener singlePickerListener,
                                        Consumer<String> onCreatClick,

                                        boolean productConfig,
                                        boolean searchMoreOption,
                                        boolean showProductImage,
                                        boolean enableRemoteSearch,
                                        boolean manualSearchVisible) {

        // Same dialog as the six-flag overload, but the caller decides whether the button is
        // shown.
        mManualSearchButton.setOnClickListener(v -> ModelPickerDialogFragment
                .newInstance(this.mManualProfile.modelName,
                        productConfig,
                        searchMoreOption,
                        showProductImage,
                        enableRemoteSearch)
                .setSinglePickerListener(singlePickerListener)
                .setOnCreateClickConsumer(onCreatClick)
                .setDomainQuant(this.mDomainSupplierQuant.get())
                .setDomain(this.mDomainSupplier.get())
                .setStockPickingItems(mInitialStockPickingItems)

                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Dialog"));
        setManualSearchVisibility(mManualSearchButton, manualSearchVisible);
    }

    public void setManualSearchListener(ModelPickerDialogFragment.SinglePickerListener singlePickerListener) {
        // The shorter overloads pass a null create-click consumer and false for every flag they
        // don't take.
        setManualSearchListener(singlePickerListener, null, false, false, false, false);
    }

    public void setManualSearchListener(boolean searchMoreOption, ModelPickerDialogFragment.SinglePickerListener singlePickerListener) {
        setManualSearchListener(singlePickerListener, null, false, searchMoreOption,
                false, false);
    }

    public void setManualSearchListenerWithVisibility(ModelPickerDialogFragment.SinglePickerListener singlePickerListener,
                                         boolean manualSearchVisible) {
        setManualSearchListener(singlePickerListener, null, false,
                false, false, false, manualSearchVisible);
    }

    public void setManualSearchListener(ModelPickerDialogFragment.SinglePickerListener singlePickerListener, boolean productConfig) {
        setManualSearchListener(singlePickerListener,
                null, productConfig, false, false, false);
    }

    public void setManualClickListener(View.OnClickListener listener) {
        this.mManualSearchButton.setOnClickListener(listener);
    }

    public void setManualSearchVisibility(boolean show) {
        setManualSearchVisibility(this.mManualSearchButton, show);
    }

    public void setInitialStockPickingItems(List<ErpIdPair> stockPickingItemIds) {
        this.mInitialStockPickingItems = stockPickingItemIds;
    }

    public void setDomainSupplier(Supplier<Object[]> supplier) {
        this.mDomainSupplier = supplier;
    }

    public void setDomainSupplierQuant(Supplier<Object[]> supplier) {
        this.mDomainSupplierQuant = supplier;
    }

    /**
     * Hiding also disables, which switches to a disabled style; showing does not re-enable the
     * view.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
            setEnabled(false);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE and INVISIBLE both disable the view; VISIBLE leaves its enabled state alone.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                setEnabled(false);
        }
    }

    public void setManualSearchProfile(ItemSearchTask.SearchProfile searchProfile) {
        this.mManualProfile = searchProfile;
    }

    public void setImage(ProductVariant product) {
        // With no icon or a null product, the stored product is left as it was.
        if (mIcon == null || product == null) {
            return;
        }
        this.product=product;

        String fieldName = ProductVariant.getFieldImageSmall();
        ErpService service = ErpService.getInstance();

        // The thumbnail always uses the small-image field, unlike openImage.
        String imgUrl = service.getDataService().createBinaryImageUrl("product.product", fieldName, product.getId());

        // An empty URL hides the icon instead of leaving a stale image.
        if (!ValueHelper.isEmpty(imgUrl)) {
            VolleyHelper.getImageLoader().get(imgUrl
                    , ImageLoader.getImageListener(mIcon, 0, 0),
                    300, 300);

            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
    }

    public void setSearchProfile(ItemSearchTask.SearchProfile... searchProfile) {
        this.mProfile = searchProfile;
        // Needs at least one profile, since the first one fills mManualProfile when it is unset.
        if (this.mManualProfile == null) {
            this.mManualProfile = this.mProfile[0];
        }
        // Each lot, package or owner profile sets visibility from its tracking preference, so a
        // later match overrides an earlier one; a hidden view is also disabled; other model names
        // leave visibility unchanged.
        for (ItemSearchTask.SearchProfile profile : this.mProfile) {
            switch (profile.modelName) {
                case "stock.lot":
                case "stock.production.lot":
                    setVisibility(ErpPreference.isTrackingLot(getContext()));
                    break;
                case "stock.quant.package":
                case "stock.package":
                    setVisibility(ErpPreference.isTrackingPackage(getContext()));
                    break;
                case "res.partner":
                    setVisibility(ErpPreference.isTrackingOwner(getContext()));
                    break;
                default:

            }
        }
    }


    public void setTitle(String title) {
        setTitle(title, true);

    }

    public void setTitle(String title, boolean isSuccess) {
        // Example: for a scanned title "A1" with no prefix, the label reads "A1"; with a prefix,
        // "A1" is passed as the format argument of that string resource.
        String label = mResIdPrefix != 0
                ? getContext().getString(mResIdPrefix, title)
                : title;

        mLabel.setText(label);
        mLabel.requestLayout();
        // The title row shows the cached title, and the label is upper-cased to mark a scanned
        // value.
        mTitle.setText(mTitleLabel);
        mLabel.setAllCaps(true);
        // setEnabled is not called here, so the background and alpha stay as they were until the
        // next setEnabled.
        isDone = true;

        // A false isSuccess shows the yellow indicator, while still counting as done.
        mImageIndicator.setImageResource(isSuccess ?
                R.drawable.ic_ellipse_done :
                R.drawable.ic_ellipse_yellow);
    }

    protected void setScanButtonDone(boolean state) {
        // Done state gets the rounded done background; otherwise the card background is made
        // transparent.
        mScanButtonLayout.setBackgroundResource(state ? R.drawable.button_background_corners_done : R.color.transparent);
    }

    public void reset() {
        // Restores the cached title, which is null when neither item_name nor setTitleLabel
        // supplied one.
        reset(mTitleLabel);
    }

    protected ImageView getMainIndicator() {
        return mImageIndicator;
    }

    protected void setVisibilityIndicator(boolean visibility) {
        mImageIndicator.setVisibility(
                visibility ?
                VISIBLE :
                GONE
        );
    }

    public void reset(String originLabel) {
        // isDone must be cleared before the final setEnabled, so that it picks one of the empty
        // styles.
        isDone = false;
        product=null;
        if (mIcon != null) {
            mIcon.setVisibility(GONE);
        }
        mImageIndicator.setImageResource(R.drawable.ic_ellipse);
        mTitle.setText(originLabel);
        // Even without a placeholder, the final setEnabled writes waiting_for_scanning into the
        // label through the empty styles.
        if (this.mEnableLable != null) {
            mLabel.setText(this.mEnableLable);
            this.mLabel.setAllCaps(false);
        }
        this.mScanButtonLayout.setBackgroundResource(R.drawable.button_card);
        // Returns to the configured default, so a view built without attributes ends up disabled
        // after reset.
        setEnabled(mDefaultEnable);
    }

    public void setSoftListener(SoftScannerListener softListener) {
        this.mSoftListener = softListener;
    }

    protected void setImageToIndicator(ImageView imageView, boolean isSuccess) {
        // Unlike setTitle, a failure here shows the plain ellipse, not the yellow one.
        imageView.setImageResource(isSuccess ?
                R.drawable.ic_ellipse_done :
                R.drawable.ic_ellipse);
    }

    protected void setDefaultImageIndicator(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_ellipse);
    }

    protected void setManualSearchVisibility(final ImageButton manualSearchButton,
                                             boolean show) {
        if (manualSearchButton != null) {
            // The button shows only when the caller asks for it and the manual-input preference is
            // on; a missing button is ignored.
            if (show && ErpPreference.getManualInput(getContext())) {
                manualSearchButton.setVisibility(View.VISIBLE);
            } else {
                manualSearchButton.setVisibility(GONE);
            }
        }
    }
}
