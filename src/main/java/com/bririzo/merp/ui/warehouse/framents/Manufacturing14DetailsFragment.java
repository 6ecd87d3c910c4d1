/*
 * Shows one manufacturing order with its raw-material stock moves and their move lines, and lets
 * the user record consumed quantities, lots and the produced lot by tapping rows or scanning
 * barcodes. The order passed to newInstance is reloaded from mrp.production, then its stock.move
 * records and the matching move lines are fetched one after the other and flattened into mData,
 * which displayData hands to a newly built adapter. Most successful writes to a move line, a move
 * or the order end in a reload of the moves or of the whole order, so the list is rebuilt from
 * server data. updateUI derives the flags that onPrepareOptionsMenu reads, and setDetails fills
 * the header from the same order object.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentManufacturingDetailsBinding;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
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
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.adapters.Manufacturing14OrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduce;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.Sortable;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Also implements Sortable so the host can reverse the row order; only reverseSort does real work
 * here, while the other Sortable methods return fixed values or do nothing.
 */
public class Manufacturing14DetailsFragment extends BaseScannerFragment implements Sortable {

    protected static final String ARG_PRUDUCTION_ID = "production_id";
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    /**
     * Mixed list of rows: each StockMove is followed by the MrpProductProduceLine wrappers of its
     * own move lines, as built in loadMoveLineData. It is null while a load is in flight.
     */
    protected List<ErpRecord> mData;
    private ErpBaseActivity mActivity;
    /**
     * Current order; it is replaced by a fresh instance on every successful
     * loadManufacturingOrder, so any reference to the old object goes stale after a reload.
     */
    private MrpProducation mrpProducation;
    /**
     * Id taken once in onCreate from the argument, used by the reload button, the menu actions and
     * the produce screen.
     */
    private ErpId erpId;

    private Manufacturing14OrderRecyclerAdapter mAdapter;
    private FragmentManufacturingDetailsBinding binding;
    /**
     * These four flags and isOpenWorkOrder are written only by updateUI and read by
     * onPrepareOptionsMenu to show or hide menu entries.
     */
    private boolean isMarkDoneVisible;
    private boolean isCreateWorkOrdersVisible;
    private boolean isCheckAvailabilityVisible, isProduceVisible;
    private boolean isOpenWorkOrder;
    /**
     * Set on each product scan and read only by handleIncorrectLastScannedProduct to pick its
     * message.
     */
    private ErpRecord lastScannedProduct;
    /**
     * Data service cached in onCreate; createMoveLine uses it, while the other requests look the
     * service up again on each call.
     */
    private ErpDataService service;
    /**
     * Stores the whole order as a Serializable argument; onCreate reads it back, so the fragment
     * has an order object before any network call returns.
     */
    public static Manufacturing14DetailsFragment newInstance(MrpProducation production){
        Manufacturing14DetailsFragment fragment = new Manufacturing14DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRUDUCTION_ID, production);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be an ErpBaseActivity, otherwise this cast throws; mActivity is later used
        // for titles, toasts, the result code and finish.
        mActivity = (ErpBaseActivity)getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // mProductProfile is an inherited scan profile, so scans are looked up with it and
        // delivered to processScanResult.
        setSearchProfile(mProductProfile);
        service = ErpService.getInstance().getDataService();

        mrpProducation = (MrpProducation) getArguments().getSerializable(ARG_PRUDUCTION_ID);
        // Reads the argument without a null check, so the fragment must be created through
        // newInstance.
        erpId = mrpProducation.getId();

        // When the server is not reported as version 14, the inherited isSearchThreadBusy flag is
        // set up front.
        if (!ErpService.getInstance().isV14()) {
            isSearchThreadBusy = true;
        }
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentManufacturingDetailsBinding.inflate(inflater, container, false);

        // The reload button refetches the whole order using the id captured in onCreate, which in
        // turn reloads the moves.
        binding.loadingView.setOnReloadClickListener(v -> {
            binding.loadingView.startLoading();
            loadManufacturingOrder(erpId);
        });

