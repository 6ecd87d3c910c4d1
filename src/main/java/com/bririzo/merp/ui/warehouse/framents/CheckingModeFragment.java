/*
 * Runs the order-recheck screen. The user first picks a stock picking or manufacturing order by
 * scanning it, choosing it from a paged list, or searching manually. Products, lots, packaging or
 * RFID tags are then scanned against the order's expected pack operations, and a report is sent at
 * the end. The fragment only shows things: a presenter, created in onCreate as the RFID or plain
 * variant, holds the logic and calls back into the CheckingModeView methods here. Three adapters
 * share one RecyclerView: pack operations, pickings and manufacturing orders. openStartScreen
 * drops all three, and the loading flag paces paging requests between the scroll listeners and the
 * presenter. The arguments may carry a preset order id, which is loaded when the view is created.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.CheckingModeActivity;
import com.bririzo.merp.ui.warehouse.CheckingModeView;
import com.bririzo.merp.ui.warehouse.adapters.CheckingModeRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.presenters.CheckingModePresenter;
import com.bririzo.merp.ui.warehouse.presenters.CheckingModeRfidPresenter;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.SgtinUtils;
import com.bririzo.merp.util.ValueHelper;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.List;

/**
 * A passive view: widget updates and dialogs happen here, and user actions are forwarded to
 * mPresenter. As a BackListenerFragment, it lets the presenter's answer decide back handling.
 */
public class CheckingModeFragment extends BaseScannerFragment implements CheckingModeView, BackListenerFragment {
    /**
     * Boolean key read by isRfid, which falls back to false when the key or the whole arguments
     * bundle is absent.
     */
    private static final String ARG_RFID = "CheckingModeFragment.ARG_RFID";
    /**
     * isPickingOrManufacturingPreset only checks that this key is present, so any picking-mode
     * instance counts as preset for isRfidEnabled.
     */
    private static final String ARG_PICKING_ID = "CheckingModeFragment.ARG_PICKING_ID";
    /**
     * Checked only when no picking id is present, because onViewCreated returns early after
     * handling a picking id.
     */
    private static final String ARG_MANUFACTURING_ORDER_ID = "CheckingModeFragment.ARG_MANUFACTURING_ORDER_ID";

    private Button btnChooseTransfer;
    private Button btnSendReport;
    private ConstraintLayout contentLayout;
    private RelativeLayout listContent;
    private View filterLayout;
    private TextView message;
    private TextView titleFilter;
    /**
     * Paging gate. It starts true so the first scroll to the end may request more, and each scroll
     * listener sets it false before calling loadData so only one page request is in flight. The
     * presenter reopens it through setLoading.
     */
    private boolean loading = true;
    /**
     * Created on the first showLoading call and then reused, shown and hidden as the same
     * instance.
     */
    private ProgressDialog dialog;
    /**
     * Copied from preferences in onStart and handed to the presenter through
     * isEanNomenclatureSupport, with the proprietary flag below served the same way.
     */
    private boolean eanNomenclatureSupport;
    private boolean proprietaryNomenclatureSupport;

    private RecyclerView recyclerView;
    /**
     * Pack-operation adapter for the applied order. onScan and openStartScreen rely on it being
     * null while no order is open.
     */
    private CheckingModeRecyclerAdapter mAdapter;
    private StockPickingNewRecyclerAdapter pickingAdapter;
    private ManufacturingRecyclerAdapter manufacturingRecyclerAdapter;
    private MotionLayout motionLayout;
    /**
     * Set only while the unknown-tags dialog is open, so updateUnknownTagsBanner can push fresh
     * items into it; cancelling the dialog clears it.
     */
    private UnknownTagsDialog unknownTagsDialog;

    /**
     * Chosen once in onCreate, so the ARG_RFID flag must be in the arguments before the fragment
     * is created.
     */
    private CheckingModePresenter mPresenter;

