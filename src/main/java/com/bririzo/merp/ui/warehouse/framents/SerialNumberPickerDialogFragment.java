/*
 * Shows a full-screen searchable list of records of one model, limited by a product_id domain, and
 * reports either a picked record or a create request to a ModelPickerListener. Each filter edit
 * restarts an 800 ms delay on a main-thread Handler. When the delay ends, loadData builds a new
 * endless adapter whose loading step runs a name search with the filter text and the product
 * domain. The response fills the wrapped ModelPickerAdapter, and refreshFilterView then hides the
 * filter for short lists or shows a no-results error. Tapping a row or the create button dismisses
 * the dialog first and then calls the listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static com.bririzo.merp.model.domain.OEDomain.eq;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.action.adapters.ModelPickerAdapter;
import com.bririzo.merp.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerialNumberPickerDialogFragment extends DialogFragment {
    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";
    private static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";

    /**
     * This is the only message id the handler acts on. Posting it triggers loadData.
     */
    private static final int MESSAGE_REFRESH = 1;
    /**
     * When the filter is empty and a non-zero record count is below this value, the filter field
     * is hidden.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;

    private String mResourceModel;
    /**
     * Kept as Serializable because it is placed directly into the product_id domain term.
     */
    private Serializable mProductId;
    private boolean mIsMultipleSelection;
    private EditText mFilter;

    private TextInputLayout mInputLayout;

    private ListView mList;

    private BaseEndlessAdapter mItemsAdapter;

    private ModelPickerListener mListener;
    private int totalRecords = 0;
    private View createContent;
    private boolean isBothOptions;

    public static SerialNumberPickerDialogFragment newInstance(String resourceModel, boolean isBothOptions, ErpId productId) {
        SerialNumberPickerDialogFragment frag = new SerialNumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_OPTIONS, isBothOptions);
        // This factory always sets multi-selection to false, so row taps always reach
        // singleItemClicked.
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable(EXTRA_PRODUCT_ID, productId);
        frag.setArguments(args);
        return frag;
    }

    public interface ModelPickerListener {
        void pickedSingleModel(ErpIdPair selectedRecord);
        void createNewRecord(String name);
    }

    public void setModelPickerListener(ModelPickerListener listener) {
        this.mListener = listener;
    }

    /**
     * Bound to the main looper so that loadData can touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    loadData();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance. Without them getArguments() returns null and
        // these calls fail.
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
        this.isBothOptions = getArguments().getBoolean(EXTRA_OPTIONS, false);
        this.mProductId = getArguments().getSerializable(EXTRA_PRODUCT_ID);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bririzo.merp.R.layout.fragment_pick_model_tree_view, container, false);
        mList = (ListView)view.findViewById(com.bririzo.merp.R.id.list);
        mInputLayout = view.findViewById(com.bririzo.merp.R.id.input_layout);
        this.createContent = view.findViewById(com.bririzo.merp.R.id.create_content);
        View btnCreate = view.findViewById(com.bririzo.merp.R.id.btn_create);

        // The create row is shown only when isBothOptions was requested.
        createContent.setVisibility(isBothOptions ? View.VISIBLE : View.GONE);
        btnCreate.setOnClickListener(l -> {
            // The dialog is dismissed first, then the listener is asked to create a record named
            // after the current filter text.
            dismiss();
            createAction();
        });

        mFilter = view.findViewById(com.bririzo.merp.R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard when the filter field loses focus.
        mFilter.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        return view;
    }

    private TextWatcher getFilterChangedListener() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit resets the 800 ms timer. Typing "abc" quickly therefore runs one
                // search for "abc" instead of three.
                refreshData(800L);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs with no delay once the activity exists.
        loadTemplate();
    }

    private void loadTemplate() {
        // Clears any earlier no-results error and the old adapter before the first search.
        mInputLayout.setError("");
        mList.setAdapter(null);
        mList.setVisibility(View.VISIBLE);

        refreshData(0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //set dialog's width & height to maximum
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度持平
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The attributes are applied when the dialog is shown. params is a copy of the window
        // attributes at creation, with only the width and height changed to match the parent.
        dialog.setOnShowListener(dialogInterface -> ((Dialog)dialogInterface).getWindow().setAttributes(params));
        return dialog;
    }

    private void refreshData(long delay) {
        // Pending refreshes are removed before posting, so a burst of requests collapses into the
        // latest one.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    private synchronized void loadData() {
        FragmentActivity activity = getActivity();

        // Activity is detached
        if (activity == null) {
            return;
        }
        // The filter text is captured once for each adapter. A text change builds a new adapter
        // rather than re-querying the old one.
        final String filter = mFilter.getText().toString();
        List<Object[]> domain = new ArrayList<>();
        domain.add(eq("product_id", mProductId));
        mItemsAdapter = new BaseEndlessAdapter(new ModelPickerAdapter(activity)) {
            @Override
            public void executeAsyncDataLoading() {
                ErpService.getInstance().getDataService().nameSearch(filter, mResourceModel, domain, null,
                        new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        ArrayList<ErpIdPair> portion = response.result;

                        ((ModelPickerAdapter)getWrapped()).setPortion(portion);

                        // Append cached results
                        appendCachedData();

                        // More rows are requested only while the wrapped adapter holds fewer rows
                        // than this response returned. With 20 rows held and 20 returned,
                        // appending stops.
                        boolean keepGoing = getWrapped().getCount() < portion.size();
                        setKeepOnAppending(keepGoing);
                        setPendingView(null);
                        notifyDataSetChanged();

                        // totalRecords is the size of the latest response, not a running total.
                        totalRecords = portion.size();
                        refreshFilterView();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // A server error is routed through onFailure with its debug text, so it
                        // also ends in the reload view.
                        onFailure(new Exception(), response.getError().getData().getDebug());
                    }

                    @Override
                    public void onFailure(Throwable e, String responseString) {
                        super.onFailure(e, responseString);
                        showReloadView(e);
                    }
                }, true);
            }
        };

        mList.setAdapter(mItemsAdapter);
        // The click listener is attached again on every load. In multi-selection mode taps do
        // nothing here.
        mList.setOnItemClickListener((adapterView, view, i, l) -> {
            if (!mIsMultipleSelection) {
                singleItemClicked(i);
            }
        });
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Examples: an empty filter with 10 records hides the field. An empty filter with 0 records
     * keeps it visible and shows the error. Any typed text, or 15 or more records, keeps it
     * visible.
     */
    private void refreshFilterView() {
        // Hide filter if records not bigger then min
        mFilter.setVisibility(
                isEmpty(mFilter.getText().toString()) && (totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER) ? View.GONE : View.VISIBLE
        );
        if (totalRecords == 0) {
            mInputLayout.setError(getString(com.bririzo.merp.R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    private void createAction() {
        if (mListener != null) {
            // The typed filter text, which may be empty, becomes the proposed name.
            mListener.createNewRecord(mFilter.getText().toString());
        }
    }

    private void singleItemClicked(int position) {
        if (mListener == null) {
            return;
        }

        ModelPickerAdapter adapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        // Positions at or beyond the wrapped adapter's count belong to the endless adapter's extra
        // loading or reload row, and a tap there is only logged.
        if (position < adapter.getCount()) {
            // Normal Click on adapter item
            ErpIdPair picked = adapter.getItem(position);
            // The dialog is dismissed before the listener receives the picked record.
            dismiss();
            mListener.pickedSingleModel(picked);
        } else {
            // Click on Reload view
            Logger.d("mERP","Loading view clicked");
        }
    }
}
