/*
 * Collects lots or serial numbers for one pack operation until their summed quantity reaches the
 * operation's product quantity, then returns the list to the calling activity as its result. Lots
 * come from a camera scan, a manual dialog, a picker dialog or server-side auto-generation, and
 * each new line reaches the list through createDraftpackLot, which builds a local record and
 * inserts it at the top of the adapter. The adapter's collected amount is the running total that
 * every input path checks against the target, and a data observer refreshes the toolbar count and
 * the finish-button colour after each change. When lot ids arrive in the arguments, the screen
 * starts in confirm state: it loads those lines from the server, hides the scan button and only
 * lets scans match lines already loaded.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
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
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.adapters.LotsListRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

/**
 * Screen fragment that also receives the lot picker's callbacks, either an existing lot chosen or
 * a request to create a new one by name.
 */
public class LotManagementFragment extends BaseFragment implements LotPickerDialogFragment.ModelPickerListener {
    /**
     * Input modes passed by the caller. In searchItems, NEW_LOT_OPTION accepts only names the
     * server does not know, EXISTING_LOT_OPTION only names it finds, and BOTH_LOT_OPTION accepts
     * either; onCreateView also picks the manual button's label and action from them.
     */
    public static final int NEW_LOT_OPTION = 1;
    public static final int EXISTING_LOT_OPTION = 2;
    public static final int BOTH_LOT_OPTION = 3;
    /**
     * Request code for the camera scanner activity; onActivityResult only reacts to results
     * carrying this code.
     */
    protected static final int REQUEST_CODE_SCAN = 1;
    protected static final String ARG_LOT_LIST = "LotManagementFragment.ARG_LOT_LIST";
    protected static final String ARG_INPUT_OPTION = "LotManagementFragment.ARG_INPUT_OPTION";
    protected static final String ARG_OPERATION = "LotManagementFragment.ARG_OPERATION";

    /**
     * Code handed to the lot search profile built in onCreate, distinct from the camera request
     * code.
     */
    protected static final int REQUEST_CODE_SCAN_LOT = 5;

    private static final String STATE_BARCODE = "LotManagementFragment.STATE_BARCODE";
    private static final String SAVE_STATE_LOTS_DATA = "SAVE_STATE_LOTS_DATA";
    private static final String SAVE_STATE_CONFIRM_DATA = "SAVE_STATE_CONFIRM_DATA";

    /**
     * Key stored in the activity's private preferences once the auto-creation explanation has been
     * shown, so it appears only on the first use.
     */
    private static final String DIALOG_LOT_PREFERENCE = "AUTOGENERATE_LOT_AND_SERIAL_PREFERENCE";

    protected RecyclerView mList;

    protected Button mScanButton;

    protected Button mFinishButton;

    protected Button mManualButton;

    /**
     * Search settings for the production lot model, built from the warehouse config in onCreate
     * and reused by every searchItems call.
     */
    protected ItemSearchTask.SearchProfile mLotProfile;

    /**
     * The search currently in flight. A finished or cancelled task compares itself with this field
     * and does nothing once another task has replaced it or onStop has cleared it.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    protected int mInputOption;

    /**
     * True while a server lookup, lot creation or confirm-list load is running; the scan button
     * refuses to open the camera while it is set.
     */
    protected boolean isSearchThreadBusy;

    /**
     * True when the caller passed lot ids to confirm. It is set once in onCreate and decides
     * whether scans are matched against loaded lines or treated as new input.
     */
    protected boolean isConfirmState = false;

    protected PackOperation mPackOperation;
    protected LoadingView mLoadingView;
    private String mBarcode;
    /**
     * Backing list handed to the adapter. In confirm state it becomes the same list instance as
     * mLotsToConfirm.
     */
    private List<StockPackOperationLot> mLotsData;
    private List<StockPackOperationLot> mLotsToConfirm;
    private LotsListRecyclerAdapter mAdapter;
    /**
     * Set only when the operation's unit of measure rounds below 1; after that the target quantity
     * is printed with decimals.
     */
    private boolean mIsDecimalEnabled;

