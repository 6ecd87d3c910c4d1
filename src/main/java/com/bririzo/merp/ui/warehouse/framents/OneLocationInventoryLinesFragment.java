/*
 * Drives a single-location inventory count screen: it loads the inventory's lines from the server,
 * shows them in a swipeable list, and turns barcode, HIBC and packaging scans into quantity
 * increments on those lines. A scan is matched against the loaded lines in mData. The matched line
 * becomes currentInventoryline and is moved into inventoryScannedLines, the list the adapter
 * shows, and the quantity of the line that was pending before is written back through a one2many
 * update on stock.inventory. Products with no line are offered as a new line through a snackbar,
 * and create or edit screens report back through onActivityResult, which sets topId or
 * topProductId so the reloaded list shows that line first. Menu actions start, cancel, validate or
 * finish the inventory; validation first saves every shown quantity and then calls the server
 * button, which may answer with a confirmation wizard.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.tasks.CheckPermissionTask;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.InventoryActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.adapters.InventoryLineAdapterSettings;
import com.bririzo.merp.ui.warehouse.adapters.InventoryLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.InventoryService;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements the adapter's line callbacks (editLine, deleteLine), back handling and swipe
 * handling, while scans arrive through the BaseScannerFragment hooks handleScannedCode,
 * processScanResult and processHIBCBarcodeResult.
 */
public class OneLocationInventoryLinesFragment extends BaseScannerFragment implements InventoryLineRecyclerAdapter.InventoryLineListener, BackListenerFragment, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {


    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    protected static final String ARG_INVENTORY = "OneLocationInventoryLinesFragment.ARG_INVENTORY";
    /**
     * Line whose quantity is waiting to be saved. Its product_qty is written to the server when
     * another line is scanned, when a line is edited and on back press. Null means no line is
     * pending.
     */
    private InventoryLine currentInventoryline;
    protected static final String ARG_INVENTORY_LINE_IDS = "OneLocationInventoryLinesFragment.ARG_INVENTORY_LINE_IDS";
    private LinearLayoutManager linearLayoutManager;
    private InventoryLineRecyclerAdapter mAdapter;
    /**
     * Request codes for InventoryActivity results, told apart in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 4;
    private static final int REQUEST_CODE_CREATE = 5;
    /**
     * All lines of the inventory as last loaded, filtered by mSearchDomain while a search is
     * active. It is null until the first load succeeds and again after a failed load, and that
     * null makes doPostPermissionCheck load again.
     */
    private List<InventoryLine> mData;
    /**
     * Lines the adapter shows: either a copy of mData or only the lines with a counted quantity.
     * Increments are written into these objects, and their ids keep the list order across reloads.
     */
    private List<InventoryLine> inventoryScannedLines = new ArrayList<>();
    private Inventory mInventory;
    /**
     * Null until CheckPermissionTask reports whether stock.inventory.line records may be unlinked;
     * a null task result is stored as false.
     */
    private Boolean mRemovePermission;
    /**
     * Search alternatives, combined with OR in loadInventoryLines; null when no search text is
     * set.
     */
    private List<Object> mSearchDomain;
    /**
     * Ids that displayInventoryLines moves to the front: topId after an edit, and topProductId,
     * which matches every line of that product, after a create.
     */
    private ErpId topId;
    private ErpId topProductId;
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    /**
     * Reads mInventory when it runs, not when the field is created, so it shows the current
     * inventory name.
     */
    Runnable cancelToast = () -> Toast.makeText(mActivity, getString(R.string.inventory_has_been_canceled, mInventory.getName()), Toast.LENGTH_LONG).show();
    private Button btnValidate;
    private String searchText;
    /**
     * Boolean key put on a line when its lot barcode was scanned; needConfirmLotSerial lets lines
     * that carry it pass.
     */
    private static final String CONFIRMED = "confirmed";
    /**
     * True while a HIBC scan is handled and reset by handleScannedCode; while it is true,
     * isIncrementByScanningLot returns false.
     */
    private boolean isHIBCCode;

    /**
     * Message code for the delayed search. onSwiped uses the adapter position, which is never
     * negative, as the code of delete messages, so the two kinds of message cannot collide.
     */
    private static final int MESSAGE_MAKE_SEARCH = -1;
    /**
     * Packagings from earlier packaging scans, kept so a later scan of the same barcode is matched
     * locally by searchBarcodeInProductPackage.
     */
    private List<ProductPackaging> mProductPackaging;
    /**
     * Line ids from the arguments; they order the loaded lines while inventoryScannedLines is
     * still empty.
     */
    private List<ErpId> lineIds;
    /**
     * Scroll state of the list, saved in onStop and restored in onResume.
     */
    private Parcelable mState;
    /**
     * Main-thread handler. MESSAGE_MAKE_SEARCH runs the debounced search, and any other code is a
     * delayed delete whose obj is the line id.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_MAKE_SEARCH) {
                makeSearch(getSearchText());
            } else {
                deleteLine((ErpId) msg.obj);
            }
        }
    };

    /**
     * The id list is cast to Serializable for the bundle, so the caller must pass a serializable
     * List implementation such as ArrayList.
     */
    public static Fragment newInstance(Inventory inventory, List<ErpId> lineIds) {
        Fragment fragment = new OneLocationInventoryLinesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVENTORY, inventory);
        args.putSerializable(ARG_INVENTORY_LINE_IDS, (Serializable) lineIds);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be set before onCreateView, which calls updateButton with this inventory's state.
        mInventory = (Inventory) getArguments().getSerializable(ARG_INVENTORY);
        // The ids are optional; without them lineIds stays null and no preset order applies.
        if (getArguments().containsKey(ARG_INVENTORY_LINE_IDS)) {
            lineIds = (List<ErpId>) getArguments().getSerializable(ARG_INVENTORY_LINE_IDS);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Kept so that returning to the screen, for example from the edit screen, shows the same
        // part of the list.
        mState = linearLayoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mState != null) {
            linearLayoutManager.onRestoreInstanceState(mState);
        }
        // Reapplies the blind-inventory setting each time the screen returns, so a changed setting
        // takes effect without a reload.
        applyAdapterSettings();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_location_inventory_lines, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        btnValidate = (Button) view.findViewById(R.id.btnValidateInventory);
        updateButton();
        ImageView buttonScan;
        // On EMDK devices the hardware scanner's button is shown without a click listener. Other
        // devices start the camera scanner from the scan button.
        if (MerpEMDKProvider.isEMDKSupported()) {
            buttonScan = (ImageView) view.findViewById(R.id.zebra_scanner_button);
        } else {
            buttonScan = (ImageView) view.findViewById(R.id.scan_button);
            buttonScan.setOnClickListener(sender -> scanWithCamera());
        }
        buttonScan.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Only a DRAFT inventory shows the button, as a start action. IN_PROGRESS, CANCELLED,
     * VALIDATED and UNKNOWN hide it, and a state not listed here leaves the button as it was.
     */
    private void updateButton() {
        switch (mInventory.getState()) {
            case DRAFT:
                relativeLayout.setVisibility(View.GONE);
                btnValidate.setVisibility(View.VISIBLE);
                btnValidate.setText(R.string.label_start_inventory);
                btnValidate.setOnClickListener(view -> startInventory());
                break;
            case IN_PROGRESS: {
                btnValidate.setVisibility(View.GONE);
            }
            break;
            case CANCELLED:
            case VALIDATED:
            case UNKNOWN:
                btnValidate.setVisibility(View.GONE);
        }
    }