    /**
     * Start-screen instance with no preset order; onViewCreated then only initialises the
     * presenter and the filter label.
     */
    public static CheckingModeFragment newInstance(boolean isRfid) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RFID, isRfid);
        CheckingModeFragment fragment = new CheckingModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instance bound to one picking. startStockPicking pushes such an instance onto the back stack
     * and keeps the current RFID flag.
     */
    public static CheckingModeFragment newInstancePicking(boolean isRfid, ErpId pickingId) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RFID, isRfid);
        args.putSerializable(ARG_PICKING_ID, pickingId);
        CheckingModeFragment fragment = new CheckingModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instance bound to one manufacturing order, pushed by startManufacturingOrder in the same way
     * as pickings.
     */
    public static CheckingModeFragment newInstanceManufacturing(boolean isRfid, ErpId manufacturingId) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RFID, isRfid);
        args.putSerializable(ARG_MANUFACTURING_ORDER_ID, manufacturingId);
        CheckingModeFragment fragment = new CheckingModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved favourite filter, possibly null, seeds the presenter. refreshFilterView reads
        // the same preference later to style the filter label.
        StockPickingFilter savedFilter = ErpPreference.getFavoriteFilterCheckingMode(mActivity);
        if (isRfid()) {
            mPresenter = new CheckingModeRfidPresenter(this, savedFilter);
        } else {
            mPresenter = new CheckingModePresenter(this, savedFilter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables option-menu callbacks; onCreateOptionsMenu adds nothing beyond the superclass.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_checking_mode, container, false);

        // Field lookups must finish here because the presenter's onViewCreated, called next, may
        // already call view methods that use these widgets.
        initFields(view);

        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter setup runs before any preset order is loaded below.
        mPresenter.onViewCreated();
        refreshFilterView();
        Bundle args = getArguments();
        if (args == null) return;
        // A picking id takes precedence: when it is present, the method returns without looking
        // for a manufacturing order id.
        Serializable pickingRaw = args.getSerializable(ARG_PICKING_ID);
        if (pickingRaw instanceof ErpId) {
            ErpId pickingId = (ErpId) pickingRaw;
            // In RFID mode the presenter can survive a view rebuild, for example after returning
            // from the tag locator pushed onto the back stack. If it already holds this picking,
            // only the UI is redrawn instead of reloading from the server.
            if (isRfid() && mPresenter.getStockPicking() != null && ValueHelper.eq(mPresenter.getStockPicking().getId(), pickingId)) {
                // the same picking is already loaded, just refresh the UI
                mPresenter.refreshUI();
            } else {
                mPresenter.loadPicking(pickingId);
            }
            return;
        }
        Serializable manufacturingRaw = args.getSerializable(ARG_MANUFACTURING_ORDER_ID);
        if (manufacturingRaw instanceof ErpId) {
            ErpId manufacturingId = (ErpId) manufacturingRaw;
            // Same shortcut as for pickings: an RFID presenter that already holds this
            // manufacturing order only redraws.
            if (isRfid() && mPresenter.getMrpProduction() != null && ValueHelper.eq(mPresenter.getMrpProduction().getId(), manufacturingId)) {
                // the same manufacturing order is already loaded, just refresh the UI
                mPresenter.refreshUI();
            } else {
                mPresenter.loadMrpProduction(manufacturingId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so a preference changed on another screen applies when the user
        // comes back.
        eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(requireContext());
        proprietaryNomenclatureSupport = ErpPreference.isProprietaryNomenclatureSupport(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle comes from the presenter, so resuming restores whatever subtitle matches
        // its current state.
        updateToolbar(getString(R.string.checking_mode_menu), mPresenter.getToolbarSubtitle());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initFields(View view) {
        btnChooseTransfer = view.findViewById(R.id.btn_search_picking);
        btnSendReport = view.findViewById(R.id.btn_send_report);
        filterLayout = view.findViewById(R.id.linearFilter);
        titleFilter = view.findViewById(R.id.title_filter);
        contentLayout = view.findViewById(R.id.content_layout);
        message = view.findViewById(R.id.scan_label);
        listContent = view.findViewById(R.id.list_content);
        recyclerView = view.findViewById(R.id.rv_list);

        // Clicks carry no local logic. The validate button passes the current pack-operation items
        // from mAdapter to the presenter.
        filterLayout.setOnClickListener(v -> mPresenter.onClickFilter());
        btnChooseTransfer.setOnClickListener(v -> mPresenter.onClickTransferBtn());
        // Initial start-screen state: choose-transfer is shown and send-report hidden;
        // setListVisibility swaps them later.
        btnChooseTransfer.setVisibility(View.VISIBLE);
        btnSendReport.setOnClickListener(v -> mPresenter.onClickValidateBtn(mAdapter.getItems()));
        btnSendReport.setVisibility(View.GONE);

        initBannerView(view);
        initScanImage(view);
        initList(view);
    }

    /**
     * Only the banner's content is fixed here. Whether it shows is driven by motionLayout
     * transitions in updateUnknownTagsBanner.
     */
    private void initBannerView(View view) {
        motionLayout = view.findViewById(R.id.motion_layout);
        BannerView banner = view.findViewById(R.id.banner);
        banner.setMessage(R.string.some_discrepancies_were_found);
        banner.setVisibilityInfoLabel(View.VISIBLE);
        banner.setPositiveBtnVisibility(View.VISIBLE);
        banner.setPositiveBtnLabel(R.string.more_details);
        banner.setPositiveAction(v -> showUnknownTagsDialog());
    }

    private void showUnknownTagsDialog() {
        List<UnknownTagItem> items = mPresenter.getUnknownTagItems();
        // With no unknown tags, tapping the banner opens nothing.
        if (ValueHelper.isEmpty(items)) return;
        UnknownTagsDialog.Listener listener = new UnknownTagsDialog.Listener() {
            @Override
            public void onCancel() {
                unknownTagsDialog = null;
            }

            @Override
            public void onLocateItem(UnknownTagItem item) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                if (unknownTagsDialog != null) unknownTagsDialog.dismiss();
                if (activity instanceof ErpBaseUserActivity) {
                    Toolbar toolbar = ((ErpBaseUserActivity) activity).getToolBar();
                    if (toolbar != null) {
                        toolbar.setSubtitle(null);
                    }
                }
                // The raw EPC string is converted by SgtinUtils into the tag data the locate
                // screen expects.
                RfidTagData data = SgtinUtils.rfidTagToTagData(item.getEpc());
                // Uses the same back-listener tag as startStockPicking, so the host can find the
                // fragment now in front.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.id_content, LocateRfidTagFragment.newInstance(data),
                                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                        .addToBackStack(null)
                        .commit();
            }
        };
        UnknownTagsDialog dialog = UnknownTagsDialog.newInstance(listener);
        dialog.setItems(items);
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
        // Stored after show so later banner updates reach the open dialog.
        unknownTagsDialog = dialog;
    }

    private void initList(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so other scrolls are
                // ignored.
                if (dy <= 0) return;
                int visibleItemCount = layoutManager.getChildCount();
                // Subtracting one makes the next page load once the second-to-last item is on
                // screen. For example, with 20 items and 3 visible starting at position 16, 3 + 16
                // = 19 >= 19 triggers.
                int totalItemCount = layoutManager.getItemCount() - 1;
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // This listener is installed before any adapter exists, so it checks
                // pickingAdapter. The count of pickings already shown serves as the offset of the
                // next page.
                if (loading && pickingAdapter != null && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                    loading = false;
                    mPresenter.loadData(pickingAdapter.getItemCount(), false);
                }
            }
        });
    }

    private void initScanImage(View view) {
        // Devices where the EMDK is supported get the hardware scanner button; all others get a
        // button that starts a camera scan.
        if (MerpEMDKProvider.isEMDKSupported()) {
            view.findViewById(R.id.zebra_scanner_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.scan_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.scan_button).setOnClickListener(v -> scanWithCamera());
        }
    }

    @Override
    public void callManualPickingSearch() {
        Events.eventOrderRecheck("choose_transfer_dialog");
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("stock.picking");
        dialog.setSinglePickerListener(item -> {
            Events.eventOrderRecheck("choose_transfer_dialog_select");
            applyPicking(item, this::expectedBarcodeScan);
        });
        dialog.setDomainFunction(this::getDomainForPickingSearch);
        dialog.show(mActivity.getSupportFragmentManager(), null);
    }

    @Override
    public void onScan(String rawBarcode) {
        // With no list adapter the screen is at its start, so a scan can only identify a picking
        // (by id or by name) or a manufacturing order. The presenter's domain applies, and only
        // the listed fields are fetched.
        if (mAdapter == null && pickingAdapter == null) {
            setSearchProfile(mStockPickingProfile,
                    mStockPickingProfileByName, mManufacturingOrderProfile);
            mStockPickingProfile.scannerSettings.setDomain(mPresenter.getDomainForSearchPicking());
            mStockPickingProfileByName.scannerSettings.setDomain(mPresenter.getDomainForSearchPicking());
            String[] fields = new String[]{"id", "display_name"};
            mStockPickingProfile.mFields = fields;
            mStockPickingProfileByName.mFields = fields;
            mManufacturingOrderProfile.mFields = new String[]{"id"};
        } else {
            // With a list showing, scans are matched against products, lots, packaging types and
            // pickings.
            setSearchProfile(mProductProfile, mLotProfile, mPackagingTypeProfile, mStockPickingProfile,
                    mStockPickingProfileByName);
            // When the server is not 18.2 or higher, packaging lookup takes its scanner settings
            // from the warehouse config.
            if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
            }
        }
        super.onScan(rawBarcode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the reload request only redraws the current pack operations; nothing is
        // refetched here.
        if (requestCode == CheckingModeActivity.REQUEST_CODE_RELOAD) {
            CheckingModeRecyclerAdapter adapter = mAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWrongToast(String message) {
        showWrongScan(message);
    }

    @Override
    public void showLoading() {
        if (dialog != null) {
            DialogUtil.showDialog(dialog);
        } else {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    @Override
    public String getFormatString(int resId, Object... args) {
        return getString(resId, args);
    }

    @Override
    protected void onRfidResult(@NotNull List<String> tags) {
        mPresenter.onRfidResult(tags);
    }

    @Override
    protected void processScanResult(String barcode, int originalBarcodeType, ErpRecord record) {
        processScanResult(barcode, originalBarcodeType, record, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int originalBarcodeType, ErpRecord record, Float qty) {
        if (!isAdded()) {
            return true;
        }
        mPresenter.processScanResult(barcode, originalBarcodeType, record, qty);
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showSetQtyDialog(PackOperation packOperation) {
        Events.eventOrderRecheck("set_qty_dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View layout = LayoutInflater.from(requireContext()).inflate(R.layout.edit_packing_item_dialog, null);
        builder.setView(layout);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        EditText etQty = layout.findViewById(R.id.et_qty);
        View packageLayout = layout.findViewById(R.id.package_layout);

        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            Events.eventOrderRecheck("set_qty_dialog_confirm");
            String qtyString = etQty.getText().toString();
            // Empty input only shows a toast and leaves the quantity unchanged. The dialog still
            // closes, since this runs as the positive-button handler.
            if (qtyString.isEmpty()) {
                showToast(getString(R.string.please_input_correct_qty));
                return;
            }

            // The text is parsed by ValueHelper.dataToFloat and the presenter applies the new
            // quantity to this pack operation.
            mPresenter.updateQty(packOperation, ValueHelper.dataToFloat(etQty.getText().toString()));
        });

        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Requests the soft keyboard together with the dialog so the quantity can be typed at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        tvTitle.setText(packOperation.getProduct().getValue());

        // The package section of the shared layout stays hidden in this dialog.
        packageLayout.setVisibility(View.GONE);

        // In blind recheck the field starts empty so the expected count is not shown; otherwise it
        // holds the current done quantity.
        String qty = isBlindRecheck() ? "" : ValueHelper.floatToString(packOperation.getDoneQTY());
        etQty.setText(qty);
        etQty.setFocusable(true);
        etQty.setFocusableInTouchMode(true);
        etQty.requestFocus();
        // Focus plus select-all lets the first keystroke replace the prefilled value.
        etQty.setSelectAllOnFocus(true);
    }

    private void applyPicking(ErpRecord item, Runnable runnable) {
        // Wraps the raw search record in a StockPicking before the presenter applies it.
        mPresenter.applyPicking(new StockPicking(item), runnable);
    }

    private Object[] getDomainForPickingSearch(String name) {
        return mPresenter.getDomainForSearchPicking(name);
    }

    @Override
    public void setAdapter(List<PackOperation> items) {
        mAdapter = new CheckingModeRecyclerAdapter(mActivity, items, item -> mPresenter.onItemClick(item));
        recyclerView.setAdapter(mAdapter);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void setPickingAdapter(@NotNull ListType listType, List<StockPicking> pickings) {
        // The first page creates the adapter and later pages replace its data through setData.
        // Each call also adds a scroll listener that requests the next page, using the current
        // item count as the offset.
        if (this.pickingAdapter == null) {
            pickingAdapter = new StockPickingNewRecyclerAdapter(listType, mActivity, pickings, new TransferPickingListener<StockPicking>() {
                @Override
                public void onItemClick(StockPicking item) {
                    Events.eventOrderRecheck("picking_item_click");
                    mPresenter.applyPicking(item);
                }

                @Override
                public void onPerformAction(StockPicking item, int index) {

                }
            });
            recyclerView.setAdapter(pickingAdapter);
        } else {
            pickingAdapter.setData(pickings);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0) return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount() - 1;
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                    loading = false;
                    mPresenter.loadData(pickingAdapter.getItemCount(), false);
                }
            }
        });
    }

    @Override
    public void setManufacturingsAdapter(List<MrpProducation> manufacturings) {
        // Same pattern as for pickings, but data is delivered through submitList and the next
        // page's offset is the manufacturing adapter's item count.
        if (this.manufacturingRecyclerAdapter == null) {
            manufacturingRecyclerAdapter = new ManufacturingRecyclerAdapter(new TransferPickingListener<MrpProducation>() {
                @Override
                public void onItemClick(MrpProducation item) {
                    // No follow-up callback is passed when a manufacturing order is applied from
                    // the list.
                    mPresenter.applyMrpProduction(item, null);
                }

                @Override
                public void onPerformAction(MrpProducation item, int index) {

                }
            });
            recyclerView.setAdapter(manufacturingRecyclerAdapter);
        }
        manufacturingRecyclerAdapter.submitList(manufacturings);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0) return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount() - 1;
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                    loading = false;
                    mPresenter.loadData(manufacturingRecyclerAdapter.getItemCount(), false);
                }
            }
        });
    }

    @Override
    public void updateItemQty(PackOperation packOperation, float scannedQty) {
        mAdapter.updateItemQty(packOperation, scannedQty);
        refreshScreen();
    }

    @Override
    public void setListVisibility(boolean visible) {
        listContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnChooseTransfer.setVisibility(visible ? View.GONE : View.VISIBLE);
        btnSendReport.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListVisibility(boolean noItemsLeft, boolean hasItems) {
        listContent.setVisibility(noItemsLeft ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(noItemsLeft ? View.GONE : View.VISIBLE);
        btnChooseTransfer.setVisibility(noItemsLeft ? View.GONE : View.VISIBLE);
        btnSendReport.setVisibility(noItemsLeft ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyProduct(ProductVariant product) {
        mAdapter.applyProduct(product);
        refreshScreen();
    }

    @Override
    public void applyProduct(ProductVariant product, float qty) {
        mAdapter.applyProduct(product, qty);
        refreshScreen();

    }

    @Override
    public void applyLine(PackOperation packOperation) {
        mAdapter.applyLine(packOperation);
    }

    @Override
    public void applyLine(PackOperation packOperation, float qty) {
        mAdapter.applyLine(packOperation, qty);
    }

    @Override
    public void applyLotSerial(StockProductionLot lotSerial) {
        mAdapter.applyLotSerial(lotSerial);
        refreshScreen();
    }

    @Override
    public void applyPackaging(ProductPackaging packaging) {
        mAdapter.applyPackaging(packaging);
        refreshScreen();
    }

    @Override
    public void addNewLine(PackOperation item) {
        mAdapter.addNewLine(item);
        recyclerView.scrollToPosition(0);
        mPresenter.updatePackOperationList(mAdapter.getItems());
    }

    @Override
    public void updateToolbar(String title, String subtitle) {
        if (getActivity() instanceof ErpBaseUserActivity) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setTitle(title);
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void updateToolbarSubtitle(String newSubtitle) {
        if (getActivity() instanceof ErpBaseUserActivity) {
            ((ErpBaseUserActivity) getActivity()).getToolBar().setSubtitle(newSubtitle);
        }
    }

    @Override
    public void openFilter(List<StockPickingType> types, StockPickingFilter filter, boolean withRfidOnly) {
        Events.eventOrderRecheck("filter");
        StockPickingFilterDialogFragment dialogFragment = StockPickingFilterDialogFragment.newInstance(types, withRfidOnly);
        dialogFragment.setStockPickingFilter(filter);
        dialogFragment.setUpdateStockPickingListener(() -> {
            Events.eventOrderRecheck("filter_apply");
            mPresenter.loadData(0, true);
        });
        dialogFragment.setDismissListener(this::refreshFilterView);
        dialogFragment.show(getParentFragmentManager(), "Dialog");
    }

    /**
     * A saved favourite filter shows the custom label in the confirm colour. Otherwise the default
     * label takes the colour resolved from the theme attribute darkBlue100.
     */
    private void refreshFilterView() {
        StockPickingFilter filter = ErpPreference.getFavoriteFilterCheckingMode(mActivity);
        if (filter != null) {
            titleFilter.setText(R.string.label_custom_filter);
            titleFilter.setTextColor(getResources().getColor(R.color.confirm_button));
        } else {
            titleFilter.setText(R.string.label_filter);
            TypedValue color = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.darkBlue100, color, true);
            titleFilter.setTextColor(color.data);
        }
    }

    @Override
    public void hideFilterLayout() {
        filterLayout.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void event(String eventName) {
    }

    /**
     * An empty pack-operation list brings back the content layout with the no-items-left message;
     * a non-empty one hides that layout.
     */
    private void refreshScreen() {
        List<PackOperation> items = mAdapter.getItems();
        if (items.isEmpty()) {
            contentLayout.setVisibility(View.VISIBLE);
            message.setText(R.string.no_items_left_to_check);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @Override
    public void onBack() {
        if (isRfid()) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            int backStackCount = fm.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                fm.popBackStack();
            }
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void showWarningDialog(String title, String message, Runnable okAction, Runnable negativeAction) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.cancel_and_exit, okAction)
                .setNegativeAction(R.string.title_back, negativeAction)
                .show();
    }

    @Override
    public void buildChooseLineDialog(String productName, List<String> options, Consumer<Integer> successConsumer) {
        DialogUtil.showChooseOneDialog(mActivity,
                getString(
                        R.string.message_checking_mode_equals_product, productName
                ),
                options,
                successConsumer, () -> {});
    }

    @Override
    public void openStartScreen() {
        // The toast names the finished order, checking the picking first and then the
        // manufacturing order; nothing is shown if neither is set.
        StockPicking picking = mPresenter.getStockPicking();
        if (picking != null) showToast(getString(R.string.order_recheck_toast, picking.getName()));
        else {
            MrpProducation mrpProducation = mPresenter.getMrpProduction();
            if (mrpProducation != null)
                showToast(getString(R.string.order_recheck_mo_toast, mrpProducation.getName()));
        }
        // Nulling all three adapters is what makes onScan switch back to picking and
        // manufacturing-order search profiles.
        this.mAdapter = null;
        this.pickingAdapter = null;
        this.manufacturingRecyclerAdapter = null;
        setListVisibility(false);
        message.setText(R.string.label_message_checking_mode);
        updateToolbarSubtitle("");
        mPresenter.resetPicking();

        // At most one back-stack entry is popped, returning from a pushed order instance to the
        // screen beneath it.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0)
            fm.popBackStack();
    }

    @Override
    public void showReportDialog(String pickingName, ErpId pickingId, String reportLog) {
        Events.eventOrderRecheck("send_report_dialog");
        SendReportFragment dialog = SendReportFragment.newInstance(pickingName, pickingId, reportLog);
        dialog.setOnDismissListener(this::openStartScreen);
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    @Override
    protected boolean isRfidEnabled() {
        return isRfid() && isPickingOrManufacturingPreset();
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return getViewLifecycleOwner();
    }

    @Override
    public boolean isEanNomenclatureSupport() {
        return eanNomenclatureSupport;
    }

    @Override
    public boolean isProprietaryNomenclatureSupport() {
        return proprietaryNomenclatureSupport;
    }

    @Override
    public void updateUnknownTagsBanner(List<UnknownTagItem> items) {
        if (unknownTagsDialog != null) {
            unknownTagsDialog.setItems(items);
        }
        if (items.isEmpty()) {
            motionLayout.transitionToStart();
        } else {
            motionLayout.transitionToEnd();
        }
    }

    @Override
    public void startStockPicking(ErpId pickingId) {
        // Pushes a new instance for the picking with the same RFID flag. commitAllowingStateLoss
        // lets this run even after the activity has saved its state.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.id_content, newInstancePicking(isRfid(), pickingId),
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }

    @Override
    public void startManufacturingOrder(ErpId manufacturingId) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.id_content, newInstanceManufacturing(isRfid(), manufacturingId),
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }

    @Override
    public void onNoOperationsFound() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0)
            fm.popBackStack();
    }

    private boolean isRfid() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ARG_RFID, false);
    }

    private boolean isPickingOrManufacturingPreset() {
        // Counts key presence, so an id stored as null under either key still counts as preset.
        Bundle args = getArguments();
        if (args == null) return false;
        return args.containsKey(ARG_PICKING_ID) || args.containsKey(ARG_MANUFACTURING_ORDER_ID);
    }

    private boolean isBlindRecheck() {
        // Settings are looked up for the order-recheck zone on every call, so a changed setting
        // applies to the next quantity dialog.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.ORDER_RECHECK)
                .getOrderRecheckSettings(mActivity).isBlindRecheck();
    }
}