    private float lastQTY = 1F;

    /**
     * Set by the dialog's Next button so that createDraftpackLot reopens the dialog after adding
     * the line. Every inputNewLot call resets it first.
     */
    private boolean isNewInputRequire;

    /**
     * The lot list is stored as a Serializable, so the caller must pass a serializable List
     * implementation such as ArrayList, otherwise the cast fails at runtime.
     */
    static public LotManagementFragment newInstance(List<ErpId> lots, int inputOption, PackOperation operation){
        LotManagementFragment fragment = new LotManagementFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_LOT_LIST, (Serializable) lots);
        bundle.putInt(ARG_INPUT_OPTION, inputOption);
        bundle.putSerializable(ARG_OPERATION, operation);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);

        IWarehouseConfig config = Config.Warehouse.configFactory.config(mActivity);

        mLotProfile = new ItemSearchTask.SearchProfile(REQUEST_CODE_SCAN_LOT, StockProductionLot.getModel(),
                StockProductionLot.getFields(), config.getLotSettings());
        mLotsData = new ArrayList<>();

        //entries from prev screens below
        mLotIdList = (List<ErpId>) getArguments().getSerializable(ARG_LOT_LIST);
        mInputOption = getArguments().getInt(ARG_INPUT_OPTION);
        mPackOperation = (PackOperation) getArguments().getSerializable(ARG_OPERATION);

        // Any non-empty id list switches the screen to confirm mode; a null or empty list means
        // free collection.
        if(!ValueHelper.isEmpty(mLotIdList)) {
            isConfirmState = true;
        }

        // In confirm mode mLotsToConfirm stays null here and is created by loadConfirmList when
        // the server answers.
        if(!isConfirmState) {
            mLotsToConfirm = new ArrayList<>();
        }

        if (mPackOperation != null) {
            mActivity.setActionBarTitle("(0/"+(int)mPackOperation.getProductQTY()+")"+"  "+mPackOperation.getProduct().getValue());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.autocreation_of_serials) {
            showTutorialDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for the lot model's default "name" value and creates one lot with that name
     * covering all that is still missing. For example, with a target of 10 and 3.5 collected,
     * lastQTY becomes 6.5 before generateLot runs. Nothing happens when the adapter or operation
     * is missing, or when the list is already full.
     */
    private void generateLotName() {
        if (mAdapter == null || mPackOperation == null || mAdapter.getCollectedAmount() >= mPackOperation.getProductQTY()) return;

        final ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> fields = new HashSet<>();
        fields.add("name");
        dataService.getDefaultValues(StockProductionLot.getModel(), fields, null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                lastQTY = mPackOperation.getProductQTY() - mAdapter.getCollectedAmount();
                generateLot((String) response.result.get("name"));
            }
        });
    }

    /**
     * Rebuilds the title as "(collected / target)  product". The collected amount is rounded
     * half-up to three decimals with trailing zeros stripped, so 2.50049 prints as "2.5", and zero
     * prints as a plain 0. The finish button turns yellow while below the target and green once it
     * is reached or exceeded. Every adapter change calls this method through the observer set up
     * in setupAdapter.
     */
    public void updateToolbarStatus() {
        if (mAdapter == null) {
            return;
        }
        mActivity.setActionBarTitle("(" + (mAdapter.getCollectedAmount() == 0 ? 0 : BigDecimal.valueOf(mAdapter.getCollectedAmount()).setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()) + " / "+checkDecimal(mPackOperation.getProductQTY())+")" + "  " + mPackOperation.getProduct().getValue());

        if(mAdapter.getCollectedAmount() < mPackOperation.getProductQTY()) {
            mFinishButton.setBackgroundResource(R.drawable.sel_wh_scan_item_yellow);
        }else {
            mFinishButton.setBackgroundResource(R.drawable.green_wh_button);
        }
    }

    /**
     * Formats the target quantity. With decimals enabled, 4.0 prints as "4.0"; otherwise the cast
     * truncates, so 2.7 prints as "2".
     */
    private String checkDecimal(float productQTY) {
        if(mIsDecimalEnabled) {
            return String.valueOf(productQTY);
        } else {
            return String.valueOf((int)productQTY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lot_management, container, false);

        //find relevant buttons and fields on layout
        mList = (RecyclerView) view.findViewById(R.id.lots_recycler_view);
        mScanButton = (Button) view.findViewById(R.id.scan_serial_button);
        mManualButton = (Button) view.findViewById(R.id.manual_lot_input);
        mManualButton.setVisibility(View.VISIBLE);

        // In confirm mode the scan button is hidden, so only the manual path stays visible.
        if (isConfirmState) {
            mScanButton.setVisibility(View.GONE);
        }

        // Both picker variants are scoped to this operation's product key; their boolean argument
        // is the only difference between the existing-only and either-kind modes. The new-lot mode
        // skips the picker and opens an empty lot dialog with state 4.
        switch (mInputOption) {
            case EXISTING_LOT_OPTION:
                mManualButton.setText(R.string.insert_lot_manually);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotPickerDialogFragment dialogFragment = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), false, mPackOperation.getProduct().getKey());
                        dialogFragment.setModelPickerListener(LotManagementFragment.this);
                        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
                    }
                });
                break;
            case NEW_LOT_OPTION:
                mManualButton.setText(R.string.insert_new_lot_manually);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputNewLot(null, null, null, 4);
                    }
                });
                break;
            case BOTH_LOT_OPTION:
                mManualButton.setText(R.string.insert_new_lot_manually_or_exist);
                mManualButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotPickerDialogFragment dialogFragment = LotPickerDialogFragment.newInstance(StockProductionLot.getModel(), true, mPackOperation.getProduct().getKey());
                        dialogFragment.setModelPickerListener(LotManagementFragment.this);
                        dialogFragment.show(mActivity.getSupportFragmentManager(), "dialog");
                    }
                });
                break;
        }

        mFinishButton = (Button) view.findViewById(R.id.finish_button);
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list still short of the target needs the user's confirmation before it is
                // returned. A complete list is applied at once, with a toast naming the lot when
                // exactly one line was entered.
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    buildConfirmDialog();
                } else {
                    if (mPackOperation != null && mPackOperation.getProduct() != null && mAdapter != null) {
                        if (mAdapter.getItems().size() == 1) {
                            Toast.makeText(mActivity, getString(R.string.the_lot_was_applied_toast,
                                    mAdapter.getItems().get(0).getLotName(),
                                    mPackOperation.getProduct().getValue()), Toast.LENGTH_SHORT).show();
                        }
                    }
                    applyLots();
                }
            }
        });

        mLoadingView = (LoadingView)  view.findViewById(R.id.loading_view);

        return view;
    }

    /** Parses the entered quantity; returns NaN when the text is not a number so the input is rejected. */
    private static float parseQuantity(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Opens the lot dialog. lotName prefills the name, qty prefills the quantity (defaulting to
     * lastQTY), a non-null existingLotId locks the name field and later bypasses the server
     * search, and lotState is the status stamped on the line. The callers here pass 1 for lots
     * already on the server and 4 for new ones.
     */
    private void inputNewLot(String lotName, String qty, ErpId existingLotId, int lotState) {
        isNewInputRequire = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.new_lot_dialog, null);
        builder.setView(view);

        final EditText nameView = (EditText) view.findViewById(R.id.lot_name_text_view);
        if (lotName != null) {
            nameView.setText(lotName);
        }

        if (existingLotId != null) {
            nameView.setEnabled(false);
        }

        final EditText quantityView = (EditText) view.findViewById(R.id.lot_quantity_text_view);

        if(qty != null) {
            quantityView.setText(qty);
        } else {
            quantityView.setText(String.valueOf(lastQTY));
        }

        // When a name is already filled in, the quantity is selected and focused so typing
        // replaces it immediately.
        if (!ValueHelper.isEmpty(lotName)) {
            quantityView.selectAll();
            quantityView.requestFocus();
        }

        builder.setTitle(getString(R.string.enter_lot_data));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                float quantity = parseQuantity(quantityView.getText().toString());
                // Accepts only a non-empty name and a quantity above zero that does not exceed the
                // remaining amount plus a 0.00001 float tolerance. A NaN from parseQuantity fails
                // both comparisons and is rejected. For example, with a target of 5 and 4.7
                // collected, entering 0.3 still passes even if the float subtraction comes out
                // slightly under 0.3.
                if (ValueHelper.isEmpty(nameView.getText()) || !(quantity > 0)
                        || !(quantity <=
                        (mPackOperation.getProductQTY() - mAdapter.getCollectedAmount()) + 0.00001F)) {
                    Snackbar snackbar =  Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    // The accepted quantity becomes lastQTY, which createDraftpackLot then writes
                    // into the new line.
                    lastQTY = quantity;
                    isNewInputRequire = false;
                    verifyManualLocalLots(nameView.getText().toString().trim(), existingLotId, lotState);
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                isNewInputRequire = false;
                dialog.dismiss();
            }
        });

        // Next adds the line like OK, but sets isNewInputRequire so that createDraftpackLot
        // reopens this dialog with the same name and quantity for the next entry.
        builder.setNeutralButton(R.string.form_btn_label_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                float quantity = parseQuantity(quantityView.getText().toString());
                if (ValueHelper.isEmpty(nameView.getText()) || !(quantity > 0)
                        || !(quantity <=
                        (mPackOperation.getProductQTY() - mAdapter.getCollectedAmount()) + 0.00001F)) {
                    Snackbar snackbar =  Snackbar.make(mList, R.string.correct_data, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    lastQTY = quantity;
                    isNewInputRequire = true;
                    verifyManualLocalLots(nameView.getText().toString(), existingLotId, lotState);
                }
            }
        });

        // Outside taps and the back key cannot close the dialog; only its three buttons dismiss
        // it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Shown when the finish button is pressed with less than the target collected; confirming
     * returns the partial list through applyLots.
     */
    private void buildConfirmDialog(){
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.lot_management)
                .setMessage(R.string.scanned_less_lots_than_operation_contain)
                .setOkAction(this::applyLots)
                .show();
    }

    /** Returns the confirmed lots to the calling activity, or goes back when no lots were entered. */
    private void applyLots() {
        // The extra "RESULT_EXTRA_LOTS_ARRAY" carries the adapter's confirmed lots as a
        // Serializable; the calling activity reads it under this key.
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
     * Loads the operation-lot records for the passed ids. Lines that already have a done quantity
     * above zero are marked with status 3. mLotsData is then pointed at the same list, best-before
     * dates are fetched, and the adapter is rebuilt, because the adapter created earlier wraps the
     * old empty list. The busy flag and loading view are cleared on success and on all three
     * failure callbacks; an empty result leaves the list untouched.
     */
    private void loadConfirmList() {
        isSearchThreadBusy = true;
        ErpService.getInstance().getDataService().loadModelData("stock.pack.operation.lot", mLotIdList, StockPackOperationLot.fields(StockPackOperationLot.FIELDS), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isSearchThreadBusy = false;
                super.onFailure(statusCode, headers, responseBody, error);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                isSearchThreadBusy = false;
                super.onFailure(error, content);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse reason) {
                isSearchThreadBusy = false;
                super.onFail(reason);
                mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(FormDataResponse response) {
                if(!ValueHelper.isEmpty(response.getResult())) {
                    if (mLotsToConfirm == null) mLotsToConfirm = new ArrayList<>();
                    for (ErpRecord rec : response.getResult()) {
                        StockPackOperationLot lotFromDB = new StockPackOperationLot(rec);
                        if (lotFromDB.getQTYDone() > 0) {
                            lotFromDB.setStatus(3);
                        }
                        mLotsToConfirm.add(lotFromDB);
                    }

                    mLotsData = mLotsToConfirm;

                    if (mLotsData.size() > 0) {
                        loadLotDate(mLotsData);
                    }
                    setupAdapter();
                }
                isSearchThreadBusy = false;
                mLoadingView.stopLoading();
            }
        }, true);
    }

    /**
     * Fetches the operation's unit of measure so the target can be shown with or without decimals.
     * Only the first returned record is used, and the progress dialog is hidden in every callback.
     * It is skipped when the operation or its unit is missing, leaving integer display in place.
     */
    private void verifyDecimal() {
        if (mPackOperation == null || mPackOperation.getUnitOfMeasure() == null) return;
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpService.getInstance().getDataService().loadModelData(UnitOfMeasure.getModel(),
                Collections.singleton(mPackOperation.getUnitOfMeasure().getKey()), null, new JsonResponseHandler<FormDataResponse>() {

            @Override
            public void onSuccess(FormDataResponse response) {
                DialogUtil.hideDialog(dialog);
                UnitOfMeasure uom = new UnitOfMeasure(response.getResult().get(0));
                processUnitOfMeasure(uom);
                updateToolbarStatus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse reason) {
                super.onFail(reason);
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * A rounding interval below 1, such as 0.01, enables decimal display; an interval of 1 or more
     * leaves the flag unchanged, and nothing here ever clears it.
     */
    protected void processUnitOfMeasure(UnitOfMeasure uom) {
        float interval = uom.getRounding();
        if (interval < 1) {
            mIsDecimalEnabled = true;
        }
    }

    /**
     * Lot ids passed in the arguments; a non-empty list puts the screen into confirm mode and is
     * the id set loaded by loadConfirmList.
     */
    protected List<ErpId> mLotIdList;

    /**
     * Loads the production lots behind the given lines and copies each lot's best-before date into
     * "use_date" on every line of mLotsData whose lot id matches when both are compared as
     * strings. All of mLotsData is scanned, not just the lines passed in. The closing notify also
     * refreshes the toolbar through the adapter observer.
     */
    private void loadLotDate(List<StockPackOperationLot> transferLots) {
        List<ErpId> lotsId = new ArrayList<>();
        for (StockPackOperationLot lot : transferLots) {
            lotsId.add(lot.getLotId().getKey());
        }
        ErpService.getInstance().getDataService().loadModelData(StockProductionLot.getModel(), lotsId, StockPackOperationLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            for (ErpRecord rec : response.getResult()) {
                                StockProductionLot lot = new StockProductionLot(rec);
                                for (StockPackOperationLot lotOperation : mLotsData) {
                                    if (lotOperation.getLotId().getKey().toString().equals(lot.getId().toString())) {
                                        lotOperation.put("use_date", lot.getBestBeforeDate());
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, true);
    }

    /**
     * Creates a fresh adapter over the current mLotsData each time it is called. The observer
     * turns every kind of adapter change into a toolbar and finish-button refresh, and the final
     * call sets the initial title.
     */
    private void setupAdapter() {
        mAdapter = new LotsListRecyclerAdapter(mActivity, mLotsData, isConfirmState, mPackOperation);
        mList.setAdapter(mAdapter);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateToolbarStatus();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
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
     * New lines go to the top and the list scrolls there so the latest entry is visible; the
     * line's best-before date is then fetched on its own.
     */
    private void addItem(StockPackOperationLot data) {
        mAdapter.addItem(data, 0);
        mList.scrollToPosition(0);
        List<StockPackOperationLot> lots = new ArrayList<>();
        lots.add(data);
        loadLotDate(lots);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initSoftScanListener();

        if (savedInstanceState != null) {
            mBarcode = savedInstanceState.getString(STATE_BARCODE, null);
            mLotsData = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_LOTS_DATA);
            mLotsToConfirm = (List<StockPackOperationLot>) savedInstanceState.getSerializable(SAVE_STATE_CONFIRM_DATA);
        }

        if (ValueHelper.isEmpty(mLotsData)) {
            if (!ValueHelper.isEmpty( mLotIdList)) { //Case when data was passed to this fragment for confirm
                setupAdapter();
                loadConfirmList();
            } else {
                setupAdapter();
            }
        } else {
            setupAdapter();
        }
        verifyDecimal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_CONFIRM_DATA, (Serializable) mLotsToConfirm);
        outState.putSerializable(SAVE_STATE_LOTS_DATA, (Serializable) mAdapter.getItems());
        outState.putString(STATE_BARCODE, mBarcode);
    }

    /**
     * The camera opens only when no background work is pending and the collected amount is still
     * below the target; otherwise a white-text snackbar explains why.
     */
    protected void initSoftScanListener() {
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSearchThreadBusy){
                    Snackbar snackbar =  Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    float qtyExpected = mPackOperation.getProductQTY();
                    float qtyAdded = mAdapter.getCollectedAmount();

                    if (qtyExpected > qtyAdded) {
                        startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
                    } else {
                        Snackbar snackbar = Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            if (isConfirmState) {
                searchInData(data.getStringExtra("SCAN_RESULT"));
            } else {
                verifyScanLocalLots(data.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    /**
     * Matches the scanned text against each line's lot display name. A match adds 1 to that line,
     * or only the remaining fraction when less than 1 is missing; for example, with a target of 5
     * and 4.6 collected it adds 0.4, so the total lands exactly on 5. A full list shows a snackbar
     * instead. An unmatched scan opens the lot dialog prefilled with the scanned name and state 4.
     */
    protected void verifyScanLocalLots(String lotName) {
        boolean isFound = false;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(lotName)) {
                isFound = true;
                if (mPackOperation.getProductQTY() > mAdapter.getCollectedAmount()) {
                    float remainQuantity = mPackOperation.getProductQTY() - mAdapter.getCollectedAmount();
                    if (remainQuantity < 1F) {
                        mAdapter.updateItem(mAdapter.getItems().indexOf(lot), remainQuantity + lot.getQTYDone());
                    } else {
                        mAdapter.updateItem(mAdapter.getItems().indexOf(lot), 1F + lot.getQTYDone());
                    }

                } else {
                    Snackbar snackbar =  Snackbar.make(mList, R.string.list_is_full, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            }
        }

        if (!isFound) {
            inputNewLot(lotName, null, null, 4);
        }
    }

    /**
     * Rejects a name that is already on the list. Otherwise a lot chosen from the picker, which
     * arrives with its id, becomes a draft line directly, and a typed name goes to the server
     * search, which decides by input mode whether it is accepted or created.
     */
    protected void verifyManualLocalLots(String lotName, ErpId existingLotId, int lotState) {
        boolean isFound = false;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(lotName)) {
                isFound = true;
                Snackbar snackbar =  Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }

        if (!isFound) {
            if(existingLotId != null) {
                createDraftpackLot(existingLotId, lotName, lotState);
            } else {
                searchItems(lotName);
            }
        }
    }

    /**
     * Confirm-mode scan handling. A matching line with no done quantity gets qty 1 and the scanned
     * lot_name and is passed to addItem; a match already done shows "lot exists", and no match at
     * all shows "lot not found".
     */
    protected void searchInData(String lotName) {
        boolean isFound = false;
        StockPackOperationLot resultLot = null;
        for (StockPackOperationLot lot : mAdapter.getItems()) {
            if (lot.getLotId().getValue().equals(lotName)) {
                isFound = true;
                if (lot.getQTYDone() == 0) {
                    resultLot = lot;
                    lot.put("qty", 1);
                    lot.put("lot_name", lotName);
                } else {
                    Snackbar snackbar =  Snackbar.make(mList, R.string.lot_exist, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }

        if (resultLot == null && !isFound) {
            Snackbar snackbar =  Snackbar.make(mList, R.string.lot_not_found, Snackbar.LENGTH_LONG);
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
        if (resultLot != null) {
            addItem(resultLot);
        }
    }

    /**
     * Creates the lot on the server for this operation's product and, on success, adds it as a new
     * draft line with state 4. The loading view is stopped inside createDraftpackLot on success
     * and directly on each failure callback.
     */
    private void generateLot(String lotName){
        isSearchThreadBusy = true;
        mLoadingView.startLoading();
        WarehouseService.shared().createNewLot(lotName, mPackOperation.getProduct().getKey(), new JsonResponseHandler<ErpNewRecordResponse>() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                isSearchThreadBusy = false;
                super.onFailure(statusCode, headers, response, error);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                isSearchThreadBusy = false;
                super.onFailure(error, content);
                mLoadingView.stopLoading();
            }

            @Override
            public void onFail(ErpBaseResponse reason) {
                isSearchThreadBusy = false;
                super.onFail(reason);
                mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                isSearchThreadBusy = false;
                ErpId newLotId = response.getResult();
                createDraftpackLot(newLotId, lotName, 4);
            }
        });
    }

    /**
     * The first use stores the preference flag before asking, so even a cancelled explanation is
     * not shown again; on later uses the lot is generated right away.
     */
    private void showTutorialDialog() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        if(preferences.contains(DIALOG_LOT_PREFERENCE)) {
            generateLotName();
        } else {
            preferences.edit().putBoolean(DIALOG_LOT_PREFERENCE, true).apply();
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(R.string.autocreation_of_lots)
                    .setMessage(R.string.apply_default_lot_serials_message)
                    .setOkAction(this::generateLotName)
                    .show();
        }
    }

    /**
     * Builds the local line for a lot. The lot_id pair holds the lot id and name, qty takes
     * lastQTY and qty_todo is 0, and the status comes from the caller. It also closes the loading
     * view left open by generateLot, and when Next was pressed it reopens the lot dialog with the
     * same name and quantity.
     */
    private void createDraftpackLot(ErpId newLotId, String lotName, int lotState){
        ErpRecord rec = new ErpRecord();
        rec.setId(newLotId);
        rec.put("lot_name", lotName);
        rec.put("plus_visible", true);
        rec.put("qty", lastQTY);
        rec.put("qty_todo", 0);
        rec.put("lot_id", new ErpIdPair(ErpId.erpIdWithData(newLotId), lotName));
        StockPackOperationLot lot = new StockPackOperationLot(rec);
        lot.setStatus(lotState);
        mLoadingView.stopLoading();
        addItem(lot);
        if(isNewInputRequire) {
            inputNewLot(lotName, String.valueOf(lastQTY), null, lotState);
        }
    }

    /**
     * Looks up a typed lot name on the server in the background, showing a progress dialog. An
     * empty result is refused in existing-only mode and otherwise creates the lot; a hit is
     * refused in new-only mode and otherwise uses the first record's id with state 1. It returns
     * early when the fragment is detached, because the dialog and snackbars need the activity.
     */
    protected void searchItems(String query) {
        if (!isAdded()) {
            return;
        }

        isSearchThreadBusy = true;
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);

        mSearchTask = new ItemSearchTask(mActivity, query, mLotProfile) {

            @Override
            protected void onPostExecute(SearchResult data) {
                isSearchThreadBusy = false;
                // A result from a task that has already been replaced or cancelled by onStop is
                // dropped here, before its dialog is hidden or the list is touched.
                if (LotManagementFragment.this.mSearchTask != this) {
                    return;
                }
                LotManagementFragment.this.mSearchTask = null;
                DialogUtil.hideDialog(dialog);

                if (data == null || ValueHelper.isEmpty(data.records)) {
                    if (mInputOption == EXISTING_LOT_OPTION) {
                        Snackbar snackbar =  Snackbar.make(mList, R.string.lot_only_exist, Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        generateLot(query);
                    }
                } else {
                    if (mInputOption == NEW_LOT_OPTION) {
                        Snackbar snackbar =  Snackbar.make(mList, R.string.lot_only_new, Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        ErpId lotId = data.records.get(0).getId();
                        createDraftpackLot(lotId, query, 1);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                isSearchThreadBusy = false;
                DialogUtil.hideDialog(dialog);
                if (LotManagementFragment.this.mSearchTask != this) {
                    return;
                }
                LotManagementFragment.this.mSearchTask = null;
            }
        };

        mSearchTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void pickedSingleModel(ErpIdPair model) {
        inputNewLot(model.getValue(), null, model.getKey(), 1);
    }

    @Override
    public void createNewRecord(String initialName) {
        inputNewLot(initialName, null, null, 4);
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }
}
