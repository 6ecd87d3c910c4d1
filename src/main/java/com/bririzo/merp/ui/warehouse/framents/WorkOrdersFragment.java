/*
 * Shows the manufacturing work orders whose ids arrive as a fragment argument, and lets the user
 * start, pause and finish them and attach a lot to them. Loading is a two-step chain:
 * loadManufacturingOrder fetches the mrp.workorder records, its success calls loadProductivity for
 * the productivity records those orders reference, and that success calls displayData to build a
 * new adapter. After a successful start, pause, finish, lot write or pull-to-refresh, the code
 * calls loadManufacturingOrder again with the same ids, so the screen is rebuilt from fresh server
 * data. Lot handling, the title and product lookups all use the first loaded work order.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.WorkOrderRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity;
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MrpProductionState;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WorkOrdersFragment
extends BaseScannerFragment {
    protected static final String ARG_OPERATION_TYPE = "OperationListFragment.ARG_OPERATION_TYPE";
    protected static final String ARG_SEARCH_CODE = "OperationListFragment.ARG_SEARCH_CODE";
    /**
     * Argument key for the serializable list of work order ids that onCreate reads into erpIds.
     */
    protected static final String ARG_WORK_ORDER_ID = "workorder_id";
    /**
     * The three keys below are used only for saved instance state.
     */
    private static final String COMPLETE_COUNT = "StockPickingListFragment.COMPLETE_COUNT";
    private static final String PACK_ARRAY = "StockPickingListFragment.PACK_ARRAY";
    private static final String STATE_DATA = "StockPickingListFragment.STATE_DATA";
    /**
     * Ids passed to every load and reload; set once in onCreate and never changed afterwards.
     */
    private List<ErpId> erpIds;
    private ErpBaseActivity mActivity;
    private WorkOrderRecyclerAdapter mAdapter;
    /**
     * A zero value is never written to the bundle, but getInt returns 0 for a missing key, so zero
     * still comes back as zero on restore.
     */
    private int mCompleteCount;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mListView;
    private LoadingView mLoadingView;
    private StockPickingDomain mStockPickingDomain;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<PackOperation> mTodoArray;
    /**
     * Null before the first load, and cleared before a refresh or a reload after a lot write.
     * Callers that use get(0) (writeLot, onLotNameEntered) need it to be non-empty, otherwise the
     * call throws.
     */
    private List<MrpWorkorder> mrpProducations;
    /**
     * Replaced by an empty list in displayData when null, so the adapter never receives null here.
     */
    private List<MrpWorkcenterProductivity> mrpWorkcenterProductivities;
    /**
     * Non-null only when the arguments carry a search code and no operation type; in that case no
     * initial load runs and pull-to-refresh is turned off.
     */
    private String searchCode;
    /**
     * Reload button on the loading view: restarts the loading indicator and repeats the first step
     * of the load chain with the same ids.
     */
    private View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WorkOrdersFragment.this.mLoadingView.startLoading();
            WorkOrdersFragment.this.loadManufacturingOrder(WorkOrdersFragment.this.erpIds);
        }
    };

    /**
     * The cast to Serializable throws ClassCastException if the given list implementation is not
     * serializable. Only the id key is set, so onCreate finds no operation type and no search
     * code.
     */
    public static WorkOrdersFragment newInstance(List<ErpId> object) {
        WorkOrdersFragment workOrdersFragment = new WorkOrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_WORK_ORDER_ID, (Serializable)object);
        workOrdersFragment.setArguments(bundle);
        return workOrdersFragment;
    }

    /**
     * First step of the load chain. Both failure paths stop the loading view with the flag true
     * and end the refresh spinner. A non-empty result is converted and passed on to
     * loadProductivity, which then ends the spinner. An empty result only ends the spinner and
     * never calls displayData, so the previous adapter stays on screen.
     */
    private void loadManufacturingOrder(List<ErpId> list) {
        ErpService.getInstance().getDataService().loadModelData("mrp.workorder", list, MrpWorkorder.fields(MrpWorkorder.getFields()), new JsonResponseHandler<FormDataResponse>(){

            @Override
            public void onFail(ErpBaseResponse erpBaseResponse) {
                WorkOrdersFragment.this.mLoadingView.stopLoading(true);
                WorkOrdersFragment.this.mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                WorkOrdersFragment.this.mLoadingView.stopLoading(true);
                WorkOrdersFragment.this.mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(FormDataResponse formDataResponse) {
                if (!formDataResponse.getResult().isEmpty()) {
                    List<ErpRecord> list = formDataResponse.getResult();
                    WorkOrdersFragment.this.mrpProducations = ValueHelper.convertRecords(list, MrpWorkorder.converter());
                    WorkOrdersFragment.this.loadProductivity(WorkOrdersFragment.this.mrpProducations);
                } else {
                    WorkOrdersFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Collects the time ids of all orders into one list, with duplicates kept, and loads those
     * productivity records. Here the refresh spinner is ended only in onFinish, while the failure
     * paths stop the loading view with the flag true.
     */
    private void loadProductivity(List<MrpWorkorder> workorders) {
        ErpDataService erpDataService = ErpService.getInstance().getDataService();
        ArrayList arrayList = new ArrayList();
        for (MrpWorkorder workorder : workorders) {
            arrayList.addAll(workorder.getTimeId());
        }
        erpDataService.loadModelData("mrp.workcenter.productivity", arrayList, MrpWorkcenterProductivity.fields(MrpWorkcenterProductivity.FIELDS), new JsonResponseHandler<FormDataResponse>(){

            @Override
            public void onFail(ErpBaseResponse erpBaseResponse) {
                WorkOrdersFragment.this.mLoadingView.stopLoading(true);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                WorkOrdersFragment.this.mLoadingView.stopLoading(true);
            }

            @Override
            public void onFinish() {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
                WorkOrdersFragment.this.mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(FormDataResponse formDataResponse) {
                // Only this success path reaches displayData, so the list appears only once both
                // requests have succeeded.
                WorkOrdersFragment.this.mrpWorkcenterProductivities = ValueHelper.convertRecords(formDataResponse.getResult(), MrpWorkcenterProductivity.converter());
                WorkOrdersFragment.this.displayData();
            }
        });
    }

    /**
     * Writes the given lot id into the lot field of the first loaded work order and starts the
     * loading indicator. Success empties the cached orders and reloads them. Failure only stops
     * the loading view, so any lot already placed in the local record by processScanResult stays
     * there.
     */
    private void writeLot(ErpId erpId) {
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put(MrpWorkorder.getLotField(), erpId);
        this.mLoadingView.startLoading();
        ErpService.getInstance().getDataService().updateModel(erpRecord, this.mrpProducations.get(0).getId(), "mrp.workorder", new JsonResponseHandler<ErpBooleanResponse>(){

            @Override
            public void onFail(ErpBaseResponse erpBaseResponse) {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] byArray, Throwable throwable) {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpBooleanResponse erpBooleanResponse) {
                if (WorkOrdersFragment.this.mrpProducations != null) {
                    WorkOrdersFragment.this.mrpProducations.clear();
                }
                WorkOrdersFragment.this.loadManufacturingOrder(WorkOrdersFragment.this.erpIds);
            }
        });
    }

    /**
     * State restore comes first. Work orders are read back from the bundle only below API 23,
     * matching onSaveInstanceState; on newer versions a new instance gets a null list and loads
     * from the server. Search mode then returns with nothing loaded. Restored, non-empty orders
     * are shown without a request, because mrpWorkcenterProductivities is still null and
     * displayData replaces it with an empty list.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            if (Build.VERSION.SDK_INT < 23) {
                this.mrpProducations = (List)bundle.getSerializable(STATE_DATA);
            }
            this.mTodoArray = (ArrayList)bundle.getSerializable(PACK_ARRAY);
            this.mCompleteCount = bundle.getInt(COMPLETE_COUNT);
        }
        if (this.searchCode != null) {
            return;
        }
        if (this.mrpProducations != null && !this.mrpProducations.isEmpty()) {
            this.displayData();
            return;
        }
        this.mLoadingView.startLoading();
        this.loadManufacturingOrder(this.erpIds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be an ErpBaseActivity, or this cast throws; onCreateView and
        // the dialogs rely on it.
        this.mActivity = (ErpBaseActivity)this.getActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setHasOptionsMenu(true);
        // Arguments must exist, or this throws. Traced for a fragment made by newInstance: the
        // operation type key is missing, so mStockPickingDomain is null, the search code is read,
        // that key is also missing, and searchCode stays null, so the normal loading path runs.
        this.erpIds = (List)this.getArguments().getSerializable(ARG_WORK_ORDER_ID);
        this.mStockPickingDomain = (StockPickingDomain)this.getArguments().getSerializable(ARG_OPERATION_TYPE);
        if (this.mStockPickingDomain == null) {
            this.searchCode = this.getArguments().getString(ARG_SEARCH_CODE);
        }
        this.setSearchProfile(mLotProfile);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_operations_list, viewGroup, false);
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // The inflated toolbar becomes the action bar before it is looked up, so the title set
        // below goes to this toolbar.
        this.mActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.manufacturing_order);
        }
        this.mLoadingView = (LoadingView)view.findViewById(R.id.loading_view);
        this.mLoadingView.setOnReloadClickListener(this.onReloadListener);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // The second color, -1, is the ARGB int 0xFFFFFFFF, which is white.
        this.mSwipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.action_bar), -1);
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                Events.eventManufacturingWorkOrders("pull_refresh");
                if (WorkOrdersFragment.this.mrpProducations != null) {
                    WorkOrdersFragment.this.mrpProducations.clear();
                }
                WorkOrdersFragment.this.loadManufacturingOrder(WorkOrdersFragment.this.erpIds);
            }
        });
        if (this.searchCode != null) {
            this.mSwipeRefreshLayout.setEnabled(false);
        }
        this.initList(view);
        return view;
    }

    /**
     * Creates a lot record named by the given name and linked to the product, and passes the new
     * record's id to the consumer. Both callers pass writeLot, which then starts the loading
     * indicator. The failure paths stop the loading view, and the consumer is not called.
     */
    private void createNewLot(String name, ErpId erpId, Consumer<ErpId> consumer) {
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", name);
        lot.put("product_id", erpId);
        ErpService.getInstance().getDataService().createModel(lot, StockProductionLot.getModel(), null, new JsonResponseHandler<ErpNewRecordResponse>(){

            @Override
            public void onFail(ErpBaseResponse erpBaseResponse) {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                WorkOrdersFragment.this.mLoadingView.stopLoading();
            }

            @Override
            public void onSuccess(ErpNewRecordResponse erpNewRecordResponse) {
                consumer.accept(erpNewRecordResponse.getResult());
            }
        });
    }

    /**
     * Builds a new adapter on every call, replacing the previous one. The click callbacks below
     * decide which server action each button sends.
     */
    private void displayData() {
        this.setTitle();
        this.mLoadingView.stopLoading(false);
        this.mSwipeRefreshLayout.setRefreshing(false);
        if (this.mrpWorkcenterProductivities == null) {
            this.mrpWorkcenterProductivities = new ArrayList<MrpWorkcenterProductivity>();
        }
        this.mAdapter = new WorkOrderRecyclerAdapter(this.mrpProducations, this.mrpWorkcenterProductivities, new WorkOrderRecyclerAdapter.ItemClickListener(){

            @Override
            public void addLot(MrpWorkorder mrpWorkorder) {
                // Done or cancelled orders ignore the lot button.
                if (!mrpWorkorder.getState().equals(MrpProductionState.DONE) && !mrpWorkorder.getState().equals(MrpProductionState.CANCELLED)) {
                    WorkOrdersFragment.this.inputLot();
                }
            }

            @Override
            public void workOrderAction(MrpWorkorder mrpWorkorder) {
                // Ready orders, or orders the user is not working on, get started
                if (mrpWorkorder.getState().equals(MrpProductionState.READY) || !mrpWorkorder.isUserWorking()) {
                    Events.eventManufacturingWorkOrders("start_work");
                    WorkOrdersFragment.this.startWorkOrder(mrpWorkorder.getId(), "button_start");
                    return;
                }
                // Traced: an order in progress that the user is working on fails the first test,
                // matches here and is sent to button_pending. An order that the user is not
                // working on never gets this far, whatever its state.
                if (mrpWorkorder.getState().equals(MrpProductionState.PROGRESS) && mrpWorkorder.isUserWorking()) {
                    Events.eventManufacturingWorkOrders("pending_work");
                    WorkOrdersFragment.this.startWorkOrder(mrpWorkorder.getId(), "button_pending");
                }
            }

            @Override
            public void workOrderDone(MrpWorkorder mrpWorkorder) {
                // A tracked product with no final lot opens the lot dialog instead of recording
                // production. Creating the lot only writes it and reloads, so the user has to
                // press done again afterwards.
                if (mrpWorkorder.isProductTracking() && mrpWorkorder.getFinalLotId() == null) {
                    WorkOrdersFragment.this.inputLot();
                    return;
                }
                Events.eventManufacturingWorkOrders("done_work");
                WorkOrdersFragment.this.startWorkOrder(mrpWorkorder.getId(), "record_production");
            }
        });
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * Fixed size lets RecyclerView skip remeasuring the list when adapter contents change.
     */
    private void initList(View view) {
        this.mListView = view.findViewById(R.id.recycler_view);
        this.mListView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this.getActivity());
        this.mListView.setLayoutManager(this.mLayoutManager);
    }

    private void inputLot() {
        Events.eventManufacturingWorkOrders("input_lot_dialog");
        // The dialog opens with an empty name, and the confirmed text goes to onLotNameEntered.
        DialogUtil.showCreateNewItemDialog(this.mActivity, "").setTitle(R.string.lot_serial_number_label).setOkActionWithErrorMessage(this.mActivity, this::onLotNameEntered).show();
    }

    private void onLotNameEntered(String lotName) {
        Events.eventManufacturingWorkOrders("input_lot_dialog_confirm");
        // The lot is created for the product of the first work order, identified by the key of its
        // id pair, and writeLot then attaches it to that same order.
        this.createNewLot(lotName, this.mrpProducations.get(0).getProductId().getKey(), this::writeLot);
    }

    @Override
    protected void processScanResult(String code, int n, ErpRecord erpRecord) {
        if (ValueHelper.isEmpty(this.mrpProducations)) {
            return;
        }
        if (erpRecord != null) {
            Events.eventManufacturingWorkOrders("scan_lot");
            this.mrpProducations.get(0).put(MrpWorkorder.getLotField(), new ErpIdPair(erpRecord));
            this.writeLot(erpRecord.getId());
            return;
        }
        Events.eventManufacturingWorkOrders("scan_create_lot");
        // The pair has no id, only the scanned code as its label, because the lot does not exist
        // on the server yet.
        this.mrpProducations.get(0).put(MrpWorkorder.getLotField(), new ErpIdPair(null, code));
        this.createNewLot(code, this.mrpProducations.get(0).getProductId().getKey(), this::writeLot);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (Build.VERSION.SDK_INT < 23 && this.mrpProducations != null) {
            bundle.putSerializable(STATE_DATA, (Serializable)this.mrpProducations);
        }
        if (this.mTodoArray != null) {
            bundle.putSerializable(PACK_ARRAY, this.mTodoArray);
        }
        if (this.mCompleteCount != 0) {
            bundle.putInt(COMPLETE_COUNT, this.mCompleteCount);
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Runs the named button method (button_start, button_pending or record_production) on one work
     * order behind a progress dialog. The dialog is hidden in onFinish. Success reloads the list;
     * no failure handler is overridden here, so the list stays as it was.
     */
    private void startWorkOrder(ErpId erpId, String action) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.transfer_moves_text, this.mActivity);
        WarehouseService.shared().workOrderAction("mrp.workorder", action, erpId, new JsonResponseHandler<ErpBaseResponse>(){

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
                super.onFinish();
            }

            @Override
            public void onSuccess(ErpBaseResponse erpBaseResponse) {
                WorkOrdersFragment.this.loadManufacturingOrder(WorkOrdersFragment.this.erpIds);
            }
        });
    }

    /**
     * Does nothing with no orders loaded. Otherwise the title puts the first order's produced and
     * planned quantities, turned into text by floatToString, into one format string, adds the
     * product name through a second format, and uses the production order name as the subtitle.
     */
    private void setTitle() {
        if (!ValueHelper.isEmpty(this.mrpProducations)) {
            String quantities = this.getString(R.string.format_num_num, new Object[]{ValueHelper.floatToString(this.mrpProducations.get(0).getQtyProduced()), ValueHelper.floatToString(this.mrpProducations.get(0).getQtyProduction())});
            this.mActivity.setActionBarTitle(this.getString(R.string.format_num_text, new Object[]{quantities, this.mrpProducations.get(0).getProductId().getValue()}));
            this.mActivity.setActionBarSubTitle(this.mrpProducations.get(0).getProductionId().getValue());
        }
    }
}
