/*
 * Collects serial numbers (production lots) for one pack operation until their count reaches the
 * operation's product quantity, then returns the collected rows to the calling activity. When
 * record ids are given, it first loads the operation's lot rows from the server and matches camera
 * scans against them in searchInData; with no ids it starts from an empty list and sends scans to
 * searchItems. Picked or typed names go through verifyLocalLots, which reuses a matching row, adds
 * a row for a known lot id, or falls back to a server search. When that search finds nothing,
 * generateLot creates the lot. The shared isSearchThreadBusy flag blocks new camera scans while a
 * search or lot creation runs, and an adapter observer keeps the title count and finish button
 * colour in step with the list.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.adapters.SerialNumbersListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

public class SerialNumbersManagementFragment extends BaseFragment implements SerialNumberPickerDialogFragment.ModelPickerListener{
    //region Constants
    public static final int STATUS_NEW = 1;
    /**
     * Row statuses handed to StockPackOperationLot.setStatus: rows loaded with a done quantity
     * become PERFORMED, re-scanned rows become EXISTING, lots found on the server or picked become
     * NEW, and lots created here become CREATE_NOW.
     */
    public static final int STATUS_EXISTING = 0;
    public static final int STATUS_UNLINK = 2;
    public static final int STATUS_PERFORMED = 3;
    public static final int STATUS_CREATE_NOW = 4;
    /**
     * Values of the input option argument. NEW allows only lots that are not yet on the server,
     * EXISTING allows only lots the server already has, and BOTH allows either; the option also
     * picks the manual input button's label and action.
     */
    public static final int NEW_SN_OPTION = 1;
    public static final int EXISTING_SN_OPTION = 2;
    public static final int BOTH_SN_OPTION = 3;
    /**
     * The camera scan request code is the only one handled in onActivityResult; the lot code only
     * tags the lot search profile.
     */
    protected static final int REQUEST_CODE_SCAN = 1;
    protected static final int REQUEST_CODE_SCAN_LOT = 5;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    protected static final String ARG_LOT_LIST = "SerialNumbersManagementFragment.ARG_LOT_LIST";
    protected static final String ARG_INPUT_OPTION = "SerialNumbersManagementFragment.ARG_INPUT_OPTION";
    protected static final String ARG_OPERATION = "SerialNumbersManagementFragment.ARG_OPERATION";
    protected static final String ARG_TOTAL_QTY = "SerialNumbersManagementFragment.ARG_TOTAL_QTY";
    /**
     * Instance-state keys. The lot lists are stored as Serializable, so their elements must be
     * serializable too.
     */
    private static final String STATE_BARCODE = "SerialNumbersManagementFragment.STATE_BARCODE";
    private static final String SAVE_STATE_LOTS_DATA = "SAVE_STATE_LOTS_DATA";
    private static final String SAVE_STATE_CONFIRM_DATA = "SAVE_STATE_CONFIRM_DATA";

    /**
     * Preference key whose presence means the auto-creation explanation has already been shown
     * once.
     */
    private static final String DIALOG_LOT_PREFERENCE = "AUTOGENERATE_LOT_AND_SERIAL_PREFERENCE";

    //endregion
    //region Views
    protected RecyclerView mList;
    protected Button mScanButton;
    protected Button mFinishButton;
    protected LoadingView mLoadingView;
    //endregion
    protected PackOperation mPackOperation;
    /**
     * Last barcode, carried through saved instance state.
     */
    private String mBarcode;
    /**
     * Ids of existing pack-operation lot records; a non-empty list switches the screen into
     * confirm state and triggers loadConfirmList.
     */
    protected List<ErpId> mLotIdList;
    /**
     * List handed to the adapter when it is built; after a successful confirm load it is the same
     * list object as mLotsToConfirm.
     */
    private List<StockPackOperationLot> mLotsData;
    protected int mInputOption;
    private List<StockPackOperationLot> mLotsToConfirm;
    /**
     * True when rows were pre-loaded from mLotIdList; scans are then first matched against those
     * rows, and the adapter is built with this flag.
     */
    protected boolean isConfirmState;

    /**
     * Search profile for lot lookups, limited to lots of this operation's product once
     * setLotSearchProfile has run.
     */
    protected ItemSearchTask.SearchProfile mLotProfile;
    /**
     * Latest search task; its callbacks compare themselves with this field so that only the
     * current task acts on its result.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    /**
     * Set while a server search, confirm load or lot creation runs; the scan button refuses to
     * start the camera while it is true.
     */
    protected boolean isSearchThreadBusy;
    private SerialNumbersListRecyclerAdapter mAdapter;

    /**
     * Packs the lot record ids, input option, operation and total quantity into arguments. The id
     * list must be a Serializable List, since it is cast for putSerializable.
     */
    public static SerialNumbersManagementFragment newInstance(List<ErpId> ids, int inputOption, PackOperation operation, float totalQty) {
        SerialNumbersManagementFragment f = new SerialNumbersManagementFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_LOT_LIST, (Serializable) ids);
        b.putInt(ARG_INPUT_OPTION, inputOption);
        b.putSerializable(ARG_OPERATION, operation);
        b.putFloat(ARG_TOTAL_QTY, totalQty);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the lists, adapter and running task survive a
        // rotation; onActivityCreated then rebuilds the adapter from the kept list.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mLotsData = new ArrayList<>();
        mLotIdList = (List<ErpId>) getArguments().getSerializable(ARG_LOT_LIST);
        mInputOption = getArguments().getInt(ARG_INPUT_OPTION);
        if (!ValueHelper.isEmpty(mLotIdList)) {
            isConfirmState = true;
            mLotsToConfirm = new ArrayList<>();
        } else {
            isConfirmState = false;
            mLotsData = new ArrayList<>();
        }
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_OPERATION);
        setLotSearchProfile();
        // Initial title with a collected count of 0; updateToolbarStatus replaces it once the
        // adapter exists. The int cast drops any fraction of the quantity.
        mActivity.setActionBarTitle("(" + 0 + "/" + (int) mPackOperation.getProductQTY() + ")" + "  " + mPackOperation.getProduct().getValue());
    }

    private void setLotSearchProfile() {
        // The domain filter is added only when the operation has a product; otherwise the settings
        // keep their default domain.
        BarcodeSettings settings = Config.Warehouse.configFactory.config(mActivity).getLotSettings();
        if (mPackOperation != null && mPackOperation.getProduct() != null) {
            Object[] searchDomain = OEDomain.create(OEDomain.eq("product_id", mPackOperation.getProduct().getKey()));
            settings.setDomain(searchDomain);
        }
        mLotProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_LOT, StockProductionLot.getModel(),
                StockProductionLot.getFields(), settings);
    }
    /**
     * Needs mAdapter and mFinishButton, so it may only run after setupAdapter. Example with
     * quantity 3: collected 2 gives the title "(2 / 3)" and a yellow finish button, while
     * collected 3 gives a green one.
     */
    public void updateToolbarStatus() {
        mActivity.setActionBarTitle("(" + mAdapter.getCollectedAmount() + " / " + (int) mPackOperation.getProductQTY() + ")" + "  " + mPackOperation.getProduct().getValue());
        if (mAdapter.getCollectedAmount() < (int) mPackOperation.getProductQTY()) {
            mFinishButton.setBackgroundResource(R.drawable.sel_wh_scan_item_yellow);
        } else {
            mFinishButton.setBackgroundResource(R.drawable.green_wh_button);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lot_management, container, false);
        mList = (RecyclerView) view.findViewById(R.id.lots_recycler_view);
        mScanButton = (Button) view.findViewById(R.id.scan_serial_button);
        mFinishButton = (Button) view.findViewById(R.id.finish_button);
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing short of the full quantity asks for confirmation first; the dialog's
                // OK runs applyLots.
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    buildConfirmDialog();
                    return;
                }
                // With exactly one row, a toast names the applied lot and product before the
                // result is returned.
                if (mPackOperation != null && mPackOperation.getProduct() != null && mAdapter != null && mAdapter.getItems().size() == 1) {
                    Toast.makeText(mActivity, getString(R.string.the_lot_was_applied_toast, mAdapter.getItems().get(0).getLotName(), mPackOperation.getProduct().getValue()), Toast.LENGTH_SHORT).show();
                }
                applyLots();
            }
        });
        Button btnManualInput = (Button) view.findViewById(R.id.manual_lot_input);
        btnManualInput.setVisibility(View.VISIBLE);
        // EXISTING and BOTH both open the lot picker for this product and differ only in its
        // boolean flag and the button label; picker results come back through pickedSingleModel
        // and createNewRecord. Any other option leaves the button visible with its layout label
        // and no action.
        switch (mInputOption) {
            case NEW_SN_OPTION:
                btnManualInput.setText(R.string.insert_new_sn_manually);
                btnManualInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputNewLot(null, null);
                    }
                });
                break;
            case EXISTING_SN_OPTION:
                btnManualInput.setText(R.string.insert_sn_manually);
                btnManualInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SerialNumberPickerDialogFragment dialog = SerialNumberPickerDialogFragment.newInstance(StockProductionLot.getModel(), false, mPackOperation.getProduct().getKey());
                        dialog.setModelPickerListener(SerialNumbersManagementFragment.this);
                        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
                    }
                });
                break;
            case BOTH_SN_OPTION:
                btnManualInput.setText(R.string.insert_new_sn_manually_or_exist);
                btnManualInput.setOnClickListener(v -> {
                    SerialNumberPickerDialogFragment dialog = SerialNumberPickerDialogFragment
                            .newInstance(StockProductionLot.getModel(),
                                    true,
                                    mPackOperation.getProduct().getKey());
                    dialog.setModelPickerListener(this);
                    dialog.show(mActivity.getSupportFragmentManager(), "dialog");
                });
                break;
        }
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item's click opens the explanation dialog or starts generation directly; the
        // super call still runs for every item.
        if (item.getItemId() == R.id.autocreation_of_serials) {
            showTutorialDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The row check uses item count rather than collected amount, so pre-loaded rows with no done
     * quantity count as present and no names are generated for them.
     */
    private void autoGenerateSerialNumbers() {
        if (mAdapter == null || mPackOperation == null) return;
        // Only an already full list stops generation. Otherwise one request is sent per missing
        // row. For example, with 3 to do and 1 row, two more requests go out, and
        // their rows arrive in response order.
        if (mAdapter.getItemCount() >= mPackOperation.getProductQTY()) return;
        for (int i = mAdapter.getItemCount(); i < mPackOperation.getProductQTY(); i++) {
            generateSerialNumberName();
        }
    }

    private void generateSerialNumberName(){
        // Asks the server for the lot model's default "name" value and hands that name to
        // generateLot, so each generated row gets a server-chosen name.
        ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> fields = new HashSet<>();
        fields.add("name");
        dataService.getDefaultValues(StockProductionLot.getModel(), fields, null, null,
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        generateLot((String) response.result.get("name"));
                    }
                });
    }

    private void buildConfirmDialog() {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.serial_management)
                .setMessage(R.string.scanned_less_serial_than_operation_contain)
                .setOkAction(this::applyLots)
                .show();
    }

    /**
     * Returns only the adapter's confirmed lots under RESULT_EXTRA_LOTS_ARRAY and finishes the
     * activity. An empty list instead goes back without setting a result.
     */
    private void applyLots() {
        if (!ValueHelper.isEmpty(mAdapter.getItems())) {
            Intent data = new Intent();
            data.putExtra("RESULT_EXTRA_LOTS_ARRAY", (Serializable) mAdapter.getConfirmedLot());
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        } else {
            mActivity.getOnBackPressedDispatcher().onBackPressed();
        }
    }


    /**
     * Loads the pack-operation lot records for mLotIdList. On every failure path the busy flag is
     * cleared and an adapter is still built over the current list, so the screen stays usable.
     */
    private void loadConfirmList() {
        isSearchThreadBusy = true;
        ErpService.getInstance().getDataService().loadModelData("stock.pack.operation.lot",
                mLotIdList, StockPackOperationLot.fields(StockPackOperationLot.FIELDS), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        isSearchThreadBusy = false;
                        super.onFailure(statusCode, headers, errorResponse, e);
                        mLoadingView.stopLoading();
                        setupAdapter();
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        isSearchThreadBusy = false;
                        super.onFailure(throwable, errorResponse);
                        mLoadingView.stopLoading();
                        setupAdapter();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        isSearchThreadBusy = false;
                        super.onFail(response);
                        mLoadingView.stopLoading();
                        setupAdapter();
                    }

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Rows that already have a done quantity are marked PERFORMED; the rest
                        // keep the status set by their constructor and wait for a scan.
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            for (ErpRecord i : response.getResult()) {
                                StockPackOperationLot item = new StockPackOperationLot(i);
                                if (item.getQTYDone() > 0) {
                                    item.setStatus(STATUS_PERFORMED);
                                }
                                mLotsToConfirm.add(item);
                            }
                            mLotsData = mLotsToConfirm;
                        }
                        setupAdapter();
                        isSearchThreadBusy = false;
                        mLoadingView.stopLoading();
                    }
                }, true);
    }

    /**
     * Builds a new adapter over mLotsData each time it is called. Any insert, remove, move or
     * change then refreshes the title and finish button, so callers only need to notify the
     * adapter.
     */
    private void setupAdapter() {
        mAdapter = new SerialNumbersListRecyclerAdapter(mLotsData, isConfirmState, mInputOption);
        mList.setAdapter(mAdapter);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateToolbarStatus();
            }
        });
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        updateToolbarStatus();
    }

    /**
     * New and re-used rows go to the top of the list, and the list scrolls there so the latest
     * scan is visible.
     */
    private void addItem(StockPackOperationLot operationLot) {
        mAdapter.addItem(operationLot, 0);
        mList.scrollToPosition(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mScanButton, so this must run after onCreateView.
        initSoftScanListener();
        if (savedInstanceState != null) {
            mBarcode = savedInstanceState.getString(STATE_BARCODE, null);
            mLotsData = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_LOTS_DATA);
            mLotsToConfirm = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_CONFIRM_DATA);
        }
        // Kept or restored rows are shown as they are. Only an empty list with record ids goes
        // back to the server, so a rotation does not reload rows that were already scanned.
        if (ValueHelper.isEmpty(mLotsData)){
            if (!ValueHelper.isEmpty(mLotIdList)){
                loadConfirmList();
            } else {
                setupAdapter();
            }
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_CONFIRM_DATA, (Serializable) mLotsToConfirm);
        // Saves the adapter's current items when it exists, so rows added since the load are
        // restored; otherwise it saves the raw list.
        outState.putSerializable(SAVE_STATE_LOTS_DATA, (Serializable) (mAdapter != null ? mAdapter.getItems() : mLotsData));
        outState.putString(STATE_BARCODE, mBarcode);
    }

    protected void initSoftScanListener() {
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a background request runs, the scan is refused with a snackbar rather than
                // queued.
                if (isSearchThreadBusy) {
                    Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }
                // The camera opens only while the collected amount is below the operation
                // quantity. Example: quantity 2 with 2 collected shows "list is full".
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String barcode = null;
        // Cancelled scans and scans without data are ignored. In confirm state the pre-loaded rows
        // are checked first; otherwise the barcode goes straight to a server search.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                barcode = data.getStringExtra("SCAN_RESULT");
                if (isConfirmState) {
                    searchInData(barcode);
                } else  {
                    searchItems(barcode);
                }
            }
        }
    }

    /**
     * Matches the barcode against each row's lot display name. Example with rows A (done 0) and B
     * (done 1): scanning A sets its quantity to 1 and moves it to the top, scanning B shows
     * "serial exists", and scanning C starts a server search only while the integer quantity
     * exceeds the row count.
     */
    protected void searchInData(String barcode) {
        boolean isFound = false;
        boolean nameIsExist = false;
        StockPackOperationLot itemChanged = null;
        for (StockPackOperationLot i : mAdapter.getItems()) {
            if (i.getLotId().getValue().equals(barcode)) {
                nameIsExist = true;
                if (i.getQTYDone() == 0) {
                    isFound = true;
                    i.put("qty", 1);
                    i.put("lot_name", barcode);
                    itemChanged = i;
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.serial_exist, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }
        if (!isFound && !nameIsExist) {
            // Uses the row count, not the collected amount, so pre-loaded rows waiting for a scan
            // leave no room for unknown serials.
            if ((int) mPackOperation.getProductQTY() > mAdapter.getItemCount()) {
                searchItems(barcode);
            } else {
                Snackbar snackbar = Snackbar.make(mList, R.string.serial_not_found, Snackbar.LENGTH_SHORT);
                ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
        if (itemChanged != null) {
            addItem(itemChanged);
        }
    }

    /**
     * Creates a production lot named name for this product on the server. On success the new id
     * becomes a local row with status CREATE_NOW, and that step also stops the loading view; on
     * failure only the flag and loading view are reset.
     */
    private void generateLot(String name) {
        isSearchThreadBusy = true;
        mLoadingView.startLoading();
        WarehouseService.shared().createNewLot(name, mPackOperation.getProduct().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                isSearchThreadBusy = false;
                super.onFailure(statusCode, headers, errorResponse, e);
                mLoadingView.stopLoading();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                isSearchThreadBusy = false;
                super.onFailure(throwable, errorResponse);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                isSearchThreadBusy = false;
                super.onFail(response);
                mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                isSearchThreadBusy = false;
                ErpId newId = response.getResult();
                createDraftpackLot(newId, name, STATUS_CREATE_NOW);
            }
        });
    }

    /**
     * Builds the local row for a lot id: done quantity 1, to-do 0, and both lot_id and the row id
     * set to the lot id. The status comes from the caller; the row is only added to the adapter
     * here, not sent to the server.
     */
    private void createDraftpackLot(ErpId newRecord, String lotName, int status) {
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.setId(newRecord);
        erpRecord.put("lot_name", lotName);
        erpRecord.put("plus_visible", true);
        erpRecord.put("qty", 1);
        erpRecord.put("qty_todo", 0);
        erpRecord.put("lot_id", new ErpIdPair(ErpId.erpIdWithData(newRecord), lotName));
        StockPackOperationLot newLot = new StockPackOperationLot(erpRecord);
        newLot.setStatus(status);
        mLoadingView.stopLoading();
        addItem(newLot);
    }

    protected void searchItems(String barcode) {
        // Stops when the fragment is not attached, because the progress dialog and search task
        // need the activity.
        if (!isAdded()) return;
        isSearchThreadBusy = true;
        @SuppressWarnings("deprecation")
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        // The task is stored before execute so its callbacks can tell whether they are still
        // current. A task that onStop or a newer search has replaced clears the busy flag and does
        // nothing else.
        mSearchTask = new ItemSearchTask(mActivity, barcode ,mLotProfile){
            @Override
            protected void onPostExecute(SearchResult result) {
                isSearchThreadBusy = false;
                if (mSearchTask == this){
                    mSearchTask = null;
                    DialogUtil.hideDialog(dialog);
                    if (result != null && !ValueHelper.isEmpty(result.records)) {
                        // Server search hit: under the new-only option the lot is rejected;
                        // otherwise the first matching lot's id is used, so verifyLocalLots adds
                        // it as a NEW row without a further search.
                        if (mInputOption == NEW_SN_OPTION) {
                            Snackbar snackbar = Snackbar.make(mList, R.string.lot_only_new, Snackbar.LENGTH_SHORT);
                            ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snackbar.show();
                            return;
                        }
                        verifyLocalLots(barcode, result.records.get(0).getId(), STATUS_NEW);
                    } else {
                        // Server search miss: under the existing-only option it is rejected;
                        // otherwise a lot named after the barcode is created on the server.
                        if (mInputOption == EXISTING_SN_OPTION) {
                            Snackbar snackbar = Snackbar.make(mList, R.string.lot_only_exist, Snackbar.LENGTH_SHORT);
                            ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snackbar.show();
                            return;
                        }
                        generateLot(barcode);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                isSearchThreadBusy = false;
                DialogUtil.hideDialog(dialog);
                if (mSearchTask == this) {
                    mSearchTask = null;
                }
            }
        };
        mSearchTask.execute();
    }

    private void showTutorialDialog() {
        // On the first use the flag is stored before the explanation appears, so even a dismissed
        // dialog is not shown again. After that, generation starts at once. The flag lives in the
        // activity's private preferences.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        if (preferences.contains(DIALOG_LOT_PREFERENCE)) {
            autoGenerateSerialNumbers();
        } else {
            preferences.edit().putBoolean(DIALOG_LOT_PREFERENCE, true).apply();
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.autocreation_of_serials)
                    .setMessage(R.string.apply_default_lot_serials_message)
                    .setOkAction(this::autoGenerateSerialNumbers)
                    .show();
        }
    }

    /**
     * A given lotId disables the name field so the name stays tied to that lot. Quantity is fixed
     * at 1 and cannot be edited, so each confirmed entry adds one serial.
     */
    private void inputNewLot(String lotName, ErpId lotId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.new_lot_dialog, null);
        builder.setView(layout);
        final EditText editText = (EditText) layout.findViewById(R.id.lot_name_text_view);
        if (lotName != null) {
            editText.setText(lotName);
        }
        if (lotId != null) {
            editText.setEnabled(false);
        }
        final EditText editQty = (EditText) layout.findViewById(R.id.lot_quantity_text_view);
        editQty.setText("1");
        editQty.setEnabled(false);
        builder.setTitle(getString(R.string.enter_sn_data));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK requires a name and a quantity within what is still missing. Example with
                // quantity 5: collected 4 leaves room for 1, so it is accepted; collected 5 leaves
                // 0, so it is refused.
                if (!ValueHelper.isEmpty(editText.getText())
                        && Integer.valueOf(editQty.getText().toString()) > 0
                        && Integer.valueOf(editQty.getText().toString())
                            <= (int) mPackOperation.getProductQTY() - mAdapter.getCollectedAmount()) {
                    // With a null lotId, verifyLocalLots falls through to a server search, so a
                    // typed name that already exists is reused as an existing lot rather than
                    // created again.
                    verifyLocalLots(editText.getText().toString().trim(), lotId, STATUS_CREATE_NOW);
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Next adds the entry without the remaining-quantity check or trimming, then reopens an
        // empty dialog for the next serial.
        builder.setNeutralButton(R.string.form_btn_label_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ValueHelper.isEmpty(editText.getText()) && Integer.valueOf(editQty.getText().toString()) > 0) {
                    verifyLocalLots(editText.getText().toString(), lotId, STATUS_CREATE_NOW);
                    inputNewLot("", null);
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
        // Not cancelable by back press or outside touch, so only one of the three buttons closes
        // the dialog.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Gatekeeper for picked, typed and searched lots. A full list is refused first. A name not yet
     * in the list becomes a row directly when an id is known, or else goes to a server search.
     */
    protected void verifyLocalLots(String barcode, ErpId newId, int status) {
        // Equality with the integer quantity is the only full-list test, so with quantity 3 and 3
        // collected the lot is refused before any matching.
        if ((int) mPackOperation.getProductQTY() == mAdapter.getCollectedAmount()) {
            Snackbar snackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_SHORT);
            ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
            return;
        }
        boolean lotNameIsExist = false;
        for (StockPackOperationLot i : mAdapter.getItems()) {
            // Existing rows are matched by lot name. An unscanned match, an unlinked one included,
            // is shown again and marked done with quantity 1. A match with a done quantity is
            // rejected as a duplicate.
            if (i.mModel.get("lot_name").equals(barcode)) {
                lotNameIsExist = true;
                if (i.getQTYDone() == 0) {
                    i.setStatus(STATUS_EXISTING);
                    i.put("qty", 1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Snackbar snackbar = Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_SHORT);
                    ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }
        if (!lotNameIsExist) {
            if (newId != null) {
                createDraftpackLot(newId, barcode, status);
            } else {
                searchItems(barcode);
            }
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a running search when the fragment stops. Clearing the field makes the task's
        // callbacks skip their result handling; the cancelled task still hides its dialog.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void pickedSingleModel(ErpIdPair item) {
        verifyLocalLots(item.getValue(), item.getKey(), STATUS_NEW);
    }

    @Override
    public void createNewRecord(String newName) {
        inputNewLot(newName, null);
    }
}
