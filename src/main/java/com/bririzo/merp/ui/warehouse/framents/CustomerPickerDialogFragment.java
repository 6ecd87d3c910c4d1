/*
 * Shows a full-screen dialog where the user searches partner records on the server and picks one.
 * Every refresh goes through a main-looper handler message to loadData. loadData installs a fresh
 * endless adapter. Its loading step runs loadCustomerIds (a name search) and then loadCustomers
 * (field data for the ids found), fills the wrapped adapter and updates the filter through
 * refreshFilterView. Tapping a row dismisses the dialog and passes the record to the listener from
 * setModelPickerListener; an optional create listener controls the create button.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.CustomerPickerAdapter;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class CustomerPickerDialogFragment extends DialogFragment {

    public interface ModelPickerListener {
        void pickedSingleModel(ErpRecord selectedModel);
    }

    /**
     * Threshold for refreshFilterView: with an empty filter and 1 to 14 records the filter field
     * is hidden; with 0 or 15 or more records it is shown.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;

    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";

    /**
     * The only message kind the handler reacts to; refreshData removes pending ones first, so at
     * most one refresh is queued at a time.
     */
    private static final int MESSAGE_REFRESH = 1;

    private boolean mIsMultipleSelection;

    private ModelPickerListener mListener;

    private ListView mList;
    private BaseEndlessAdapter mItemsAdapter;
    private EditText mFilter;
    private TextInputLayout mInputLayout;
    /**
     * Read from the arguments in onCreate. When it is set and the server is not v13, the search is
     * limited to supplier partners for PURCHASE and to customer partners otherwise.
     */
    OrderType mTypeOrder;

    private View.OnClickListener mOnCreateClickListener;
    private View createContent;

    LoadingView mLoadingView;

    /**
     * Size of the last loaded result, written by the load callback and read by refreshFilterView
     * to decide filter visibility and the no-results error.
     */
    int totalRecords = 0;

    /**
     * Refreshes are posted to the main looper so they can be delayed, cancelled and replaced, and
     * loadData runs on the UI thread where it touches views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH: {
                    loadData();
                } break;
            }
        }
    };

    /**
     * Multi-selection is stored as false, so item taps always reach singleItemClicked. The order
     * type is stored under a literal key that onCreate reads back with the same string.
     */
    public static CustomerPickerDialogFragment newInstance(String resourceModel, OrderType type) {
        CustomerPickerDialogFragment fragment = new CustomerPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", type);

        fragment.setArguments(args);
        return fragment;
    }

    public void setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments, as newInstance does.
        mTypeOrder = (OrderType) getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");

        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_model_tree_view, container, false);

        mList = view.findViewById(R.id.list);
        mInputLayout = view.findViewById(R.id.input_layout);

        mLoadingView = view.findViewById(R.id.loading_view);
        // The reload action refreshes with no delay.
        mLoadingView.setOnReloadClickListener(view1 -> refreshData(0));

        createContent = view.findViewById(R.id.create_content);
        View button = view.findViewById(R.id.btn_create);
        // Set here as well as in setOnCreateClickListener, because that listener may be set before
        // the view exists.
        createContent.setVisibility(mOnCreateClickListener == null? View.GONE : View.VISIBLE);
        // The dialog is dismissed before the create listener runs.
        button.setOnClickListener(v -> {
            dismiss();
            if (mOnCreateClickListener != null) {
                mOnCreateClickListener.onClick(v);
            }
        });

        mFilter = view.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard when the filter loses focus.
        mFilter.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        return view;
    }

    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounces typing: each edit cancels the pending refresh and schedules a new one.
                // Typing "abc" with gaps under 800 ms gives one load, 800 ms after the last key.
                refreshData(800);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, with no delay.
        refreshData(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is added, which super.onCreateDialog
        // has not yet done.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A copy of the window attributes with MATCH_PARENT width and height is applied in the
        // show listener, so the dialog fills the screen once shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window dialogWindow = ((Dialog) dialog).getWindow();
                dialogWindow.setAttributes(lp);
            }
        });

        return dialog;
    }

    /**
     * Works before or after the view is created; if the view exists, the create section's
     * visibility is updated at once.
     */
    public void setOnCreateClickListener(View.OnClickListener onCreateClickListener) {
        mOnCreateClickListener = onCreateClickListener;
        if (createContent != null) {
            createContent.setVisibility(mOnCreateClickListener == null? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Cancels any queued refresh before scheduling a new one, so rapid calls collapse into one; a
     * delay of 0 still goes through the message queue.
     */
    private final void refreshData(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    /**
     * Replaces the adapter on each call, so earlier pages and results are discarded and the list
     * restarts from the current filter.
     */
    private synchronized void loadData() {
        mLoadingView.startLoading();
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Trimmed, so a filter of spaces only counts as empty.
        final String filter = mFilter.getText().toString().trim();

        // The wrapping adapter calls executeAsyncDataLoading to fetch data; the real rows live in
        // the wrapped CustomerPickerAdapter.
        mItemsAdapter = new BaseEndlessAdapter(new CustomerPickerAdapter(activity)) {
            @Override
            public void executeAsyncDataLoading() {
                List<Object> criteria = new ArrayList<>();

                if (mTypeOrder != null) {
                    if (!ErpService.getInstance().isV13()){
                        criteria.add(OEDomain.eq(mTypeOrder.equals(OrderType.PURCHASE)? "supplier": "customer", true));
                        criteria.add(OEDomain.eq(!mTypeOrder.equals(OrderType.PURCHASE)? "customer": "supplier", 1));
                    }
                }

                if (!filter.isEmpty()) {
                    criteria.add(OEDomain.iLike("display_name", filter));
                }

                // Ids are searched first, then their records are loaded. A failure in either step
                // calls stopLoading(true), while success calls stopLoading().
                loadCustomerIds(filter, ids -> loadCustomers(ids, records -> {
                    ((CustomerPickerAdapter) (getWrapped())).setPortion(records);
                    appendCachedData();

                    // Appending continues only while the wrapped adapter holds fewer rows than
                    // were returned; once all records are shown, the loading row stops.
                    setKeepOnAppending(getWrapped().getCount() < records.size());
                    setPendingView(null);
                    notifyDataSetChanged();

                    totalRecords = records.size();

                    refreshFilterView();

                    mLoadingView.stopLoading();
                }, () -> mLoadingView.stopLoading(true)), () -> mLoadingView.stopLoading(true));
            }
        };

        mList.setAdapter(mItemsAdapter);

        // The click listener is reattached on every load along with the new adapter.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (!mIsMultipleSelection) {
                singleItemClicked(position);
            }
        });

        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Loads res.partner records for the given ids with the Customer field list. A null or empty
     * result is passed on as an empty list, and both failure callbacks run onFailure.
     */
    final void loadCustomers(List<ErpId> ids, Consumer<List<ErpRecord>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData("res.partner", ids,
                Customer.fields(Customer.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> records = response.getResult();
                        onSuccess.accept(ValueHelper.isEmpty(records)? Collections.emptyList() : records);
                    }

                    @Override
                    public void onFailure(Throwable e, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * The name search uses the filter as search text and also as a case-insensitive display_name
     * match. For PURCHASE on a non-v13 server, both criteria test "supplier" (true and 1); for
     * other order types both test "customer".
     */
    final void loadCustomerIds(String filter, Consumer<List<ErpId>> onSuccess, Runnable onFailure) {
        List<Object> criteria = new ArrayList<>();

        if (mTypeOrder != null) {
            if(!ErpService.getInstance().isV13()){
                criteria.add(OEDomain.eq(mTypeOrder.equals(OrderType.PURCHASE)? "supplier": "customer", true));
                criteria.add(OEDomain.eq(!mTypeOrder.equals(OrderType.PURCHASE)? "customer": "supplier", 1));
            }
        }

        if (!filter.isEmpty()) {
            criteria.add(OEDomain.iLike("display_name", filter));
        }

        ErpService.getInstance().getDataService().nameSearch(filter, "res.partner", criteria, null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        List<ErpIdPair> result = response.result;
                        // Each id pair is reduced to its key, giving the ErpId list that
                        // loadCustomers expects; a null or empty result becomes an empty list.
                        onSuccess.accept(ValueHelper.isEmpty(result)?
                                Collections.emptyList() : Stream.of(result).map(ErpIdPair::getKey).toList());
                    }

                    @Override
                    public void onFailure(Throwable e, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                }, true);
    }

    /**
     * Hides filter if there are defined only few records
     */
    final void refreshFilterView() {
        // With an empty filter and 10 records the field is hidden; with typed text it stays
        // visible so the user can change or clear it.
        if (ValueHelper.isEmpty(mFilter.getText().toString())) {
            mFilter.setVisibility(totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER? View.GONE : View.VISIBLE);
        } else {
            mFilter.setVisibility(View.VISIBLE);
        }

        // With zero records the input layout shows the no-results error; otherwise the error text
        // is reset to empty.
        if (totalRecords == 0) {
            mInputLayout.setError(mInputLayout.getContext().getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    /**
     * Does nothing when no listener is set. Positions at or beyond the wrapped adapter's count
     * belong to the endless adapter's loading row and are only logged. A valid pick dismisses the
     * dialog before the listener is notified.
     */
    private void singleItemClicked(int position) {
        if (mListener == null) {
            return;
        }

        CustomerPickerAdapter adapter = (CustomerPickerAdapter) mItemsAdapter.getWrapped();
        if (position < adapter.getCount()) {
            ErpRecord selectedModel = adapter.getItem(position);
            dismiss();
            mListener.pickedSingleModel(selectedModel);
        } else {
            Logger.d("mERP", "Loading view clicked");
        }
    }
}
