/*
 * Shows the component lines of one manufacturing order and lets the user change their done
 * quantities and lots by button, dialog or barcode scan, and runs the order's confirm,
 * check-availability and validate actions on the server. The order arrives as a serialized
 * argument and is replaced in the order field whenever loadManufacturingOrder reloads it, so later
 * calls read the fresh copy. loadData fetches the move lines; when the order has a bill of
 * materials it also fetches the BOM, its lines and the raw stock moves in parallel, then computes
 * how many finished units the done component quantities cover. Each quantity or lot edit is
 * applied to the list first, written through writeLine, and followed by reloadStockMoves, which
 * recomputes that producible quantity from the cached BOM lines. Validation writes that quantity
 * as the order's producing quantity before the shared validation call and closes the activity on
 * success.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.ManufacturingProductProduceLineAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpBom;
import com.bririzo.merp.ui.warehouse.model.MrpBomLine;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

import static com.bririzo.merp.ui.warehouse.analytics.Events.eventManufacturingDetails;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

public class StockMoveLinesFragment extends BaseScannerFragment {

    /**
     * Bundle key under which newInstance stores the serialized order and onCreate reads it back.
     */
    private static final String MO_ARG = "StockMoveLinesFragment.MO_ARG";
    public static final String TAG = "StockMoveLinesFragment.TAG";
    /**
     * BOM lines kept from the last loadData that had a BOM; reloadStockMoves reuses them instead
     * of fetching again, so before that first load its loop finds nothing and the result is shown
     * as 0.
     */
    private List<MrpBomLine> bomLines = new ArrayList<>();
    /**
     * Finished quantity one BOM run yields, multiplied into the per-run count of covered units;
     * stays 1 until a loaded BOM supplies a value, and keeps the previous value when the BOM load
     * returns none.
     */
    private float bomQty = 1f;

    private RecyclerView list;
    private LoadingView mLoadingView;
    private TextView mrpLotSerial;
    private MrpProducation order;
    private ManufacturingProductProduceLineAdapter adapter;
    private ErpDataService service;
    private ErpRecord lastScannedProduct;
    /**
     * Finished quantity the done components currently cover, set by loadData or reloadStockMoves;
     * actionMarkAdDone writes it to the order as qty_producing before validating.
     */
    private float minDoneQuantity;

    /**
     * The order travels in the arguments Bundle, so the fragment can be rebuilt from it; onCreate
     * casts it back and needs it present.
     */
    public static StockMoveLinesFragment newInstance(MrpProducation order) {
        StockMoveLinesFragment fragment = new StockMoveLinesFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(MO_ARG, order);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setSearchProfile(mLotProfile, mProductProfile);
        service = ErpService.getInstance().getDataService();
        order = (MrpProducation) requireArguments().getSerializable(MO_ARG);

        // Another screen posts a record under REFRESH_ITEM; it is turned into a new raw-material
        // move on this order and the lines are then reloaded. FragmentResult delivery waits for
        // this fragment to be started, so mLoadingView exists by then.
        getParentFragmentManager().setFragmentResultListener("REFRESH_ITEM", this, (requestKey, result) -> {
            ErpRecord record = (ErpRecord) result.getSerializable("ARG_RECORD");
            if (record != null) {
                mLoadingView.startLoading();
                createStockMoveForMO(record, this::loadData);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_move_lines, root, false);
        list = view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.loading_view);
        mrpLotSerial = view.findViewById(R.id.tv_lot_serial);
        // Tapping the lot/serial field either picks a lot directly or, when one is already
        // assigned, first asks whether to change or remove it.
        mrpLotSerial.setOnClickListener(v -> showChooseLotActionDialog(this::showChooseLotSerialDialog, this::removeMrpLot));
        refreshLotSerialField();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolbar);

        View fabAdd = view.findViewById(R.id.fab_add_line);
        fabAdd.setOnClickListener(v -> onClickFAB());
        // Adding a line by the floating button is offered only on server versions 15 and later.
        fabAdd.setVisibility(ErpService.getInstance().isV15AndHigher() ? View.VISIBLE : View.GONE);

        list.setAdapter(adapter = new ManufacturingProductProduceLineAdapter(new ArrayList<>(),
                ((position, item) -> {
                    if (item.getProductTracking().equals("none")) {
                        return; // No need to change lot if product is not tracked by lots
                    }
                    eventManufacturingDetails("change_product_lot_dialog");
                    // The picker lists only lots of this line's product, and the chosen lot is
                    // written to the line by updateLot.
                    ModelPickerDialogFragment.newInstance(StockProductionLot.getModel())
                            .setDomain(getDomainForLot(item.getPackOperation()))
                            .setSinglePickerListener(erpRecord -> {
                                eventManufacturingDetails("change_product_lot_dialog_confirm");
                                expectedBarcodeScan();
                                updateLot(item, new ErpIdPair(erpRecord));
                            })
                            .show(getParentFragmentManager(), "Dialog");
                }),
                ((position, item) -> enterNumberDialog(item, position)),
                ((position, item) -> onMinusClick(item, position)),
                ((position, item) -> onPlusClick(item, position))
        ));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows zero produced until loadData has computed the real figure.
        setTitle(0);
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stock_move_lines_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each menu action is logged as an analytics event before it runs; unknown items fall
        // through to the base class.
        if (item.getItemId() == R.id.check_availability) {
            eventManufacturingDetails("menu_check_availability");
            checkAvailability();
            return true;
        } else if (item.getItemId() == R.id.mark_as_done) {
            eventManufacturingDetails("menu_validate");
            validate();
            return true;
        } else if (item.getItemId() == R.id.action_confirm) {
            eventManufacturingDetails("menu_confirm");
            confirm();
            return true;
        } else if (item.getItemId() == R.id.menu_info) {
            eventManufacturingDetails("menu_info");
            showMOInfoDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem checkAvailability = menu.findItem(R.id.check_availability);
        if (checkAvailability != null) {
            // This method runs again after every invalidateOptionsMenu call, which
            // checkAvailability and confirm make once the reloaded order may be in a new state.
            checkAvailability.setVisible(order.isReserveVisible());
        }
        MenuItem confirm = menu.findItem(R.id.action_confirm);
        if (confirm != null) {
            confirm.setVisible(order.getState().equals(MrpProductionState.DRAFT));
        }
        MenuItem done = menu.findItem(R.id.mark_as_done);
        if (done != null) {
            if (ErpService.getInstance().isV17()) {
                done.setTitle(R.string.produce_all);
            }
            // Validate is shown only while the order is confirmed, in progress or to close; any
            // other state, such as draft, hides it.
            if (!order.getState().equals(MrpProductionState.CONFIRMED) && !order.getState().equals(MrpProductionState.PROGRESS)
                    && !order.getState().equals(MrpProductionState.TO_CLOSE)) {
                done.setVisible(false);
            }
        }
        MenuItem info = menu.findItem(R.id.menu_info);
        info.setVisible(ErpService.getInstance().isV17());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onScan(String barcode) {
        List<MrpProductProduceLine> records = adapter.getItems();
        List<ErpId> products = null;
        // Collects the product ids of the current lines, skipping lines with no product, so the
        // product lookup that follows can be limited to them.
        if (!isEmpty(records)) {
            products = Stream.of(records)
                    .map(rec -> {
                        if (!isEmpty(rec.getProduct())) {
                            return rec.getProduct().getKey();
                        } else {
                            return null;
                        }
                    })
                    .withoutNulls()
                    .toList();
        }
        if (!isEmpty(products)) {
            setNameSearch(false);
            // With a domain of id in those products, a barcode only resolves to a product already
            // on this order.
            mProductProfile.scannerSettings.setDomain(new Object[]{OEDomain.in("id", products)});
        }
        super.onScan(barcode);
    }

    @Override
    protected void processScanResult(String scanResult, int barcodeType, ErpRecord record) {
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scanResult));
            return;
        }
        // A scanned record equal to a line's lot adds one to that line, whatever scanner type
        // produced it; e.g. a line with lot L at 2 done becomes 3 and the scan is finished.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MrpProductProduceLine item = adapter.getItems().get(i);
            if (item.getLot() != null) {
                if (ValueHelper.eq(record, item.getLot())) {
                    eventManufacturingDetails("scan_lot");
                    expectedBarcodeScan();
                    updateLineQty(item, i, item.getQtyDone() + 1.0f, true);
                    return;
                }
            }
        }

        // product barcode
        if (barcodeType == REQUEST_CODE_SCAN_PRODUCT) {
            eventManufacturingDetails("scan_product");
            lastScannedProduct = record;
            processScanProduct(record);
        }
        // lot barcode
        if (barcodeType == REQUEST_CODE_SCAN_LOT) {
            eventManufacturingDetails("scan_lot");
            StockProductionLot newLot = new StockProductionLot(record);
            // A lot of the finished product is offered as the order's own producing lot;
            // confirming assigns it and then runs validation.
            if (ValueHelper.eq(order.getProductId(), newLot.getProduct())) {
                expectedBarcodeScan();
                DialogUtil.confirmDialog(requireActivity())
                        .setTitle(R.string.warning)
                        .setMessage(getString(R.string.assign_lot_to_order_message, newLot.getDisplayName()))
                        .setOkAction(() -> assignLot(new ErpIdPair(newLot), true))
                        .show();
                return;
            }
            // Otherwise the first line whose product owns the lot gets a new move line for that
            // lot with quantity 1; with no such line the scan is reported as wrong.
            for (MrpProductProduceLine item : adapter.getItems()) {
                if (ValueHelper.eq(item.getProduct(), newLot.getProduct())) {
                    expectedBarcodeScan();
                    createMoveLine(newLot.getId(), item);
                    return;
                }
            }
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scanResult));
        }
    }

    /**
     * Opens the item details screen in place of this one, on the back stack, with the order's
     * location; the record it posts back arrives through the REFRESH_ITEM listener in onCreate.
     */
    private void onClickFAB() {
        eventManufacturingDetails("fab_add");

        InternalTransfersItemDetailsFragment fragment = InternalTransfersItemDetailsFragment
                .newInstance(true, order.getLocation());
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER").addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds a stock.move consuming the chosen product for this order from the record's product,
     * lot, unit, source location and product_quantity, creates it, and then runs onFinish, after a
     * lot rewrite when a lot was given.
     */
    private void createStockMoveForMO(ErpRecord productInfo, @NonNull Runnable onFinish) {
        ErpRecord data = new ErpRecord();
        ErpId productId = productInfo.getErpIdPair("product.product").getKey();
        String name = productInfo.getErpIdPair("product.product").getValue();
        ErpIdPair lot = productInfo.getErpIdPair(StockProductionLot.getModel());
        ErpId productUom = productInfo.getErpIdPair("uom_id").getKey();
        ErpId locationSrc = productInfo.getErpIdPair("stock.location").getKey();
        // product_quantity must be present as a Float; a missing or differently typed value makes
        // this cast or unboxing throw.
        float productQty = (Float) productInfo.get("product_quantity");
        data.put("product_id", productId);
        data.put("name", name);
        data.put("location_id", locationSrc);
        // Without a lot the field is written as false, and the follow-up updateStockMove step is
        // skipped.
        data.put("lot_ids", lot != null ? new Object[]{lot.getKey()} : false);
        // Unit and destination are written only on version 15; version 17 instead sets
        // product_uom_qty and, when the move line model has no qty_done field, the picked flag.
        if (ErpService.getInstance().isV15Only()) {
            data.put(StockMove.getProductUomField(), productUom);
            data.put("location_dest_id", order.getDestination().getKey());
        }
        if (ErpService.getInstance().isV17()) {
            if (!FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                data.put("picked", true);
            }
            data.put("product_uom_qty", productQty);
        }


        data.put(StockMove.getFieldDoneQuantity(), productQty);
        data.put("raw_material_production_id", order.getId());

        // On success the new id is added to the order's local move_raw_ids unless already there,
        // so the next loadData and reloadStockMoves include the new move without reloading the
        // order.
        service.createModel(data, "stock.move", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                List<ErpId> ids = order.getMoveId();
                ErpId result = response.getResult();
                if (!ids.contains(result)) {
                    ids.add(result);
                }
                order.put("move_raw_ids", ids);
                if (lot != null && !isEmpty(response.getResult())) {
                    updateStockMove(response.getResult(), productId, productQty, locationSrc, lot.getKey(), productUom, onFinish);
                } else {
                    onFinish.run();
                }
            }
        });
    }

    /**
     * Reads the move's current move lines, then replaces them all with one line carrying the given
     * lot, quantity and locations, so the new move ends up with a single lot-specific line.
     */
    private void updateStockMove(ErpId id, ErpId productId, float productQty, ErpId locationSrc, ErpId lotId, ErpId productUom, @NonNull Runnable onfinish) {
        loadStockMove(id, stockMoveLineIds -> {
            ErpRecord data = new ErpRecord();
            PackOperation record = new PackOperation();
            record.put("product_id", productId);
            record.put(PackOperation.getFieldDoneQty(), productQty);
            record.put(PackOperation.getReservedQtyField(), productQty);
            record.put("location_id", locationSrc);
            record.put("lot_id", lotId);
            if (ErpService.getInstance().isV15Only()) {
                record.put(PackOperation.getProductUomField(), productUom);
                record.put("location_dest_id", order.getDestination().getKey());
            }

            if (ErpService.getInstance().isV17() && !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                record.put("picked", true);
            }

            // E.g. existing lines [7, 9] become delete 7, delete 9, create new line.
            data.put("move_line_ids", getObjectsForLineIds(stockMoveLineIds, record));

            service.updateModel(data, id, "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    onfinish.run();
                }
            });
        });
    }

    /**
     * Reads one stock.move and passes its move line ids to the callback; the move must exist,
     * since an empty result makes get(0) throw.
     */
    private void loadStockMove(ErpId id, Consumer<List<ErpId>> callback) {
        service.loadModelData("stock.move", Collections.singletonList(id), StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                List<StockMove> result = ValueHelper.convertRecords(response.getResult(), StockMove.converter());
                callback.accept(result.get(0).getMoveLinesIds());
            }
        });
    }

    /**
     * Returns x2many commands that delete every listed line and then create newLine; an empty
     * lineIds gives just the single create.
     */
    private List<Object> getObjectsForLineIds(List<ErpId> lineIds, ErpRecord newLine) {
        List<Object> operations = new ArrayList<>();
        for (ErpId lineId : lineIds) {
            operations.add(new OE2ManyDeleteOperation(lineId));
        }
        operations.add(new OE2ManyCreateOperation(newLine));
        return operations;
    }

    /**
     * Subtracts one but never goes below zero: 0.5 would become -0.5 and is written as 0.
     */
    private void onMinusClick(MrpProductProduceLine item, int position) {
        eventManufacturingDetails("qty_minus");
        float updatedQty = item.getQtyDone() - 1f;
        updateLineQty(item, position, updatedQty < 0 ? 0 : updatedQty, false);
        expectedBarcodeScan();

    }

    private void onPlusClick(MrpProductProduceLine item, int position) {
        eventManufacturingDetails("qty_plus");
        updateLineQty(item, position, item.getQtyDone() + 1f, false);
        expectedBarcodeScan();
    }

    /**
     * Sets the new quantity on the item and refreshes the list at once, then updateItem applies
     * the serial rule and writes it to the server.
     */
    private void updateLineQty(MrpProductProduceLine item, int position, float updatedQty, boolean isScan) {
        item.put("qty_done", updatedQty);
        adapter.notifyDataSetChanged();
        updateItem(position, item);
    }

    /**
     * Prefills the line's current done quantity and accepts decimal numbers; the entered text is
     * converted by ValueHelper.dataToFloat.
     */
    private void enterNumberDialog(MrpProductProduceLine item, int position) {
        eventManufacturingDetails("enter_qty_dialog");
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(item.getQtyDone()))
                .setTitle(item.getProduct().getValue())
                .setEditTextHintEmpty()
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, (input) -> {
                    eventManufacturingDetails("enter_qty_dialog_confirm");
                    // Empty input writes nothing and only shows a toast.
                    if (!isEmpty(input)) {
                        item.put("qty_done", ValueHelper.dataToFloat(input));
                        adapter.notifyDataSetChanged();
                        updateItem(position, item);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Pairs each line with its adapter position, keeps the lines of the scanned product, and adds
     * one to the first of them that still has open quantity.
     */
    private void processScanProduct(ErpRecord product) {
        List<IntPair<MrpProductProduceLine>> validItems = Stream.of(adapter.getItems())
                .indexed()
                .filter(item -> ValueHelper.eq(product, item.getSecond().getProduct()))
                .toList();

        if (!isEmpty(validItems)) {
            Stream.of(validItems)
                    .findIndexed((i, item) -> {
                        if (ErpService.getInstance().isV17()) {
                            return item.getSecond().getInitialDemandOfMove() > item.getSecond().getQtyDone();
                        } else {
                            return item.getSecond().getQtyReserved() > item.getSecond().getQtyDone();
                        }
                    })
                    .map(IntPair::getSecond)
                    .ifPresent(validItem -> {
                        expectedBarcodeScan();
                        // The outer pair's second value is the inner pair, whose first value is
                        // the adapter position from indexed(), so the right row is refreshed.
                        updateLineQty(validItem.getSecond(), validItem.getFirst(), validItem.getSecond().getQtyDone() + 1f, true);
                    });
        }
    }

    /**
     * Shows the assigned lot with an edit icon, or an "add lot"/"add serial" prompt when none is
     * set; the field is hidden for untracked products.
     */
    private void refreshLotSerialField() {
        String title = "";
        if (order.getProductTracking().equals("lot")) {
            title = getString(R.string.add_lot);
        } else if (order.getProductTracking().equals("serial")) {
            title = getString(R.string.add_serial);
        }

        ErpIdPair lot = order.getLot();

        if (lot != null) {
            mrpLotSerial.setText(order.getLot().getValue());
            mrpLotSerial.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lot_outline,
                    0, R.drawable.ic_edit_available, 0);
        } else {
            mrpLotSerial.setText(title);
            mrpLotSerial.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_dark_grey_24dp,
                    0, 0, 0);
        }

        mrpLotSerial.setVisibility(order.getProductTracking().equals("none") ? View.GONE : View.VISIBLE);
    }

    /**
     * Calls the order's action_assign, then reloads the order, rebuilds the menu for its new state
     * and reloads the lines.
     */
    private void checkAvailability() {
        service.callButton("mrp.production", Collections.singletonList(order.getId()), "action_assign",
                new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        loadManufacturingOrder(order.getId(), () -> {
                            requireActivity().invalidateOptionsMenu();
                            loadData();
                        });
                    }

                    // On either failure path only the loading view is stopped, and the order is
                    // not reloaded.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        mLoadingView.stopLoading();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mLoadingView.stopLoading();
                    }
                });
    }

    /**
     * Writes the lot as the order's lot_producing_id, reloads the order so the field shows it, and
     * runs validation afterwards when markAsDone is set.
     */
    private void assignLot(ErpIdPair lot, boolean markAsDone) {
        ErpRecord record = new ErpRecord();
        record.put("lot_producing_id", lot.getKey());

        service.updateModel(record, order.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadManufacturingOrder(order.getId(), () -> {
                    refreshLotSerialField();
                    if (markAsDone) {
                        actionMarkAdDone();
                    }
                });
            }
        });
    }

    /**
     * Lets the server create a lot or serial for the order through action_generate_serial, then
     * reloads the order and optionally validates.
     */
    private void actionAssignLot(boolean markAsDone) {
        ErpDataService service = ErpService.getInstance().getDataService();
        service.callButton("mrp.production", Collections.singletonList(order.getId()), "action_generate_serial",
                new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        loadManufacturingOrder(order.getId(),
                                () -> {
                                    refreshLotSerialField();
                                    if (markAsDone) actionMarkAdDone();
                                });

                    }
                });
    }

    /**
     * A tracked finished product needs a lot before validation, so the create-lot dialog opens
     * with markAsDone set, and its completion path calls actionMarkAdDone.
     */
    private void validate() {
        if (!order.getProductTracking().equals("none") && order.getLot() == null) {
            showCreateNewLotDialog(true);
            return;
        }
        actionMarkAdDone();
    }

    /**
     * qty_producing is written first so that the shared validation works with the quantity
     * computed from the done components.
     */
    private void actionMarkAdDone() {
        ErpRecord data = new ErpRecord();
        data.put("qty_producing", minDoneQuantity);
        service.updateModel(data, order.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {

                WarehouseService.shared().validateManufacturingOrder(requireActivity(), order, () -> {
                            if (getActivity() != null) {
                                Toast.makeText(requireActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                // RESULT_FIRST_USER tells the starting activity that the order was
                                // validated; the failure callback does nothing.
                                getActivity().setResult(Activity.RESULT_FIRST_USER);
                                getActivity().finish();
                            }
                        },
                        () -> {
                        }
                );
            }
        });

    }

    /**
     * Calls action_confirm, then reloads the order, rebuilds the menu (confirm disappears once it
     * leaves draft) and reloads the lines.
     */
    private void confirm() {
        service.callButton("mrp.production", Collections.singletonList(order.getId()), "action_confirm",
                new HashMap<>(), new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        loadManufacturingOrder(order.getId(), () -> {
                            requireActivity().invalidateOptionsMenu();
                            loadData();
                        });
                    }
                });
    }

    private void showMOInfoDialog() {
        MODetailsDialog dialog = MODetailsDialog.newInstance(order);
        dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Appends one move line for the scanned lot with done quantity 1 to the line's stock move,
     * copying location, product, destination and, when present, unit from the existing line.
     */
    private void createMoveLine(ErpId lotId, MrpProductProduceLine item) {
        PackOperation itemOperation = item.getPackOperation();
        PackOperation operation = new PackOperation(new ErpRecord());
        StockMove stockMove = new StockMove();

        operation.put("lot_id", lotId);
        operation.put(PackOperation.getFieldDoneQty(), 1);

        operation.put("location_id", itemOperation.getLocation().getKey());
        operation.put("product_id", itemOperation.getProduct().getKey());
        operation.put("location_dest_id", itemOperation.getDestination().getKey());
        ErpIdPair productUOM = itemOperation.getProductUOM();
        if (productUOM != null) {
            operation.put(PackOperation.getProductUomField(), productUOM.getKey());
        }

        // A single create command adds the new line and leaves the move's existing lines in place,
        // unlike updateStockMove.
        stockMove.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(operation)));
        service.updateModel(stockMove, item.getPackOperation().getMoveId().getKey(), "stock.move",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadData();

                        // Scrolls to the last row, where the added lot line is expected to appear.
                        list.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Called from network callbacks, so it returns when the fragment is detached; the subtitle
     * shows produced and ordered quantities cut to integers, e.g. 2.7 of 10.0 shows 2 of 10.
     */
    private void setTitle(float doneQty) {
        if (!isAdded()) {
            return;
        }
        mActivity.setActionBarTitle(order.getProductId().getValue());
        mActivity.setActionBarSubTitle(getString(R.string.reade_to_produce, (int) doneQty, (int) order.getProductQty()));
    }

    /**
     * With a lot already on the order, a dialog offers delete (removeAction) or change
     * (chooseAction); without one, chooseAction runs directly.
     */
    private void showChooseLotActionDialog(Runnable chooseAction, Runnable removeAction) {
        if (order.getLot() != null) {
            eventManufacturingDetails("delete_change_lot_dialog");
            DialogUtil.confirmDialog(requireActivity())
                    .setTitle(R.string.warning)
                    .setCancelable(true)
                    .setMessage("The lot/sn has already been assigned to the order? Do you want to delete or change it?")
                    .setNegativeAction(R.string.delete, () -> {
                        eventManufacturingDetails("delete_change_lot_dialog_delete");
                        removeAction.run();
                    })
                    .setOkAction(order.getProductTracking().equals("lot") ? R.string.change_lot : R.string.change_serial, () -> {
                        eventManufacturingDetails("delete_change_lot_dialog_change");
                        chooseAction.run();
                    })
                    .show();
        } else {
            chooseAction.run();
        }
    }

    private void showChooseLotSerialDialog() {
        eventManufacturingDetails("choose_lot_dialog");
        // Only lots of the order's finished product are listed.
        Object[] domain = new Object[]{OEDomain.eq("product_id", order.getProductId().getKey())};
        ModelPickerDialogFragment fragment = ModelPickerDialogFragment
                .newInstance(StockProductionLot.getModel(), domain);
        fragment.setSinglePickerListener((record) -> {
            eventManufacturingDetails("choose_lot_dialog_pick");
            // Picking a lot here only assigns it; validation is not started.
            assignLot(new ErpIdPair(record), false);
        });
        fragment.setOnCreateClickListener((view) -> {
            eventManufacturingDetails("choose_lot_dialog_create");
            showCreateNewLotDialog(false);
        });
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Writes false to lot_producing_id to clear the order's lot, then reloads the order and
     * redraws the field.
     */
    private void removeMrpLot() {
        ErpRecord record = new ErpRecord();
        record.put("lot_producing_id", false);

        service.updateModel(record, order.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadManufacturingOrder(order.getId(), () -> refreshLotSerialField());
            }
        });
    }

    /**
     * A serial-tracked line may hold at most 1 done, so e.g. pressing plus at 1 gives 2, which is
     * reset to 0 before the write.
     */
    private void updateItem(int position, MrpProductProduceLine item) {
        if ("serial".equals(item.getProductTracking())) {
            if (item.getQtyDone() > 1) {
                item.put("qty_done", 0);
            }
        }

        float updatedQty = item.getQtyDone();
        PackOperation record = new PackOperation(new ErpRecord());
        record.put(PackOperation.getFieldDoneQty(), updatedQty);
        // On version 17 without a qty_done field on the move line model, the line is also marked
        // picked so the done quantity counts.
        if (ErpService.getInstance().isV17() && !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
            record.put("picked", true);
        }

        // After the write succeeds the adapter row takes the new quantity, the item is flagged
        // done and the list scrolls to it.
        writeLine(item.getId(), record, () -> {
            adapter.updateItem(position, updatedQty);
            item.setDone(true);
            list.scrollToPosition(position);
        });
    }

    /**
     * Writes the chosen lot to the line; the done quantity is written as current plus one only
     * when tracking is null or nothing is done yet, while the adapter row is given current plus
     * one in every case.
     */
    private void updateLot(MrpProductProduceLine item, ErpIdPair lot) {
        float doneQty = item.getQtyDone() + 1f;
        PackOperation record = new PackOperation(new ErpRecord());
        record.put("lot_id", lot.getKey());
        if (item.getProductTracking() == null || !(item.getQtyDone() > 0)) {
            record.put(PackOperation.getFieldDoneQty(), item.getQtyDone() + 1f);
        }
        writeLine(item.getId(), record, () -> {
            // The row position is looked up from the item when the write finishes.
            adapter.updateLot(adapter.getItemPosition(item), lot, doneQty);
            item.setDone(true);
        });
    }

    /**
     * Writes fields of one move line; on success runs the caller's UI update, then recomputes the
     * producible quantity and stops the loading view once that reload ends.
     */
    private void writeLine(ErpId id, PackOperation record, @NonNull Runnable onSuccess) {
        service.updateModel(record, id, PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
                reloadStockMoves(mLoadingView::stopLoading);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // The local line already shows the new value, so the lines are reloaded from the
                // server.
                if (isAdded()) {
                    loadData();
                }
            }
        });
    }

    /**
     * The apply action passes the typed name, possibly empty, to createNewLot along with
     * markAsDone.
     */
    private void showCreateNewLotDialog(boolean markAsDone) {
        eventManufacturingDetails("create_lot_dialog");
        DialogUtil.showEditTextDialog(requireContext())
                .setTitle(R.string.create_new_lot_sn)
                .setEditTextHint(R.string.label_lot_sn)
                .useTextWatcher()
                .setMessage("")
                .setOkAction(R.string.apply, (param) -> {
                    eventManufacturingDetails("create_lot_dialog_apply");
                    createNewLot(param, markAsDone);
                })
                .setOnDismissListener(() -> {

                })
                .show();
    }

    /**
     * An empty name lets the server generate the lot or serial; otherwise a lot with that name is
     * created for the finished product and assigned to the order.
     */
    private void createNewLot(String name, boolean markAsDone) {
        if (name.equals("")) {
            actionAssignLot(markAsDone);
            return;
        }


        WarehouseService.shared().createNewLot(name, order.getProductId().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // The pair carries the typed name as its label, so the lot field can show it.
                assignLot(new ErpIdPair(response.getResult(), name), markAsDone);
            }
        });
    }

    /**
     * Domain limiting a lot picker to lots of the given move line's product.
     */
    private Object[] getDomainForLot(PackOperation packOperation) {
        return new Object[]{OEDomain.eq("product_id", packOperation.getProduct().getKey())};
    }

    /**
     * Replaces the order field with a fresh copy from the server and then runs the callback; an
     * empty result leaves the order as it was and skips the callback, while the loading view stops
     * in every case.
     */
    private void loadManufacturingOrder(ErpId id, Runnable callback) {
        mLoadingView.startLoading();

        service.loadModelData("mrp.production", Collections.singleton(id),
                MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!response.getResult().isEmpty()) {
                            order = new MrpProducation(response.getResult().get(0));
                            callback.run();
                        }
                    }

                    @Override
                    public void onFinish() {
                        mLoadingView.stopLoading();
                    }
                });
    }

    /**
     * Starts four independent requests (move lines, BOM quantity, BOM lines, stock moves) and
     * calls onData once all have answered; each writes its part into one BomData.
     */
    private void loadBomData(ErpId moId, ErpId bomId, List<ErpId> stockMoveIds, @NonNull Consumer<BomData> onData, @NonNull Runnable onFailure) {
        BomData bomData = new BomData();

        AtomicBoolean packOperationsLoaded = new AtomicBoolean(false);
        AtomicBoolean bomLoaded = new AtomicBoolean(false);
        AtomicBoolean bomLinesLoaded = new AtomicBoolean(false);
        AtomicBoolean stockMovesLoaded = new AtomicBoolean(false);

        // Every success and failure callback sets its flag and calls this, so the check passes
        // only on the last answer, whatever the arrival order.
        Runnable onFinished = () -> {
            if (packOperationsLoaded.get() && bomLoaded.get() && bomLinesLoaded.get() && stockMovesLoaded.get()) {
                // A missing list from any of the three list requests means that request failed,
                // and onFailure runs instead of onData.
                if (bomData.mrpProductProduceLines == null) {
                    onFailure.run();
                    return;
                }
                if (bomData.stockMoves == null) {
                    onFailure.run();
                    return;
                }
                if (bomData.mrpBomLines == null) {
                    onFailure.run();
                    return;
                }
                onData.accept(bomData);
            }
        };

        loadPackOperations(
                new Object[]{OEDomain.eq("move_id.raw_material_production_id", moId)},
                mrpProductProduceLines -> {
                    bomData.mrpProductProduceLines = mrpProductProduceLines;
                    packOperationsLoaded.set(true);
                    onFinished.run();
                }, () -> {
                    packOperationsLoaded.set(true);
                    onFinished.run();
                }
        );

        // A failed BOM request still counts as finished with bomQty left null, which does not fail
        // the whole load.
        loadMrpBom(bomId, new String[]{"id", "product_qty"}, mrpBom -> {
            if (mrpBom != null) {
                bomData.bomQty = mrpBom.getProductQty();
            }
            bomLoaded.set(true);
            onFinished.run();
        });

        loadMrpBomLines(
                new Object[]{OEDomain.eq("bom_id", bomId)},
                mrpBomLines -> {
                    bomData.mrpBomLines = mrpBomLines;
                    bomLinesLoaded.set(true);
                    onFinished.run();
                }, () -> {
                    bomLinesLoaded.set(true);
                    onFinished.run();
                }
        );

        loadStockMoves(stockMoveIds, new String[]{"id", "product_id", "quantity", "quantity_done", "product_uom_qty"}, stockMoves -> {
            bomData.stockMoves = stockMoves;
            stockMovesLoaded.set(true);
            onFinished.run();
        }, () -> {
            stockMovesLoaded.set(true);
            onFinished.run();
        });
    }

    /**
     * Reloads the lines; with a BOM it also computes minDoneQuantity and sets each line's initial
     * demand, without one it shows 0 produced and leaves demand unset.
     */
    private void loadData() {
        if (!mLoadingView.isLoading()) {
            mLoadingView.startLoading();
        }
        ErpIdPair bom = order.getBom();
        // An empty BOM pair counts as no BOM and takes the lighter branch below.
        ErpId bomId = isEmpty(bom) ? null : bom.getKey();
        if (bomId != null) {
            loadBomData(order.getId(), bomId, order.getMoveId(), bomData -> {
                List<MrpProductProduceLine> mrpProductProduceLines = bomData.mrpProductProduceLines;
                Float bomQty = bomData.bomQty;
                List<MrpBomLine> mrpBomLines = bomData.mrpBomLines;
                List<StockMove> stockMoves = bomData.stockMoves;

                if (bomQty != null) {
                    this.bomQty = bomQty;
                }
                bomLines = mrpBomLines;

                // -1 marks that no BOM line has matched a stock move yet; the loop keeps the
                // smallest count of whole BOM runs any component covers.
                float doneQty = -1;
                for (MrpBomLine bomLine : mrpBomLines) {
                    float quantity = bomLine.getProductQty();
                    // Zero-quantity BOM lines are skipped, which also avoids dividing by zero
                    // below.
                    if (quantity == 0) {
                        continue;
                    }

                    for (StockMove stockMove : stockMoves) {
                        if (!ValueHelper.eq(stockMove.getProduct(), bomLine.getProduct())) {
                            continue;
                        }
                        // Whole runs this move covers, truncated: 5 done of a component needed 2
                        // per run gives 2.
                        float qty = (int) (stockMove.getDoneQuantity() / quantity);
                        if (doneQty == -1) {
                            doneQty = qty;
                        } else if (doneQty > qty) {
                            doneQty = qty;
                        }
                    }
                }

                // E.g. components covering 2 and 1 runs give doneQty 1, and with bomQty 2 the
                // order can report 2 produced.
                minDoneQuantity = doneQty * this.bomQty;
                setTitle(minDoneQuantity);
                setInitialDemandOfMove(mrpProductProduceLines, stockMoves);
                adapter.setItems(mrpProductProduceLines);
                mLoadingView.stopLoading();
            }, () -> mLoadingView.stopLoading());
        } else {
            // Without a BOM only the move lines are loaded, filtered by the order through their
            // move's raw_material_production_id.
            Object[] domain = new Object[]{OEDomain.eq("move_id.raw_material_production_id", order.getId())};

            loadPackOperations(domain, mrpProductProduceLines -> {
                setTitle(0);
                setInitialDemandOfMove(mrpProductProduceLines, null);
                adapter.setItems(mrpProductProduceLines);
                mLoadingView.stopLoading();
            }, () -> mLoadingView.stopLoading());
        }
    }

    /**
     * Loads all move lines matching the domain, unpaged, and wraps each in a
     * MrpProductProduceLine; a null or empty result becomes an empty list, and errors run
     * onFailure.
     */
    private void loadPackOperations(Object[] domain, @NonNull Consumer<List<MrpProductProduceLine>> onData, @NonNull Runnable onFailure) {
        service.loadData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        ErpDataResponse.ErpData result = response != null ? response.getResult() : null;
                        List<ErpRecord> records = result != null ? result.getRecords() : null;
                        List<MrpProductProduceLine> parsedRecords = !isEmpty(records) ?
                                Stream.of(records)
                                        .map(r -> new MrpProductProduceLine(new PackOperation(r)))
                                        .toList() : Collections.emptyList();
                        onData.accept(parsedRecords);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Loads one mrp.bom with the requested fields that the model also knows; passes null when the
     * record is absent or the request fails.
     */
    private void loadMrpBom(ErpId id, String[] fields, @NonNull Consumer<MrpBom> onData) {
        service.loadModelData("mrp.bom", Collections.singletonList(id),
                MrpBom.fields(MrpBom.getIntersectionFields(fields, MrpBom.getFields())),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> records = response != null ? response.getResult() : null;
                        if (!ValueHelper.isEmpty(records)) {
                            onData.accept(new MrpBom(records.get(0)));
                        } else {
                            onData.accept(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onData.accept(null);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onData.accept(null);
                    }
                });
    }

    /**
     * Loads all BOM lines for the domain; a null response or result counts as failure, while no
     * records give an empty list.
     */
    private void loadMrpBomLines(Object[] domain, @NonNull Consumer<List<MrpBomLine>> onData, @NonNull Runnable onFailure) {
        service.loadData("mrp.bom.line", MrpBomLine.fields(MrpBomLine.FIELDS),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response == null) {
                            onFailure.run();
                            return;
                        }
                        ErpDataResponse.ErpData result = response.getResult();
                        if (result == null) {
                            onFailure.run();
                            return;
                        }
                        List<ErpRecord> records = result.getRecords();
                        List<MrpBomLine> parsedRecords = !isEmpty(records) ?
                                Stream.of(records)
                                        .map(MrpBomLine::new)
                                        .toList() : Collections.emptyList();
                        onData.accept(parsedRecords);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });

    }

    /**
     * Loads the given stock moves, requesting only field names that StockMove.getFields also
     * lists; a null response or result runs onFailure.
     */
    private void loadStockMoves(List<ErpId> ids, String[] fields, @NonNull Consumer<List<StockMove>> onData, @NonNull Runnable onFailure) {
        service.loadModelData("stock.move", ids,
                StockMove.fields(StockMove.getIntersectionFields(fields, StockMove.getFields())),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (response == null) {
                            onFailure.run();
                            return;
                        }

                        List<ErpRecord> result = response.getResult();
                        if (result == null) {
                            onFailure.run();
                            return;
                        }
                        onData.accept(ValueHelper.convertRecords(result, StockMove.converter()));
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Recomputes the produced quantity after a line write using the cached bomLines and bomQty,
     * then runs onFinish whether the load succeeded, failed or returned nothing.
     */
    private void reloadStockMoves(@NonNull Runnable onFinish) {
        loadStockMoves(order.getMoveId(), new String[]{"id", "product_id", "quantity", "quantity_done"}, stockMoves -> {
            if (!isEmpty(stockMoves)) {
                float doneQty = -1;
                for (MrpBomLine bomLine : bomLines) {
                    float quantity = bomLine.getProductQty();
                    if (quantity == 0) {
                        continue;
                    }

                    for (StockMove stockMove : stockMoves) {
                        if (!ValueHelper.eq(stockMove.getProduct(), bomLine.getProduct())) {
                            continue;
                        }
                        float qty = (int) (stockMove.getDoneQuantity() / quantity);
                        if (doneQty == -1) {
                            doneQty = qty;
                        } else if (doneQty > qty) {
                            doneQty = qty;
                        }
                    }
                }

                // Unlike loadData, a result still at -1 (no BOM line matched a move) is shown as
                // 0.
                minDoneQuantity = doneQty < 0 ? 0 : doneQty * bomQty;
                setTitle(minDoneQuantity);
            }
            onFinish.run();
        }, onFinish);
    }

    /**
     * Copies each move's product_uom_qty onto the lines belonging to it, matched by
     * ValueHelper.eq; processScanProduct reads this on version 17. A null stockMoves leaves the
     * lines unchanged.
     */
    private void setInitialDemandOfMove(List<MrpProductProduceLine> lines, List<StockMove> stockMoves) {
        if (stockMoves != null) {
            for (MrpProductProduceLine line : lines) {
                ErpIdPair moveId = line.getMoveId();
                for (StockMove stockMove : stockMoves) {
                    if (ValueHelper.eq(stockMove, moveId)) {
                        line.getPackOperation().setInitialDemandOfMove(stockMove.getProductUomQty());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Filled in by the four loadBomData callbacks; any field left null marks a request that
     * failed, and bomQty may stay null without failing the load.
     */
    private static class BomData {
        List<MrpProductProduceLine> mrpProductProduceLines;
        Float bomQty;
        List<MrpBomLine> mrpBomLines;
        List<StockMove> stockMoves;
    }
}