        binding.swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // Pull-to-refresh only reloads the moves and move lines with the current order object;
        // header data is not refetched on this path.
        binding.swipeContainer.setOnRefreshListener(() -> {
            if (mData != null) {
                mData = null;
            }
            setTitle();
           loadIStockMoves();
        });
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fills the header from the order passed in the arguments, so values appear before the
        // first reload finishes.
        setDetails();
        return binding.getRoot();
    }

    private void setTitle() {
        if (mrpProducation != null) {
            // Title is the finished product name and the subtitle is the order reference; both are
            // refreshed on resume and after each order reload.
            mActivity.setActionBarTitle(mrpProducation.getProductId().getValue());
            mActivity.setActionBarSubTitle(mrpProducation.getReference());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved list is restored only below Android M, which matches onSaveInstanceState, the
        // only place that writes STATE_DATA.
        super.onActivityCreated(savedInstanceState);

        // Try to restore data from saved instance state
        if (savedInstanceState != null
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mData = (List<ErpRecord>) savedInstanceState.getSerializable(STATE_DATA);
        }
        binding.loadingView.startLoading();
        // A fresh load always starts here; loadIStockMoves sets mData to null again once the order
        // arrives.
        loadManufacturingOrder();
    }
    /**
     * Limits the lot picker to lots of the tapped line's product, as a single product_id equality
     * term keyed by the product id.
     */
    private Object[] getDomainForLot(PackOperation moveLine) {
                return new Object[]{
                        OEDomain.eq("product_id", moveLine.getProduct().getKey())
                };
            }


    /**
     * Runs updateUI first so the menu flags and header match the latest order, then stops both
     * spinners. A new adapter is built on every call over the current mData, so earlier adapter
     * state is not kept.
     */
    private void displayData() {
        updateUI();
        binding.loadingView.stopLoading(false);
        binding.swipeContainer.setRefreshing(false);
        // Called once with mData still null right after the moves arrive, this gives the adapter
        // an empty list until loadMoveLineData rebuilds it.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // The first listener opens the lot picker for a tapped lot cell; the second opens the
        // quantity dialog for a tapped quantity cell. Both cast the row to MrpProductProduceLine.
        mAdapter = new Manufacturing14OrderRecyclerAdapter(mActivity, mrpProducation, mData, new Manufacturing14OrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ErpRecord item) {
                MrpProductProduceLine produceLine = (MrpProductProduceLine)item;
                // Untracked lines carry no lot, so tapping their lot cell does nothing.
                if (produceLine.getProductTracking().equals("none")) {
                    return;
                }
                ModelPickerDialogFragment.newInstance("stock.production.lot")
                        .setDomain(getDomainForLot(produceLine.getPackOperation()))
                                .setSinglePickerListener(selectedId -> {
                                    updateLot(position, (MrpProductProduceLine)item, new ErpIdPair(selectedId));
                                })
                                .show(getParentFragmentManager(), "Dialog");
            }
        }, new Manufacturing14OrderRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ErpRecord item) {
                enterNumberDialog((MrpProductProduceLine) item, position);
            }
        });
        binding.recyclerView.setAdapter(mAdapter);

    }

    /**
     * Writes the picked lot to the line and, in some cases, bumps its done quantity by one. The
     * adapter always receives the bumped value, even when the server write skips the quantity.
     * Example: a line with qty_done 0 writes lot_id plus done quantity 1; a line tracked by lot
     * with qty_done 2 writes only lot_id, while the adapter is told 3.
     */
    private void updateLot(int position, MrpProductProduceLine itemToRemove, ErpIdPair lot) {
        float qtyDone = itemToRemove.getQtyDone() +1;


        PackOperation packOperation = new PackOperation(new ErpRecord());
        packOperation.put("lot_id", lot.getKey());
        // The done quantity is sent only when tracking is null or the current quantity is zero or
        // below.
        if (itemToRemove.getProductTracking() == null || !(itemToRemove.getQtyDone() > 0)) {
            packOperation.put(PackOperation.getFieldDoneQty(), itemToRemove.getQtyDone() + 1.0f);
        }
        ErpId containerId = itemToRemove.getId();
        // containerId is the move line's own id, so the update targets that single move line
        // record.
        writeLine(containerId, packOperation, () -> {
            mAdapter.updateLot(position, lot, qtyDone);
            itemToRemove.setDone(true);
        });
    }

    /**
     * Lets the user type the total consumed quantity for a line; the value is staged locally as
     * input minus one because updateItem adds one before writing.
     */
    private void enterNumberDialog(MrpProductProduceLine olpId, int position) {
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(olpId.getQtyDone()))
                .setTitle(olpId.getProduct().getValue())
                .setEditTextHint(ValueHelper.floatToString(olpId.getQtyDone()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.ok, input -> {
                    if (!ValueHelper.isEmpty(input)) {
                        // updateItem adds one to the stored quantity
                        float updatedQty = ValueHelper.dataToFloat(input) - 1;
                        // The local change and notifyDataSetChanged happen before the server call,
                        // so the row briefly shows input minus one until the write succeeds and
                        // the list reloads.
                        olpId.put("qty_done", updatedQty);
                        mAdapter.notifyDataSetChanged();
                        updateItem(position, olpId);
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Replaces the main content with the work order list of the current order and adds it to the
     * back stack. commitAllowingStateLoss avoids the exception a plain commit throws after the
     * state has been saved.
     */
    private void openWorkOrderFragment() {
        WorkOrdersFragment workOrdersFragment = WorkOrdersFragment.newInstance(mrpProducation.getWorkOrders());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, workOrdersFragment, InfoFragment.class.getCanonicalName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Recomputes which menu actions apply, then refreshes the header. Create Work Orders needs a
     * confirmed state, a routing and a locked order, all at once.
     */
    private void updateUI() {
        if (mrpProducation == null) return;
        isMarkDoneVisible = mrpProducation.isMarkAsDone();
        isCreateWorkOrdersVisible =
                mrpProducation.getState().equals(MrpProductionState.CONFIRMED)
                        && mrpProducation.getRoutingId() != null
                        && mrpProducation.isLocked();
        isCheckAvailabilityVisible =  mrpProducation.isCheckAvailability();
        isProduceVisible = mrpProducation.isButtonProduce();
        // isOpenWorkOrder is computed from the order's work orders but is not read by
        // onPrepareOptionsMenu.
        isOpenWorkOrder = !ValueHelper.isEmpty(mrpProducation.getWorkOrders());

        setDetails();
    }

    private void loadManufacturingOrder() {
        loadManufacturingOrder(mrpProducation.getId());
    }

    /**
     * Loads the order by id with the field list from MrpProducation. On a non-empty result it
     * replaces the order object and then loads its moves; an empty result leaves everything as it
     * was.
     */
    private void loadManufacturingOrder(ErpId productionOrderId) {
        ErpService.getInstance().getDataService().loadModelData("mrp.production",
                Collections.singleton(productionOrderId),  MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!response.getResult().isEmpty()) {
                            mrpProducation = new MrpProducation(response.getResult().get(0));
                            setTitle();
                            loadIStockMoves();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Failure callbacks call stopLoading(true) while onFinish calls the
                        // no-argument form, so the loading view receives both calls on a failed
                        // request.
                        binding.loadingView.stopLoading(true);
                    }
                    @Override
                    public void onFailure(Throwable t, String text) {
                        binding.loadingView.stopLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        binding.loadingView.stopLoading();
                    }
                });
    }

    /**
     * Fetches the order's stock moves by id with no paging and no sort. On success it starts the
     * move-line request and renders at once, so the list appears empty until the move lines
     * arrive.
     */
    private void loadIStockMoves() {
        // Clearing mData first lets displayData start from a new empty list instead of showing
        // stale rows.
        mData = null;
        ErpDataService erpDataService = ErpService.getInstance().getDataService();
        // Matches the ids returned by getMoveId on the current order; if that list is empty, the
        // request asks for no ids.
        Object[] domain = OEDomain.create(OEDomain.in("id", mrpProducation.getMoveId().toArray()));
        ErpPageController pageController = ErpPageController.unlimitedUnsorted();

        erpDataService.loadData("stock.move", new HashSet<>(Arrays.asList(StockMove.getFields())), null, domain, pageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<ErpRecord> records = response.getResult().getRecords();
                List<StockMove> stockMoves = ValueHelper.convertRecords(records, StockMove.converter());
                loadMoveLineData(stockMoves);
                displayData();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                binding.swipeContainer.setRefreshing(false);
                binding.loadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable t, String text) {
                binding.swipeContainer.setRefreshing(false);
                binding.loadingView.stopLoading(true);
            }
        });

    }

    /**
     * Loads every move line whose move is a raw-material move of this order, then interleaves them
     * with the moves.
     */
    private void loadMoveLineData(List<StockMove> stockMoves) {
        Object[] domain = new Object[]{OEDomain.eq("move_id.raw_material_production_id",
                mrpProducation.getId())};

        ErpService.getInstance().getDataService().loadData(PackOperation.getModel(), PackOperation
                        .fields(PackOperation.getFields()), null, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();
                        List<PackOperation> moveLines =
                                ValueHelper.convertRecords(records,
                                        PackOperation.converter());
                        mData = new ArrayList<>();
                        // Example: moves A and B with lines a1 (A), b1 (B), a2 (A) give [A, a1,
                        // a2, B, b1]. A line whose move is not in stockMoves is dropped, and each
                        // line is wrapped as a MrpProductProduceLine row.
                        for (StockMove stockMove : stockMoves) {
                            mData.add(stockMove);
                            for (PackOperation moveLine : moveLines) {
                                if (ValueHelper.eq(moveLine.getMoveId(), stockMove.getId())) {
                                    mData.add(new MrpProductProduceLine(moveLine));
                                }
                            }
                        }
                        displayData();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Handles a barcode already resolved to a record: a scan is first matched against the lot of
     * each line, then handled as a product or as a lot depending on recordIdType.
     */
    @Override
    protected void processScanResult(String scanBarcode, int recordIdType, ErpRecord searchResult) {
        if (searchResult == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scanBarcode));
            return;
        }
        // The lines are matched through the adapter, which exists once the moves have loaded.
        if (mAdapter == null) {
            return;
        }

        // First pass: if the scanned record equals a line's lot, that line gets one more unit and
        // the method stops, whatever the scan type. Only the first matching line is updated.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ErpRecord item = (ErpRecord)mAdapter.getItems().get(i);
            if (item instanceof MrpProductProduceLine) {
                MrpProductProduceLine produceLine = (MrpProductProduceLine)item;

                if (produceLine.getLot() != null && ValueHelper.eq(searchResult, produceLine.getLot())) {
                    updateItem(i, produceLine);
                    return;
                }
            }
        }

        // Scanned record is a product
        if (recordIdType == REQUEST_CODE_SCAN_PRODUCT) {
            // Every untracked line of the scanned product is incremented, because
            // processScanProduct does not stop at the first match.
            this.lastScannedProduct = searchResult;
            processScanProduct(searchResult);
        }

        // Scanned record is a lot
        if (recordIdType == REQUEST_CODE_SCAN_LOT) {
            StockProductionLot lot = new StockProductionLot(searchResult);
            // A lot of the finished product becomes the order's produced lot after the user
            // confirms; a null completion makes assignLot reload the order afterwards.
            if (ValueHelper.eq(mrpProducation.getProductId(), lot.getProduct())) {
                DialogUtil.confirmDialog(requireActivity())
                        .setTitle(R.string.warning)
                        .setMessage(getString(R.string.assign_lot_to_order_message, lot.getDisplayName()))
                        .setOkAction(() -> {
                            assignLot(new ErpIdPair(lot), null);
                        }).show();
            } else {
                // A lot of a component adds a new move line with that lot to the first line of the
                // same product; if no line matches, the scan is reported as wrong.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    ErpRecord item = (ErpRecord)mAdapter.getItems().get(i);
                    if (item instanceof MrpProductProduceLine) {
                        MrpProductProduceLine produceLine = (MrpProductProduceLine)item;

                        if (ValueHelper.eq(produceLine.getProduct(), lot.getProduct())) {
                            createMoveLine(lot.getId(), produceLine);
                            return;
                        }
                    }
                }
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, scanBarcode));
            }
        }
    }

    /**
     * Adds a move line with quantity 1 and the scanned lot to the move owning produceLine, copying
     * the source and destination locations, product and unit from the existing line. The new line
     * is sent as a one2many create command in a write on stock.move, and the moves are reloaded on
     * success.
     */
    private void createMoveLine(ErpId lotId, MrpProductProduceLine produceLine) {
        PackOperation packOperation = produceLine.getPackOperation();
        PackOperation moveLine = new PackOperation(new ErpRecord());
        StockMove newMove = new StockMove();

        moveLine.put("lot_id", lotId);
        moveLine.put(PackOperation.getFieldDoneQty(), 1);
        moveLine.put("location_id", packOperation.getLocation().getKey());
        moveLine.put("product_id", packOperation.getProduct().getKey());
        moveLine.put("location_dest_id", packOperation.getDestination().getKey());
        moveLine.put("product_uom_id", packOperation.getProductUOM().getKey());

        newMove.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(moveLine)));

        service.updateModel(newMove, produceLine.getPackOperation().getMoveId().getKey(), "stock.move", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                loadIStockMoves();
            }
        });

    }

    /**
     * Increments each untracked line whose product equals the scanned record; lines tracked by lot
     * or serial are left to the lot scan path.
     */
    private void processScanProduct(ErpRecord searchResult) {
            for (int i = 0; i < mAdapter.getItems().size(); i++) {
                if (mAdapter.getItems().get(i) instanceof MrpProductProduceLine) {
                    MrpProductProduceLine produceLine = (MrpProductProduceLine) mAdapter.getItems().get(i);

                    if (ValueHelper.eq(searchResult, produceLine.getProduct()) && "none".equals(produceLine.getProductTracking())) {
                        updateItem(i, produceLine);
                    }
                }
            }
    }

    /**
     * Adds one to a line's done quantity and writes the new total. Example: an untracked line at 2
     * sends 3; a serial line at 1 is first reset to 0 locally and sends 1, so a serial line never
     * goes above 1 here.
     */
    private void updateItem(int position, MrpProductProduceLine itemToRemove) {
        if ("serial".equals(itemToRemove.getProductTracking())) {
            if (itemToRemove.getQtyDone() >= 1) {
                // The reset is made on the local record before qtyDone is read, so it only changes
                // what is sent.
                itemToRemove.put("qty_done", 0);
            }
        }
        float qtyDone = itemToRemove.getQtyDone() + 1;


        PackOperation packOperation = new PackOperation(new ErpRecord());
        packOperation.put(PackOperation.getFieldDoneQty(), qtyDone);

        ErpId containerId = itemToRemove.getId();
        // The adapter change, scroll and done flag run only after the server accepts the write.
        writeLine(containerId, packOperation, () -> {
            mAdapter.updateItem(position, qtyDone);
            binding.recyclerView.scrollToPosition(position);
            itemToRemove.setDone(true);
        });
    }

    /**
     * Writes the given fields to one record of the PackOperation model. On success it runs the
     * caller's action first and then reloads the moves, so the action's changes last only until
     * the new rows replace them.
     */
    private void writeLine(ErpId containerId, PackOperation packOperation, Runnable onSuccessAction) {
        ErpService.getInstance().getDataService().updateModel(packOperation, containerId, PackOperation.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccessAction.run();
                loadIStockMoves();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    /**
     * Chooses between asking for a product scan first and reporting an incompatible product, based
     * on whether any product has been scanned.
     */
    private void handleIncorrectLastScannedProduct() {
        Toast.makeText(requireContext(), lastScannedProduct == null ?
                R.string.scan_product_firstly : R.string.incompatible_with_product, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only below Android M; mData is cast to Serializable, which holds for the ArrayList
        // built in this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mData != null) {
                outState.putSerializable(STATE_DATA, (Serializable) mData);
            }
        }
    }

    /**
     * Reverses mData in place, so each move and its lines swap order as well. Example: [A, a1, B,
     * b1] becomes [b1, B, a1, A]. An empty or null list only shows a toast.
     */
    @Override
    public void reverseSort() {
        if (!ValueHelper.isEmpty(mData)) {
            Collections.reverse(mData);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mActivity, R.string.no_data_to_sort_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isIncreaseSort() {
        return false;
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public void sortIncrease() {

    }

    /**
     * Reports the validated order by name, then finishes the host with RESULT_OK so the caller can
     * refresh its list.
     */
    private void returnToManufacturingList() {
        Toast.makeText(mActivity, getString(R.string.mo_has_been_validated, mrpProducation.getName()), Toast.LENGTH_SHORT).show();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Opens the produce screen for the same order id in the main content area, with back
     * navigation.
     */
    private void openManufacturingProduce() {
        mActivity.getSupportFragmentManager()
                .beginTransaction().replace(R.id.id_content, ManufacturingProduceFragment.newInstance(erpId), ManufacturingProduceFragment.class.getCanonicalName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Without a completion action, assignLot falls back to reloading the order.
     */
    private void setLot() {
        setLot(null);
    }
    /**
     * Asks for a new lot or serial name; the entered text goes to createNewLot. The dismiss
     * listener is set to a no-op.
     */
    private void setLot(Runnable completionAction) {
         DialogUtil.showEditTextDialog(requireContext())
                .setTitle(R.string.create_new_lot_sn)
                .setEditTextHint(R.string.label_lot_sn)
                .useTextWatcher()
                .setOkAction(R.string.apply, new_name -> {
                    createNewLot(new_name, completionAction);
                })
                .setOnDismissListener(() -> {})
                .show();
    }

    /**
     * An empty name asks the server to generate the number, which reloads the order and does not
     * pass completionActions on; a typed name creates the lot for the finished product and then
     * assigns it.
     */
    private void createNewLot(String lotName, Runnable completionActions) {
        if (lotName.equals("")) {
            // Let the server generate the lot/serial number
            actionAssignLot();
        } else {
            // User entered the name themselves
            WarehouseService.shared().createNewLot(lotName, mrpProducation.getProductId().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    // The pair is built from the new record id returned by the server and the
                    // typed name, so the header can show the name without a reload.
                    ErpIdPair lotPair = new ErpIdPair(response.getResult(), lotName);
                    assignLot(lotPair, completionActions);
                }
            });
        }
    }

    /**
     * Writes lot_producing_id on the order, then mirrors it on the local object. With a completion
     * action, such as actionMarkAsDone from validate, that action runs instead of the reload.
     */
    private void assignLot(ErpIdPair lot, Runnable completionActions) {
        ErpRecord updateRecord = new ErpRecord();
        updateRecord.put("lot_producing_id", lot.getKey());
        ErpService.getInstance().getDataService().updateModel(updateRecord, mrpProducation.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                mrpProducation.put("lot_producing_id", lot);
                if (completionActions != null) {
                    completionActions.run();
                } else {
                    loadManufacturingOrder();
                }
            }
        });
    }


    /**
     * Asks the server to generate a lot/serial number for the production order
     * and reloads the order afterwards.
     */
    private void actionAssignLot() {
        Map<String, Object> parameters = new HashMap<>();

        ErpService.getInstance().getDataService()
                .callButton("mrp.production", Collections.singletonList(mrpProducation.getId()),
                        "action_generate_serial", parameters,
                        new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                            @Override
                            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                // A placeholder pair is stored locally before the reload replaces
                                // the whole order object.
                                mrpProducation.put("lot_producing_id", new ErpIdPair(new ErpId(), ""));
                                loadManufacturingOrder();
                            }
                        });
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.manufacturing14_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each case maps to one order action. Check Availability and Create Work Orders call the
        // server buttons action_assign and button_plan and reload on success.
        switch (item.getItemId()) {
            case R.id.action_check_availability:
                actionMrpProduction(erpId, "action_assign", this::loadManufacturingOrder);
                break;
            case R.id.action_create_workorders:
                actionMrpProduction(erpId, "button_plan", this::loadManufacturingOrder);
                break;
            case R.id.action_edit:
                updateQty();
                // Edit returns true directly, while the other cases fall through to the superclass
                // result.
                return true;
            case R.id.action_mark_done:
                validate();
                break;
            case R.id.action_produce:
                openManufacturingProduce();
                break;
            case R.id.action_work_order:
                openWorkOrderFragment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishing a tracked order needs a produced lot: without one, the user is asked for it first
     * and validation runs once the lot is assigned; untracked orders and those with a lot validate
     * at once.
     */
    private void validate() {
        if (!mrpProducation.getProductTracking().equals("none") ) {
            if (mrpProducation.getLot() == null) {
                setLot(this::actionMarkAsDone);
            } else {
                actionMarkAsDone();
            }
        } else {
            actionMarkAsDone();
        }
    }

    /**
     * The success callback checks getActivity because the fragment may be detached before the
     * server answers; the failure callback does nothing.
     */
    private void actionMarkAsDone() {
        WarehouseService.shared().validateManufacturingOrder(requireActivity(), mrpProducation, () -> {
            if (getActivity() != null) {
                Toast.makeText(requireActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                returnToManufacturingList();
            }
        }, () -> {});
    }

    /**
     * Applies the flags computed by updateUI. Mass Produce is always hidden; Work Order is also
     * always hidden, though its title still gets the done and total counts when the order has work
     * orders.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.action_check_availability:
                    item.setVisible(isCheckAvailabilityVisible);
                    break;
                case R.id.action_create_workorders:
                    item.setVisible(isCreateWorkOrdersVisible);
                    break;
                case R.id.action_mark_done:
                    item.setVisible(isMarkDoneVisible);
                    break;
                case R.id.action_mass_produce:
                    item.setVisible(false);
                    break;

                case R.id.action_produce:
                    item.setVisible(isProduceVisible);
                    break;
                case R.id.action_work_order:
                    if (mrpProducation.getWorkorderCount() > 0) {
                        item.setTitle(getString(R.string.work_order_with_count, mrpProducation.getWorkorderDoneCount(), mrpProducation.getWorkorderCount()));
                    }
                    item.setVisible(false);
                    break;
            }
        }

    }

    /**
     * Fills the header from mrpProducation and is called both from onCreateView and on every
     * updateUI, so it must not assume the lists are loaded.
     */
    private void setDetails() {
        binding.productTextView.setText(mrpProducation.getProductId().getValue());
        // Untracked orders hide the lot row; a tracked order without a lot leaves the lot text as
        // it was.
        if (mrpProducation.getProductTracking().equals("none")) {
            binding.lotLayout.setVisibility(View.GONE);
        } else if (mrpProducation.getLot() != null) {
            binding.lotTextView.setText(mrpProducation.getLot().getValue());
        }

        // Tapping the lot row asks for a new lot, and tapping the quantity row opens the quantity
        // dialog.
        binding.lotLayout.setOnClickListener(view -> setLot());
        binding.qtyLayout.setOnClickListener(view -> {
            updateQty();
        });
        String qtyProd = getString(R.string.qty_unit_to_produce_string, ValueHelper.floatToString(mrpProducation.getQtyProducing()), ValueHelper.floatToString(mrpProducation.getProductQty()));
        binding.qtyCountTextView.setText(qtyProd);
        //Set proper time
        Date timePlanned = mrpProducation.getDatePlanned();
        if (timePlanned != null) {
            // The planned date is converted with the session time zone. The helper may return text
            // or a Date, and each case is shown differently; any other result leaves the date
            // unchanged.
            Object convertedTime = ValueHelper.applyDateTimeTranslation(mActivity, timePlanned, ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone());
            if (convertedTime instanceof String) {
                binding.dateTextView.setText((String)convertedTime);
            } else if (convertedTime instanceof Date) {
                binding.dateTextView.setText(ValueHelper.formatDate((Date) convertedTime, ErpService.getInstance().getSession().getTimeZone()));
            }
        }
        binding.stateTextView.setText(mrpProducation.getState().getOriginalResource());
        // Material availability is shown only for orders not yet done that have a value; otherwise
        // both the value and its label are hidden.
        if (!mrpProducation.getState().equals(MrpProductionState.DONE) && !ValueHelper.isEmpty(mrpProducation.getMaterialAvailabity().getValue())) {
            binding.materialTextView.setText(mrpProducation.getMaterialAvailabity().getResource());
        } else {
            binding.materialTextView.setVisibility(View.GONE);
            binding.materialTitleTextView.setVisibility(View.GONE);
        }
        if (mrpProducation.getLocation() !=null) {
            binding.locationTextView.setText(mrpProducation.getLocation().getValue());
        }
    }

    /**
     * Accepts a new quantity to produce from 0 up to the planned quantity, both inclusive, and
     * sends it only when it differs. Example: planned 10, producing 4: 12 shows a toast, 4 sends
     * nothing, 6 sends a write. The title casts both values to int, so 4.5 shows as 4.
     */
    private void updateQty() {
        DialogUtil.showCreateNewItemDialog(getActivity(), ValueHelper.floatToString(mrpProducation.getQtyProducing()))
                .setTitle(getString(R.string.qty_unit_to_produce, ((int)mrpProducation.getQtyProducing()), ((int)mrpProducation.getProductQty())))
                .setEditTextHint(ValueHelper.floatToString(mrpProducation.getProductQty()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus()
                .setOkAction(R.string.save, input -> {
                    if (!ValueHelper.isEmpty(input) && ValueHelper.dataToFloat(input) >= 0 && ValueHelper.dataToFloat(input) <= mrpProducation.getProductQty()) {
                        if (ValueHelper.dataToFloat(input) != mrpProducation.getQtyProducing()) {
                            updateQtyRequest(ValueHelper.dataToFloat(input));
                        }
                    } else {
                        Toast.makeText(mActivity, getString(R.string.please_input_correct_qty), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Writes qty_producing on the order and reloads it on success; onFinish stops the loading view
     * for any outcome.
     */
    private void updateQtyRequest(float updatedQty) {
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("qty_producing", updatedQty);
        binding.loadingView.startLoading();
        ErpService.getInstance().getDataService()
                .updateModel(erpRecord, mrpProducation.getId(), "mrp.production", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        loadManufacturingOrder();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        binding.loadingView.stopLoading();
                    }
                });
    }


    /**
     * Runs a named server action on the order behind a progress dialog that is hidden on every
     * outcome. On success it runs onSuccess and then reloads the order.
     */
    public void actionMrpProduction(ErpId productionId, String action, Runnable onSuccess) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action, mActivity);
        WarehouseService.shared().workOrderAction("mrp.production", action, productionId, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable t, String text) {
                super.onFailure(t, text);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                super.onFail(response);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onSuccess(ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);
                onSuccess.run();
                loadManufacturingOrder();
            }
        });
    }


    /**
     * Builds a modal dialog for a lot name and quantity: the name is prefilled when given and
     * locked when a lot id exists, and the quantity starts at the planned quantity. OK accepts a
     * non-empty name with a quantity above 0 and up to the planned quantity; anything else shows a
     * white-text snackbar.
     */
    private void inputNewLot(final String lotName, final ErpId lotId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_lot_dialog, null);
        dialogBuilder.setView(dialogView);

        final EditText nameView = (EditText) dialogView.findViewById(R.id.lot_name_text_view);
        if (lotName != null) {
            nameView.setText(lotName);
        }
        if (lotId != null) {
            nameView.setEnabled(false);
        }
        final EditText quantityView = (EditText) dialogView.findViewById(R.id.lot_quantity_text_view);
        quantityView.setText(String.valueOf(mrpProducation.getProductQty()));
        dialogBuilder.setTitle(getString(R.string.enter_lot_data));
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!ValueHelper.isEmpty(nameView.getText())
                        && Float.valueOf(quantityView.getText().toString()) > 0
                        && Float.valueOf(quantityView.getText().toString()) <= mrpProducation.getProductQty()) {
                    dialog.dismiss();

                } else {
                    Snackbar toast = Snackbar.make(binding.recyclerView,
                            R.string.correct_data, Snackbar.LENGTH_LONG);
                    final TextView textView = (TextView) toast.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    toast.show();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Both settings keep the dialog open on back press and outside touches, so it closes only
        // through its buttons.
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        DialogUtil.showDialog(dialog);
    };

    /**
     * Asks the server's onchange for qty_producing with the new quantity and rebuilds the produce
     * lines from its answer. It casts the data service to ErpV8DataService, so it needs that
     * implementation.
     */
    private void onChangeMrpProductProduce(float updatedQty) {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        ErpRecord record = new ErpRecord();
        record.put("id", mrpProducation.getId());
        record.put("qty_producing", updatedQty);
        ActiveActionContext activeContext = new ActiveActionContext(mrpProducation.getId(), "mrp.production");
        Map<String, Object> context = new HashMap<>();
        // The action context for the order is merged first and the user context second, so
        // matching keys take the user's values.
        context.putAll(activeContext.createContext());
        context.putAll(ErpService.getInstance().getSession().getUserContext());
        HashMap<String, String> fields = new HashMap<>();
        // Each key names a field the onchange should return values for, with "1" as the value for
        // each.
        fields.put("move_raw_ids.move_line_ids.qty_done", "1");
        fields.put("move_raw_ids", "1");
        fields.put("move_raw_ids.product_id", "1");
        fields.put("move_raw_ids.move_line_ids", "1");
        ((ErpV8DataService) ErpService.getInstance().getDataService())
                .callOnChangeFunction("mrp.production", record, "qty_producing",
                        fields, context, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        List<MrpProductProduceLine> produceLine = new ArrayList<>();
                        List<MrpProductProduceLine> oldDetailLines = new ArrayList<>();

                        // produceLine has just been created, so this copies an empty list into
                        // oldDetailLines and starts produceLine over.
                        if (produceLine != null) {
                            oldDetailLines = new ArrayList<>(produceLine);
                            produceLine = new ArrayList<>();
                        }

                        Map<String, Object> value = response.result.getValue();

                        if (value != null) {
                            Object objLines = value.get(MrpProductProduce.getProduceLineField());
                            if (objLines instanceof List<?>) {

                                // Each entry is expected to be a three-element command list whose
                                // third element is the line's values; entries of any other shape
                                // are skipped.
                                for (Object changedLineObj : (List<?>) objLines) {
                                    if (changedLineObj instanceof List<?>) {
                                        List<?> changedLine = (List<?>) changedLineObj;
                                        if (changedLine.size() == 3) {
                                            Object changeType = changedLine.get(2);
                                            if (changeType instanceof LinkedTreeMap) {
                                                MrpProductProduceLine line = new MrpProductProduceLine(new ErpRecord((LinkedTreeMap<String, Object>) changeType));
                                                // A new line takes the done flag, focus and lot of
                                                // the first old line equal to it, so state kept only
                                                // in the app survives the recalculation.
                                                for (MrpProductProduceLine existingLine : oldDetailLines) {
                                                    if (!ValueHelper.eq(existingLine, line)) {
                                                        continue;
                                                    }
                                                    line.setDone(existingLine.isDone());
                                                    line.setFocus(existingLine.isFocus());

                                                    if (existingLine.getLot() != null) {
                                                        line.put("lot_id", existingLine.getLot());
                                                    }
                                                    break;
                                                }
                                                produceLine.add(line);
                                            }
                                        }

                                    }

                                }
                            }
                        }
                        // The dialog is hidden only after the loop, and each failure callback also
                        // hides it, so it closes on every outcome.
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        super.onFailure(statusCode, headers, errorResponse, error);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable t, String text) {
                        super.onFailure(t, text);
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

}