    private void startInventory() {
        // Once the server has started the inventory, loadInventory refetches it; the line reload
        // that follows calls updateButton with the new state.
        InventoryService.startInventory(mActivity, mInventory, this::loadInventory);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSearchProfile(mPackagingTypeProfile, mProductProfile);
        // The permission check runs once per fragment instance, and a recreated view reuses the
        // stored answer. On either path, lines are loaded or shown only after the check is done.
        if (mRemovePermission == null) {
            final ProgressDialog progress = DialogUtil.showProgress(R.string.progress_check_permission, mActivity);
            new CheckPermissionTask("stock.inventory.line", "perm_unlink") {
                @Override
                protected void onPostExecute(Boolean result) {
                    DialogUtil.hideDialog(progress);
                    mRemovePermission = result == null ? false : result;
                    doPostPermissionCheck();
                }
            }.execute();
        } else {
            doPostPermissionCheck();
        }
    }

    /**
     * Loads from the server the first time; when the view is recreated, the mData already held is
     * shown instead.
     */
    private void doPostPermissionCheck() {
        if (mData == null) {
            loadInventoryLines();
        } else {
            displayInventoryLines();
        }
    }

    /**
     * Refetches the inventory record, for example after it has been started. mInventory is null
     * while the request runs, and the previous record is restored if no record arrives. Lines are
     * reloaded only after a record arrives.
     */
    private void loadInventory() {
        // The id pair is built before mInventory is cleared, because the request needs the id.
        ErpIdPair inventory = new ErpIdPair(mInventory.getId(), mInventory.getName());
        Inventory previousInventory = mInventory;
        mInventory = null;
        ErpDataService dataService = ErpService.getInstance().getDataService();
        Set<String> fields = new HashSet(Arrays.asList(Inventory.getFields()));
        // The dialog stays up until onFinish, which runs after both success and failure.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_inventory, mActivity);
        dataService.loadFormData("stock.inventory", inventory.getKey(), fields,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!response.getResult().isEmpty()) {
                            mInventory = new Inventory(response.getResult().get(0));
                            loadInventoryLines();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        super.onFailure(throwable, responseString);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                    }

                    @Override
                    public void onFinish() {
                        if (mInventory == null) {
                            mInventory = previousInventory;
                        }
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    private void loadInventoryLines() {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> domain = new ArrayList<>();
        // With a search active, its OR group goes first and the inventory filter is added after
        // it, so only matching lines of this inventory load.
        if (mSearchDomain != null) {
            Collections.addAll(domain, OEDomain.or(mSearchDomain));
        }
        domain.add(OEDomain.eq("inventory_id", mInventory.getId()));
        // All lines load in one request with no server order; any order comes from the sort below.
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        Set<String> fields = new HashSet<>(Arrays.asList(InventoryLine.getFields()));
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading_inventory, mActivity);
        dataService.loadData("stock.inventory.line", fields, null, domain, controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<InventoryLine> inventoryLines = ValueHelper.convertRecords(response.getResult().getRecords(), InventoryLine.converter());
                        // Order source: the ids of the lines now shown, else the ids from the
                        // arguments, else none, in which case the server order is kept.
                        List<ErpId> lineIds = !ValueHelper.isEmpty(inventoryScannedLines) ? Stream.of(inventoryScannedLines).map(ErpRecord::getId).toList() : !ValueHelper.isEmpty(OneLocationInventoryLinesFragment.this.lineIds) ? OneLocationInventoryLinesFragment.this.lineIds : null;
                        if (!ValueHelper.isEmpty(lineIds)) {
                            // keep the order of the previously known line ids
                            inventoryLines = Stream.of(inventoryLines).sorted((l, r) -> {
                                // Example: with order ids [7, 3] and loaded ids [3, 5, 7],
                                // comparing 3 with 7 finds indexes 1 and 0 and returns 1, so 7
                                // sorts before 3. Id 5 is not in the list, gets -1 and compares as
                                // 0 with every line.
                                Integer li = Stream.of(lineIds).findIndexed((i, o) -> ValueHelper.eq(o, l.getId())).map(IntPair::getFirst).orElse(-1);
                                Integer ri = Stream.of(lineIds).findIndexed((i, o) -> ValueHelper.eq(o, r.getId())).map(IntPair::getFirst).orElse(-1);
                                if (li != -1 && ri != -1 && li < ri) {
                                    return -1;
                                } else {
                                    return li != -1 && ri != -1 && li > ri ? 1 : 0;
                                }
                            }).toList();
                        }

                        mData = inventoryLines;
                        // Refreshes the start button, because a reload after starting the
                        // inventory brings a new state.
                        updateButton();
                        displayInventoryLines();
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String responseString) {
                        // On a failed load the progress is hidden and mData cleared, so the next
                        // doPostPermissionCheck loads again instead of showing old lines.
                        DialogUtil.hideDialog(progressDialog);
                        mData = null;
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(progressDialog);
                        mData = null;
                    }
                });
    }

    /**
     * Matches a scan in a fixed order: package or owner name, then product fields, then cached
     * packagings, and only then the base class handling. A package or owner match takes the first
     * such line with an increment of 0, which selects the line without counting.
     */
    private void searchBarcodeInInventoryLines(String code) {
        List<InventoryLine> inventoryLines = searchBarcodeInProductsWithoutIncrement(code);
        if (!inventoryLines.isEmpty()) {
            expectedBarcodeScan();
            addInventoryLineToList(inventoryLines.get(0), 0);
        } else {
            inventoryLines = searchBarcodeInProducts(code);
            // One product match counts 1; several matches ask the user which line to count.
            if (inventoryLines.size() == 1) {
                expectedBarcodeScan();
                addInventoryLineToList(inventoryLines.get(0));
            } else if (inventoryLines.size() > 1) {
                expectedBarcodeScan();
                dialogPickedInventoryLine(inventoryLines);
            } else {
                if (!searchBarcodeInProductPackage(code)) {
                    // Nothing matched locally, so the code is passed to the scanner base class.
                    super.handleScannedCode(code);
                }
            }
        }
    }

    private List<InventoryLine> searchBarcodeInProductsWithoutIncrement(String code) {
        List<InventoryLine> inventoryLines = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine line : mData) {
                // The whole display value must equal the code; partial text does not match.
                if (line.getPack() != null && line.getPack().getValue().equals(code)) {
                    inventoryLines.add(line);
                } else if (line.getProductOwner() != null && line.getProductOwner().getValue().equals(code)) {
                    inventoryLines.add(line);
                }
            }
        }
        return inventoryLines;
    }

    /**
     * Matches on the product id only, so lines of that product in any lot or location all match.
     */
    private List<InventoryLine> searchByProductId(ProductVariant variant) {
        List<InventoryLine> inventoryLines = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine line : mData) {
                if (line.getProduct() != null && line.getProduct().getKey().equals(variant.getId())) {
                    inventoryLines.add(line);
                }
            }
        }
        return inventoryLines;
    }
    /**
     * With a lot, a line needs both the product and that lot; without a lot, any line of the
     * product matches, as in searchByProductId.
     */
    private List<InventoryLine> searchByProductAndLot(ProductVariant variant, StockProductionLot lot) {
        List<InventoryLine> inventoryLines = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine line : mData) {
                if(lot!=null){
                    if (line.getProduct() != null && line.getProduct().getKey().equals(variant.getId())
                            && line.getLot()!=null && line.getLot().getKey().equals(lot.getId())) {
                        inventoryLines.add(line);
                    }
                }else{
                    if (line.getProduct() != null && line.getProduct().getKey().equals(variant.getId())) {
                        inventoryLines.add(line);
                    }
                }

            }
        }
        return inventoryLines;
    }

    /**
     * Each line is checked by an else-if chain, so the first matching field decides: product code,
     * product name, product display value containing the code (servers of v11 and higher only),
     * all_barcode entries, then lot name.
     */
    private List<InventoryLine> searchBarcodeInProducts(String code) {

        List<InventoryLine> inventoryLines = new ArrayList<>();
        if (mData != null) {
            for (InventoryLine line : mData) {
                if (line.getProductCode() != null && line.getProductCode().equals(code)) {
                    inventoryLines.add(line);
                } else if (line.getProductName() != null && line.getProductName().equals(code)) {
                    inventoryLines.add(line);
                } else if (ErpService.getInstance().isV11AndHigher() && line.getProduct() != null && line.getProduct().getValue().contains(code)) {
                    inventoryLines.add(line);
                } else if (line.getStringValue("all_barcode") != null && Arrays.asList(line.getStringValue("all_barcode").split(" / ")).contains(code)) {
                    for (String codeFromAll : line.getStringValue("all_barcode").split(" / ")) {
                        if (codeFromAll.equals(code)) {
                            inventoryLines.add(line);
                        }
                    }
                } else if (line.getLot() != null && line.getLot().getValue().equals(code)) {
                    // A lot barcode match marks the line confirmed, which lets
                    // needConfirmLotSerial pass for it. This branch is reached only for lines
                    // whose all_barcode value does not match, because the checks form an else-if chain.
                    line.put(CONFIRMED, true);
                    inventoryLines.add(line);
                }
            }
        }
        return inventoryLines;
    }

    /**
     * Returns true when a cached packaging has this barcode or its product's display value equals
     * the code. The first match is applied and the rest are not checked.
     */
    private boolean searchBarcodeInProductPackage(String code) {
        if (mProductPackaging != null) {
            for (ProductPackaging productPackaging : mProductPackaging) {
                if (productPackaging.getFieldBarcode().equals(code)
                        || (productPackaging.getProduct() != null && productPackaging.getProduct().getValue().equals(code))) {
                    expectedBarcodeScan();
                    applyProductPackage(productPackaging);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies only when the lot-confirmation setting is on and the line is tracked. Until the
     * line's lot barcode has been scanned, the user is asked to scan it and the caller stops.
     */
    private boolean needConfirmLotSerial(InventoryLine line) {
        if (isConfirmLotSerial() && line.isTracking() && !line.getBooleanValue(CONFIRMED)) {
            int titleId = line.isSerialTracking() ? R.string.serial_number_label : R.string.label_lot;
            String lotSerial = getString(titleId);
            showSnackBar(null, getString(R.string.scan_lot_for_confirm, line.getProduct().getValue(), lotSerial));
            return true;
        }

        return false;
    }

    private void dialogPickedInventoryLine(List<InventoryLine> inventoryLines) {
        dialogPickedInventoryLine(inventoryLines, 1);
    }

    private void dialogPickedInventoryLine(List<InventoryLine> inventoryLines, float incrementQty) {
        // Only the first line is checked for lot confirmation before every line is offered.
        if (needConfirmLotSerial(inventoryLines.get(0))) {
            return;
        }

        List itemToPick = new ArrayList<>();
        for (InventoryLine line : inventoryLines) {
            ValueHelper.RecordBuilder builder = new ValueHelper.RecordBuilder(mActivity)
                    .setAny(line.getProduct())
                    .setPackage(line.getPack())
                    .setOwner(line.getProductOwner())
                    .setLocation(line.getLocation());

            // Tracking "serial" labels the lot as a serial, any other tracking value labels it as
            // a lot, and a line without a tracking value gets the combined label.
            if (line.getProductTracking() != null) {
                if (line.getProductTracking().equals("serial")) {
                    builder.setSerial(line.getLot());
                } else {
                    builder.setLot(line.getLot());
                }
            } else {
                builder.setLotSerial(line.getLot());
            }
            itemToPick.add(builder.format());
        }

        // The chosen position indexes inventoryLines, whose order matches itemToPick.
        DialogUtil.showChooseRecordDialog(mActivity, itemToPick, dialogPosition ->
                addInventoryLineToList(inventoryLines.get(dialogPosition), incrementQty))
                .setTitle(R.string.many_places)
                .show();
    }

    /**
     * Read from the settings on every call, so a changed setting applies to the next scan.
     */
    private boolean isConfirmLotSerial() {
        WHTransferSettings whTransferSettings = WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT);
        return whTransferSettings.getInventoryAdjustmnetsSettings(mActivity).isConfirmInventoryLot();
    }

    private void addInventoryLineToList(InventoryLine line) {
        addInventoryLineToList(line, 1);
    }

    /**
     * Counts one scan on a line. When the scanned line differs from the pending one, the pending
     * line is saved first. A line that is already shown is incremented; any other line is taken
     * from mData by id and added at the top with the increment. Nothing happens while a lot
     * confirmation is needed or before the first load.
     */
    private void addInventoryLineToList(InventoryLine line, float incrementQty) {
        if (!needConfirmLotSerial(line) && mData != null) {
            if (!line.equals(currentInventoryline)) {
                //if previous line was scanned - save it before picking new line
                saveInventoryLine(currentInventoryline, false);
                currentInventoryline = line;
            }

            for (InventoryLine openedInventoryLine : inventoryScannedLines) {
                if (openedInventoryLine.getId().equals(line.getId())) {
                    recyclerView.scrollToPosition(0);
                    // Tracked lines get an increment of 0 while isIncrementByScanningLot is true,
                    // and other lines get incrementQty. The index comes from the adapter's current
                    // list.
                    incrementInventoryLine(openedInventoryLine, mAdapter.getCurrentList().indexOf(openedInventoryLine), openedInventoryLine.isTracking() && isIncrementByScanningLot() ? 0 : incrementQty);
                    return;
                }
            }

            for (InventoryLine openedInventoryLine : mData) {
                if (openedInventoryLine.getId() != null && openedInventoryLine.getId().equals(line.getId())) {
                    saveInventoryLine(currentInventoryline, false);
                    currentInventoryline = openedInventoryLine;
                    float inc = openedInventoryLine.isTracking() && isIncrementByScanningLot() ? 0 : incrementQty;
                    mAdapter.addItem(openedInventoryLine, 0, inc);
                    recyclerView.scrollToPosition(0);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * A serial-tracked line already at 1 is not incremented; the user is offered a new line for
     * another serial instead.
     */
    private void incrementInventoryLine(InventoryLine line, int index, float incrementQty) {
        if (line.isSerialTracking() && line.getRealQty() == 1) {
            addNewProductWithSerial(line);
        } else {
            // The sum is rounded to 3 decimals through BigDecimal, so float noise such as
            // 2.3000002 is stored as 2.3.
            float newQty = BigDecimal.valueOf(line.getRealQty() + incrementQty)
                    .setScale(3, RoundingMode.HALF_UP)
                    .floatValue();
            // A line below the top is swapped with the line at position 0, so the scanned line
            // shows first.
            if (index > 0) {
                inventoryScannedLines.get(index).put("product_qty", newQty);
                Collections.swap(inventoryScannedLines, index, 0);
                mAdapter.submitList(inventoryScannedLines);
            } else {
                inventoryScannedLines.get(index).put("product_qty", newQty);
                mAdapter.submitList(inventoryScannedLines);
            }
            // The quantity changed inside existing objects, so a full redraw makes the new value
            // visible.
            mAdapter.notifyDataSetChanged();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the shown quantity of every line in inventoryScannedLines in one update, and
     * validates only after that update succeeds.
     */
    private void confirmInventory() {
        List<OE2ManyUpdateOperation> lines = new ArrayList<>();

        for (InventoryLine line : inventoryScannedLines) {
            InventoryLine lineForSave = new InventoryLine();
            // Only product_qty is sent for each line; the other fields are left as they are on the
            // server.
            lineForSave.put("product_qty", line.getRealQty());
            lines.add(new OE2ManyUpdateOperation(line.getId(), lineForSave));
        }
        updateInventory(lines, true, false, false);
    }

    private void saveInventoryLineAndExit(InventoryLine line) {
        saveInventoryLine(line, false, true);
    }

    private void saveInventoryLine(InventoryLine item, boolean reload) {
        saveInventoryLine(item, reload, false);
    }

    /**
     * Writes one line's product_qty. With a null line nothing is written, but a requested reload
     * still happens.
     */
    private void saveInventoryLine(InventoryLine line, boolean reload, boolean exit) {
        if (line != null) {
            List<OE2ManyUpdateOperation> lines = new ArrayList<>();
            InventoryLine lineForSave = new InventoryLine();
            lineForSave.put("product_qty", line.getRealQty());
            lines.add(new OE2ManyUpdateOperation(line.getId(), lineForSave));
            updateInventory(lines, false, reload, exit);
        } else if (reload) {
            loadInventoryLines();
        }
    }

    /**
     * Sends the operations as line_ids on the inventory record. After success the steps run in
     * this order: reload lines, validate, open the list screen, each chosen by its flag.
     */
    private void updateInventory(List<OE2ManyUpdateOperation> lines, boolean validate, boolean reload, boolean exit) {
        ErpRecord record = new ErpRecord();
        record.put("line_ids", lines);

        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_updating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                if (reload) {
                    loadInventoryLines();
                }
                if (validate) {
                    validateInventory();
                }
                // isAdded is checked because starting an activity from a fragment that is no
                // longer attached throws.
                if (exit && isAdded()) {
                    startActivity(getIntent());
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Building the intent also sets RESULT_OK on the host activity. CLEAR_TOP returns to a list
     * activity already in the task and closes the screens above it.
     */
    private Intent getIntent() {
        Intent i = new Intent(mActivity, OneLocationInventoriesActivity.class);
        mActivity.setResult(Activity.RESULT_OK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    private void validateInventory() {
        // Without an attached fragment, only an error toast is shown, and only if the activity
        // reference is still set.
        if (!isAdded()) {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.toast_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_validating_inventory, mActivity);
        ErpDataService dataService = ErpService.getInstance().getDataService();
        String action = "action_done";
        // Servers of v12 and higher use action_validate; older ones use action_done.
        if (ErpService.getInstance().isV12AndHigher()) {
            action = "action_validate";
        }
        JsonResponseHandler handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // A window-action answer opens the confirmation dialog when its type is
                // act_window. Any window action returns here, without the success toast or
                // navigation.
                if (response.result instanceof WindowAction) {
                    if (((WindowAction) response.result).getType().equals("ir.actions.act_window")) {
                        buildDialogFailValidateInventory(getIntent(), ((WindowAction) response.result).getResId(), ((WindowAction) response.result).getResourceModel());
                    }
                    return;
                }
                Toast.makeText(mActivity, getString(R.string.inventory_has_been_validated, mInventory.getDisplayName()), Toast.LENGTH_SHORT).show();
                startActivity(getIntent());
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        };

        dataService.callButton("stock.inventory", Collections.singleton(mInventory.getId()), action, null, handler);
    }

    /**
     * Runs the record the server returned. validate.inventory.adjustment.wizard gets
     * action_validate_wizard with active_id set to this inventory; any other model is handled as
     * stock.track.confirmation with action_confirm and no kwargs. The intent opens once the call
     * succeeds.
     */
    public void buildDialogFailValidateInventory(final Intent intent, final ErpId resId, String modelName) {
        final String message =
                modelName.equals("validate.inventory.adjustment.wizard") ?
                        getString(R.string.are_you_sure_that_inventory_is_finished) : getString(R.string.tracked_product_title_warning);

        final String messageFail = modelName.equals("validate.inventory.adjustment.wizard") ?
                getString(R.string.are_you_sure_that_inventory_is_finished) : getString(R.string.some_products_are_tracked);

        final String model =
                modelName.equals("validate.inventory.adjustment.wizard") ? "validate.inventory.adjustment.wizard" : "stock.track.confirmation";

        final String method =
                modelName.equals("validate.inventory.adjustment.wizard") ? "action_validate_wizard" : "action_confirm";

        // kwargs is null outside the wizard case, so only the wizard call carries active_id.
        final Map<String, Object> kwargs = modelName.equals("validate.inventory.adjustment.wizard") ? new HashMap<>() : null;

        if (kwargs != null){
            kwargs.put("active_id", mInventory.getId());
        }

        DialogUtil.confirmDialog(mActivity)
                .setTitle(message)
                .setMessage(messageFail)
                .setOkAction(R.string.confirm, () -> {
                    final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_validating_inventory, mActivity);
                    ErpService.getInstance().getDataService().callButton(model, Collections.singleton(resId), method,
                            kwargs, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                @Override
                                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(progressDialog);
                                }
                            });
                })
                .setNegativeAction(R.string.discard, () -> {})
                .show();
    }

    /**
     * Rebuilds the shown list from mData. With the show-product-line setting every line is shown;
     * otherwise only lines with a counted quantity, with lines matching topId or topProductId
     * moved to the front. Example: A (qty 2), B (qty 0) and C (qty 1, id equal to topId) give [C,
     * A].
     */
    private void displayInventoryLines() {
        if (isShowProductLine()) {
            inventoryScannedLines = new ArrayList<>(mData);
        } else {
            inventoryScannedLines.clear();
            for (InventoryLine line : mData) {
                if (line.getRealQty() > 0) {
                    if (topId != null && line.getId().equals(topId)) {
                        // Each front match is inserted at 0, so several matches end up in reverse
                        // mData order.
                        inventoryScannedLines.add(0, line);
                    } else if (topProductId != null && line.getProduct().getKey().equals(topProductId)) {
                        inventoryScannedLines.add(0, line);
                    } else {
                        inventoryScannedLines.add(line);
                    }
                }
            }
        }

        // The adapter is created once, and later calls only pass it the new list.
        if (mAdapter == null) {
            mAdapter = new InventoryLineRecyclerAdapter(mActivity, mInventory, inventoryScannedLines, this);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setInventoryLineList(inventoryScannedLines);
            applyAdapterSettings();
        } else {
            mAdapter.setInventoryLineList(inventoryScannedLines);
        }
        // Swiping a row to the left calls onSwiped.
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);
        if (!inventoryScannedLines.isEmpty()) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            // An empty result leaves relativeLayout as it was and shows a toast.
            Toast.makeText(mActivity, R.string.search_result_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void editLine(Inventory inventory, InventoryLine inventoryLine) {
        // An inventory in WAITING state cannot be edited here; the same check guards deletes and
        // scans.
        if (inventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
        } else {
            editInventoryLine(inventoryLine);
        }
    }

    @Override
    public void deleteLine(ErpId id) {
        if (mInventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
        } else {
            deleteInventoryLine(id);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.one_location_inventory_scan, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_title));
        // Restores search text typed before the menu was rebuilt.
        if (!ValueHelper.isEmpty(searchText)) {
            searchView.setIconified(false);
            searchView.setQuery(searchText, false);
        }
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Changes are ignored until the first adapter exists, since no list has been
                // loaded yet.
                if (mAdapter == null) {
                    return false;
                }
                // Blank text clears the search and reloads all lines; other text starts the
                // debounced search.
                if ((s != null) && !s.trim().isEmpty()) {
                    searchText = s;
                    refreshSearchText();
                } else {
                    searchText = "";
                    resetSearch();
                }
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.search_title));
    }

    /**
     * Blind inventory is the only value passed to the adapter settings, and it is read from the
     * adjustment settings on each call.
     */
    private void applyAdapterSettings() {
        if (mAdapter != null) {
            boolean blindInventory = WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT).
                    getInventoryAdjustmnetsSettings(mActivity).isBlindInventory();
            mAdapter.setSettings(new InventoryLineAdapterSettings(blindInventory));
        }
    }

    /**
     * Each change cancels the pending search and schedules a new one, so the search runs 800 ms
     * after the last keystroke. Typing a, b and c within 800 ms gives one search, for abc.
     */
    private void refreshSearchText() {
        mHandler.removeMessages(MESSAGE_MAKE_SEARCH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_MAKE_SEARCH, 800);
    }


    /**
     * Matches the text against product or location through iLike, which ignores case, then reloads
     * the lines from the server with that filter.
     */
    private void makeSearch(String searchText) {
        if (searchText == null) { // Invalid Search, do not modify downloaded data
            this.searchText = "";
            return;
        }
        mSearchDomain = new ArrayList<>();
        mSearchDomain.add(OEDomain.iLike("product_id", searchText));
        mSearchDomain.add(OEDomain.iLike("location_id", searchText));
        loadInventoryLines();
    }

    /**
     * Clearing the filter reloads every line of the inventory.
     */
    private void resetSearch() {
        mSearchDomain = null;
        this.searchText = "";
        loadInventoryLines();
    }

    /**
     * Trims the text and lower-cases it with the root locale, so " Bolt " is searched as "bolt".
     */
    public String getSearchText() {
        return searchText.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The add-product item is always hidden. The others need the IN_PROGRESS state; validate
        // also needs v13 and higher or the group_stock_manager warehouse role, and set-qty needs
        // v12 and below.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int menuId = item.getItemId();
            if (menuId == R.id.id_menu_add_product) {
                item.setVisible(false);
            }
            if (menuId == R.id.id_menu_cancel_inventory) {
                item.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS);
            } else if (menuId == R.id.id_menu_validate_inventory) {
                item.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS
                        && (ErpService.getInstance().isV13AndHigher() || "group_stock_manager".equals(ErpPreference.getWarehouseRole(mActivity))));
            } else if (menuId == R.id.id_menu_set_qty) {
                item.setVisible(ErpService.getInstance().isV12AndBelow() && mInventory.getState() == InventoryState.IN_PROGRESS);
            } else if (menuId == R.id.menu_create_new_line) {
                item.setVisible(mInventory.getState() == InventoryState.IN_PROGRESS);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items act only while the inventory is IN_PROGRESS, and every item except add-product
        // still reaches the superclass.
        if (mInventory.getState() == InventoryState.IN_PROGRESS) {
            int menuId = item.getItemId();
            if (menuId == R.id.id_menu_add_product) {
                return true;
            } else if (menuId == R.id.id_menu_cancel_inventory) {
                cancelInventoryDialog();
            } else if (menuId == R.id.id_menu_validate_inventory) {
                validateInventoryDialog();
            } else if (menuId == R.id.menu_create_new_line) {
                createNewInventoryLine(null);
            } else if (menuId == R.id.id_menu_set_qty) {
                // The counted quantities are reset without a callback, so the list is not reloaded
                // here.
                InventoryService.resetInventoryRealQty(mActivity, mInventory, null);
            } else if (menuId == R.id.id_finish_inventory) {
                // The list screen opens once the service calls back.
                InventoryService.finishInventory(mActivity, mInventory, () -> startActivity(getIntent()));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * v9 warehouses cancel back to draft. The list screen opens once the cancel request has
     * finished.
     */
    private void cancelInventory() {
        // The toast reads mInventory's name, so it is shown before the list screen opens.
        Runnable onCanceled = () -> {
            cancelToast.run();
            startActivity(getIntent());
        };
        if (ErpService.getInstance().isV9Warehouse()) {
            InventoryService.cancelToDraftInventory(mActivity, mInventory, onCanceled);
        } else {
            InventoryService.cancelInventory(mActivity, mInventory, onCanceled);
        }
    }

    /**
     * Opens the create screen for this inventory, preset with its location when location_id is set
     * and with a product when a record is given. The result returns with REQUEST_CODE_CREATE.
     */
    private void createNewInventoryLine(ErpRecord record) {
        StockLocation location = null;
        if (mInventory.getErpIdPair("location_id") != null) {
            location = new StockLocation(mInventory.getErpIdPair("location_id"));
        }
        Intent intent;
        if (record == null) {
            ProductVariant productVariant = null;
            intent = InventoryActivity.newInstance(mActivity, mInventory, location, productVariant, true);
        } else {
            ProductVariant productVariant = new ProductVariant(record);
            intent = InventoryActivity.newInstance(mActivity, mInventory, location, productVariant, true);
        }
        startActivityForResult(intent, REQUEST_CODE_CREATE);
    }

    /**
     * Creates the line through a one2many create operation on the inventory record.
     */
    private void createInventoryLine(InventoryLine objectToSave) {
        ErpRecord record = new ErpRecord();
        record.put("line_ids", new Object[]{new OE2ManyCreateOperation(objectToSave)});
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_creating_line, mActivity);
        ErpService.getInstance().getDataService().updateModel(record, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {

            @Override
            public void onSuccess(ErpBooleanResponse response) {
                saveInventoryLine(currentInventoryline, true);
                // topProductId moves the new product's lines to the front of the next display;
                // topId is cleared so only those lines are moved.
                topProductId = objectToSave.getErpIdValue("product_id");
                topId = null;
                if (currentInventoryline != null) {
                    saveInventoryLine(currentInventoryline, true);
                } else {
                    loadInventoryLines();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }


    /**
     * Asks through a snackbar with an Add action; no line is created unless the user taps it. The
     * display name is used when set, else the name.
     */
    private void addNewProductToInventory(ProductVariant productVariant, float incrementQty) {
        String message;
        if (productVariant.getDisplayName() != null) {
            message = productVariant.getDisplayName();
        } else {
            message = productVariant.getName();
        }

        showSnackBar(() -> createInventoryLineForProduct(productVariant, incrementQty), getString(R.string.toast_do_you_want_add_product, message, message));
    }

    /**
     * Location precedence: the first loaded line's location, else the inventory's location, else
     * its first inventory location id. With none of these, the line is sent without location_id.
     */
    private void createInventoryLineForProduct(ProductVariant productVariant, float incrementQty) {
        InventoryLine line = new InventoryLine();
        line.put("product_id", productVariant.getId());
        if (mData != null && !mData.isEmpty()) {
            line.put("location_id", mData.get(0).getLocation().getKey());
        } else if (mInventory != null && mInventory.getLocation() != null) {
            line.put("location_id", mInventory.getLocation().getKey());
        } else if (mInventory != null && !ValueHelper.isEmpty(mInventory.getInventoryLocations())) {
            line.put("location_id", mInventory.getInventoryLocations().get(0).longValue());
        }
        line.put("product_qty", incrementQty);
        createInventoryLine(line);
    }

    /**
     * Deletes through a one2many delete operation; on success, a refresh broadcast is sent.
     */
    private void deleteInventoryLine(ErpId id) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ErpRecord record = new ErpRecord();
        record.put("line_ids", new Object[]{new OE2ManyDeleteOperation(id)});
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_save_model, mActivity);
        dataService.updateModel(record, mInventory.getId(), "stock.inventory", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                BroadcastUtil.sendRefreshBroadcast(mActivity);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * The pending line is saved even when editing is not allowed, because the save comes before
     * the state check.
     */
    private void editInventoryLine(InventoryLine line) {
        saveInventoryLine(currentInventoryline, false);
        if (mInventory.getState() != InventoryState.IN_PROGRESS) {
            return;
        }
        startActivityForResult(InventoryActivity.newInstance(mActivity, mInventory, line, true), REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results clear currentInventoryline, so the next scan has no pending line to save. A
        // create result reloads the inventory, which then reloads lines; an edit result reloads
        // only the lines.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CREATE: {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("product_id")) {
                        topProductId = (ErpId) data.getExtras().get("product_id");
                        loadInventory();
                        currentInventoryline = null;
                    }
                }
                break;
                case REQUEST_CODE_EDIT: {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("id")) {
                        topId = (ErpId) data.getExtras().get("id");
                        loadInventoryLines();
                        currentInventoryline = null;
                    }
                }
                break;
            }
        }
    }


    /**
     * Overriding scan QR code base class method in order to provide
     * inventory adjustment specific behaviour retaining functionality
     * for other features extending generic {@link BaseScannerFragment}
     */
    @Override
    public void handleScannedCode(String code) {
        // Clears the flag left by an earlier HIBC scan, so plain scans follow the lot-increment
        // preference again.
        isHIBCCode = false;
        searchBarcodeInInventoryLines(code);
    }

    @Override
    protected void processScanResult(String code, int type, ErpRecord result) {
        // The form without a quantity: the quantity defaults to 1 below.
        processScanResult(code, type, result, null);
    }

    @Override
    protected boolean processScanResult(String code, int type, ErpRecord result, Float qty) {
        // Returns true even when blocked, so the scan counts as handled.
        if (mInventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
            return true;
        }

        // A packaging result is cached for later local matches and applied at once with its
        // quantity.
        if (type == REQUEST_CODE_SCAN_PACKAGING_TYPE) {
            if (mProductPackaging == null) {
                mProductPackaging = new ArrayList<>();
            }
            ProductPackaging productPackaging = new ProductPackaging(result);
            mProductPackaging.add(productPackaging);
            applyProductPackage(productPackaging);
            expectedBarcodeScan();
            return true;
        }

        if (result == null) {
            // Notify scan failure
            showWrongScan(getString(R.string.product_barcode_was_not_found, code));
        } else {
            expectedBarcodeScan();

            // A product with no line is offered as a new line, one matching line is counted, and
            // several ask which line to count. Other result types go straight to offering a new
            // line.
            if (type == REQUEST_CODE_SCAN_PRODUCT) {
                List<InventoryLine> inventoryLines = searchByProductId(new ProductVariant(result));
                if (inventoryLines.isEmpty()) {
                    float qtyToAdd = qty != null ? qty : 1f;
                    addNewProductToInventory(new ProductVariant(result), qtyToAdd);
                } else if (inventoryLines.size() == 1) {
                    if (qty != null) {
                        addInventoryLineToList(inventoryLines.get(0), qty);
                    } else {
                        addInventoryLineToList(inventoryLines.get(0));
                    }
                } else {
                    if (qty != null) {
                        dialogPickedInventoryLine(inventoryLines, qty);
                    } else {
                        dialogPickedInventoryLine(inventoryLines);
                    }
                }
            } else {
                float qtyToAdd = qty != null ? qty : 1f;
                addNewProductToInventory(new ProductVariant(result), qtyToAdd);
            }
        }
        return true;
    }

    @Override
    protected void processHIBCBarcodeResult(String hibcCode, HIBCBarcodeWrapper result) {
        if (mInventory.getState().equals(InventoryState.WAITING)) {
            Toast.makeText(mActivity, R.string.edit_inventory_disable, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before any matching, so increments in this scan ignore the lot-scanning preference
        // and use the HIBC quantity.
        this.isHIBCCode = true;
        HIBCBarcodeResult product = result.getProduct();
        HIBCBarcodeResult lot = result.getLot();
        Float qty = result.getQuantity();
        if (product == null) {
            showWrongScan(getString(R.string.product_barcode_was_not_found, hibcCode));
            return;
        }

        expectedBarcodeScan();
        // The lot is matched too when the barcode carries one; a missing quantity counts as 1.
        List<InventoryLine> lines = searchByProductAndLot(new ProductVariant(product.getRecord()), lot !=null ? new StockProductionLot(lot.getRecord()) : null);
        if (lines.isEmpty()) {
            addNewProductToInventory(new ProductVariant(product.getRecord()), qty != null ? qty : 1);
        } else if (lines.size() == 1) {
            if (qty != null) {
                addInventoryLineToList(lines.get(0), qty);
            } else {
                addInventoryLineToList(lines.get(0));
            }
        } else {
            if (qty != null) {
                dialogPickedInventoryLine(lines, qty);
            } else {
                dialogPickedInventoryLine(lines);
            }
        }
    }

    /**
     * Counts by the packaging quantity: the product's display value is searched in the loaded
     * lines. When no line matches, the product is loaded so that a new line with that quantity can
     * be offered. Example: a packaging with qty 12 adds 12 to the chosen line.
     */
    public void applyProductPackage(ProductPackaging productPackaging) {
        List<InventoryLine> inventoryLines = searchBarcodeInProducts(productPackaging.getProduct().getValue());
        if (!inventoryLines.isEmpty()) {
            if (inventoryLines.size() > 1) {
                dialogPickedInventoryLine(inventoryLines, productPackaging.getIntegerValue("qty"));
            } else {
                addInventoryLineToList(inventoryLines.get(0), productPackaging.getIntegerValue("qty"));
            }
        } else {
            manualProductSearch(productPackaging.getProduct(), productPackaging.getIntValue("qty"));
        }
    }

    /**
     * Add opens the create screen for the same product, with the line's unit and tracking set.
     */
    public void addNewProductWithSerial(InventoryLine line) {
        String productName = line.getProduct().getValue();
        String lotName = line.getLot() != null ? line.getLot().getValue() : "";
        showSnackBar(() -> {
            ProductVariant productVariant = new ProductVariant(line.getProduct());
            productVariant.setUnitOfMeasure(line.getUnitsOfMeasure());
            productVariant.setTracking(line.getProductTracking());
            createNewInventoryLine(productVariant);
        }, getString(R.string.product_with_serial_added, productName, lotName));
    }

    /**
     * A null action shows the message without a button. The 5000 ms duration replaces LENGTH_LONG,
     * and up to 4 text lines leave room for long product names.
     */
    private void showSnackBar(Runnable action, String message) {
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        if (action != null) {
            snackbar.setAction(R.string.add, view -> action.run());
        }
        snackbar.setDuration(5000);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(4);
        snackbar.show();
    }

    /**
     * Loads the product record by id; an empty answer leaves the scan without effect.
     */
    private void manualProductSearch(ErpIdPair product, int qty) {
        ErpService.getInstance().getDataService().loadModelData("product.product",
                Collections.singleton(product.getKey()),
                ProductVariant.fields(ProductVariant.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            addNewProductToInventory(new ProductVariant(response.getResult().get(0)), qty);
                        }
                    }
                }, true);
    }

    private void cancelInventoryDialog() {
        // Cancels only after the user confirms.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.label_cancel_inventory)
                .setMessage(R.string.cancel_inventory_mess)
                .setOkAction(this::cancelInventory)
                .show();
    }

    private void validateInventoryDialog() {
        // Confirming saves all shown quantities through confirmInventory before validation.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.label_validate_inventory)
                .setMessage(R.string.validate_inventory_mess)
                .setOkAction(this::confirmInventory)
                .show();
    }

    /**
     * Unsaved quantity on the current line is written before leaving, and the list screen is then
     * opened if this screen is still shown. Returning false lets normal back handling continue.
     */
    @Override
    public boolean onBackPressed() {
        // Saves only while the inventory is IN_PROGRESS, lines are shown and a line is pending.
        if (inventoryScannedLines != null && !inventoryScannedLines.isEmpty() && mInventory.getState() == InventoryState.IN_PROGRESS && currentInventoryline != null){
            saveInventoryLineAndExit(currentInventoryline);
        }
        return false;
    }

    private boolean isShowProductLine() {
        WHTransferSettings settings = WHTransferSettings.getInstance(getContext(), StockPickingZone.INVENTORY_ADJUSTMENT);
        return settings.getInventoryAdjustmnetsSettings(mActivity).isShowProductLine();
    }

    /**
     * Tracked lines get an increment of 0 only when this preference is on and the scan was not
     * HIBC.
     */
    private boolean isIncrementByScanningLot() {
        return !isHIBCCode && ErpPreference.isIncrementByScanningLot(requireContext());
    }

    @Override
    protected String getActionBarTitle() {
        // mInventory is null while loadInventory runs, so the app name is the fallback title.
        return mInventory != null ? mInventory.getName() : getString(R.string.app_name);
    }

    /**
     * Removes the row at once but sends the server delete 3500 ms later, which leaves time for
     * UNDO. The message code is the position: swiping row 2 sends code 2, and UNDO removes code 2.
     */
    @Override
    public void onSwiped(int direction, int position) {
        InventoryLine inventoryLine = this.mAdapter.getCurrentList().get(position);
        mAdapter.getCurrentList().remove(position);
        mAdapter.notifyItemRemoved(position);
        Message message = new Message();
        message.what = position;
        message.obj = inventoryLine.getId();
        mHandler.sendMessageDelayed(message, 3500);
        Snackbar snackbar = Snackbar.make(relativeLayout, R.string.toast_inventory_line_removed, Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", (View view) -> {
            undoItem(position, inventoryLine);
        });
        snackbar.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Puts the line back at its old position and cancels the pending delete for that position;
     * once 3500 ms have passed, the delete has already run.
     */
    private void undoItem(int position, InventoryLine inventoryLine) {
        mAdapter.getCurrentList().add(position, inventoryLine);
        mAdapter.notifyItemInserted(position);
        mHandler.removeMessages(position);
    }
}
