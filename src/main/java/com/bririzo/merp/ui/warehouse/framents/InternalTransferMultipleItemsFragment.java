/*
 * Runs the screen for moving several scanned products in one internal transfer, acting as the view
 * of InternalTransferMultiplePresenter. Scans, numeric keys, FAB picker choices, swipes and menu
 * taps are passed to the presenter. The presenter calls back into the view methods here, which
 * change the adapter's card list and then call updateScreenData to refresh the banner, the scan
 * prompt, the subtitle and the options menu. The fragment keeps shared state in the adapter list,
 * the current snackbar and a main-thread handler that delays a deletion until its undo window
 * ends. The presenter is built in onCreate and the adapter in onCreateView; most view callbacks
 * need both.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferViewMultiple;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.MultiProductInternalTransfersAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.MultiProductAdapterSettings;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InternalTransferMultiplePresenter;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ReviewManagerHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InternalTransferMultipleItemsFragment extends BaseScannerFragment implements InternalTransferViewMultiple, BackListenerFragment, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Request code checked in onActivityResult; a result with this code makes the whole card list
     * redraw.
     */
    public static final int REQUEST_CODE_UPDATE_LIST = 300;
    /**
     * Bundle key for the record handed to the details screen. The REFRESH_ITEM result reads the
     * edited record back under the same string.
     */
    public static final String ARG_RECORD = "ARG_RECORD";
    public static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";

    /**
     * Length in milliseconds of the undo window after a card is removed. The same value delays the
     * presenter's delete and sets the undo snackbar's duration, so both end at the same moment.
     */
    private static final long UNDO_TIMEOUT = 3500L;

    /**
     * Backing list handed to the adapter; the adapter changes it in place as cards are added,
     * removed or restored.
     */
    private final ArrayList<MultiProductInternalTransfersAdapter.AdapterItem> adapterItems = new ArrayList<>();
    /**
     * Runs removals that were not undone. Each message is sent UNDO_TIMEOUT after a removal, and
     * its what field is the removed position, so undoItem can cancel it by that position. When it
     * fires, the presenter finalises the deletion and the create FAB, disabled during the window,
     * is enabled again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            mPresenter.deleteItem();
            fabCreate.setEnabled(true);
        }
    };
    /**
     * Registered as a field initialiser so the launcher exists before the fragment starts. When
     * the settings screen returns, the presenter gets freshly read settings. If moving multiple
     * products has been turned off and the host is InternalTransferActivity, this screen is
     * replaced by the single-item transfer screen.
     */
    private final ActivityResultLauncher<Intent> openSettingsFragment = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                this.mPresenter.setSettings(WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER)
                        .getInternalTransferSettings(mActivity));
                if (!isMoveMultipleProductsEnabled() && mActivity instanceof InternalTransferActivity) {
                    openInternalTransferFragment();
                }
            }
    );

    // UI
    private RecyclerView productList;
    private MultiProductInternalTransfersAdapter mAdapter;
    private FloatingActionButton fabCreate;
    /**
     * Option rows of the expandable FAB menu. showFABMenu decides which are visible and where they
     * slide to.
     */
    private LinearLayout mFabLayoutAddNewLotSN, mFabLayoutProduct, mFabLayoutLocation, mFabLayoutLotSerial, mFabLayoutOwner, mFabLayoutSrcPackage;
    private View mShadowView, mainView;
    private ImageView scanButton;
    private TextView labelStatus;
    /**
     * Last snackbar shown. While it is on screen, incoming scans are ignored, and undoItem clears
     * its action.
     */
    private Snackbar snackbar;
    /**
     * Progress dialog from showLoading. It is kept so a later call can hide it before showing
     * another.
     */
    private ProgressDialog dialog;

    //Banner
    private MotionLayout bannerLayout;
    private BannerView bannerView;

    //DATA
    private Warehouse mWarehouse;
    /**
     * Holds the transfer logic. It is created in onCreate with the stored internal-transfer
     * settings and a repository bound to the host activity.
     */
    private InternalTransferMultiplePresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the warehouse under the same key that openInternalTransferFragment writes, so the
        // warehouse passes back and forth between the single and multiple screens. A missing
        // argument leaves mWarehouse null, and that null is passed to the presenter.
        if (getArguments() != null && getArguments().getSerializable("InternalTransferFragment.WAREHOUSE") != null) {
            mWarehouse = (Warehouse) getArguments().getSerializable("InternalTransferFragment.WAREHOUSE");
        }

        mPresenter = new InternalTransferMultiplePresenter(this,
                WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity),
                new InternalTransferRepositoryImp(mActivity));
        mPresenter.applyWarehouse(mWarehouse);

        // Results posted under REFRESH_ITEM carry an edited record under ARG_RECORD. Its card is
        // refreshed, the list scrolls to the top, the card is checked again for problems and the
        // screen state is rebuilt. Because this fragment is the lifecycle owner, results arrive
        // only while it is started, after onCreateView has built mAdapter and productList.
        getParentFragmentManager().setFragmentResultListener("REFRESH_ITEM", this, (requestKey, bundle) -> {
            ErpRecord record = (ErpRecord) bundle.getSerializable("ARG_RECORD");
            ErpId id = record.getId();
            mAdapter.updateCard(id);
            mPresenter.updateCurrentCardData();
            productList.scrollToPosition(0);
            highlightIncorrectCard(record);
            updateScreenData();
        });

        // Enables onCreateOptionsMenu and onPrepareOptionsMenu. The soft keyboard starts hidden,
        // because quantities come from key events rather than a text field.
        setHasOptionsMenu(true);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_transfers_multiple_items, container, false);

        initButtons(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds views and wires each FAB row to its presenter handler. It also builds the adapter and
     * the swipe-to-delete helper, so it must run before anything touches mAdapter or productList.
     */
    private void initButtons(View view) {
        // Zebra devices use a different scan button view; either way the result is stored in
        // scanButton, which updateScreenData shows or hides.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = view.findViewById(R.id.scan_button);
        }
        labelStatus = view.findViewById(R.id.label_status);
        fabCreate = view.findViewById(R.id.create_fab);
        mShadowView = view.findViewById(R.id.shadowView);
        mFabLayoutProduct = view.findViewById(R.id.fabLayoutProduct);
        mFabLayoutAddNewLotSN = view.findViewById(R.id.fabLayoutAddNewLotSN);
        mFabLayoutLocation = view.findViewById(R.id.fabLayoutLocation);
        mFabLayoutLotSerial = view.findViewById(R.id.fabLayoutLotOrSerial);
        mFabLayoutSrcPackage = view.findViewById(R.id.fabLayoutSrcPackage);
        mFabLayoutOwner = view.findViewById(R.id.fabLayoutOwner);
        mainView = view.findViewById(R.id.internal_transfer_multiple_content);
        productList = view.findViewById(R.id.product_list);

        bannerLayout = view.findViewById(R.id.banner_container);
        bannerView = view.findViewById(R.id.banner);

        fabCreate.setOnClickListener(v -> mPresenter.onClickFab());
        mFabLayoutProduct.setOnClickListener(v -> mPresenter.onClickProductFab());
        mFabLayoutAddNewLotSN.setOnClickListener(v -> mPresenter.onClickOnAddNewLotSnFab());
        mFabLayoutLocation.setOnClickListener(v -> mPresenter.onClickLocationFab());
        mFabLayoutLotSerial.setOnClickListener(v -> mPresenter.onClickLotSerialFab());
        mFabLayoutSrcPackage.setOnClickListener(v -> mPresenter.onCLickSrcPackageFab());
        mFabLayoutOwner.setOnClickListener(v -> mPresenter.onClickOwnerFab());

        mAdapter = new MultiProductInternalTransfersAdapter(requireContext(), adapterItems, this, new MultiProductInternalTransfersAdapter.ClickListener() {
            @Override
            public void onClickAction(String tag, ErpRecord record, int position) {
                // Card actions are told apart by tag. A delete is ignored while isClickable is
                // false, which showFABMenu sets while the FAB menu is open.
                switch (tag) {
                    case "action_on_item":
                        mPresenter.onItemClick(record);
                        break;
                    case "action_delete_item":
                        if (mAdapter.isClickable)
                            removeItem(position);
                        break;
                }
            }

            @Override
            public void onUnpack(int position) {
                mAdapter.unpack(position);
            }

            // Lets cards ask whether moving more than the available quantity is allowed. Without
            // loaded settings the answer is no.
            @Override
            public boolean isAllowMoveMore() {
                InternalTransferSettings settings = mPresenter.getSettings();
                return settings != null && settings.isAllowMoveMore();
            }
        });
        productList.setAdapter(mAdapter);
        productList.setLayoutManager(new LinearLayoutManager(mActivity));
        productList.setItemAnimator(new DefaultItemAnimator());

        // Swipe left only, with no drag directions. A swipe goes to onSwiped and then removeItem,
        // the same path as the delete action.
        ItemTouchHelper.SimpleCallback simpleCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(productList);
    }

    @Override
    public void onItemClick(ErpRecord record) {
        Fragment fragment = new InternalTransfersItemDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_RECORD, record);
        bundle.putSerializable(ARG_WAREHOUSE, mWarehouse);
        bundle.putBoolean("ARG_ALLOW_CHOOSE_DEST_PACKAGE", mPresenter.putInPackAvailable());
        fragment.setArguments(bundle);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .addToBackStack(null)
                .commitAllowingStateLoss();
        dismissSnackBar();
    }

    /**
     * Removes the card at once but delays the real deletion. The adapter returns the removed index
     * with the removed items so they can be put back. The create FAB stays disabled until the
     * handler fires or undo is tapped. Example: removing position 2 posts a message with what = 2
     * that runs deleteItem 3500 ms later unless undoItem(2, ...) removes it first.
     */
    private void removeItem(int position) {
        fabCreate.setEnabled(false);
        Pair<Integer, List<MultiProductInternalTransfersAdapter.AdapterItem>> deletedItem = mAdapter.removeItem(position);
        updateScreenData();

        Message message = new Message();
        message.what = position;
        handler.sendMessageDelayed(message, UNDO_TIMEOUT);

        showSnackBar(getString(R.string.toast_inventory_line_removed), R.string.undo, v -> undoItem(position, deletedItem), (int) UNDO_TIMEOUT);
    }

    /**
     * Restores the removed items at their original index and cancels the pending delete for that
     * position. Clearing the action afterwards hides the undo button, so one removal cannot be
     * restored twice. With a null Pair, nothing is restored, but the delete is still cancelled.
     */
    private void undoItem(int position, Pair<Integer, List<MultiProductInternalTransfersAdapter.AdapterItem>> deletedItem) {
        fabCreate.setEnabled(true);
        if (deletedItem != null) mAdapter.forceAddItems(deletedItem.first, deletedItem.second);
        handler.removeMessages(position);
        productList.scrollToPosition(position);
        updateScreenData();
        snackbar.setAction(R.string.undo, null);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastLong(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSnackBar(String message, int duration) {
        // Snackbar text is forced to white for contrast with the snackbar background.
        snackbar = Snackbar.make(mainView, message, duration);
        TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void showWrongSnackBar(String message, int duration) {
        // Plays the wrong-scan feedback before showing the message; the base class supplies
        // wrongScan.
        wrongScan();
        showSnackBar(message, duration);
    }

    private void showBanner() {
        // Banner shown by moving the MotionLayout to its end state; hideBanner moves it back to
        // the start.
        bannerView.setMessage(R.string.internal_transfer_status_message);
        bannerLayout.transitionToEnd();
    }

    private void hideBanner() {
        bannerLayout.transitionToStart();
    }

    /**
     * The snackbar is created as LENGTH_LONG, but setDuration then replaces that with the caller's
     * value. Without a click handler, the button only dismisses the snackbar. The text may wrap to
     * two lines.
     */
    public void showSnackBar(String message, int btnCaptionId, View.OnClickListener btnOnClick, int duration) {
        snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (btnOnClick == null) {
            snackbar.setAction(btnCaptionId, v -> snackbar.dismiss());
        } else {
            snackbar.setAction(btnCaptionId, btnOnClick);
        }
        snackbar.setDuration(duration);
        snackbar.setActionTextColor(Color.WHITE);
        tv.setMaxLines(2);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void showWrongSnackbar(String message, int btnCaptionId, View.OnClickListener btnOnClick, int duration) {
        wrongScan();
        showSnackBar(message, btnCaptionId, btnOnClick, duration);
    }

    @Override
    public void showWrongIndefiniteSnackbar(String message) {
        wrongScan();
        // Indefinite snackbar that stays until its OK button is tapped or it is dismissed. Until
        // then, scan handling in this fragment is blocked.
        snackbar = Snackbar.make(mainView, message, Snackbar.LENGTH_INDEFINITE)
                .setTextColor(Color.WHITE)
                .setAction(R.string.ok, v -> Logger.d("mERP", "ok action on confirm"));
        snackbar.show();
    }

    private void dismissSnackBar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void showLoading() {
        // Hides any dialog that is still showing before creating a new one, so only one progress
        // dialog is held in the field.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void deleteItem() {
        updateScreenData();
    }

    private void applyProduct(ProductVariant product) {
        // The presenter's return value decides whether to prompt for the next scan. The location
        // and owner paths below always prompt, and the lot path never does.
        if (mPresenter.applyProduct(product))
            expectedBarcodeScan();
    }

    private void applyLocation(ErpRecord item) {
        mPresenter.applySourceLocation(new StockLocation(item));
        expectedBarcodeScan();
    }

    private void applyLotOrSerial(StockProductionLot item) {
        mPresenter.applyLotOrSerial(item);
    }

    private void applySourcePackage(StockQuantPackage sqp) {
        if (mPresenter.applySourcePackage(sqp))
            expectedBarcodeScan();
    }

    private void applyOwner(Customer item) {
        mPresenter.applyProductOwner(item);
        expectedBarcodeScan();
    }

    @Override
    public boolean isTheSameProductInTheList(ErpRecord item) {
        if (mAdapter == null || mAdapter.getRecords().size() <= 0) {
            return false;
        }

        List<ErpRecord> records = mAdapter.getRecords();
        for (ErpRecord record : records) {
            // Both wrappers are rebuilt for every record in the loop, though only the matching
            // record's tracking flag is used.
            ProductVariant existingProduct = new ProductVariant(record);
            ProductVariant newProduct = new ProductVariant(item);

            boolean sameProduct = ValueHelper.eq(record.getId(), item.getId());

            if (sameProduct) {
                if (newProduct.isProductTracking() && existingProduct.isProductTracking()
                        && record.get(StockProductionLot.getModel()) != null
                        && item.get(StockProductionLot.getModel()) != null) {
                    return ValueHelper.eq((ErpRecord) record.get(StockProductionLot.getModel()),
                            (ErpRecord) item.get(StockProductionLot.getModel()));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateProductList(ErpRecord item) {
        if (item == null) {
            return;
        }
        productList.scrollToPosition(0);

        if (item instanceof StockLocation) {
            mAdapter.addLocation(new StockLocation(item));
        } else if (item instanceof StockProductionLot) {
            mAdapter.addLot(new StockProductionLot(item));
        } else if (item instanceof Customer) {
            mAdapter.addCustomer(new Customer(item));
        } else if (item instanceof StockQuantPackage) {
            mAdapter.addPackage(new StockQuantPackage(item));
        } else {
            mAdapter.addProduct(item);
        }
        highlightIncorrectCard(item);
        updateScreenData();
    }

    @Override
    public void addDestinationPackage(StockQuantPackage sqp) {
        mAdapter.addDestinationPackage(sqp);
        productList.scrollToPosition(0);
        updateScreenData();
    }

    @Override
    public void chooseDestinationPackage(Object[] domain, @NonNull Consumer<StockQuantPackage> onPackageSelect, Consumer<String> onCreate) {
        ModelPickerDialogFragment
                .newInstance(true, StockQuantPackage.getModel())
                .setSinglePickerListener(selectedRecord -> {
                    if (selectedRecord != null)
                        onPackageSelect.accept(new StockQuantPackage(selectedRecord));
                })
                .setOnCreateClickConsumer(onCreate)
                .setDomain(domain)
                .show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showCreatePackageDialog(String name, Consumer<String> onConfirm) {
         DialogUtil
                 .showCreateNewItemDialog(mActivity, name)
                 .setTitle(R.string.package_name)
                 .setOkAction(onConfirm)
                 .useTextWatcher()
                 .show();
    }


    @Override
    public void updateScreenData() {
        if (!isAdded()) {
            return;
        }
        if ((mAdapter != null) && (mAdapter.getItemCount() > 0)) {
            scanButton.setVisibility(View.GONE);
            labelStatus.setVisibility(View.GONE);

            if (mAdapter.getItemCount() == 1) {
                showBanner();
            } else if (mAdapter.getItemCount() > 1) {
                hideBanner();
            }
        } else {
            hideBanner();
            scanButton.setVisibility(View.VISIBLE);
            labelStatus.setVisibility(View.VISIBLE);
            labelStatus.setText(R.string.please_scan_product_lot_sn);
        }

        if (isAdded() && mActivity != null) {
            // The "0" fallback is only used when the adapter does not exist yet.
            setSubtitle(getString(R.string.number_sku, mAdapter != null ? mAdapter.getRecordsCount() : "0"));
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void setAvailableQuantity(float qty, float availableQty, boolean isComplete) {
        mAdapter.setAvailableQuantity(qty, availableQty, isComplete);
    }

    @Override
    public ErpRecord updateQuantity(ErpId recordId, float newQuantity, String srcPackage) {
        ErpRecord item = mAdapter.updateQty(recordId, newQuantity, srcPackage);
        productList.scrollToPosition(0);
        return item;
    }

    @Override
    public ErpRecord incrementCount(ErpId recordId) {
        ErpRecord item = mAdapter.incrementQty(recordId);
        productList.scrollToPosition(0);
        return item;
    }

    @Override
    public ErpRecord incrementCount(ErpId recordId, float qty) {
        ErpRecord item = mAdapter.incrementQty(recordId, qty);
        productList.scrollToPosition(0);
        return item;
    }

    @Override
    public ErpRecord incrementCountByLot(StockProductionLot lot) {
        return incrementCountByLot(lot, 1);
    }

    @Override
    public ErpRecord incrementCountByLot(StockProductionLot lot, float qty) {
        ErpRecord item = mAdapter.incrementQtyByLot(lot, qty);
        productList.scrollToPosition(0);
        return item;
    }

    @Override
    public boolean moveItemOnTop(ErpId itemId) {
        return mAdapter.moveItemOnTop(itemId);
    }

    @Override
    public ErpRecord setQuantity(ErpId recordId, float newQuantity) {
        return mAdapter.setQuantity(recordId, newQuantity);
    }

    @Override
    public float getQuantity(ErpId recordId) {
        return mAdapter.getQty(recordId);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public void showFABMenu() {
        float fab1 = -getResources().getDimension(R.dimen.standard_55);
        float fab2 = -getResources().getDimension(R.dimen.standard_105);
        float fab3 = -getResources().getDimension(R.dimen.standard_155);
        float fab4 = -getResources().getDimension(R.dimen.standard_195);

        mShadowView.setVisibility(View.VISIBLE);
        mAdapter.isClickable = false;

        ErpRecord firstItem = mAdapter.getFirstProduct();

        //Product
        boolean showProduct = (firstItem != null && firstItem.contains("stock.location") && isLotOrSerialConfirmed()) || mAdapter.getItemCount() == 0;
        mFabLayoutProduct.setVisibility(showProduct ? View.VISIBLE : View.GONE);
        mFabLayoutAddNewLotSN.setVisibility(mFabLayoutProduct.getVisibility());

        //Location
        mFabLayoutLocation.setVisibility((firstItem != null && !firstItem.contains("stock.location")) ? View.VISIBLE : View.GONE);

        //Lot/serial
        boolean isProductTracking = firstItem != null && new ProductVariant(firstItem ).isProductTracking();
        // Lot/serial is offered only for a tracked first product that has no lot yet.
        mFabLayoutLotSerial.setVisibility((isProductTracking && firstItem.get(StockProductionLot.getModel()) == null) ? View.VISIBLE : View.GONE);

        // The source package option needs the package setting, a first card, hidden location and
        // lot options, and no package on that card yet. The owner option below uses the same rule
        // with res.partner.
        mFabLayoutSrcPackage.setVisibility(isSourcePackageEnabled() && firstItem != null && !isVisible(mFabLayoutLocation) && !isVisible(mFabLayoutLotSerial)
                && !firstItem.contains(StockQuantPackage.getModel()) ? View.VISIBLE : View.GONE);

        mFabLayoutOwner.setVisibility(isOwnerEnabled()  && firstItem != null && !isVisible(mFabLayoutLocation) && !isVisible(mFabLayoutLotSerial)
                && !firstItem.contains("res.partner") ? View.VISIBLE : View.GONE);

        fabCreate.animate().rotationBy(135f);
        mFabLayoutProduct.animate().alpha(1.0f);
        mFabLayoutProduct.animate().translationY(fab1);

        mFabLayoutAddNewLotSN.animate().alpha(1.0f);
        mFabLayoutAddNewLotSN.animate().translationY(fab2);

        mFabLayoutLocation.animate().alpha(1.0f);
        mFabLayoutLocation.animate().translationY(fab1);

        mFabLayoutLotSerial.animate().alpha(1.0f);
        // XOR: when exactly one of Product and Location is visible, the lot option takes the
        // second slot above it; otherwise it takes the first slot.
        mFabLayoutLotSerial.animate().translationY((mFabLayoutProduct.getVisibility() == View.VISIBLE) ^
                (mFabLayoutLocation.getVisibility() == View.VISIBLE) ? fab2 : fab1);

        mFabLayoutSrcPackage .animate().translationY(isVisible(mFabLayoutAddNewLotSN) ? fab3 : fab2);
        mFabLayoutSrcPackage .animate().alpha(1.0f);

        // The owner option moves to the fourth slot only when product, new lot and source package
        // all fill the slots below it.
        mFabLayoutOwner.animate().translationY(isVisible(mFabLayoutProduct) && isVisible(mFabLayoutAddNewLotSN) && isVisible(mFabLayoutSrcPackage)? fab4 : fab3);
        mFabLayoutOwner.animate().alpha(1.0f);

        setFabsClickable(true, mFabLayoutProduct,
                mFabLayoutAddNewLotSN,
                mFabLayoutLocation,
                mFabLayoutLotSerial,
                mFabLayoutSrcPackage,
                mFabLayoutOwner);
    }

    @Override
    public void closeFABMenu() {
        mShadowView.setVisibility(View.GONE);
        mAdapter.isClickable = true;
        fabCreate.animate().rotationBy(-135f);

        mFabLayoutProduct.animate().translationY(0f);
        mFabLayoutAddNewLotSN.animate().translationY(0f);
        mFabLayoutLocation.animate().translationY(0f);
        mFabLayoutLotSerial.animate().translationY(0f);
        mFabLayoutSrcPackage.animate().translationY(0f);
        mFabLayoutOwner.animate().translationY(0f);

        mFabLayoutProduct.animate().alpha(0f);
        mFabLayoutAddNewLotSN.animate().alpha(0f);
        mFabLayoutLocation.animate().alpha(0f);
        mFabLayoutLotSerial.animate().alpha(0f);
        mFabLayoutSrcPackage.animate().alpha(0);
        mFabLayoutOwner.animate().alpha(0);

        setFabsClickable(false, mFabLayoutProduct,
                mFabLayoutAddNewLotSN,
                mFabLayoutLocation,
                mFabLayoutLotSerial,
                mFabLayoutSrcPackage,
                mFabLayoutOwner);
    }

    @Override
    public void onClickProductFab() {
        // Manual product pick; it is logged as an analytics event and then follows the same path
        // as a scanned product.
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance("product.product")
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_product_input_multiple_items_screen");
                    applyProduct(new ProductVariant(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickAddNewLotSnFab() {
        // The picker for a new lot uses the presenter's domain and is capped at 100 results.
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance(StockProductionLot.getModel(), mPresenter.getDomainForNewLot())
                .setLimit(100)
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_new_lot_sn_input_multiple_items_screen");
                    applyLotOrSerial(new StockProductionLot(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickLocationFab(List<ErpIdPair> locationList) {
        // The location picker can show the given list of stock-picking locations along with its
        // domain search.
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance("stock.location", mPresenter.getDomainForLocation())
                .setStockPickingItems(locationList)
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_location_input_multiple_items_screen");
                    applyLocation(new StockLocation(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickLotOrSerialFab() {
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance(StockProductionLot.getModel(), mPresenter.getDomainForLot())
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_lot_input_multiple_items_screen");
                    applyLotOrSerial(new StockProductionLot(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickSrcPackageFab() {
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance(StockQuantPackage.getModel(), mPresenter.getDomainForSourcePackage())
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_src_package_input_multiple_items_screen");
                    applySourcePackage(new StockQuantPackage(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onClickOwnerFab() {
        ModelPickerDialogFragment modelPickerDialogFragment = ModelPickerDialogFragment
                .newInstance("res.partner")
                .setSinglePickerListener(item -> {
                    Events.eventInternalTransfer("manual_owner_input_multiple_items_screen");
                    applyOwner(new Customer(item));
                });
        modelPickerDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.d("tag", "onCreateOptionsMenu");

        inflater.inflate(R.menu.internal_transfer_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.settings) {
                item.setVisible(true);
            } else if (item.getItemId() == R.id.menu_moves_history) {
                item.setVisible(false);
            } else if (item.getItemId() == R.id.action_move) {
                item.setVisible(mAdapter.getItemCount() > 0);
            } else if (item.getItemId() == R.id.menu_put_in_pack) {
                item.setVisible(mPresenter.putInPackAvailable());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The presenter handles a menu item first; only items it does not take go to the default
        // handling.
        return mPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setActionBarTitle(getActionBarTitle());
        mPresenter.updateScreenData();
        hideShadowView();
        if (mAdapter != null) {
            InternalTransferSettings settings = WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity);
            mAdapter.setSettings(new MultiProductAdapterSettings(settings.isOwnerButtonVisible(), settings.isPackageButtonVisible()));
        }
    }

    private boolean isMoveMultipleProductsEnabled() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(mActivity).isAllowMoveMultipleItems();
    }

    /**
     * Switches to the single-item transfer screen, carrying the presenter's warehouse. The
     * transaction is not added to the back stack, so back does not return to this screen.
     */
    private void openInternalTransferFragment() {
        Fragment fragment = new InternalTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("InternalTransferFragment.WAREHOUSE", mPresenter.getWarehouse());
        fragment.setArguments(bundle);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commit();
    }

    @Override
    public void onScan(String codeStr) {
        List<ItemSearchTask.SearchProfile> mProfiles = new ArrayList<>();

        mProfiles.add(mProductProfile);
        mProfiles.add(mLotProfile);
        mProfiles.add(mPackagingTypeProfile);

        if (mAdapter.getItemCount() > 0) {
            // Later assignments win. A tracked product first gets name-based lot search limited to
            // the lot domain, but a confirmed lot or a confirmed location replaces that with the
            // configured lot settings.
            if (mPresenter.isProductTracking()) {
                mLotProfile.scannerSettings = new BarcodeSettings("name", mPresenter.getDomainForLot());
            }
            if (isLotOrSerialConfirmed()) {
                mLotProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
            }
            if (isLocationConfirmed()) {
                mProfiles.remove(mSourceProfile);
                mProfiles.add(mDestinationProfile);
                mLotProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
            } else {
                mProfiles.add(mSourceProfile);
                mProfiles.remove(mDestinationProfile);
            }
            if (isOwnerEnabled()) {
                mProfiles.add(mProductOwnerProfile);
            }

            if (isSourcePackageEnabled()) {
                mSourcePackageProfile.scannerSettings.updateDomain(mPresenter.getDomainForScanPackage());
                mProfiles.add(mSourcePackageProfile);
            }
        }
        // Whatever settings the lot profile ends up with, its domain is always updated to the
        // presenter's current lot domain.
        mLotProfile.scannerSettings.updateDomain(mPresenter.getDomainForLot());
        setSearchProfile(Stream.of(mProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
        super.onScan(codeStr);
    }

    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(String barcode, int profile, List<T> results) {
        return mPresenter.filterMultipleScanResults(profile, results);
    }

    @Override
    protected void processScanResult(String barcode, int profile, ErpRecord object) {
        processScanResult(barcode, profile, object, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int profile, ErpRecord object, Float qty) {
        if (!isAdded()) {
            return true;
        }
        if (snackbar != null && snackbar.isShown()) {
            return true;
        }
        mPresenter.processScanResult(barcode, profile, object, qty);
        return true;
    }

    @Override
    protected void processGS1BarcodeResult(String code, GS1BarcodeWrapper wrapper) {
        if (!isAdded()) {
            return;
        }
        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        mPresenter.processGS1BarcodeResult(code, wrapper);
    }

    @Override
    protected void processHIBCBarcodeResult(String code, HIBCBarcodeWrapper wrapper) {
        if (!isAdded()) {
            return;
        }
        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        mPresenter.processHIBCBarcodeResult(code, wrapper);
    }

    @Override
    protected void handleScannedCode(@NonNull String scannedCode) {
        if (snackbar != null && snackbar.isShown())
            return;
        if (!mPresenter.onHandleScannedCode(scannedCode))
            super.handleScannedCode(scannedCode);
    }

    @Override
    public void transferToSettingsScreen() {
        openSettingsFragment.launch(WarehouseSettingsActivity.newInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER));
    }

    @Override
    public void highlightIncorrectCards(ArrayList<ErpRecord> packDestinationList) {
        for (ErpRecord item: packDestinationList) {
            item.put("INCORRECT_RECORD_FLAG", true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void highlightIncorrectCard(ErpRecord item) {
        mAdapter.highlightIncorrectCard(item.getId(), !mPresenter.checkCard(item));
    }

    @Override
    public boolean isPreviousCardConfirmed() {
        ErpRecord firstItem = mAdapter.getFirstProduct();
        if (firstItem != null) {
            return isLotOrSerialConfirmed() && firstItem.get("stock.location") != null;
        }
        return true;
    }

    @Override
    public boolean isFirstCardLotConfirmed() {
        return isLotOrSerialConfirmed();
    }

    @Override
    public String getFieldToBeConfirmed() {
        String fieldsToBeConfirmed;
        if (!isLotOrSerialConfirmed() && !isLocationConfirmed()) {
            fieldsToBeConfirmed = getString(R.string.label_location) + " & " + getString(R.string.lot_serial_sn);
        } else if (isLotOrSerialConfirmed() && !isLocationConfirmed()){
            fieldsToBeConfirmed = getString(R.string.label_location);
        } else {
            fieldsToBeConfirmed = getString(R.string.lot_serial_sn);
        }
        return fieldsToBeConfirmed;
    }

    @Override
    public void openDestinationLocationDialog() {
        ModelPickerDialogFragment.newInstance("stock.location")
                .setSinglePickerListener(item -> {
                    if (mPresenter.applyDestinationLocation(new StockLocation(item))) {
                        expectedBarcodeScan();
                    }
                })
                .setDomain(new Object[] {
                        OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false))
                })
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void showWrongToast(String text) {
        showWrongScan(text);
    }

    @Override
    public void showWrongToast(int text) {
        showWrongScan(text);
    }

    @Override
    public void clearList() {
        mAdapter.clearList();
    }

    /**
     * Resets the host activity's shadow overlay to its dim alpha and hides it. Other hosts are
     * left as they are.
     */
    public void hideShadowView() {
        if (getActivity() instanceof InternalTransferActivity) {
            View view = (((InternalTransferActivity) getActivity()).getShadowView());
            view.setAlpha(0.3f);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChooseRecordDialog(List<String> data, int title, Consumer<Integer> onItemClicked, Runnable onCancel) {
        DialogUtil.showChooseRecordDialog(mActivity, data, onItemClicked)
                .setTitle(title)
                .setNegativeAction(onCancel)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_LIST) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.internal_transfer);
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (isAdded() && mActivity != null)
            mActivity.setActionBarSubTitle(subtitle);
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @Override
    public void buildConfirmDialog(String negativeText, String positiveText, String message, Runnable okAction, int negativeActionText, Runnable noAction) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(negativeText)
                .setMessage(positiveText)
                .setOkAction(message, okAction)
                .setNeutralAction(negativeActionText, noAction)
                .show();
    }

    @Override
    public void buildConfirmDialog(String negativeText, String positiveText, String message, Runnable okAction) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(negativeText)
                .setMessage(positiveText)
                .setOkAction(message, okAction)
                .show();
    }

    @Override
    public void onBackPress() {
        mActivity.finish();
    }

    @Override
    public String getFormatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    @Override
    public void askForReviewGP() {
        ReviewManagerHelper.askReview(mActivity);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public List<ErpRecord> getRecords() {
        return mAdapter.getRecords();
    }

    @Override
    public boolean isIncrementByScanningLot() {
        Context context = getContext();
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

    @Override
    public void onSwiped(int direction, int position) {
        removeItem(position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (ErpPreference.getBarcodeScanMode(getActivity()))
            return super.dispatchKeyEvent(event);
        return handleNumPadKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                return mPresenter.removeLastPressedQty();

            case KeyEvent.KEYCODE_NUMPAD_DOT:
            case KeyEvent.KEYCODE_PERIOD:
                return mPresenter.decimalPressedQty();

            default:
                break;
        }
        if ((keyCode < KeyEvent.KEYCODE_0) || (keyCode > KeyEvent.KEYCODE_9)) {
            return false;
        }
        String value = String.valueOf(keyCode - KeyEvent.KEYCODE_0);

        return mPresenter.handleQtyChange(value);
    }

    /**
     * True when there is no first card or its product is not lot-tracked. A tracked product is
     * confirmed once it carries a lot entry.
     */
    private boolean isLotOrSerialConfirmed() {
        boolean isConfirmed = true;
        ErpRecord firstItem = mAdapter.getFirstProduct();
        if (firstItem != null && new ProductVariant(firstItem).isProductTracking()) {
            isConfirmed = firstItem.get(StockProductionLot.getModel()) != null;
        }
        return isConfirmed;
    }

    /**
     * Unlike the lot check, no first card means the location is not confirmed.
     */
    private boolean isLocationConfirmed() {
        ErpRecord firstItem = mAdapter.getFirstProduct();
        return firstItem != null && firstItem.get("stock.location") != null;
    }

    /**
     * These two checks read the stored settings on every call instead of using the presenter's
     * copy.
     */
    private boolean isSourcePackageEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER)
                .getInternalTransferSettings(mActivity)
                .isPackageButtonVisible();
    }

    private boolean isOwnerEnabled() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INTERNAL_TRANSFER)
                .getInternalTransferSettings(mActivity)
                .isOwnerButtonVisible();
    }

    private boolean isVisible(View view) { return view.getVisibility() == View.VISIBLE; }
    /**
     * Clickability must follow visibility changes in the FAB menu, because faded-out rows
     * otherwise still sit under the FAB and take taps.
     */
    private void setFabsClickable(boolean clickable, LinearLayout... views) {
        for (LinearLayout view: views) view.setClickable(clickable);
    }
}
